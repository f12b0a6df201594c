/*
 * Holds one fax gateway address for a module and a button that starts the same external
 * configuration tool as the hardware panel. reset loads the "gateway" property into the text
 * field, and each edit to that field is reported to the bean panel through the document listener
 * added in the constructor. apply stores nothing, and getModuleProps returns the map last set by
 * the constructor or by reset.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FaxServiceBFVPanelSoftware extends JPanel implements FaxServicePanelInterface
{
  private FaxService service;
  private LexBeanPanel panel;
  private Properties moduleProps;

  private JButton bDialogicConfig;
  private JTextField jFaxGateway;
  private JLabel jLabelFaxGateway;

  /** Creates new form FaxServiceBFVPanelSoftware */
  public FaxServiceBFVPanelSoftware(Properties moduleProps, FaxService service, LexBeanPanel panel)
  {
    this.moduleProps = moduleProps;
    this.service = service;
    this.panel = panel;
    initComponents();

    // The bean panel hears each insert, removal or change in the gateway text.
    jFaxGateway.getDocument().addDocumentListener(panel);
  }

  @Override
  public Properties getModuleProps()
  {
    // The map passed to the constructor or last given to reset.
    return moduleProps;
  }

  @Override
  public void reset(Properties props)
  {
    moduleProps = props;

    jFaxGateway.setText(moduleProps.getProperty("gateway", "0.0.0.0"));
  }

  @Override
  public void apply()
  {
  }

  /**
   * Places label, text field and button in one baseline-aligned row with the swing-layout
   * GroupLayout.
   */
  private void initComponents() {//GEN-BEGIN:initComponents

    jLabelFaxGateway = new JLabel();
    jFaxGateway = new JTextField();
    bDialogicConfig = new JButton();

    jLabelFaxGateway.setText("* Fax Gateway IP");

    jFaxGateway.setText("0.0.0.0");

    bDialogicConfig.setText("Advanced Config...");
    bDialogicConfig.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        bDialogicConfigActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .add(14, 14, 14)
        .add(jLabelFaxGateway)
        .addPreferredGap(LayoutStyle.UNRELATED)
        .add(jFaxGateway, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.RELATED, 133, Short.MAX_VALUE)
        .add(bDialogicConfig)
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .addContainerGap()
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(jLabelFaxGateway)
          .add(jFaxGateway, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .add(bDialogicConfig))
        .addContainerGap(266, Short.MAX_VALUE))
    );
  }//GEN-END:initComponents

  /**
   * Starts the same external configuration tool as the hardware panel and ignores any IOException.
   * The tool and its argument are passed apart, so spaces in the user directory keep the path
   * whole.
   */
  private void bDialogicConfigActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bDialogicConfigActionPerformed
    try
    {
      String cmd = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax" + LexFile.separator + "Dialogic" + LexFile.separator + "bin" + LexFile.separator + "configtool";
      Runtime rt = Runtime.getRuntime();
      rt.exec(new String[] { cmd, "/a" });
    }
    catch(IOException ex)
    {
    }
  }//GEN-LAST:event_bDialogicConfigActionPerformed

}
