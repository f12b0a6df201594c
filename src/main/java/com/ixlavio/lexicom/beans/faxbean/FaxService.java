/*
 * Runs a fax service bean. At start it finds which fax drivers are installed under the VLFax
 * directory, loads the chosen driver's native library, sends it settings as key/value pairs, and
 * starts it along with the document conversion and fax queue subservices. The driver reports back
 * through handleEvent: start and stop events update the service state, an unclaimed inbound call
 * gets a new FaxReceiver, and every other event goes to the listener registered for its session.
 * The activating, active and Running flags are shared by start, stop, the setters and the event
 * handler. startFTPService only sets activating; active turns true only on the driver-started
 * event, and stopFTPService does nothing until then.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.CommandLine;
import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.TransferLogger;
import com.ixlavio.lexicom.VLTrader;
import com.ixlavio.lexicom.beans.LexBeanChangeEvent;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexHostBean;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.beans.LexLocalHostBean;
import com.ixlavio.lexicom.beans.LexServiceBean;
import com.ixlavio.lexicom.beans.LexiComIncoming;
import com.ixlavio.lexicom.beans.faxbean.conversion.AbstractConverter;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.FaxDatabaseConnectionPool;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.FaxQueueManager;
import com.ixlavio.lexicom.hibernate.tables.VLEntity;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.hibernate.Query;
import org.hibernate.Session;
import org.ini4j.Wini;

/**
 * Implements IFaxEventHandler so the loaded driver can deliver its events to this bean, which is
 * passed to FaxDriver.initialize during start.
 */
public class FaxService extends LexServiceBean implements IFaxEventHandler
{

    /**
     * Created on demand by startConversionService from ConverterFactory. Cleared by
     * stopConversionService, so a later start builds a fresh converter.
     */
    protected AbstractConverter docConvert = null;

    protected static final String T30       = "T.30";
    protected static final String T38       = "T.38";
    protected static final String G711      = "G.711";

    protected static final String OTFDriver   = "otfdrv";
    protected static final String OTFDriver_d = "otfdrv_d";
    protected static final String SIMDriver   = "simdrv";
    protected static final String SIMDriver_d = "simdrv_d";

    /**
     * Keys are driver session numbers boxed as Integer and values are the handlers for those
     * sessions. Adding a second handler for the same session replaces the first.
     */
    protected Map faxEventListeners = Collections.synchronizedMap(new HashMap());

    /**
     * All four panels are built once by getSubPanels and stay null until then. Only a driver that
     * was found installed gets its panel.
     */
    protected FaxServicePanel       faxPanel = null;
    protected FaxServiceOTFPanel    faxOTFPanel = null;
    protected FaxServiceSimPanel    faxSimPanel = null;
    protected FaxServiceBFVPanel    faxBFVPanel = null;
    /**
     * Set by getInstalledFaxDrivers from which driver subdirectories of VLFax exist. getSubPanels
     * reads them to decide which driver panels to build.
     */
    protected boolean               otfInstalled = false;
    protected boolean               simInstalled = false;
    protected boolean               bfvInstalled = false;
    /**
     * Display names of the installed drivers, in the same order as the driver tabs. Both
     * getInstalledFaxDrivers and getSubPanels rebuild it.
     */
    protected String                driverList[] = null;
    protected int                   driverCount = 0;
    /**
     * Stays null until getSubPanels fills it. clearSubPanels sets it back to null, so the next
     * getSubPanels call rebuilds every panel.
     */
    protected Object configPanels[] = null;
    protected JTabbedPane           configParent = null;
    protected boolean subServicesFirst = true;

    // --- options
    protected String faxDriver      = "";
    protected String faxDriverEvents= "";
    protected String faxGateway     = "127.0.0.1";
    protected String callerID       = "";
    protected String senderID       = ""; 
    protected String simScript      = "";
    protected String lastErrorMessage = "";
    /**
     * Local address last sent to the driver as 'local ip address' by setOTFOptions. The address is
     * sent again only when it differs from this value or the profile file is missing.
     */
    protected String CommetrexHostIPAddress = "";
    protected String driverFullName = "";
    protected String faxMedia       = "";
    /**
     * Sent to the driver as 'licensed fax ports' by the option methods.
     */
    protected int    LicensedFaxPorts = 0;
    /**
     * Filled by queryModuleAndPortInfo when the driver reports it has started. The callctrl.cfg
     * reader sizes its result by moduleCount and reads each module's entry from moduleInfo.
     */
    protected int    moduleCount;
    protected FaxModuleInfo[] moduleInfo = null;

    /**
     * Media choices for answered and offered calls. setOTFOptions turns them into comma-separated
     * lists, and isReady requires at least one of each pair for the first driver name it checks.
     */
    protected boolean answerMulaw   = false;
    protected boolean answerT38     = false;
    protected boolean offerMulaw    = false;
    protected boolean offerT38      = false;
    /**
     * The subservices the user wants. startFTPService reads these to decide which subservices to
     * start.
     */
    protected boolean ConversionEnabled = true;
    protected boolean SendEnabled   = true;
    protected boolean RecvEnabled   = true;
    protected boolean QueueEnabled  = true;

    /**
     * The subservices actually running. getNonSyncedProperties names these four flags.
     */
    protected boolean SendRunning        = false;
    protected boolean RecvRunning        = false;
    protected boolean ConversionRunning  = false;
    protected boolean QueueRunning       = false;
    /**
     * Cleared when the user picks the third option of the default-printer prompt, so that prompt
     * is not shown again.
     */
    protected boolean AskAboutVLFax      = true;
    /**
     * activating is true from the start request until the driver-started event or a start failure.
     * active is true from that event until stop. The conversion and queue setters start their
     * services only while one of the two is true.
     */
    protected boolean active             = false;   
    protected boolean userStartError     = false;
    protected boolean activating         = false;
    protected boolean runningAsService   = false;
    /**
     * Set once startFTPService passes its early checks. From then on, isReady reports an error
     * whenever the driver is neither active nor activating.
     */
    protected boolean startStopInvoked   = false;

    // --- runtime
    protected FaxDriver driver = null;
    /**
     * The parent host bean, fetched again on every start and stop.
     */
    LexLocalHostBean localhost;
    /**
     * Created on the first start and shut down on stop. Several methods log without a null check,
     * so they assume a start has already happened.
     */
    Logger logger = null;

    private FaxBeanText rbTxt = new FaxBeanText("FaxService");  

    /**
     * Exists only while the queue runs. startQueueManager and startFTPService create it and also
     * store it in a static field of another class; stopQueueManager sets it back to null.
     */
    private FaxQueueManager faxQueueManager;


