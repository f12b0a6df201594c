/*
 * Shows and edits the telephony settings of each port of a fax module whose "portinfo" entry holds
 * one Properties object per port. The constructor fills the port-number box, and a port switch
 * first stores the old port's box values through apply and then loads the new port through
 * resetPortInfo. resetPortInfo turns stored config strings into box selections, and the *ToConfig
 * methods turn labels back into those strings. portTypeChanged enables either switch type and
 * protocol or line type, and apply writes only enabled boxes. apply edits the port Properties in
 * place, so the changes land in the objects held by the module map given to the constructor.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FaxServiceBFVPanelHardware extends JPanel implements FaxServicePanelInterface
{
  private FaxService service;
  /**
   * Told of every selection change in the six setting boxes, as an ItemListener.
   */
  private LexBeanPanel panel;
  private Properties moduleProps;
  /**
   * One Properties per port, taken by reference from the "portinfo" entry; index 0 is the port
   * labelled "1".
   */
  private java.util.Properties[] portProps;
  private int portCount;
  /**
   * Index into portProps of the port the boxes show and apply writes to; set to 0 in the
   * constructor and moved only by SELECTED events of cbPortNumber.
   */
  private int activePort = 0;

  private JButton bDialogicConfig;
  private JComboBox cbLBO;
  private JComboBox cbLineCoding;
  private JComboBox cbLineType;
  private JComboBox cbPortNumber;
  private JComboBox cbProtocol;
  private JComboBox cbSwitchType;
  private JComboBox cbType;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel jLabel6;
  private JLabel jLabel7;
  private JLabel lPortOf;

  /** Creates new form FaxServiceBFVPanelHardware */
  public FaxServiceBFVPanelHardware(Properties moduleProps,
                                    FaxService service,
                                    LexBeanPanel panel)
  {
    this.moduleProps = moduleProps;
    this.service = service;
    this.panel = panel;
    initComponents();

    try
    {
      // A missing or non-numeric "portcount" throws here, and the catch below skips all remaining
      // setup, so the port list and listeners are never installed.
      portCount = Integer.parseInt(moduleProps.getProperty("portcount"));
      // The entry must be a Properties array; anything else fails the cast and ends setup in the
      // catch.
      portProps = (java.util.Properties[])moduleProps.get("portinfo");
      DefaultComboBoxModel cbm = new DefaultComboBoxModel();

      // Four ports show "of 4".
      lPortOf.setText(String.format("of %d", portProps.length));

      for(int i = 0; i < portProps.length; i++)
      {
        // Labels are 1-based: port index 2 appears as "3", and resetPortInfo subtracts one again.
        cbm.addElement(Integer.toString(i + 1));
      }

      // The model is set before the listener is added, so installing it cannot trigger a port
      // switch.
      cbPortNumber.setModel(cbm);
      // Store the edits of the previously shown port before switching
      cbPortNumber.addItemListener(new java.awt.event.ItemListener()
      {
        // The DESELECTED event of a switch stores the old port's values, because activePort still
        // points at it; the SELECTED event moves activePort and shows the new port's values.
        public void itemStateChanged(ItemEvent e)
        {
          if(e.getStateChange() == ItemEvent.DESELECTED)
            apply();
          else
          {
            activePort = cbPortNumber.getSelectedIndex();
            resetPortInfo();
          }
        }
      });

      // The bean panel hears every change to these boxes, including the selections resetPortInfo
      // makes in code.
      cbType.addItemListener(panel);
      cbSwitchType.addItemListener(panel);
      cbProtocol.addItemListener(panel);
      cbLineType.addItemListener(panel);
      cbLineCoding.addItemListener(panel);
      cbLBO.addItemListener(panel);

      // Keeps the enabled boxes in step with the port type whenever a new type is selected.
      cbType.addItemListener(new java.awt.event.ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          if(e.getStateChange() == ItemEvent.SELECTED)
            portTypeChanged();
        }
      });

      cbm.setSelectedItem(cbm.getElementAt(0));
      // cbType still holds the placeholder "type", which contains neither ISDN nor QSIG, so switch
      // type and protocol start disabled and line type enabled.
      this.portTypeChanged();
      activePort = 0;
    }
    catch(Exception ex)
    {
      // Errors are only printed; the panel stays on screen with whatever setup finished before the
      // throw.
      ex.printStackTrace();
    }
  }

  /**
   * Enables switch type and protocol for any type label containing "ISDN" or "QSIG", and line type
   * for every other label; "E1 CAS R2" enables only line type. cbType must have a selection when
   * this runs.
   */
  private void portTypeChanged()
  {
    String item = (String) cbType.getSelectedItem();
    if(item.contains("ISDN") || item.contains("QSIG"))
    {
      //switch_type ,   protocol ,   line_type    enabled
      cbSwitchType.setEnabled(true);
      cbProtocol.setEnabled(true);
      cbLineType.setEnabled(false);
    }
    else
    {
      cbSwitchType.setEnabled(false);
      cbProtocol.setEnabled(false);
      cbLineType.setEnabled(true);
    }
  }

  /**
   * Loads the port chosen in cbPortNumber: the label "3" reads portProps[2]. The port's "type"
   * picks the type and line coding lists ("t1", "e1", any other value analog), then each stored
   * value picks its entry. The keys type, line_type, switch_type and protocol, and line_coding on
   * T1 and E1 ports, must be present, since their values are compared without null checks.
   */
  private void resetPortInfo()
  {
    int portNumber = Integer.parseInt((String)cbPortNumber.getModel().getSelectedItem());

    DefaultComboBoxModel cbmType = new DefaultComboBoxModel();
    DefaultComboBoxModel cbmLineCoding = new DefaultComboBoxModel();

    Properties props = portProps[portNumber - 1];

    // Set Port Type combobox - setting up different combo boxes
    String port_config = props.getProperty("port_config");
    // port_config may be absent; then no type label matches and the first one stays selected.
    String sType = props.getProperty("type");
    if(sType.equals("t1"))
    {
      cbmType.addElement("T1 Robbed Bit");
      cbmType.addElement("T1 ISDN");
      cbmType.addElement("T1 QSIG");

      cbType.setModel(cbmType);

      cbmLineCoding.addElement("B8ZS");
      cbmLineCoding.addElement("AMI");
      cbmLineCoding.addElement("JBZS");
      cbmLineCoding.addElement("ZBTSI");
      cbLineCoding.setModel(cbmLineCoding);
      String line_coding = props.getProperty("line_coding");
      // A fresh model selects its first item, so an unmatched coding leaves B8ZS selected.
      if(line_coding.equalsIgnoreCase("b8zs"))
        cbLineCoding.setSelectedIndex(0);
      else if(line_coding.equalsIgnoreCase("ami"))
        cbLineCoding.setSelectedIndex(1);
      else if(line_coding.equalsIgnoreCase("jbzs"))
        cbLineCoding.setSelectedIndex(2);
      else if(line_coding.equalsIgnoreCase("zbtsi"))
        cbLineCoding.setSelectedIndex(3);
    }
    else if(sType.equals("e1"))
    {
      cbmType.addElement("E1 CAS");
      cbmType.addElement("E1 CAS R2");
      cbmType.addElement("E1 ISDN");
      cbmType.addElement("E1 QSIG");

      cbType.setModel(cbmType);

      cbmLineCoding.addElement("AMI");
      cbmLineCoding.addElement("HDB3");
      cbLineCoding.setModel(cbmLineCoding);

      String line_coding = props.getProperty("line_coding");
      if(line_coding.equalsIgnoreCase("ami"))
        cbLineCoding.setSelectedIndex(0);
      else if(line_coding.equalsIgnoreCase("hdb3"))
        cbLineCoding.setSelectedIndex(1);
    }
    else // Analog
    {
      // Analog ports keep whatever line coding list the box last held; that box is disabled below.
      cbmType.addElement("Loop Start");
      cbmType.addElement("Analog DID");
      cbType.setModel(cbmType);
    }
    // The type whose label maps to port_config is selected; if none does, the first item stays
    // selected.
    for(int i = 0; i < cbType.getItemCount(); i++)
      if(portTypeToConfig((String)cbType.getItemAt(i)).equals(port_config))
        cbType.setSelectedIndex(i);
    // Line coding and line build-out apply to T1 and E1 ports only.
    boolean digital = sType.equals("t1") || sType.equals("e1");
    cbLineCoding.setEnabled(digital);
    cbLBO.setEnabled(digital);

    // Set line_type
    String line_type = props.getProperty("line_type");
    // Any value other than d4, including "esf", selects the second entry, ESF.
    if(line_type.equalsIgnoreCase("d4"))
      cbLineType.setSelectedIndex(0);
    else
      cbLineType.setSelectedIndex(1);

    // Set switch_type
    String switch_type = props.getProperty("switch_type");
    // Indexes follow the order of cbSwitchType's list in initComponents; any other value,
    // including the "unknown" that apply writes for the Unknown entry, selects Unknown.
    if(switch_type.equalsIgnoreCase("att_4ess"))
      cbSwitchType.setSelectedIndex(0);
    else if(switch_type.equalsIgnoreCase("att_5ess"))
      cbSwitchType.setSelectedIndex(1);
    else if(switch_type.equalsIgnoreCase("nti_dms100"))
      cbSwitchType.setSelectedIndex(2);
    else if(switch_type.equalsIgnoreCase("nti_dms250"))
      cbSwitchType.setSelectedIndex(3);
    else if(switch_type.equalsIgnoreCase("siemens"))
      cbSwitchType.setSelectedIndex(4);
    else if(switch_type.equalsIgnoreCase("ntt"))
      cbSwitchType.setSelectedIndex(5);
    else
      cbSwitchType.setSelectedIndex(6); // Unknown

    // Set protocol
    String protocol = props.getProperty("protocol");
    // An unmatched protocol leaves the box on its previous selection, which may come from the port
    // shown before.
    if(protocol.equalsIgnoreCase("att"))
      cbProtocol.setSelectedIndex(0);
    else if(protocol.equalsIgnoreCase("isdn1"))
      cbProtocol.setSelectedIndex(1);
    else if(protocol.equalsIgnoreCase("isdn2"))
      cbProtocol.setSelectedIndex(2);
    else if(protocol.equalsIgnoreCase("jate"))
      cbProtocol.setSelectedIndex(3);
    else if(protocol.equalsIgnoreCase("nortel"))
      cbProtocol.setSelectedIndex(4);
    else if(protocol.equalsIgnoreCase("ctr4"))
      cbProtocol.setSelectedIndex(5);
    else if(protocol.equalsIgnoreCase("ccitt"))
      cbProtocol.setSelectedIndex(6);

    // Set line_build_out
    String line_build_out = props.getProperty("line_build_out");
    // Matched case-insensitively against each label's config form, so "266_399" selects "266-399
    // ft."; with no match the previous selection stays.
    for(int i = 0; i < cbLBO.getItemCount(); i++)
      if(lineBuildOutToConfig((String)cbLBO.getItemAt(i)).equalsIgnoreCase(line_build_out))
        cbLBO.setSelectedIndex(i);

    // Needed because the cbType listener fires only when the selection changes, which it does not
    // when the stored type is the first entry of the new list.
    portTypeChanged();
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
    // Only the returned map changes; the boxes keep reading and writing the port array taken in
    // the constructor.
    moduleProps = props;

    // Reloads the currently selected port, dropping box edits that apply has not stored.
    resetPortInfo();
  }

  /**
   * The labels resetPortInfo shows map to the port_config values it selects them by.
   */
  private String portTypeToConfig(String value)
  {
    // Labels outside the list give "none", which no port type list matches.
    String result = "none";

    if(value.equals("T1 Robbed Bit"))
      result = "t1_robbed_bit";
    else if(value.equals("T1 ISDN"))
      result = "t1_isdn";
    else if(value.equals("T1 QSIG"))
      result = "t1_qsig";
    else if(value.equals("E1 CAS"))
      result = "e1_cas";
    else if(value.equals("E1 CAS R2"))
      result = "e1_cas_r2";
    else if(value.equals("E1 ISDN"))
      result = "e1_isdn";
    else if(value.equals("E1 QSIG"))
      result = "e1_qsig";
    else if(value.equals("Loop Start"))
      result = "loop_start";
    else if(value.equals("Analog DID"))
      result = "analog_did";

    return result;
  }

  /**
   * The label "NTT-Japan" becomes "ntt", the value resetPortInfo selects it by.
   */
  private String switchTypeToConfig(String value)
  {
    // "Unknown" and any unlisted label give "unknown", which resetPortInfo maps back to the
    // Unknown entry.
    String result = "unknown";

    if(value.equals("AT&T 4 ESS"))
      result = "att_4ess";
    else if(value.equals("AT&T 5 ESS"))
      result = "att_5ess";
    else if(value.equals("Nortel DMS-100"))
      result = "nti_dms100";
    else if(value.equals("Nortel DMS-250"))
      result = "nti_dms250";
    else if(value.equals("Siemens"))
      result = "siemens";
    else if(value.equals("NTT-Japan"))
      result = "ntt";

    return result;
  }

  /**
   * Maps a protocol label to the value resetPortInfo selects by, for example "ISDN-1" to "isdn1";
   * unlisted labels give "none".
   */
  private String protocolToConfig(String value)
  {
    String result = "none";

    if(value.equals("AT&T PUB 41449"))
      result = "att";
    else if(value.equals("ISDN-1"))
      result = "isdn1";
    else if(value.equals("ISDN-2"))
      result = "isdn2";
    else if(value.equals("Jate-Japan"))
      result = "jate";
    else if(value.equals("Nortel NIS A211-1"))
      result = "nortel";
    else if(value.equals("CTR4"))
      result = "ctr4";
    else if(value.equals("CCITT ITU-T Q.931"))
      result = "ccitt";

    return result;
  }

  /**
   * "AT&T D4 (SF)" gives "d4" and "ESF" gives "esf", the two line_type values resetPortInfo tells
   * apart.
   */
  private String lineTypeToConfig(String value)
  {
    String result = "none";

    if(value.equals("AT&T D4 (SF)"))
      result = "d4";
    else if(value.equals("ESF"))
      result = "esf";


    return result;
  }

  /**
   * Covers both the T1 and E1 coding lists; "AMI" gives "ami" from either.
   */
  private String lineCodingToConfig(String value)
  {
    String result = "none";

    if(value.equals("B8ZS"))
      result = "b8zs";
    else if(value.equals("AMI"))
      result = "ami";
    else if(value.equals("JBZS"))
      result = "jbzs";
    else if(value.equals("ZBTSI"))
      result = "zbtsi";
    else if(value.equals("HDB3"))
      result = "hdb3";


    return result;
  }

  /**
   * "7.5 dB" becomes "7_5_db" and "15.0 dB" becomes "15_db"; resetPortInfo selects the box entry
   * through the same mapping.
   */
  private String lineBuildOutToConfig(String value)
  {
    String result = "none";

    if(value.equals("0-133 ft."))
      result = "0_133";
    else if(value.equals("133-266 ft."))
      result = "133_266";
    else if(value.equals("266-399 ft."))
      result = "266_399";
    else if(value.equals("399-533 ft."))
      result = "399_533";
    else if(value.equals("533-655 ft."))
      result = "533_655";
    else if(value.equals("7.5 dB"))
      result = "7_5_db";
    else if(value.equals("15.0 dB"))
      result = "15_db";
    else if(value.equals("22.5 dB"))
      result = "22_5_db";

    return result;
  }

  /**
   * Writes the fields back to the port at activePort. A box the port type disables keeps the
   * port's own value, which may be another port's selection left in the box.
   */
  @Override
  public void apply()
  {
    // The Properties object is changed in place, so the edits appear in the module's "portinfo"
    // array.
    Properties portInfo = portProps[activePort];

    String value = (String)cbType.getSelectedItem();
    // Written for every port type; a port showing "E1 QSIG" stores "e1_qsig".
    portInfo.setProperty("port_config", portTypeToConfig(value));

    value = (String)cbSwitchType.getSelectedItem();
    // With "T1 Robbed Bit" selected, switch type and protocol are disabled, so only port_config,
    // line_type, line_coding and line_build_out are written.
    if(cbSwitchType.isEnabled())
      portInfo.setProperty("switch_type", switchTypeToConfig(value));

    value = (String)cbProtocol.getSelectedItem();
    if(cbProtocol.isEnabled())
      portInfo.setProperty("protocol", protocolToConfig(value));

    value = (String)cbLineType.getSelectedItem();
    if(cbLineType.isEnabled())
      portInfo.setProperty("line_type", lineTypeToConfig(value));

    value = (String)cbLineCoding.getSelectedItem();
    if(cbLineCoding.isEnabled())
      portInfo.setProperty("line_coding", lineCodingToConfig(value));

    value = (String)cbLBO.getSelectedItem();
    if(cbLBO.isEnabled())
      portInfo.setProperty("line_build_out", lineBuildOutToConfig(value));
  }

  /**
   * Builds the boxes with fixed label lists whose order resetPortInfo's setSelectedIndex calls and
   * the *ToConfig mappings depend on, and lays them out with the swing-layout GroupLayout.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    jLabel2 = new JLabel();
    cbPortNumber = new JComboBox();
    jLabel3 = new JLabel();
    cbType = new JComboBox();
    jLabel4 = new JLabel();
    cbLineCoding = new JComboBox();
    jLabel5 = new JLabel();
    jLabel6 = new JLabel();
    jLabel7 = new JLabel();
    cbSwitchType = new JComboBox();
    cbProtocol = new JComboBox();
    cbLBO = new JComboBox();
    jLabel1 = new JLabel();
    cbLineType = new JComboBox();
    lPortOf = new JLabel();
    bDialogicConfig = new JButton();

    jLabel2.setText("Port Number");

    jLabel3.setText("Port Type");

    // Placeholder list; resetPortInfo swaps in the T1, E1 or analog type list.
    cbType.setModel(new DefaultComboBoxModel(new String[] { "type" }));

    jLabel4.setText("Line Coding");

    cbLineCoding.setModel(new DefaultComboBoxModel(new String[] { "B8ZS", "AMI", "JBZS", "ZBTSI" }));

    jLabel5.setLabelFor(cbSwitchType);
    jLabel5.setText("Switch Type");

    jLabel6.setLabelFor(cbProtocol);
    jLabel6.setText("Protocol");

    jLabel7.setText("Line Build Out");

    // Index 6, Unknown, is the entry resetPortInfo falls back to for unmatched switch types.
    cbSwitchType.setModel(new DefaultComboBoxModel(new String[] { "AT&T 4 ESS", "AT&T 5 ESS", "Nortel DMS-100", "Nortel DMS-250", "Siemens", "NTT-Japan", "Unknown" }));

    cbProtocol.setModel(new DefaultComboBoxModel(new String[] { "AT&T PUB 41449", "ISDN-1", "ISDN-2", "Jate-Japan", "Nortel NIS A211-1", "CTR4", "CCITT ITU-T Q.931" }));

    // Labels must match lineBuildOutToConfig exactly, or apply stores "none" for them.
    cbLBO.setModel(new DefaultComboBoxModel(new String[] { "0-133 ft.", "133-266 ft.", "266-399 ft.", "399-533 ft.", "533-655 ft.", "7.5 dB", "15.0 dB", "22.5 dB" }));

    jLabel1.setText("Line Type");

    cbLineType.setModel(new DefaultComboBoxModel(new String[] { "AT&T D4 (SF)", "ESF" }));

    lPortOf.setText("of 0");

    bDialogicConfig.setText("Advanced Config...");
    bDialogicConfig.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        bDialogicConfigActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .add(layout.createParallelGroup(GroupLayout.LEADING)
          .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(jLabel2)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(cbPortNumber, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(lPortOf, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(191, 191, 191)
            .add(bDialogicConfig))
          .add(GroupLayout.TRAILING, layout.createSequentialGroup()
            .add(12, 12, 12)
            .add(layout.createParallelGroup(GroupLayout.TRAILING)
              .add(jLabel3)
              .add(jLabel6)
              .add(jLabel5))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.LEADING, false)
              .add(cbProtocol, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(cbSwitchType, 0, 128, Short.MAX_VALUE)
              .add(cbType, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(68, 68, 68)
            .add(layout.createParallelGroup(GroupLayout.TRAILING)
              .add(jLabel1)
              .add(jLabel7)
              .add(jLabel4))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.TRAILING)
              .add(cbLineCoding, 0, 125, Short.MAX_VALUE)
              .add(cbLBO, 0, 125, Short.MAX_VALUE)
              .add(cbLineType, 0, 125, Short.MAX_VALUE))))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .addContainerGap()
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(bDialogicConfig)
          .add(cbPortNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .add(lPortOf)
          .add(jLabel2))
        .add(21, 21, 21)
        .add(layout.createParallelGroup(GroupLayout.LEADING)
          .add(layout.createParallelGroup(GroupLayout.BASELINE)
            .add(cbType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(jLabel3))
          .add(layout.createParallelGroup(GroupLayout.BASELINE)
            .add(cbLineType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(jLabel1)))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(layout.createParallelGroup(GroupLayout.LEADING)
          .add(layout.createSequentialGroup()
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
              .add(cbSwitchType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .add(jLabel5))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
              .add(cbProtocol, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .add(jLabel6)))
          .add(layout.createSequentialGroup()
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
              .add(cbLineCoding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .add(jLabel4))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
              .add(cbLBO, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .add(jLabel7))))
        .addContainerGap(167, Short.MAX_VALUE))
    );
  }//GEN-END:initComponents

  /**
   * Starts the tool at the user directory's VLFax/Dialogic/bin/configtool with the argument /a and
   * returns without waiting for it. An IOException from resolving the directory or starting the
   * process is swallowed, so a missing tool shows no message.
   */
  private void bDialogicConfigActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bDialogicConfigActionPerformed
    try
    {
      // The tool and its argument are passed apart, so a path that contains spaces stays whole.
      String cmd = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax" + LexFile.separator + "Dialogic" + LexFile.separator + "bin" + LexFile.separator + "configtool";
      Runtime rt = Runtime.getRuntime();
      rt.exec(new String[] { cmd, "/a" });
    }
    catch(IOException ex)
    {
    }
  }//GEN-LAST:event_bDialogicConfigActionPerformed

}
