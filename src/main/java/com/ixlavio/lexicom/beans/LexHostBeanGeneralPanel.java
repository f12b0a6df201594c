/*
 * Holds the host's alias in a one-row tab, wired to the bean's panel so that typing enables Apply
 * and Reset. Reset loads the current alias, and apply stores the trimmed text.
 */
package com.ixlavio.lexicom.beans;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The General tab of a host: its alias; subclasses add their rows below, counting gridy.
 */
public class LexHostBeanGeneralPanel extends JPanel implements LexBeanSubPanel {

	/**
	 * The next free grid row: the alias takes row 0 and leaves this at 1 for rows added by
	 * subclasses.
	 */
	protected int gridy = 0;
	protected LexHostBean bean;
	protected JTextField jAlias = new JTextField(20);

	public LexHostBeanGeneralPanel(LexHostBean bean, LexBeanPanel panel) {
		super(new GridBagLayout());
		this.bean = bean;
		JPanel row = new JPanel();
		row.add(new JLabel("Alias: "));
		row.add(jAlias);
		add(row, new GridBagConstraints(0, gridy++, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
		jAlias.getDocument().addDocumentListener(panel);
	}

	public String getPanelName(boolean internalName) {
		return "General";
	}

	public String getHelpID() {
		return null;
	}

	public boolean apply() {
		// A blank alias is refused without changing the bean, so LexBeanPanel keeps Apply and
		// Reset enabled.
		if (jAlias.getText().trim().length() == 0)
			return false;
		bean.setAlias(jAlias.getText().trim());
		return true;
	}

	public void reset() {
		jAlias.setText(bean.getAlias());
	}
}
