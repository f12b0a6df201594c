/*
 * Swing sub-panel that edits a fax service's gateway address and four media flags: G.711 mulaw and
 * T.38 udptl, each for answering and for offering. The constructor builds the widgets and then
 * registers the owning LexBeanPanel as a listener on the gateway text and on every checkbox, so
 * user edits reach that panel. reset copies the service's stored values into the widgets. apply
 * writes the widgets back into the service, first showing a restart notice when any media flag
 * differs from the stored one.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexBean;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexBeanSubPanel;
import com.ixlavio.lexicom.beans.LexLocalHostBean;
import com.ixlavio.lexicom.help.LexHelp;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FaxServiceOTFPanel extends JPanel implements LexBeanSubPanel {

    /**
     * Service whose settings this panel shows and saves; apply writes to it and reset reads from
     * it.
     */
    FaxService service;
    /**
     * The service's parent, cast in the constructor; that cast throws ClassCastException if the
     * parent is not a LexLocalHostBean.
     */
    LexLocalHostBean localhost;
    /**
     * Owning panel that receives document and item events from the widgets below.
     */
    LexBeanPanel panel;

    /**
     * Resource text looked up under the key "FaxServiceOTFPanel"; it supplies the display name.
     */
    private FaxBeanText rbTxt = new FaxBeanText("FaxServiceOTFPanel");

    public FaxServiceOTFPanel(FaxService service, LexBeanPanel panel) {
        this.service = service;
        localhost = (LexLocalHostBean)service.getParent();
        this.panel = panel;
        // A failure while building widgets is logged and construction goes on.
        try {
	    initComponents();
	} catch(Exception e) {
	    LexiCom.logDetail(this, e);
	}
	// Listeners are attached only after initComponents, because the widget fields are null before
	// it runs and so the default values set there do not notify the panel.
	jFaxGateway.getDocument().addDocumentListener(panel);
	jAnswerMulaw.addItemListener(panel);
	jAnswerT38udptl.addItemListener(panel);
	jOfferMulaw.addItemListener(panel);
	jOfferT38udptl.addItemListener(panel);
    }

    /**
     * Returns the fixed internal name when internalName is true, otherwise the localized display
     * name.
     */
    public String getPanelName(boolean internalName) {
        if (internalName) return "Bladeware"; // the internal name is always "Bladeware"; the display name comes from the resource text
        return rbTxt.getText("PanelName");
    }

    public String getHelpID() {
        return LexHelp.getHelpID("LocalListener.Service.FaxServiceBladeware");
    }

    /**
     * Reads the stored flags before any setter runs, since after the setters the comparison would
     * always find them equal. For example, if answer mulaw is stored as true and its box is
     * cleared, the notice is shown and setAnswerMulaw(false) follows. The gateway text is not
     * compared, so changing only the gateway shows no notice. The method returns true in every
     * case.
     */
    public boolean apply() {
		boolean amulaw = service.getAnswerMulaw();
		boolean at38 = service.getAnswerT38();
		boolean omulaw = service.getOfferMulaw();
		boolean ot38 = service.getOfferT38();
        if (amulaw != jAnswerMulaw.isSelected() ||
            at38 != jAnswerT38udptl.isSelected() ||
            omulaw != jOfferMulaw.isSelected() ||
            ot38 != jOfferT38udptl.isSelected())
        {
            // changing the media options requires a restart
            JOptionPane.showMessageDialog(
                (Frame)LexBean.getRootContainer(this),
    		    "VLTrader is required to be restarted in order for the new Media options to take effect."
    		);
        }
		// The gateway text is stored exactly as typed.
		service.setFaxGateway(jFaxGateway.getText());
		service.setAnswerMulaw(jAnswerMulaw.isSelected());
		service.setAnswerT38(jAnswerT38udptl.isSelected());
		service.setOfferMulaw(jOfferMulaw.isSelected());
		service.setOfferT38(jOfferT38udptl.isSelected());
        // refresh has an empty body, so this call has no effect.
        refresh();
        return true;
    }

    /**
     * Overwrites every widget with the stored values, discarding any edits that apply has not
     * saved.
     */
    public void reset() {
        jFaxGateway.setText(service.getFaxGateway());
		jAnswerMulaw.setSelected(service.getAnswerMulaw());
		jAnswerT38udptl.setSelected(service.getAnswerT38());
		jOfferMulaw.setSelected(service.getOfferMulaw());
		jOfferT38udptl.setSelected(service.getOfferT38());
    }

    private void refresh() {
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Every widget is created before any layout references it.
        jLabelFaxGateway = new JLabel();
        jFaxGateway = new JTextField();
        jPanel1 = new JPanel();
        jAnswerMulaw = new JCheckBox();
        jAnswerT38udptl = new JCheckBox();
        jPanel2 = new JPanel();
        jOfferMulaw = new JCheckBox();
        jOfferT38udptl = new JCheckBox();

        // The default texts and checked states set here last only until reset loads the service's
        // values.
        jLabelFaxGateway.setText("* Fax Gateway IP");

        jFaxGateway.setText("0.0.0.0");

        jPanel1.setBorder(BorderFactory.createTitledBorder("* Answer Media"));

        // Both mulaw boxes start checked and both T.38 boxes start unchecked.
        jAnswerMulaw.setSelected(true);
        jAnswerMulaw.setText("G.711 mulaw");

        jAnswerT38udptl.setText("T.38 udptl");

        // Inner layout indents the two checkboxes 15 px and keeps a right gap of at least 79 px
        // that can grow.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(15, 15, 15)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jAnswerT38udptl)
                    .add(jAnswerMulaw))
                .addContainerGap(79, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jAnswerMulaw)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jAnswerT38udptl))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder("* Offer Media"));

        jOfferMulaw.setSelected(true);
        jOfferMulaw.setText("G.711 mulaw");

        jOfferT38udptl.setText("T.38 udptl");

        // Same arrangement as the answer panel, applied to the offer checkboxes.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(15, 15, 15)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jOfferT38udptl)
                    .add(jOfferMulaw))
                .addContainerGap(79, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(jOfferMulaw)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jOfferT38udptl))
        );

        // Outer layout puts the label, a 102 px wide gateway field, a stretchable gap and the
        // answer panel on one row, with the offer panel aligned to the trailing edge below it.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabelFaxGateway)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jFaxGateway, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(GroupLayout.TRAILING, jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Label and field share a baseline; the offer panel sits 18 px below the top row, with at
        // least 56 px left beneath it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jLabelFaxGateway)
                        .add(jFaxGateway, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(56, Short.MAX_VALUE))
        );
    }

    /**
     * Widget fields are assigned only in initComponents and stay null if it fails before reaching
     * them.
     */
    private javax.swing.JCheckBox jAnswerMulaw;
    private javax.swing.JCheckBox jAnswerT38udptl;
    private javax.swing.JTextField jFaxGateway;
    private javax.swing.JLabel jLabelFaxGateway;
    private javax.swing.JCheckBox jOfferMulaw;
    private javax.swing.JCheckBox jOfferT38udptl;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;

}
