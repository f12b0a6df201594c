/*
 * Lets the user choose how a fax host handles incoming faxes and what it logs for them, and copies
 * those choices to and from the host bean. The constructor builds a titled grid-bag sub-panel
 * holding two labelled combo boxes, appends it as the next row of the inherited layout, and
 * registers the owning bean panel as item listener on both boxes. apply() runs the superclass
 * apply first and writes the selections to the host only if that succeeds; reset() restores
 * superclass state, then selects the host's stored values.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexHostBeanGeneralPanel;
import com.ixlavio.lexicom.help.LexHelp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FaxHostGeneralPanel extends LexHostBeanGeneralPanel
{

    /**
     * Label and border texts are looked up by key here, while the combo box choices below are
     * fixed strings.
     */
    private FaxBeanText rbTxt = new FaxBeanText("FaxHostGeneralPanel");

    JLabel jLabelIncoming1 = new JLabel(rbTxt.getText("jLabelIncoming1")+" ",
                                        SwingConstants.TRAILING);
    /**
     * The selected string itself is what apply() stores on the host, and reset() selects by
     * equality, so a stored value not in this list leaves the non-editable box's selection
     * unchanged.
     */
    JComboBox jComboBoxIncoming =
	new JComboBox(new String[] {
		      "Accept Fax in Inbox Subdirectory",
		      "Reject Fax",
		      });
    JLabel jLabelIncoming2 = new JLabel(rbTxt.getText("jLabelIncoming2")+" ",
                                        SwingConstants.TRAILING);
    JComboBox jComboBoxIncomingLog =
	new JComboBox(new String[] {
		      "Log Warning",
		      "Log Error",
		      "Log No Warning/Error",
		      });

    FaxHost host;

    public FaxHostGeneralPanel(FaxHost bean, LexBeanPanel ipanel)
    {
	super(bean, ipanel);
	host = bean;


	JPanel pIncoming = new JPanel(new GridBagLayout());
	pIncoming.setBorder(
                BorderFactory.createTitledBorder(rbTxt.getText("incoming")));
	// Row 0 holds this label spanning all three columns; row 1 holds the action box, the second
	// label and the log box side by side.
	pIncoming.add(jLabelIncoming1,
		      new GridBagConstraints(
			0, 0, 3, 1, 0.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
	pIncoming.add(jComboBoxIncoming,
		      new GridBagConstraints(
			0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(2, 0, 0, 0), 0, 0));
        pIncoming.add(jLabelIncoming2,
		      new GridBagConstraints(
			1, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(2, 3, 0, 0), 0, 0));
        pIncoming.add(jComboBoxIncomingLog,
		      new GridBagConstraints(
			2, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			new Insets(2, 0, 0, 0), 0, 0));
	// gridy is the inherited row counter, so this panel goes below rows the superclass added and
	// the counter advances for any later rows.
	add(pIncoming,
	    new GridBagConstraints(
		0, gridy++, 1, 1, 0, 0,
		GridBagConstraints.WEST,
		GridBagConstraints.NONE,
		new Insets(10, 5, 0, 5), 0, 0));



	// Selection changes in either box are reported to the containing bean panel.
	jComboBoxIncoming.addItemListener(ipanel);
	jComboBoxIncomingLog.addItemListener(ipanel);

    }

    public String getHelpID()
    {
	return LexHelp.getHelpID("VLFax.Host.General");
    }


    public boolean apply()
    {
        // If the superclass apply fails, the host is left untouched and failure is passed up.
        if (!super.apply()) {
            return false;
        }
	host.setIncomingDefault((String)jComboBoxIncoming.getSelectedItem());
	host.setIncomingDefaultLog((String)jComboBoxIncomingLog.getSelectedItem());

        return true;
    }

    public void reset()
    {
        super.reset();
	jComboBoxIncoming.setSelectedItem(
	 host.getIncomingDefault());
	jComboBoxIncomingLog.setSelectedItem(
	 host.getIncomingDefaultLog());
    }
}
