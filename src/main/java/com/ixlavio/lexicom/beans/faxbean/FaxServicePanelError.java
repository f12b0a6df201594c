/*
 * Placeholder panel that shows only a fixed message about a fax driver that failed to initialize
 * and asks the user to install a driver and restart. It implements FaxServicePanelInterface, but
 * each of the three interface methods throws UnsupportedOperationException, so callers can display
 * this panel but must not read properties from it, reset it or apply it.
 */
package com.ixlavio.lexicom.beans.faxbean;

import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;

public class FaxServicePanelError extends JPanel implements FaxServicePanelInterface {

    /**
     * Creates new form FaxServicePanelError
     */
    public FaxServicePanelError() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        messageLabel = new JLabel();

        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The HTML text lets the label break lines and wrap within its width, and the top
        // alignment keeps the message at the head of the panel.
        messageLabel.setText("<html>* An error occurred initializing the Dialogic driver * <br> <br>\n\nMake sure that an appropriate SR140 or Hardware driver is installed and then restart VLTrader.\n</html>");
        messageLabel.setVerticalAlignment(SwingConstants.TOP);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(messageLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(messageLabel, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * No module properties exist for this panel, so the call fails at once instead of returning an
     * empty set.
     */
    @Override
    public Properties getModuleProps() {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void reset(Properties props) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void apply() {
        throw new UnsupportedOperationException("Not supported.");
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel messageLabel;
    // End of variables declaration//GEN-END:variables
}
