/*
 * Builds one labelled row for each property name that has a default, wiring every field to the
 * bean's panel so that an edit enables Apply and Reset. Reset loads the bean's properties into the
 * fields, and apply writes each field back into them.
 */
package com.ixlavio.lexicom.beans;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Advanced tab of a host: one row per property that has a default. A default of several
 * lines lists the choices of the property.
 */
public class LexHostAdvancedPanel extends JPanel implements LexBeanSubPanel {

	protected LexHostBean bean;
	/**
	 * A TreeMap keeps the fields sorted by property name, so rows are laid out, applied and reset
	 * in alphabetical order.
	 */
	protected Map<String, JComponent> fields = new TreeMap<String, JComponent>();

	public LexHostAdvancedPanel(LexHostBean bean, LexBeanPanel panel) {
		super(new GridBagLayout());
		this.bean = bean;
		// Only names from the defaults get a row, so a property set without a default has no field
		// here.
		for (String name : bean.defaultProperties.stringPropertyNames()) {
			String def = bean.defaultProperties.getProperty(name);
			if (def.indexOf('\n') >= 0) {
				// A default of "a\nb" gives a combo box with the choices a and b.
				JComboBox<String> combo = new JComboBox<String>(def.split("\n"));
				combo.addItemListener(panel);
				fields.put(name, combo);
			} else {
				JTextField text = new JTextField(30);
				text.getDocument().addDocumentListener(panel);
				fields.put(name, text);
			}
		}
		int y = 0;
		for (Map.Entry<String, JComponent> field : fields.entrySet()) {
			add(new JLabel(field.getKey() + " "), new GridBagConstraints(0, y, 1, 1, 0, 0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
			// The fields' column takes the extra width, and y moves to the next row after each
			// pair.
			add(field.getValue(), new GridBagConstraints(1, y++, 1, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		}
	}

	public String getPanelName(boolean internalName) {
		return "Advanced";
	}

	public String getHelpID() {
		return null;
	}

	public boolean apply() {
		for (Map.Entry<String, JComponent> field : fields.entrySet()) {
			// Every field is written, even an unchanged one, so a value equal to its default is
			// stored in properties itself and no longer falls back to the default.
			String value = field.getValue() instanceof JComboBox ? (String) ((JComboBox<?>) field.getValue()).getSelectedItem()
					: ((JTextField) field.getValue()).getText();
			bean.properties.setProperty(field.getKey(), value);
		}
		// This tab never refuses an apply.
		return true;
	}

	public void reset() {
		for (Map.Entry<String, JComponent> field : fields.entrySet()) {
			// getProperty falls back to the defaults, so a property that was never set shows its
			// default value.
			String value = bean.properties.getProperty(field.getKey());
			if (field.getValue() instanceof JComboBox)
				((JComboBox<?>) field.getValue()).setSelectedItem(value);
			else
				((JTextField) field.getValue()).setText(value);
		}
	}
}
