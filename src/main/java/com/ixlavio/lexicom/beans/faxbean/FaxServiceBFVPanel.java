/*
 * Swing panel that edits fax driver module settings as one tab per module. The constructor lays
 * out a tabbed pane, loads one Properties set per module through the remote command line and
 * builds a sub-panel for each, choosing hardware or software by the "hardware" key, or a single
 * error tab when none are returned. apply() lets every sub-panel apply and then saves the whole
 * property array back, while reset() hands each sub-panel the set at its own index.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexBeanSubPanel;
import com.ixlavio.lexicom.beans.LexLocalHostBean;
import com.ixlavio.lexicom.help.LexHelp;

import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jdesktop.layout.GroupLayout;

public  class FaxServiceBFVPanel extends javax.swing.JPanel implements LexBeanSubPanel
{

    FaxService service;
    FaxModuleInfo[] moduleInfo;
    LexLocalHostBean localhost;
    LexBeanPanel panel;
    /**
     * driverProps and subPanels are index-aligned: sub-panel i was built from, and is reset with,
     * driverProps[i].
     */
    Properties[] driverProps = null;
    FaxServicePanelInterface[] subPanels = null;
    private FaxBeanText rbTxt = new FaxBeanText("FaxServiceBFVPanel");

    public FaxServiceBFVPanel( FaxService service,  LexBeanPanel panel)
    {
        this.service = service;
        localhost = (LexLocalHostBean) service.getParent();
        this.panel = panel;
        try
        {
            // Must run before the property tabs are built, because it creates the tabbed pane they
            // are added to.
            initComponents();
        } catch (Exception ex)
        {
            LexiCom.logDetail(this, ex);
        }

        try
        {
            // A failure while loading or building the tabs is logged and leaves subPanels null.
            // apply() then fails inside its own try block and reset() does nothing.
            driverProps = LexiCom.commandline.lexRemote.getFaxDriverProperties(1);
            driverPropertiesToInterface();
        } catch (Exception ex)
        {
            LexiCom.logDetail(this, ex);
        }
    }

    protected void driverPropertiesToInterface()
    {
      service._debug("driverPropertiesToInterface()");
      if (driverProps != null ) {
        service._debug ("driverProps.length: " + driverProps.length);
      } else {
       service._debug ("driverProps is null");
      }
      if(driverProps != null && driverProps.length > 0 ) {
        subPanels = new FaxServicePanelInterface[driverProps.length];
        for( int mod=0; mod < driverProps.length; mod++ ) {
           Properties props = driverProps[mod];
            Integer.parseInt(props.getProperty("hardware", "1"));
            // The id defaults to 0 and is shown in hex in the tab title, for example 26 gives
            // "1a".
            int id = Integer.parseInt(props.getProperty("id", "0"));
            // Only the exact string "1" selects the hardware panel; a missing key counts as "1", as
            // in the check above.
            if(props.getProperty("hardware", "1").equals("1")) {
              FaxServiceBFVPanelHardware subpanel = new FaxServiceBFVPanelHardware(props, service, panel);
              subPanels[mod] = subpanel;
              jModulePane.addTab(String.format("TR1034 (%x)", id), subpanel);
            } else {
              FaxServiceBFVPanelSoftware subpanel = new FaxServiceBFVPanelSoftware(props, service, panel);
              subPanels[mod] = subpanel;
              jModulePane.addTab(String.format("SR140 (%x)", id), subpanel);
            }
        }
      } else {
        // With no module properties, or none returned, a single error tab is shown so the pane is
        // never empty.
        subPanels = new FaxServicePanelInterface[1];
        // In this case driverProps may be null or empty while subPanels has one entry, so reset()
        // throws on driverProps[0] and the exception is swallowed.
        FaxServicePanelError subpanel = new FaxServicePanelError();
        subPanels[0] = subpanel;
        jModulePane.addTab("Module Error", subpanel);
      }
    }

    protected void driverPropertiesFromInterface()
    {
    }

    public String getPanelName(boolean internalName)
    {
        if (internalName)
        {
            // The internal name is fixed; only the displayed name comes from localized text.
            return "Dialogic";
        }
        return rbTxt.getText("PanelName");
    }

    public String getHelpID()
    {
        return LexHelp.getHelpID("LocalListener.Service.Fax");
    }

    public boolean apply()
    {
        try
        {
            for( int mod=0; mod < subPanels.length; mod++ ) {
              subPanels[mod].apply();
            }
            // Saved only after every sub-panel's apply returns; an exception from any sub-panel
            // skips the save and returns false.
            LexiCom.commandline.lexRemote.setFaxDriverProperties(1, driverProps);
        } catch (Exception ex)
        {
            // A failed save is logged and reported, so Apply stays enabled.
            java.util.logging.Logger.getLogger(FaxServiceBFVPanel.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        refresh();
        return true;
    }

    public void reset()
    {
        // driver properties
        try
        {
            for( int mod=0; mod < subPanels.length; mod++ ) {
              // Each sub-panel gets back the Properties set it was built from.
              subPanels[mod].reset(driverProps[mod]);
            }
        } catch (Exception ex) {}

    }

    private void refresh() {}
   
    private void initComponents() {
        jModulePane = new JTabbedPane();

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The pane fills the panel in both directions, preferring 400 by 300.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jModulePane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jModulePane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTabbedPane jModulePane;
    // End of variables declaration//GEN-END:variables
}