    public FaxService()
    {
        super();

        // Sets protocol code 6, then scans for installed drivers so driverList is filled before
        // any panel asks for it.
        setProtocol( 6 );
        getInstalledFaxDrivers();
    }

    //------------------------------------------------
    // Overriding inherited methods
    //------------------------------------------------

    public String getResourcePath()
    {
        return null;
    }

    public boolean isHTTP()
    {
        return false;
    }

    public boolean isFTP()
    {
        return false;
    }

    @Override
    public String[] getMenuItems()
    {
        return super.getMenuItems();
    }

    public FaxDriver getDriver() {
        return driver;
    }
    
    /**
     * Rescans the driver directories on every call, so a driver installed after construction shows
     * up.
     */
    public String[] getDriverList() {
        getInstalledFaxDrivers();
        return driverList;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Returns 0 while no driver is loaded, for example before the first start or after a stop.
     */
    public int getAvailableChannels() {
        if ( driver != null )
            return( driver.getAvailableChannels() );
        return( 0 );
    }
    
    /**
     * Output diagnostic debug message
     */
    public void _debug(String message)
    {
        try
        {
            if ( !LexHostBean.options.isDebugFax() ) return;

            BufferedWriter writer = LexHostBean.getSystemDebugWriter();
            if ( writer != null )
            {
                writer.write( new Date().toString() + " : " + message );
                writer.newLine();
                writer.flush();
            }
        }
        catch ( Exception ex )
        {
        }
    }

    public boolean getUserStartError() {
        return userStartError;
    }
    
    /**
     * Builds one Properties per driver module from moduleInfo and callctrl.cfg. A hardware module
     * gets a 'portinfo' array of per-port settings; a software module gets a 'gateway' found
     * through the host module it names. Any exception is printed and the partly filled array is
     * still returned, with the modules not yet reached left null. With moduleCount 0 the result is
     * an empty array.
     */
    private Properties[] getDialogicDriverProperties()
    {
        // read from callctrl.cfg
        Properties[] result = new Properties[moduleCount];
        try
        {
            String callctrl  = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax" + LexFile.separator +
                "Dialogic" + LexFile.separator + "Config" + LexFile.separator +
                "callctrl.cfg";

            _debug( "getFaxDriverProperties() " + callctrl );
            Wini ini = new Wini( new LexFile( callctrl ) );
            for ( int mod = 0; mod < moduleCount; mod++ )
            {
                Properties props = new Properties();
                result[mod] = props;

                // These items come from FaxDriver GetKV()  -- query from modInfo at mod index
                props.setProperty( "id", Integer.toString( moduleInfo[mod].id ) );
                props.setProperty( "channels", Integer.toString(moduleInfo[mod].channelCount) );
                props.setProperty( "hardware", Integer.toString(moduleInfo[mod].isHardware) );
                props.setProperty( "portcount", Integer.toString(moduleInfo[mod].portCount) );

                // Sections name the module by its id in hexadecimal. For example, id 26 becomes
                // "1a", so its sections start with module.1a.
                String sid = Integer.toString( moduleInfo[mod].id, 16 );                   
                String section;

                String value;
                if ( moduleInfo[mod].isHardware == 1 )
                {
                    // item 'portinfo' is a Properties[] with 'portcount' items
                    Properties[] portinfo = new Properties[moduleInfo[mod].portCount];
                    props.put( "portinfo", portinfo );
                    for ( int port = 0; port < moduleInfo[mod].portCount; port++ )
                    {
                        Properties portProps = new Properties();
                        portinfo[port] = portProps;                           
                        portProps.setProperty( "type", moduleInfo[mod].portInfo[port].type );

                        // These would come from callctrl.cfg -- query from callctrl.cfg
                        section = String.format( "module.%s/port.%d", sid, port+1 );

                        value = ini.get( section, "port_config" );
                        portProps.setProperty( "port_config", value ); // 'portcount' items of type String

                        value = ini.get( section, "switch_type" );
                        // Missing switch_type, protocol, line_type, line_coding and line_build_out
                        // become "none". setDialogicDriverProperties treats "none" as "don't write".
                        if ( value == null )
                            value = "none";
                        portProps.setProperty( "switch_type", value );

                        value = ini.get( section, "protocol" );
                        if ( value == null )
                            value = "none";
                        portProps.setProperty( "protocol", value );

                        value = ini.get( section, "line_type" );
                        if ( value == null )
                            value = "none";
                        portProps.setProperty( "line_type", value );

                        value = ini.get( section, "line_coding" );
                        if ( value == null )
                            value = "none";
                        portProps.setProperty( "line_coding", value );

                        value = ini.get( section, "line_build_out" );
                        if ( value == null )
                            value = "none";
                        portProps.setProperty( "line_build_out", value );
                    }
                }
                else
                {
                    // This would come from callctrl.cfg
                    section = String.format( "module.%s/host_cc.1", sid );
                    // The module's host_cc.1 section names a host module, and that host module's
                    // parameters section holds the default SIP gateway.
                    String host_module = ini.get( section, "host_module" );

                    section = String.format( "host_module.%s/parameters", host_module );
                    value = ini.get( section, "sip_default_gateway" );
                    props.setProperty( "gateway", value );
                }
            }
        }
        catch ( Exception ex )
        {
            _debug( "Exception Reading Dialogic Config:\n" + ex.getMessage() );
            ex.printStackTrace();
        }

        return( result );
    }

    /**
     * Writes port settings back to callctrl.cfg.
     */
    private void setDialogicDriverProperties( Properties[] props ) throws java.io.IOException
    {
        try
        {
            String callctrl  = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax" + LexFile.separator +
                "Dialogic" + LexFile.separator + "Config" + LexFile.separator +
                "callctrl.cfg";

            Wini ini = new Wini( new LexFile( callctrl ) );
            for ( int mod = 0; mod < props.length; mod++ )
            {
                // Sections name the module by its id in hexadecimal, as getDialogicDriverProperties
                // reads them; software modules have no ports to write.
                String modID = Integer.toString( Integer.parseInt( props[mod].getProperty("id") ), 16 );
                Properties[] portInfo = (Properties[]) props[mod].get("portinfo");
                if ( portInfo == null )
                    continue;
                for ( int port = 0; port < portInfo.length; port++ )
                {
                    Properties portProps = portInfo[port];

                    String section = String.format( "module.%s/port.%d", modID, port+1 );

                    String value = portProps.getProperty( "port_config" );
                    ini.put( section, "port_config", value ); // 'portcount' items of type String

                    value = portProps.getProperty( "switch_type" );
                    if ( value != null && !value.equals( "none" ) )
                        ini.put( section, "switch_type", value );

                    value = portProps.getProperty( "protocol" );
                    if ( value != null && !value.equals( "none" ) )
                        ini.put( section, "protocol", value );

                    value = portProps.getProperty( "line_type" );
                    if ( value != null && !value.equals( "none" ) )
                        ini.put( section, "line_type", value );

                    value = portProps.getProperty( "line_coding" );
                    if ( value != null && !value.equals( "none" ) )
                        ini.put( section, "line_coding", value );

                    value = portProps.getProperty( "line_build_out" );
                    if ( value != null && !value.equals( "none" ) )
                        ini.put( section, "line_build_out", value );                        
                }
            }
            // The file is stored once, after every module is written. A failure partway through
            // therefore leaves the file on disk unchanged.
            ini.store();
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
            throw new java.io.IOException( ex );
        }
    }

    /**
     * Only driver type 1 is backed by callctrl.cfg. Any other type returns null.
     */
    public Properties[] getFaxDriverProperties( int driverType )
    {
        Properties[] result = null;
        if ( driverType == 1 )
            result = getDialogicDriverProperties();
        return( result );
    }

    /**
     * Only driver type 1 is written. Any other type is ignored without error.
     */
    public void setFaxDriverProperties( int driverType, Properties[] props )
    throws java.io.IOException 
    {
        if ( driverType == 1 )
            setDialogicDriverProperties( props);
    }

    /**
     * Returns the lines of an error message, or an empty array when the current user may start the
     * service. The current user is the USERDOMAIN variable, a backslash, then user.name. The
     * installing user is the USER_NAME entry of installvariables.properties. If that file is
     * missing or unreadable, the installing user stays null and only the system-account check
     * applies.
     */
    private String[] _checkUser()
    {
        String[] result = new String[0];
        Properties props = new Properties();
        String puser = null;
        String cuser = "";
        String cdomain = "";
        String cdomuser = "";

        cdomain = System.getenv("USERDOMAIN");
        cuser   = System.getProperty("user.name");
        cdomuser   = cdomain + "\\" + cuser;
        try
        {
            java.io.InputStream in = LexIO.getFileInputStream( new LexFile( "installvariables.properties" ), true, true, false );
            props.load( in );
            in.close();
            puser = props.getProperty( "USER_NAME" );
        }
        catch ( Exception e )
        { }

        // The built-in system account is refused before any comparison with the installing user.
        if ( cuser.equalsIgnoreCase( "system" ) )
        {
            String[] msg = { "Error: The default 'Local System' account may NOT be used to run the VLFax service.",
            "A VLTrader-specific account should be used to install and run VLTrader.",
            "If necessary, uninstall the VLFax component and re-install under the correct user." };
            return( msg );
        }
        
        // The comparison ignores case and surrounding spaces. For example, domain CORP and user
        // fax give CORP\fax, which matches an installing user of " corp\FAX ".
        if ( puser != null && !cdomuser.trim().equalsIgnoreCase( puser.trim() ) )
        {
            String[] msg = { String.format( "Error: Only the user which installed VLFax, '%s', can run the VLFax service.", puser  ),
            "A VLTrader-specific account should be used to install and run VLTrader.",
            "If necessary, uninstall the VLFax component and re-install under the correct user." };
            return( msg );                
        }
        return( result );

    }
    /**
     * Checks if mandatory settings are set correctly.
     */
    public boolean isReady() throws Exception
    {
        if ( senderID == null || senderID.trim().length() == 0 )
            throw new Exception( rbTxt.getText("exceptionSenderID") );

        LicensedFaxPorts = 0;
        if ( LicensedFaxPorts == 0 )
            throw new Exception( rbTxt.getText("exceptionNoFaxChannelsLicensed") );

        // conditional checks
        if ( faxDriver.equals( "Commetrex Bladeware" ) )
        {
            if ( faxGateway == null || faxGateway.trim().length() == 0 )
                throw new Exception( rbTxt.getText("exceptionGatewayIP") );

            if ( !answerMulaw && !answerT38 )
                throw new Exception( rbTxt.getText("exceptionAnswerMedia") );

            if ( !offerMulaw && !offerT38 )
                throw new Exception( rbTxt.getText("exceptionOfferMedia") );
        }
        else if ( faxDriver.equals( "Dialogic" ) )
        {
        }
        else if ( faxDriver.equals( "Cleo Simulator" ) )
        {
        }

        // Once a start has been requested, a driver that is neither starting nor started counts as
        // not ready. startFTPService sets activating before it calls isReady, so this check does
        // not fire during that start.
        if ( startStopInvoked && !active && !activating )
        {
            throw new Exception( "Fax driver not started." );
        }

        return true;
    }


    /**
     * Gets the status for the fax driver
     */
    public boolean isActive() 
    {
        return active;
    }

    /**
     * Gets the last error message received from the fax driver
     */
    public String getLastErrorMessage() 
    {
        return lastErrorMessage;
    }


    /**
     * Checks the three driver subdirectories of VLFax and counts the ones that exist. If the user
     * directory cannot be resolved, baseDir stays empty and the checks use paths relative to the
     * working directory. The list order is the first, third, then second directory checked.
     * getSubPanels builds its tabs in the same order, so the two must change together.
     */
    protected void getInstalledFaxDrivers()
    {
        String baseDir = "";
        this.driverCount = 0;
        int idx = 0;

        try
        {
            baseDir  = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax" + LexFile.separator;
        }
        catch ( java.io.IOException ex )
        {
        }

        File fcheck = new File( baseDir + "Commetrex" );
        this.otfInstalled = fcheck.exists();
        if ( this.otfInstalled ) driverCount++;

        fcheck = new File( baseDir + "Simulator" );
        this.simInstalled = fcheck.exists();
        if ( this.simInstalled ) driverCount++;

        fcheck = new File( baseDir + "Dialogic" );
        this.bfvInstalled = fcheck.exists();
        if ( this.bfvInstalled ) driverCount++;

        this.driverList = new String[driverCount];
        if ( this.otfInstalled ) this.driverList[idx++] = "Commetrex Bladeware";
        if ( this.bfvInstalled ) this.driverList[idx++] = "Dialogic";
        if ( this.simInstalled ) this.driverList[idx++] = "Cleo Simulator";
    }


    /**
     * Builds the configuration panels on first use: the main fax panel
     * followed by one panel for each installed fax driver.
     */
    protected Object[] getSubPanels( LexBeanPanel panel )
    {
        int pcount = 1;

        // The parent tabbed pane is recorded on every call, even when the panels are already
        // built.
        this.configParent = panel.getMainTabbedPane();
        if ( configPanels == null )
        {
            faxPanel = new FaxServicePanel( this, panel );

            if ( otfInstalled )
            {
                pcount++;
                faxOTFPanel = new FaxServiceOTFPanel( this, panel );
            }

            if ( simInstalled )
            {
                pcount++;
                faxSimPanel = new FaxServiceSimPanel( this, panel );
            }

            if ( bfvInstalled )
            {
                pcount++;
                faxBFVPanel = new FaxServiceBFVPanel( this, panel );
            }

            int idx = 1;
            int idx2 = 0;
            // Example: with two drivers installed, pcount ends at 3. Slot 0 holds the main panel
            // and driverList gets 2 entries, in the same order as the driver panels.
            configPanels = new Object[pcount];
            configPanels[0] = faxPanel;
            driverList = new String[pcount-1];

            if ( otfInstalled )
            {
                configPanels[idx++] = faxOTFPanel;
                driverList[idx2++] = "Commetrex Bladeware";
            }

            if ( bfvInstalled )
            {
                configPanels[idx++] = faxBFVPanel;
                driverList[idx2++] = "Dialogic";
            }

            if ( simInstalled )
            {
                configPanels[idx++] = faxSimPanel;
                driverList[idx2++] = "Cleo Simulator";
            }
        }
        return( configPanels );
    }


    /**
     * Names the four Running properties, which hold runtime state rather than user settings.
     */
    public String[] getNonSyncedProperties()
    {
        return new String[]{"SendRunning", "RecvRunning", "ConversionRunning", "QueueRunning" };
    }

    public void addFaxEventListener( int session, IFaxEventHandler listener )
    {
        faxEventListeners.put( new Integer( session ), listener );
    }

    /**
     * After removal, events for the session reach no handler, except an inbound call on that
     * session, which creates a new receiver.
     */
    public void removeFaxEventListener( int session )
    {
        faxEventListeners.remove( new Integer( session ) );            
    }

    /**
     * Returns a TransferID to use for TransferLogger
     * @return the TransferID.
     */
    public static String getTransferID() {
        return TransferLogger.genTransferID( "Fax" );
    }

    public String getFaxDriver() { return faxDriver; }
    public String getFaxDriverEvents() {return faxDriverEvents; }
    public String getFaxGateway() { return faxGateway; }
    public boolean getAnswerMulaw() { return answerMulaw; }
    public boolean getAnswerT38() { return answerT38; }
    public boolean getOfferMulaw() { return offerMulaw; }
    public boolean getOfferT38() { return offerT38; }
    public String getCallerID() { return callerID; }
    public String getSenderID() { return senderID; }
    public String getSimScript() { return simScript; }
    public boolean getConversionEnabled() { return ConversionEnabled; }
    public boolean getSendEnabled() { return SendEnabled; }
    public boolean getRecvEnabled() { return RecvEnabled; }
    public boolean getQueueEnabled() { return QueueEnabled; }
    public boolean getSendRunning() { return SendRunning; }
    public boolean getRecvRunning() { return RecvRunning; }
    public boolean getConversionRunning() { return ConversionRunning; }
    public boolean getQueueRunning() { return QueueRunning; }
    public String getCommetrexHostIPAddress() { return CommetrexHostIPAddress; }
    public boolean getAskAboutVLFax() {return AskAboutVLFax;}

    public FaxQueueManager getFaxQueueManager() {return faxQueueManager; }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setFaxDriver(String value)
    {
        faxDriver = value;
    }

    public void setFaxDriverEvents(String value)
    {
        faxDriverEvents = value;
    }

    /**
     * Also sent straight to a loaded driver as 'fax gateway ip'. With no driver loaded,
     * setOTFOptions or setBFVOptions sends it at the next start.
     */
    public void setFaxGateway(String value)
    {
        faxGateway = value;
        if ( driver != null )
            driver.setKV( "fax gateway ip", faxGateway );
    }

    public void setAnswerMulaw(boolean value)
    {
        answerMulaw = value;
    }

    public void setAnswerT38(boolean value)
    {
        answerT38 = value;
    }

    public void setOfferMulaw(boolean value)
    {
        offerMulaw = value;
    }

    public void setOfferT38(boolean value)
    {
        offerT38 = value;
    }

    public void setSimScript(String value) { simScript = value; }

    /**
     * The value is trimmed before it is stored, so a null argument throws NullPointerException. A
     * loaded driver also gets the new value at once.
     */
    public void setCallerID(String value) 
    { 
        callerID = value.trim(); 
        if ( driver != null )
            driver.setKV( "caller id", callerID );
    }

    /**
     * Trimmed and forwarded in the same way as the caller id, under the 'fax sender id' key.
     */
    public void setSenderID(String value)
    {
        senderID = value.trim();
        if ( driver != null )
            driver.setKV( "fax sender id", senderID );
    }

    public void setConversionEnabled(boolean value)
    {
        ConversionEnabled = value;
    }

    public void setSendEnabled(boolean value)
    {
        SendEnabled = value;
    }

    public void setRecvEnabled(boolean value)
    {
        RecvEnabled = value;
    }

    public void setQueueEnabled(boolean value)
    {
        QueueEnabled = value;
    }

    /**
     * Only records the flag and logs the change; the driver is not called. Setting the value it
     * already has logs nothing.
     */
    public void setSendRunning(boolean value)
    {
        if ( SendRunning == value ) return;

        SendRunning = value;
        String startStop = "stopped";
        if ( value ) startStop = "started";
        if ( logger != null )
            logger.logDetailNoTID( String.format( "VLFax send subservice %s.", startStop ) );
    }

    public void setRecvRunning(boolean value)
    {
        if ( RecvRunning == value ) return;

        RecvRunning = value;
        String startStop = "stopped";
        if ( value ) startStop = "started";
        if ( logger != null )
            logger.logDetailNoTID( String.format( "VLFax receive subservice %s.", startStop ) );
    }

    public void setCommetrexHostIPAddress(String value)
    {
        CommetrexHostIPAddress = value;
    }

    /**
     * The service starts only while the bean is active or activating; otherwise the flag is set
     * and nothing runs. startConversionService may turn the flag back to false, for example when a
     * prompt is declined or the printer check fails.
     */
    public void setConversionRunning(boolean value)
    {
        if ( ConversionRunning == value ) return;

        boolean saveRunning = ConversionRunning;
        this.ConversionRunning = value;
        if ( value )
        {
            if ( activating || active )
                startConversionService();
        }
        else
        {  
            stopConversionService();
        }               
        // A change is logged only if the flag really changed. Example: turning conversion on while
        // the printer check fails leaves the flag false, equal to saveRunning, so nothing is
        // logged.
        if ( saveRunning == ConversionRunning ) return;

        String startStop = "stopped";
        if ( ConversionRunning ) startStop = "started";
        if ( logger != null )
            logger.logDetailNoTID( String.format( "VLFax conversion subservice %s.", startStop ) );

        // When RMI is set, the converter is not touched here.
        if ( !LexHostBean.RMI )
        {
            if ( docConvert != null )
                docConvert.setEnabled( this.ConversionRunning );
        }
    }

    /**
     * Unlike the conversion setter, the flag keeps the requested value even when no manager is
     * created because the service is neither active nor activating.
     */
    public void setQueueRunning(boolean value)
    {
        if ( QueueRunning == value ) return;

        this.QueueRunning = value;
        if ( value )
        {
            if ( activating || active )
                startQueueManager();
        }
        else
        {
            stopQueueManager();
        }

    }
    public void setAskAboutVLFax(boolean value)
    {
        AskAboutVLFax = value;
    }

    /**
     * Does nothing when RMI is set. Each call creates a new manager and replaces both the field
     * and the static reference.
     */
    protected void startQueueManager()
    {
        if ( LexHostBean.RMI ) return;
        faxQueueManager = new FaxQueueManager( true );
        VLTrader.faxQueueManager = faxQueueManager;
        return;
    }

    protected void stopQueueManager()
    {
        // No manager exists when the queue was set running while the service was not active.
        if ( LexHostBean.RMI || faxQueueManager == null ) return;
        faxQueueManager.stopQueueManager( false );
        // A stopped manager does not run again, so the next start creates a new one.
        faxQueueManager = null;
        return;
    }

    /**
     * Decides whether conversion may run, starting from false. With a GUI, the user is first asked
     * before the named process is restarted. The printer check then passes on 0, or the user is
     * asked whether to fix it. Without a GUI, checkPrinter(true) runs directly and a result of 0
     * decides. The converter is always created, but it is enabled and started only when conversion
     * ends up running.
     */
    protected void startConversionService()
    {
        if ( LexHostBean.RMI ) return;

        NativeFaxUtils utils = new NativeFaxUtils();
        ConversionRunning = false;

        if ( CommandLine.isGUI() )
        {
            if ( utils.isProcessRunning( "winword.exe" ) == 1 )
            {
                Object[] options1 = {"Yes, Restart Word", "No, Don't Restart Word"};
                int r = JOptionPane.showOptionDialog(LexiCom.mainframe,"VLFax is about to restart Microsoft Word.  Please save all open Word documents" +
                        " and\nthen press \"Yes\" when you are ready to continue.\n\n" +
                        "If you choose to not restart Word, fax conversions will fail."
                        , "Restart Microsoft Word?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,null,options1, options1[0]);

                // 1 is the second option, meaning do not restart, and it ends the start here.
                // Closing the dialog returns -1, which carries on as if the restart had been
                // accepted.
                if ( r == 1 ) 
                {
                    ConversionRunning = false;
                    return;
                }
            }

            if ( utils.checkPrinter( false ) == 0 )
            {
                ConversionRunning = true;
            }
            else
            {
                if ( this.AskAboutVLFax )
                {
                    Object[] options = { "Yes, please", "No, thanks", "No, don't ask again!" };

                    int n = JOptionPane.showOptionDialog(LexiCom.mainframe,
                            "The VLFax printer is not set as the default printer.\n" +
                            "Would you like to make it the default?\n\n" +
                            "If you choose to not make VLFax the default printer, fax conversions will fail."
                            ,
                            "VLFax Printer",
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[0]);

                    // "Yes" calls checkPrinter(true) and marks conversion running without checking
                    // that call's result. The second option, or closing the dialog, leaves
                    // conversion off and asks again next time.
                    if ( n == 0 ) //Yes, please
                    {
                        utils.checkPrinter( true );
                        ConversionRunning = true;
                    }
                    else if ( n == 2 ) //No, don't ask me again
                    {
                        this.AskAboutVLFax = false;
                    }
                }

                if ( !ConversionRunning ) logger.logDetail( "\"VLFax\" printer not set as default.", "red" );
            }
        }
        else // not running GUI
        {
            if ( utils.checkPrinter( true ) == 0 )
            {
                ConversionRunning = true;
            }
            else
            {
                ConversionRunning = false;
            }
        }           

        // Created even when conversion stays off, so docConvert is non-null afterwards and a later
        // stop shuts the factory down.
        if ( docConvert == null )
            docConvert = com.ixlavio.lexicom.beans.faxbean.conversion.ConverterFactory.getConverter( logger );

        if ( ConversionRunning )
        {
            docConvert.setEnabled( ConversionRunning );
            com.ixlavio.lexicom.beans.faxbean.conversion.ConverterFactory.startConverter();
        }
    }

    /**
     * The factory is shut down only if a converter was created.
     */
    protected void stopConversionService()
    {
        if ( docConvert != null )
        {
            com.ixlavio.lexicom.beans.faxbean.conversion.ConverterFactory.shutdownConverter();               
            docConvert = null;
        }
    }


    /**
     * Enables only the tab of the chosen driver and disables the other driver tabs. Each known
     * driver tab title is matched against its driver's display name, and tabs with other titles
     * are left as they are. faxPanel must already be built and placed in a JTabbedPane, otherwise
     * the call fails.
     */
    public void driverChanged( String selectedDriver )
    {
        JTabbedPane fpParent = (JTabbedPane)faxPanel.getParent();
        int count = fpParent.getTabCount();

        for( int i = 0; i < count; i++ )
        {
            String title = fpParent.getTitleAt(i);
            if ( title.equals( "Bladeware" ) )
            {
                if ( selectedDriver.equals( "Commetrex Bladeware" ) )
                    fpParent.setEnabledAt(i, true);
                else
                    fpParent.setEnabledAt(i, false);
            }
            else if ( title.equals( "Dialogic" ) )
            {
                if ( selectedDriver.equals( "Dialogic" ) )
                    fpParent.setEnabledAt(i, true);
                else
                    fpParent.setEnabledAt(i, false);
            }
            else if ( title.equals( "Simulator" ) )
            {
                if ( selectedDriver.equals( "Cleo Simulator" ) )
                    fpParent.setEnabledAt(i, true);
                else
                    fpParent.setEnabledAt(i, false);
            }
        }
    }

    @Override
    public LexBeanChangeEvent doCommand( String command ) throws Exception
    {
        return( super.doCommand(command) );
    }


    @Override
    public LexBeanChangeEvent doCommand(String scommand, String newAlias, boolean replace) throws Exception
    {
        return( super.doCommand( scommand, newAlias, replace ) );
    }

    /**
     * Only the main panel and the panel array are cleared. The driver panels are replaced when
     * getSubPanels next rebuilds, because configPanels is then null.
     */
    public void clearSubPanels() 
    {
        faxPanel = null;
        configPanels = null;
    }

    public void addServlet(com.ixlavio.webserver.WebServer webServer) throws Exception
    {
        return;
    }

    /**
     * A missing script file turns off send and receive in the saved options, but the path is still
     * sent to the driver. Because the Running flags are set from the Enabled flags after this
     * step, that start marks neither send nor receive as running.
     */
    protected void setSIMOptions()
    {
        LexFile fscript = new LexFile( simScript );            
        if ( !fscript.exists() )
        {
            _debug( "Invalid simulation script - disabling send/recv" );
            setSendEnabled( false );
            setRecvEnabled( false );
        }
        driver.setKV( "simScript", simScript );
    }


    /**
     * The local address comes from a system property, or else from the local host's address, or
     * else is empty when the lookup fails.
     */
    protected void setOTFOptions()
    {
        String ipAddress = System.getProperty( "cleo.commetrex.server.hostip" );
        if ( ipAddress == null )
        {                   
            try
            {
                InetAddress address = InetAddress.getLocalHost();
                ipAddress = address.getHostAddress();
            }
            catch ( Exception ex )
            {
                ipAddress = "";
            }
        }

        boolean ForceUpdate = false;
        try
        {
            String sipconfig = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax" + LexFile.separator +
                "Commetrex" + LexFile.separator + "otf" + LexFile.separator + "Config" + LexFile.separator + "sip_rsm_profile.cfg";
            LexFile srpFile = new LexFile(sipconfig);
            if ( !srpFile.exists() )
                ForceUpdate = true;
        }
        catch ( java.io.IOException ex )
        {
        }

        // The address is sent again when the SIP profile file is missing or the address changed
        // since the last start. A failure to resolve the user directory does not force a send.
        if ( ForceUpdate || !CommetrexHostIPAddress.equals( ipAddress ) )
        {
            _debug( "Updating Commetrex Host IP Address..." );
            CommetrexHostIPAddress = ipAddress;                   
            driver.setKV( "local ip address", ipAddress );                   
        }

        driver.setKV( "fax gateway ip", faxGateway );
        driver.setKV( "licensed fax ports", Integer.toString( LicensedFaxPorts) );

        String answerMedia = "";
        String offerMedia = "";
        // Example: with both answer options on, the answer media is "mulaw,t38udptl". With only
        // T38 on it is "t38udptl", and with neither on it is an empty string. The offer media is
        // built the same way.
        if ( answerMulaw )
        {
            answerMedia = "mulaw";
            if ( answerT38 )
                answerMedia += ",t38udptl";
        }
        else if ( answerT38 )
        {
            answerMedia = "t38udptl";
        }

        if ( offerMulaw )
        {
            offerMedia = "mulaw";
            if ( offerT38 )
                offerMedia += ",t38udptl";
        }
        else if ( offerT38 )
        {
            offerMedia = "t38udptl";
        }

        driver.setKV( "answer media", answerMedia );
        driver.setKV( "offer media", offerMedia );

        driver.setKV( "caller id", callerID );
        driver.setKV( "fax sender id", senderID );
        String VLFaxRoot;
        // The 'vlfax root' key is skipped if the user directory cannot be resolved.
        try
        {
            VLFaxRoot  = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax";
            driver.setKV( "vlfax root", VLFaxRoot );
        }
        catch ( java.io.IOException ex )
        {
        }
    }

    /**
     * If the user directory cannot be resolved, VLFaxRoot stays empty and every config path below
     * becomes relative, starting with the separator.
     */
    protected void setBFVOptions()
    {
        String VLFaxRoot = "";
        try
        {
            VLFaxRoot  = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax";
            driver.setKV( "vlfax root", VLFaxRoot );
        }
        catch ( java.io.IOException ex )
        {
        }

        String config = VLFaxRoot + LexFile.separator + "Dialogic" + LexFile.separator + "config" + LexFile.separator + "btcall.cfg";
        driver.setKV( "btcall config", config );

        config = VLFaxRoot + LexFile.separator  + "Dialogic" + LexFile.separator;
        driver.setKV( "dialogic root", config );

        config = config + "config" + LexFile.separator + "callctrl.cfg";
        driver.setKV( "callctrl config", config );

        // The operating mode is always sent as isdn, whatever the other options are.
        driver.setKV( "opmode", "isdn" );
        driver.setKV( "fax gateway ip", faxGateway );
        driver.setKV( "licensed fax ports", Integer.toString( LicensedFaxPorts) );

        driver.setKV( "caller id", callerID );
        driver.setKV( "fax sender id", senderID );
    }


    public void startStopHandlers(){}


    /**
     * Runs the start sequence in order: preconditions, user check, isReady, library load, driver
     * options, driver start, then subservices. Every failure after activating is set clears it
     * again, so a later call can retry. A normal return only means the driver accepted the start
     * request; active turns true later, on the driver-started event.
     */
    public void startFTPService()
    { 
        localhost = (LexLocalHostBean) getParent();

        // Nothing starts when RMI is set, when the bean is disabled, or when the parent host is
        // missing or not running.
        if ( LexHostBean.RMI || !isEnabled() || localhost == null || !localhost.isRunning() ) return;

        runningAsService = true;
        if ( CommandLine.isGUI() )
            runningAsService = false;

        // A call made while a start is still in progress is ignored.
        if ( activating ) 
            return;

        if ( logger == null )
            logger = new Logger( FaxUtility.getFaxMailbox(), this );

        this.SendRunning = false;
        this.RecvRunning = false;
        this.ConversionRunning = false;

        // user checks
        userStartError = false;
        // A failed user check logs its first line in red and the rest as hints, and sets
        // userStartError. The start still continues.
        String[] emsgs = _checkUser();
        if ( emsgs.length > 0 )
        {
            userStartError = true;
            localhost.logDetail( null, 0, emsgs[0], "red" );
            for ( int i = 1; i < emsgs.length; i++ )
            {
                try {
                    logger.logHint( emsgs[i] );
                } catch ( Exception ex ) {
                }
            }
        }


        startStopInvoked = true;

        activating = true;

        try
        {
            this.isReady();
        }
        catch ( Exception ex )
        {
            // Example: with the alias fax, the log line reads "Warning: 'fax' service not
            // activated; " followed by the exception text and a period.
            String message = "Warning: '" + getAlias() + "' " + "Service".toLowerCase() + " not activated; ";
            localhost.logDetail( null, 0, message + ex.getMessage() + ".", "orange" );

            // user startup error messages
            if ( ex.getMessage().equals( rbTxt.getText("exceptionInvalidStartupUser") ) ) 
            {
            }

            activating = false;
            return;
        }

        getInstalledFaxDrivers();

        // add the driver paths to the PATH
        NativeFaxUtils utils = new NativeFaxUtils();
        // Each path for the chosen driver, and then VLFax/bin, is passed to appendToPath before
        // the library is loaded.
        String path[] = FaxUtility.getDriverPaths( faxDriver );
        for( int i = 0; i < path.length; i++ )
            utils.appendToPath( path[i] );

        // VLFax/bin PATH
        String VLFaxBin;
        try
        {
            VLFaxBin = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax" + LexFile.separator +
                "bin" + LexFile.separator;
        }
        catch ( java.io.IOException ex )
        {
            VLFaxBin = "c:\\vltrader\\vlfax\\bin\\";
        }
        utils.appendToPath( VLFaxBin );

        this.driver = new FaxDriver();

        String libName = FaxUtility.driverNameToLibrary( faxDriver );
        // The first three letters of the library name pick the option method below. For example, a
        // library named otfdrv gives "otf" and runs setOTFOptions.
        String libPrefix = libName.substring( 0, 3 );
        String driverDLL;
        int rc;
        _debug( "Loading fax driver: " + libName );
        try
        {
            driverDLL   =   VLFaxBin + libName + ".dll";
            _debug( "Loading Driver DLL: " + driverDLL );
            // The library is loaded from VLFax/bin, and this bean is registered as the event
            // handler. A thrown exception and a non-zero return both end the start.
            rc       = driver.initialize( driverDLL, this );

        }
        catch ( Exception ex )
        {
            logger.logDetail( "FaxDriver failed to initialize 1.", "red" );		
            activating = false;
            return;
        }

        if ( rc != 0 )
        {
            logger.logDetail( "FaxDriver failed to initialize:", "red" );
            logger.logDetail( driver.getLastErrorString(), "red" );
            activating = false;
            return;
        }

        rc = driver.setKV( "log events enabled", "true" );
        rc = driver.setKV( "log level", "1" );

        if ( "sim".equals( libPrefix ) )
            setSIMOptions();
        else if ( "otf".equals( libPrefix ) )
            setOTFOptions();
        else if ( "bfv".equals( libPrefix ) )
            setBFVOptions();

        driverFullName = FaxUtility.driverNameToFullName( faxDriver );
        // A result of 0 only means startup began; the driver later reports completion with
        // EVT_DRIVER_STARTED.
        rc = driver.start();

        if ( rc == 0 )
            logger.logDetailNoTID( String.format( "%s fax driver startup initiated...", driverFullName ) );
        else
        {
            logger.logDetail( String.format( "%s fax driver failed to start.", driverFullName ), "red" );
            activating = false;
            return;
        }

        // These flags are assigned directly, bypassing the setters, so no start line is logged for
        // send or receive.
        if ( SendEnabled ) SendRunning = true;
        if ( RecvEnabled ) RecvRunning = true;

        if ( this.ConversionEnabled ) 
        {
            // Runs while activating is still true. It may prompt the user and may leave conversion
            // off.
            startConversionService();                
        }

        if ( QueueEnabled )
        {
            QueueRunning = true;
            // A manager left over from an earlier start is kept rather than replaced.
            if ( faxQueueManager == null )
            {
                faxQueueManager = new FaxQueueManager(true);
                VLTrader.faxQueueManager = faxQueueManager;
            }
        }

        // Listeners are told the state changed while active is still false.
        fireChangeEvent( new LexBeanChangeEvent( this, 24 ) );
    }

    public void stopFTPService()
    {
        this.localhost = (LexLocalHostBean)getParent();
        // Acts only after the driver-started event has made the service active. A start still in
        // progress is not stopped here.
        if ( LexHostBean.RMI || !active ) return;

        active = false;

        if ( docConvert != null )
        {
            com.ixlavio.lexicom.beans.faxbean.conversion.ConverterFactory.shutdownConverter();               
        }		

        logger.logDetailNoTID( String.format( "Stopping fax driver: %s...", driverFullName ) );
        if ( driver != null )
        {
            long rc = driver.stop();
            if ( rc == 0 )
                logger.logDetailNoTID( String.format( "%s fax driver stopped.", driverFullName ) );
            else
                logger.logDetailNoTID( String.format( "Error stopping fax driver: %s...", driverFullName ) );                

            // With the driver cleared, the gateway, caller id and sender id setters stop
            // forwarding values.
            driver = null;
        }

        SendRunning = false;
        RecvRunning = false;
        ConversionRunning = false;                
        QueueRunning = false;
        // A queue manager exists only when the queue was enabled at the start.
        stopQueueManager();

        if ( logger != null ) logger.shutdown();
        fireChangeEvent( new LexBeanChangeEvent( this, 24 ) );
    }


    // access to driver methods from IFaxEventHandler
    public void handleLogEvent( int logLevel, String message )
    {
        _debug( "(faxdrv) " + message );
    }

    public FaxModuleInfo[] getModuleInfo() {
        return moduleInfo;
    }

    /**
     * Reads the module and port layout from the driver using keys numbered from 1. For example,
     * module index 0 and port index 1 read "Module 1 Ports" and "Module 1 Port 2 Type". A count
     * that is missing or not a number becomes 0 and leaves moduleInfo as it was. A failure inside
     * one module is printed, that entry stays partly filled, and the loop moves on to the next
     * module.
     */
    protected void queryModuleAndPortInfo()
    {
        try
        {
            this.moduleCount = Integer.parseInt( driver.getKV( "Module Count" ) );
        }
        catch ( NumberFormatException ex )
        {
            this.moduleCount = 0;
        }

        _debug( "Fax Driver Module Count: " + moduleCount );
        if ( moduleCount <= 0 ) return; // no modules loaded..

        this.moduleInfo = new FaxModuleInfo[this.moduleCount];
        // query Dialogic driver for channel counts
        for ( int i = 0; i < this.moduleCount; i++ )
        {
            try
            {
                this.moduleInfo[i] = new FaxModuleInfo();
                this.moduleInfo[i].id           = Integer.parseInt( driver.getKV( String.format("Module %d ID", i+1) ) );
                this.moduleInfo[i].channelCount = Integer.parseInt( driver.getKV( String.format("Module %d Channels", i+1) ) );
                this.moduleInfo[i].isHardware   = Integer.parseInt( driver.getKV( String.format("Module %d Hardware", i+1) ) );

                this.moduleInfo[i].portCount    = Integer.parseInt( driver.getKV( String.format("Module %d Ports", i+1) ) );
                this.moduleInfo[i].portInfo     = new FaxModulePortInfo[this.moduleInfo[i].portCount];

                _debug( "[Fax Module " + (i+1) + "]" );
                _debug( "              ID: " + this.moduleInfo[i].id );
                _debug( "   Channel Count: " + this.moduleInfo[i].channelCount );
                _debug( "        Hardware: " + this.moduleInfo[i].isHardware );
                _debug( "      Port Count: " + this.moduleInfo[i].portCount );


                for ( int p = 0; p < this.moduleInfo[i].portCount; p++ )
                {
                    FaxModulePortInfo portInfo = new FaxModulePortInfo();
                    this.moduleInfo[i].portInfo[p] = portInfo;

                    portInfo.type = driver.getKV( String.format("Module %d Port %d Type", i+1, p+1) );
                    _debug( String.format("    Port %d Type: %s", p+1, portInfo.type ) );
                }
            }
            catch ( Exception ex )
            {
                _debug( "ModInfo Exception: " + ex.toString() );
                ex.printStackTrace();
            }
        }                       
    }

    /**
     * The fax user whose DID is the given one (digits only), or null; null too while no fax
     * database is configured.
     */
    public VLEntity getVLFaxEntityFromDID( String did )
    {
        VLEntity result = null;
        if ( FaxDatabaseConnectionPool.getDBProperties().getProperty( "URL", "" ).length() == 0 )
            return result;
        try
        {
            // Each lookup opens its own Hibernate session and closes it in finally. When several
            // entities share a DID, the first row returned wins, and a query error gives null, the
            // same as no match.
            Session session = HibernateUtil.getSessionFactory().openSession();
            try
            {
                Query query = session.createQuery( "from VLEntity where DID = :did" );
                // The DID is filtered the same way as in the name of the incoming fax file, so
                // stored numbers must be in that filtered form to match.
                query.setString( "did", FaxUtility.filterDID( did ) );
                List entities = query.list();
                if ( entities.size() > 0 )
                    result = (VLEntity) entities.get( 0 );
            }
            finally
            {
                session.close();
            }
        }
        catch ( Exception ex )
        {
            _debug( "VLEntity lookup failed: " + ex.getMessage() );
        }
        return  result;
    }


    /**
     * Called by the driver for every event. Start and stop events update the state and return 0.
     * An inbound call may first create a receiver and then falls through to the default case. That
     * case hands the event to the session's listener and returns its result, or 0 when the session
     * has no listener.
     */
    public int handleEvent( int eventCode, int session, int data1, int data2 )
    {
        int result = 0;
        switch ( eventCode )
        {
            case FaxDriver.EVT_DRIVER_STARTED:
                // Ends activation and makes stopFTPService usable. The module layout is read here,
                // once per driver start.
                active = true;
                activating = false;
                queryModuleAndPortInfo();
                logger.logDetailNoTID( String.format( "%s fax driver started.", driverFullName ) );
                break;

            case FaxDriver.EVT_DRIVER_STOPPED:
                active = false;
                break;

            case FaxDriver.EVT_INBOUND_CALL:
                // A call on a session no one listens to is a new inbound fax: it goes into the
                // inbox of the first fax mailbox, received by its own FaxReceiver.
                if ( faxEventListeners.get( new Integer( session ) ) == null )
                {
                    // With receiving off, an unclaimed inbound call is disconnected and no
                    // receiver is created.
                    if ( !RecvRunning )
                    {
                        driver.disconnect( session );
                        break;
                    }
                    String did = driver.getKV( session, "did" );
                    VLEntity entity = getVLFaxEntityFromDID( did );
                    if ( entity == null )
                    {
                        // The fax host's Incoming Faxes settings: a fax for a number no user has is
                        // accepted or rejected, and logged as a warning, an error or not at all.
                        FaxHost host = FaxUtility.getFaxHost();
                        // If the log setting matches neither value, nothing is logged. An accepted
                        // call with no matching user carries the user id -1.
                        boolean reject = FaxHost.RejectFax.equals( host.getIncomingDefault() );
                        String text = String.format( "Inbound fax for %s: no user has this number; %s.", did, reject ? "rejected" : "accepted" );
                        if ( FaxHost.LogError.equals( host.getIncomingDefaultLog() ) )
                            logger.logDetail( text, "red" );
                        else if ( FaxHost.LogWarning.equals( host.getIncomingDefaultLog() ) )
                            logger.logDetail( text, "orange" );
                        if ( reject )
                        {
                            driver.disconnect( session );
                            break;
                        }
                    }
                    try
                    {
                        FaxMailbox mailbox = FaxUtility.getFaxMailbox();
                        // Example: a DID that filters to 12345 gives an incoming file named
                        // fax12345.tif in the first fax mailbox.
                        LexiComIncoming incoming = FaxUtility.getNewIncoming( "fax" + FaxUtility.filterDID( did ) + ".tif", this, mailbox );
                        addFaxEventListener( session, new FaxReceiver( logger, driver, this, incoming, session, did,
                                driver.getKV( session, "ani" ), entity == null ? -1 : entity.getVLEntityID() ) );
                    }
                    catch ( Exception ex )
                    {
                        // Any failure while creating the incoming file or the receiver refuses the
                        // call. The session then has no listener, so the event ends here.
                        logger.logDetail( "Inbound fax refused: " + ex.getMessage(), "red" );
                        driver.disconnect( session );
                        break;
                    }
                }
                // the receiver starts on this event too
            default:
                // A receiver added just above gets this same inbound-call event, and every later
                // event for the session goes to whatever handler is registered.
                IFaxEventHandler listener = (IFaxEventHandler) faxEventListeners.get( new Integer( session ) );
                if ( listener != null )
                    result = listener.handleEvent( eventCode, session, data1, data2 );
        }
        return( result );
    }

}
