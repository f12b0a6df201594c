/*
 * Swing form that edits a fax service's settings and starts or stops its four subservices: send,
 * receive, document conversion and queue management. The constructor builds the widgets, fills the
 * driver list from the service, and registers the owning LexBeanPanel as item and document
 * listener so that it hears of every edit. reset copies the service's stored settings into the
 * widgets, and apply writes them back after warning when the driver or the trimmed caller ID has
 * changed. The start/stop buttons act on the service at once rather than through apply, and each
 * of them ends in refresh, which redraws the status labels and button captions from the service's
 * running flags.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexBean;
import com.ixlavio.lexicom.beans.LexBeanChangeEvent;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexBeanSubPanel;
import com.ixlavio.lexicom.beans.LexLocalHostBean;
import com.ixlavio.lexicom.help.LexHelp;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FaxServicePanel extends JPanel implements LexBeanSubPanel {

    /**
     * The bean whose settings and subservice running flags this panel reads and writes; every
     * handler and refresh go through it.
     */
    FaxService service = null;
    /**
     * Set from the service's parent by a cast, so the constructor needs a service whose parent is
     * a LexLocalHostBean or it throws ClassCastException.
     */
    LexLocalHostBean localhost = null;
    LexBeanPanel panel = null;
    /**
     * Text source used only by getPanelName to look up the "PanelName" display text.
     */
    private FaxBeanText rbTxt = new FaxBeanText("FaxServicePanel");

    /**
     * Creates new form FaxServicePanel
     */
    public FaxServicePanel(FaxService service, LexBeanPanel panel) {
        this.service = service;
        this.localhost = (LexLocalHostBean) service.getParent();
        this.panel = panel;
        try {
            // A failure here is logged and construction goes on, so the lines below rely on the
            // widgets having been created.
            initComponents();
        } catch (Exception ex) {
            LexiCom.logDetail(this, ex);
        }
        // Must follow initComponents, because the combo only exists from then on; the driver
        // choices come from the service, not from the form.
        jDriver.setModel(new DefaultComboBoxModel<>(this.service.getDriverList()));
        // Registering the parent panel on each editable control lets it react to any change in the
        // form; the two text fields report through their documents instead.
        jDriver.addItemListener(panel);
        jDriverEvents.addItemListener(panel);
        jSendEnabled.addItemListener(panel);
        jRecvEnabled.addItemListener(panel);
        jQueueEnabled.addItemListener(panel);
        jConversionEnabled.addItemListener(panel);
        jCallerID.getDocument().addDocumentListener(panel);
        jSenderID.getDocument().addDocumentListener(panel);
        // Blocks further typing once the sender ID already holds 19 characters, so typed input
        // tops out at 19; the beep tells the user that the key was dropped.
        jSenderID.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(final KeyEvent e) {
                if ((jSenderID.getText()).length() >= 19) {
                    getToolkit().beep();
                    e.consume();
                }
            }
        });
        // Brings the status labels and captions into line with the service, replacing the
        // "Status..." and "Start..." placeholders set in initComponents.
        refresh();
    }

    /**
     * Asks the user with a Yes/No dialog and returns true only on Yes. When whatIsMessage is true,
     * what is shown as the whole message and the title is the generic subservice one. Otherwise a
     * question is built around what, for example "Do you wish to stop the "Send" subservice?".
     */
    private boolean confirmAction(boolean running, String what, boolean whatIsMessage) {
        boolean result = false;
        String action;
        String title;
        // Picks the verb and title from the current state: a running subservice is offered "stop",
        // a stopped one "start", for example running=false with "Send" gives the title "Start
        // Send".
        if (running) {
            action = "stop";
            if (!whatIsMessage) {
                title = "Stop " + what;
            } else {
                title = "Stop Subservices";
            }
        } else {
            action = "start";
            if (!whatIsMessage) {
                title = "Start " + what;
            } else {
                title = "Start Subservices";
            }
        }
        // With whatIsMessage true the caller's text is used unchanged as the dialog message.
        String msg = what;
        if (!whatIsMessage) {
            msg = "Do you wish to " + action + " the \"" + what + "\" subservice?";
        }
        // Any answer other than Yes, including closing the dialog, leaves result false, so the
        // caller does nothing.
        int n = JOptionPane.showConfirmDialog(LexiCom.mainframe, msg, title, JOptionPane.YES_NO_OPTION);
        if (n == JOptionPane.YES_OPTION) {
            result = true;
        }
        return result;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelDriver = new JLabel();
        jDriver = new JComboBox<>();
        jLabelDriverEvents = new JLabel();
        jDriverEvents = new JComboBox<>();
        jLabelCallerID = new JLabel();
        jCallerID = new JTextField();
        jLabelSenderID = new JLabel();
        jSenderID = new JTextField();
        jPanel1 = new JPanel();
        jSendEnabled = new JCheckBox();
        jRecvEnabled = new JCheckBox();
        jConversionEnabled = new JCheckBox();
        jQueueEnabled = new JCheckBox();
        jbSendStartStop = new JButton();
        jbRecvStartStop = new JButton();
        jbConvertStartStop = new JButton();
        jbQueueStartStop = new JButton();
        jlSendStatus = new JLabel();
        jlRecvStatus = new JLabel();
        jlConversionStatus = new JLabel();
        jlQueueStatus = new JLabel();
        jbConfigure = new JButton();
        jbStopAll = new JButton();
        jbStartAll = new JButton();

        jLabelDriver.setText("* Driver");

        // Every action event from the driver combo, including ones raised by setSelectedItem in
        // reset, goes on to service.driverChanged.
        jDriver.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jDriverActionPerformed(evt);
            }
        });

        jLabelDriverEvents.setText("Log Driver Events");

        // Fixed log levels; reset selects by matching the stored string against these entries.
        jDriverEvents.setModel(new DefaultComboBoxModel<>(new String[]{"None", "Debug", "Info", "Warnings", "Errors"}));

        jLabelCallerID.setText("Caller ID");

        jLabelSenderID.setText("* Sender ID");

        // Frames the four subservice rows together with the Start All, Configure and Stop All
        // buttons.
        jPanel1.setBorder(BorderFactory.createTitledBorder("Subservices"));
        jPanel1.setName(""); // NOI18N

        jSendEnabled.setText("Send");

        jRecvEnabled.setText("Receive");

        jConversionEnabled.setText("Document Conversion");


        jQueueEnabled.setText("Queue Management");

        // Placeholder captions and status texts; refresh replaces them from the service's running
        // state.
        jbSendStartStop.setText("Start...");
        jbSendStartStop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbSendStartStopActionPerformed(evt);
            }
        });

        jbRecvStartStop.setText("Start...");
        jbRecvStartStop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbRecvStartStopActionPerformed(evt);
            }
        });

        jbConvertStartStop.setText("Start...");
        jbConvertStartStop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbConvertStartStopActionPerformed(evt);
            }
        });

        jbQueueStartStop.setText("Start...");
        jbQueueStartStop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbQueueStartStopActionPerformed(evt);
            }
        });

        jlSendStatus.setText("Status...");

        jlRecvStatus.setText("Status...");

        jlConversionStatus.setText("Status...");

        jlQueueStatus.setText("Status...");

        jbConfigure.setText("Configure...");
        // Configure starts disabled and has no action listener.
        jbConfigure.setEnabled(false);

        // The trailing spaces in the caption are part of the button text and affect its width.
        jbStopAll.setText("Stop All...   ");
        jbStopAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbStopAllActionPerformed(evt);
            }
        });

        jbStartAll.setText("Start All...   ");
        jbStartAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbStartAllActionPerformed(evt);
            }
        });

        // Four rows, each made of an enable check box, a start/stop button and a status label,
        // with the three shared buttons in a right-hand column whose stretchable 47-pixel gap
        // pushes them to the right edge.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jConversionEnabled)
                    .add(jQueueEnabled)
                    .add(jSendEnabled)
                    .add(jRecvEnabled))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
                        .add(jbRecvStartStop)
                        .add(18, 18, 18)
                        .add(jlRecvStatus))
                    .add(GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
                        .add(jbSendStartStop)
                        .add(18, 18, 18)
                        .add(jlSendStatus))
                    .add(GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
                        .add(jbQueueStartStop)
                        .add(18, 18, 18)
                        .add(jlQueueStatus))
                    .add(GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
                        .add(jbConvertStartStop)
                        .add(18, 18, 18)
                        .add(jlConversionStatus)))
                .addPreferredGap(LayoutStyle.RELATED, 47, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jbStartAll)
                    .add(jbConfigure)
                    .add(jbStopAll))
                .addContainerGap())
        );
        // Configure shares the Send row's baseline, Start All the Receive row's, and Stop All sits
        // beside the conversion and queue rows.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jSendEnabled)
                        .add(jbSendStartStop)
                        .add(jlSendStatus)
                        .add(jbConfigure))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jbRecvStartStop)
                            .add(jlRecvStatus)
                            .add(jbStartAll))
                    .add(jRecvEnabled))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                            .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jConversionEnabled)
                                .add(jbConvertStartStop)
                                .add(jlConversionStatus))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jQueueEnabled)
                            .add(jbQueueStartStop)
                            .add(jlQueueStatus)))
                    .add(jbStopAll)))
        );

        // Driver and log-level combos on the left and the caller and sender ID fields on the
        // right, with the subservices frame stretched below them.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(12, 12, 12)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jLabelDriver)
                            .add(jLabelDriverEvents))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jDriverEvents, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jDriver, 0, 165, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jLabelSenderID)
                            .add(jLabelCallerID))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jCallerID, GroupLayout.DEFAULT_SIZE, 112, Short.MAX_VALUE)
                            .add(jSenderID, GroupLayout.DEFAULT_SIZE, 112, Short.MAX_VALUE)))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jDriver, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jCallerID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelDriver)
                    .add(jLabelCallerID))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jDriverEvents, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelSenderID)
                    .add(jSenderID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelDriverEvents))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Passes the newly chosen driver name straight to the service; the stored driver setting
     * itself changes only in apply.
     */
    private void jDriverActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jDriverActionPerformed
        service.driverChanged((String) jDriver.getSelectedItem());
    }//GEN-LAST:event_jDriverActionPerformed

    /**
     * Reads the current state first, so the confirmation text and the new value both come from it:
     * running true asks to stop and then sets false.
     */
    private void jbSendStartStopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbSendStartStopActionPerformed
        boolean running = service.getSendRunning();
        if (!confirmAction(running, "Send", false)) {
            return;
        }
        service.setSendRunning(!running);
        // The change event with code 24 is fired only when LexLocalHostBean.RMI is set; refresh
        // runs in both cases.
        if (LexLocalHostBean.RMI) {
            service.fireChangeEvent(new LexBeanChangeEvent(service, 24));
        }
        refresh();
    }//GEN-LAST:event_jbSendStartStopActionPerformed

    private void jbRecvStartStopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRecvStartStopActionPerformed
        boolean running = service.getRecvRunning();
        if (!confirmAction(running, "Receive", false)) {
            return;
        }
        service.setRecvRunning(!running);
        if (LexLocalHostBean.RMI) {
            service.fireChangeEvent(new LexBeanChangeEvent(service, 24));
        }
        refresh();
    }//GEN-LAST:event_jbRecvStartStopActionPerformed

    /**
     * The queue toggle flips the flag straight away, with no confirmation dialog, then follows the
     * same event and refresh steps as the other toggles.
     */
    private void jbQueueStartStopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbQueueStartStopActionPerformed
        service.setQueueRunning(!service.getQueueRunning());
        if (LexLocalHostBean.RMI) {
            service.fireChangeEvent(new LexBeanChangeEvent(service, 24));
        }
        refresh();
    }//GEN-LAST:event_jbQueueStartStopActionPerformed

    private void jbConvertStartStopActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbConvertStartStopActionPerformed
        boolean running = service.getConversionRunning();
        if (!confirmAction(running, "Document Conversion", false)) {
            return;
        }
        service.setConversionRunning(!running);
        if (LexLocalHostBean.RMI) {
            service.fireChangeEvent(new LexBeanChangeEvent(service, 24));
        }
        refresh();
    }//GEN-LAST:event_jbConvertStartStopActionPerformed

    private void jbStartAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbStartAllActionPerformed
        // Passing running=false with whatIsMessage=true gives the title "Start Subservices" and
        // shows the question as written.
        if (!confirmAction(false, "Do you wish to start all subservices?", true)) {
            return;
        }
        // Each subservice is started only if it is not already running, so a subservice that is
        // already up gets no setter call.
        if (!service.getSendRunning()) {
            service.setSendRunning(true);
        }
        if (!service.getRecvRunning()) {
            service.setRecvRunning(true);
        }
        if (!service.getConversionRunning()) {
            service.setConversionRunning(true);
        }
        if (!service.getQueueRunning()) {
            service.setQueueRunning(true);
        }
        // A single change event covers all four subservices rather than one per setter call.
        if (LexLocalHostBean.RMI) {
            service.fireChangeEvent(new LexBeanChangeEvent(service, 24));
        }
        refresh();
    }//GEN-LAST:event_jbStartAllActionPerformed

    private void jbStopAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbStopAllActionPerformed
        // running=true here only selects the "Stop Subservices" title; it does not depend on the
        // actual state.
        if (!confirmAction(true, "Do you wish to stop all subservices?", true)) {
            return;
        }
        // Only subservices that are running get a setter call, so stopped ones are left alone.
        if (service.getSendRunning()) {
            service.setSendRunning(false);
        }
        if (service.getRecvRunning()) {
            service.setRecvRunning(false);
        }
        if (service.getConversionRunning()) {
            service.setConversionRunning(false);
        }
        if (service.getQueueRunning()) {
            service.setQueueRunning(false);
        }
        if (LexLocalHostBean.RMI) {
            service.fireChangeEvent(new LexBeanChangeEvent(service, 24));
        }
        refresh();
    }//GEN-LAST:event_jbStopAllActionPerformed

    @Override
    public String getPanelName(boolean internalName) {
        if (internalName) {
            return "Fax Service";
        }
        return rbTxt.getText("PanelName");
    }

    @Override
    public String getHelpID() {
    	return LexHelp.getHelpID("LocalListener.Service.FaxService");
    }

    /**
     * Always returns true; nothing the user entered is rejected, the notices below are only
     * informational.
     */
    @Override
    public boolean apply() {
        String cDriver = service.getFaxDriver();
        String nDriver = (String) jDriver.getSelectedItem();
        // Caller IDs are compared after trimming, so changing "  555 " to "555" triggers no
        // restart notice, even though the untrimmed text is what gets stored below.
        String cCallerID = service.getCallerID().trim();
        String nCallerID = jCallerID.getText().trim();
        // The driver is compared as the exact string, with no trimming.
        if (!cDriver.equals(nDriver)) {
            JOptionPane.showMessageDialog((Frame) LexBean.getRootContainer(this), "VLTrader is required to be restarted in order for the selected driver to be loaded.");
        }
        if (!cCallerID.equals(nCallerID)) {
            JOptionPane.showMessageDialog((Frame) LexBean.getRootContainer(this), "VLTrader is required to be restarted in order for the new Caller ID to take effect.");
        }
        // All eight settings are written whether or not they changed, and the two notices above do
        // not stop the save.
        service.setFaxDriver((String) jDriver.getSelectedItem());
        service.setFaxDriverEvents((String) jDriverEvents.getSelectedItem());
        service.setCallerID(jCallerID.getText());
        service.setSenderID(jSenderID.getText());
        service.setSendEnabled(jSendEnabled.isSelected());
        service.setRecvEnabled(jRecvEnabled.isSelected());
        service.setQueueEnabled(jQueueEnabled.isSelected());
        service.setConversionEnabled(jConversionEnabled.isSelected());
        // The settings writes do not touch the running flags, so this only restates the current
        // running state.
        refresh();
        return true;
    }

    @Override
    public void reset() {
        jDriver.setSelectedItem(service.getFaxDriver());
        jDriverEvents.setSelectedItem(service.getFaxDriverEvents());
        jCallerID.setText(service.getCallerID());
        jSenderID.setText(service.getSenderID());
        jSendEnabled.setSelected(service.getSendEnabled());
        jRecvEnabled.setSelected(service.getRecvEnabled());
        jQueueEnabled.setSelected(service.getQueueEnabled());
        jConversionEnabled.setSelected(service.getConversionEnabled());
    }

    /**
     * Each subservice row shows "Stop..." with a dark green "Running" when its flag is true, and
     * "Start..." with a dark red "Stopped" otherwise.
     */
    private void refresh() {
        if (service.getSendRunning()) {
            jbSendStartStop.setText("Stop...");
            jlSendStatus.setText("Running");
            jlSendStatus.setForeground(Color.GREEN.darker());
        } else {
            jbSendStartStop.setText("Start...");
            jlSendStatus.setText("Stopped");
            jlSendStatus.setForeground(Color.RED.darker());
        }
        if (service.getRecvRunning()) {
            jbRecvStartStop.setText("Stop...");
            jlRecvStatus.setText("Running");
            jlRecvStatus.setForeground(Color.GREEN.darker());
        } else {
            jbRecvStartStop.setText("Start...");
            jlRecvStatus.setText("Stopped");
            jlRecvStatus.setForeground(Color.RED.darker());
        }
        if (service.getConversionRunning()) {
            jbConvertStartStop.setText("Stop...");
            jlConversionStatus.setText("Running");
            jlConversionStatus.setForeground(Color.GREEN.darker());
        } else {
            jbConvertStartStop.setText("Start...");
            jlConversionStatus.setText("Stopped");
            jlConversionStatus.setForeground(Color.RED.darker());
        }
        if (service.getQueueRunning()) {
            jbQueueStartStop.setText("Stop...");
            jlQueueStatus.setText("Running");
            jlQueueStatus.setForeground(Color.GREEN.darker());
        } else {
            jbQueueStartStop.setText("Start...");
            jlQueueStatus.setText("Stopped");
            jlQueueStatus.setForeground(Color.RED.darker());
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabelCallerID;
    private JLabel jLabelDriver;
    private JLabel jLabelDriverEvents;
    private JLabel jLabelSenderID;
    private JPanel jPanel1;
    private JTextField jCallerID;
    private JCheckBox jConversionEnabled;
    private JComboBox jDriver;
    private JComboBox jDriverEvents;
    private JCheckBox jQueueEnabled;
    private JCheckBox jRecvEnabled;
    private JCheckBox jSendEnabled;
    private JTextField jSenderID;
    private JButton jbConfigure;
    private JButton jbConvertStartStop;
    private JButton jbQueueStartStop;
    private JButton jbRecvStartStop;
    private JButton jbSendStartStop;
    private JButton jbStartAll;
    private JButton jbStopAll;
    private JLabel jlConversionStatus;
    private JLabel jlQueueStatus;
    private JLabel jlRecvStatus;
    private JLabel jlSendStatus;
    // End of variables declaration//GEN-END:variables
}
