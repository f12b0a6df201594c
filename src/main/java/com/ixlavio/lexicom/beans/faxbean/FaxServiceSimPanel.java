/*
 * A Swing sub-panel that edits the simulator script path of a FaxService. The constructor builds
 * the form, sets up the file chooser and reads the SCRIPT_EDITOR environment variable to decide
 * whether the edit button works. reset() copies the service's script into the text field and
 * apply() writes the field back, so the owning LexBeanPanel drives the edit cycle. That panel is
 * also registered on the field's document, so it hears every change, including those made by the
 * browse button. The browse button fills the field from a file chooser, and the edit button starts
 * an external editor on the path in the field.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexBeanSubPanel;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexLocalHostBean;
import com.ixlavio.lexicom.help.LexHelp;

import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FaxServiceSimPanel extends JPanel implements LexBeanSubPanel
{
    FaxService service;
    LexLocalHostBean localhost;
    /**
     * The owning panel, which must also be a DocumentListener because the constructor adds it to
     * the script field's document.
     */
    LexBeanPanel panel;
    /**
     * One chooser is kept for the panel's lifetime, so its filter and title are set once and its
     * directory carries over between browse clicks.
     */
    final JFileChooser chooser = new JFileChooser();
    /**
     * The editor command pattern from SCRIPT_EDITOR; it stays empty when the variable is unset or
     * blank, and the edit handler then returns without running anything.
     */
    String editCommand = "";
    private FaxBeanText rbTxt = new FaxBeanText("FaxServiceSIMPanel");

    /** Creates new form */
    public FaxServiceSimPanel(FaxService service, LexBeanPanel panel)
    {
        this.service = service;
        localhost = (LexLocalHostBean)service.getParent();
        this.panel = panel;
        try
        {
            // A failure while building the form is logged and construction goes on.
            initComponents();
        } catch (Exception ex)
        {
            LexiCom.logDetail(this, ex);
        }
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle("Select Script");
        chooser.setCurrentDirectory(new LexFile("."));
        chooser.setFileFilter(new ScriptFilter());
        // This must come after initComponents, because jScript exists only from then; from here on
        // the owning panel is told of every edit to the field.
        jScript.getDocument().addDocumentListener(panel);
        // enable script editing only if an edit command is available
        try
        {
            // System.getenv returns null for an unset variable, so trim() throws and the catch
            // below disables editing, leaving the red jEnv warning visible.
            editCommand = System.getenv("SCRIPT_EDITOR").trim();
            if (editCommand.equals(""))
            {
                // A blank value also disables editing and keeps the warning shown.
                jEditScript.setEnabled(false);
            } else
            {
                // A usable command hides the warning label.
                jEnv.setVisible(false);
            }
        } catch (Exception ex)
        {
            jEditScript.setEnabled(false);
        }
    }

    /**
     * true gives the fixed internal key "Simulator"; false gives the display name from the
     * FaxBeanText resource key "PanelName".
     */
    public String getPanelName(boolean internalName)
    {
        if (internalName)
        {
            return "Simulator";
        } else
        {
            return rbTxt.getText("PanelName");
        }
    }

    @Override
    public String getHelpID()
    {
        return (LexHelp.getHelpID("LocalListener.Service.Fax"));
    }

    @Override
    public boolean apply()
    {
        // The field text is stored as is, with no check that the file exists, and apply always
        // reports success.
        service.setSimScript(this.jScript.getText());
        refresh();
        return (true);
    }

    /**
     * Reset panel to initial settings of Connection.
     */
    @Override
    public void reset()
    {
        service._debug("simpanel:reset(),script=" + service.getSimScript());
        // This overwrites any unapplied text in the field with the script held by the service.
        jScript.setText(service.getSimScript());
    }

    private void refresh()
    {
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.   */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jScript = new javax.swing.JTextField();
        jLabelScript = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jEditScript = new javax.swing.JButton();
        jEnv = new javax.swing.JLabel();

        // The field shows "none" until reset() loads the service's script.
        jScript.setText("none");

        jLabelScript.setText("* Script");

        jButton1.setText("...");
        jButton1.setToolTipText("Select Script");
        jButton1.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButton1ActionPerformed(evt);
            }
        });

        jEditScript.setText("Edit Script...");
        jEditScript.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jEditScriptActionPerformed(evt);
            }
        });

        jEnv.setForeground(new java.awt.Color(153, 0, 0));
        jEnv.setText("SCRIPT_EDITOR env variable not set.");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(48, 48, 48)
                .add(jLabelScript)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(jEditScript, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jEnv, GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE))
                .add(layout.createSequentialGroup()
                .add(jScript, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                .add(10, 10, 10)
                .add(jButton1, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabelScript)
                .add(jScript, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jButton1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jEditScript)
                .add(jEnv))
                .addContainerGap(237, Short.MAX_VALUE))
                );
    }//GEN-END:initComponents
    
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
    {//GEN-HEADEREND:event_jButton1ActionPerformed
        LexFile sfile = new LexFile(jScript.getText());
        if (sfile.exists())
        {
            // Given a file rather than a directory, JFileChooser opens in that file's parent, so
            // the dialog starts beside the current script.
            chooser.setCurrentDirectory(sfile);
        }
        int returnVal = chooser.showOpenDialog(this.getParent());
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            LexFile file = new LexFile(chooser.getSelectedFile());
            // Writing the absolute path fires the document listener, so the owning panel learns of
            // the change, but the service only gets it on apply().
            jScript.setText(file.getAbsolutePath());
        }
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jEditScriptActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jEditScriptActionPerformed
    {//GEN-HEADEREND:event_jEditScriptActionPerformed
        LexFile sfile = new LexFile(jScript.getText());
        // If the path in the field does not name an existing file, the click does nothing.
        if (sfile.exists())
        {
            service._debug("editCommand = " + editCommand);
            if (this.editCommand.trim().equals(""))
            {
                return; // no edit command
            }
            // This fully formatted string is used only for the debug log; the process is started
            // from args below.
            String command = String.format(editCommand, jScript.getText());
            service._debug("formatted editCommand = " + command);
            // The pattern is split into arguments before the path goes in, so a path that contains
            // spaces reaches the editor as one argument.
            String[] args = editCommand.trim().split("\\s+");
            for (int i = 0; i < args.length; i++)
            {
                // Each token is formatted on its own, so SCRIPT_EDITOR "vi %s" with the path "/my
                // dir/a.scr" gives args {"vi", "/my dir/a.scr"}; a token with no %s comes out
                // unchanged.
                args[i] = String.format(args[i], jScript.getText());
            }
            try
            {
                // Failures are logged only; the user sees no message.
                Runtime.getRuntime().exec(args);
            } catch (IOException ex)
            {
                java.util.logging.Logger.getLogger(FaxServiceSimPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }//GEN-LAST:event_jEditScriptActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jEditScript;
    private javax.swing.JLabel jEnv;
    private javax.swing.JLabel jLabelScript;
    private javax.swing.JTextField jScript;
    // End of variables declaration//GEN-END:variables
}
