/*
 * Sends one outbound fax job, either directly through the native fax driver or by handing it to
 * the fax queue manager. doPut turns the command's source into files or streams, checks recipients
 * and limits, and calls put for each file or once for the group. put then either queues the
 * documents unconverted, or converts them to TIFF, connects, sends and writes the sentbox,
 * confirmation and delete results. The driver reports progress through handleEvent on its own
 * callback, which sets the volatile connected, sending and faxError flags that the wait loops in
 * _doConnect and sendFax poll. Requests carrying a queue-manager destination ID also record each
 * attempt and its outcome through a Hibernate session that put opens and closes.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexActionBean;
import com.ixlavio.lexicom.beans.LexActionInterruptListener;
import com.ixlavio.lexicom.beans.LexBean;
import com.ixlavio.lexicom.beans.LexBeanException;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexHostBean;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.beans.LexKeyValue;
import com.ixlavio.lexicom.beans.MacroReplacement;
import com.ixlavio.lexicom.beans.faxbean.confirmation.ConfirmationEvent;
import com.ixlavio.lexicom.beans.faxbean.confirmation.ConfirmationInfo;
import com.ixlavio.lexicom.beans.faxbean.confirmation.ConfirmationRequest;
import com.ixlavio.lexicom.beans.faxbean.conversion.ConversionEvent;
import com.ixlavio.lexicom.beans.faxbean.conversion.ConversionRequest;
import com.ixlavio.lexicom.beans.faxbean.conversion.MergeRequest;
import com.ixlavio.lexicom.beans.faxbean.conversion.MergeResult;
import com.ixlavio.lexicom.beans.faxbean.conversion.Utils;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.ProcessOutboundFax;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.QueueException;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.QueueOutgoing;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.StatusValues;
import com.ixlavio.lexicom.external.LexiComOutgoing;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundAttempt;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDestination;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;
import com.ibm.as400.access.IFSFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import jcifs.smb.SmbFile;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

import stec.sfc.Win32.File;

/**
 * Listens for interrupts so the wait loops can stop early, and handles fax events so the driver's
 * callbacks can move the session through connected, sending and done.
 */
public class FaxSession implements LexActionInterruptListener, IFaxEventHandler {

    protected FaxAction         action;
    protected FaxMailbox        mailbox;
    protected FaxHost           host;
    protected FaxService        service;
    protected FaxDriver         driver;
    /**
     * Driver session handle returned by driver.createSession; it keys every setKV, getKV, connect
     * and disconnect call and the event listener registration.
     */
    protected int               faxSession      = 0;
    /**
     * Set only by interrupted(); read by the connect and send wait loops and by doPut between the
     * separate per-file puts.
     */
    boolean                     interrupted     = false;

    /**
     * These three flags are written by handleEvent on the driver's callback and read by the
     * polling loops on the put thread; volatile makes each write visible to the poller without
     * locking.
     */
    volatile boolean            connected       = false;
    volatile boolean            sending         = false;
    volatile boolean            faxError = false;
    /**
     * Both are set by _setFaxProperties; a queue-manager request forces queueRequest back to false
     * so that request is always sent directly.
     */
    boolean                     fqmRequest = false;
    boolean                     queueRequest = false;
    int                         faxResultCode   = 99;
    /**
     * An empty message means no failure so far; _updateFQMResults counts any non-empty message as
     * a failed attempt, even when faxError was never set.
     */
    String                      faxErrorMessage = "";
    String                      connectedTo;

    /**
     * Both are built in the constructor from the user directory; the temp directory receives
     * stream copies, converted TIFFs, cover pages and confirmation pages.
     */
    protected LexFile           baseFaxDir;
    protected LexFile           tempFaxDir;

    /**
     * Filled from the To key by extractParameters; the cover page, the connection and the
     * confirmation read only to[0], while queueFax sends every entry.
     */
    protected String[]          to                  = null;
    protected String            coverPage           = null;
    protected String            subject             = "";
    protected String            from                = "";
    protected String            inline              = "";
    protected String            inlinefile          = null;
    protected String            jobPriority         = null;
    protected String            returnConfirmation  = "No";
    protected String            faxHeader           = "";
    protected String            faxFooter           = "";    
    protected String            faxResolution       = "high";
    /**
     * Set either by _processCoverPage or by _doConnect, then passed to the driver and substituted
     * into the %N and %F header macros in sendFax.
     */
    protected String            toFax               = "";
    protected String            toName              = "";
    protected String            toNameFax           = "";
    protected String            faxMedia            = "";

    protected Session    hSession         = null;

    protected boolean    generateCoverPage   = false;

    /**
     * -1 means no queue-manager destination; _setFaxProperties sets the parsed ID and fqmRequest
     * together.
     */
    protected int                    destinationID       = -1;
    protected int                    pageCount           = 0;
    /**
     * Both are in seconds: the conversion limit goes to every doConvert call, and the connection
     * limit is compared with whole elapsed seconds in _doConnect.
     */
    protected int                    conversionTimeOut   = 60;
    protected int                    connectionTimeOut   = 60;

    /**
     * Zero means no limit, because doPut checks the count only when this is greater than zero.
     */
    protected long                   maxRecipients;
    /**
     * Zero disables the size checks in _processDocuments, and _setFaxProperties always resets it
     * to zero.
     */
    protected long                   maxFileSize         = 0;

    /**
     * startTime is stamped in _doConnect, negStartTime when the driver reports negotiation; put
     * computes the send duration in seconds from negStartTime.
     */
    protected long                   startTime           = 0;
    protected long                   negStartTime        = 0;
    protected long                   endTime             = 0;
    protected long                   duration            = 0;
    /**
     * pagesSent counts page events; baudRate, encoding and resolution keep the last numeric value
     * the driver reported.
     */
    protected int                    pagesSent           = 0;
    protected int                    baudRate            = 0;
    protected int                    encoding            = 0;
    protected int                    resolution          = 0;
    
    /**
     * Channel number the driver reports after connect; it is used in the connect and disconnect
     * log lines and stored as the attempt's port.
     */
    protected int                   faxChannel;

    Logger      logger;

    /**
     * Used only for queue-manager requests: the destination row loaded by ID and the attempt row
     * this put creates for it.
     */
    VLFaxOutboundDestination    outboundDest = null;
    VLFaxOutboundAttempt        outboundAttempt = null;

    /**
     * Walks from the action to its parent mailbox and then to that mailbox's parent host, so the
     * casts require the action to sit under a fax mailbox and host.
     */
    public FaxSession(FaxAction action) {
        this.action    = action;
        this.mailbox   = (FaxMailbox) action.getParent();
        this.host      = (FaxHost) mailbox.getParent();
        this.service   = host.getFaxService();
        // listen for interrupts
        action.addLexActionInterruptListener(this);
        logger = new Logger(action);
        logger.debug("Running '" + this.action.toString() + "'");
        logger.debug("FaxSession.service: " + service);
        try {
            baseFaxDir = new LexFile(LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax" + LexFile.separator);
            tempFaxDir = new LexFile(baseFaxDir.getAbsoluteFile() + LexFile.separator + "temp");
        } catch (java.io.IOException ex) {
        }
    }

    /**
    * Interrupt this instance command.
    */
    @Override
    public void interrupted(LexActionBean action) {
        // The listener may be told about any action, so only a match by reference with this
        // session's own action sets the flag.
        if (action == this.action) {
            logger.debug("Interrupt requested!");
            interrupted = true;
        }
    }

    /**
    * Has an interrupt been requested?
    */
    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * Reads the fax settings from the action and command. A missing or non-numeric value makes
     * parseInt throw, and the catch puts the default back; for example ConnectionTimeout "abc"
     * gives 60.
     */
    public void _setFaxProperties(FaxCommand command) {
        String stemp;

        try {
        stemp = action.getProperty("ConversionTimeout");
        conversionTimeOut = Integer.parseInt( stemp );
        } catch( Exception ex ) {
            conversionTimeOut = 60;
        }    
        
        try {
        stemp = action.getProperty("ConnectionTimeout");
        connectionTimeOut = Integer.parseInt( stemp );
        } catch( Exception ex ) {
            connectionTimeOut = 60;
        }    
        
        // no file size limit
        maxFileSize = 0;
        
        try {
        // A negative or unparsable value becomes 0, meaning unlimited; for example "-5" or "x"
        // both give 0.
        stemp = action.getProperty("MaximumRecipients");
        this.maxRecipients = Long.parseLong( stemp );
        if ( maxRecipients < 0 ) maxRecipients = 0;
        } catch( Exception ex ) {
            maxRecipients = 0;
        }    
        
        try {
            // Starts from "normal" so that any value other than "high" (compared ignoring case)
            // gives normal resolution.
            faxResolution = "normal";
            stemp = action.getProperty("OutboundResolution");
            if ( ("high").equalsIgnoreCase( stemp ) ) faxResolution = "high";
        } catch( Exception ex ) {
            faxResolution = "high";
        }    
        
        // Read raw here; sendFax later substitutes the recipient and page-count macros in the
        // header only.
        faxHeader = action.getProperty("FaxHeader");
        faxFooter = action.getProperty("OptOutText");
        returnConfirmation = action.getProperty("ReturnConfirmation");
        //Handle the -QUEUE switch
        queueRequest = false;
        // Option checks in this class treat a non-negative result from isOptionOn as present and a
        // negative one as absent.
        if ( command.isOptionOn("-QUEUE") >= 0 ) queueRequest = true;
        
        // A destination ID marks a request coming from the fax queue manager
        fqmRequest = false;
        destinationID = -1;
        // A non-numeric ID makes parseInt throw out of doPut. For example "42" gives destinationID
        // 42 with fqmRequest true, and since queueRequest goes false, -QUEUE is ignored for that
        // request.
        String sDestID = command.getParameters().getProperty( "CLEO.VLFaxOutboundDestinationID" );
        if( sDestID != null ) {
            destinationID = Integer.parseInt( sDestID );
            queueRequest = false;
            fqmRequest = true;
            _debug( "*** Request From FQM, Dest ID: "+destinationID );
        } else {
            _debug( "*** VLFaxOutboundDestinationID is null." );
        }
    }

    /**
     * Send a fax from local to host.
     */
    public boolean doPut(FaxCommand command) throws Exception {
        // Passing null makes the overload resolve the files from the command's own source path.
        return doPut(command, null);
    }

    /**
     * Validates the service and parameters, expands the source into a concrete file list, then
     * sends each file in its own put unless -MULTIPLE asks for a single put.
     */
    public boolean doPut(FaxCommand command, LexiComOutgoing[] source) throws Exception {
        System.out.println("command parms: " + command.getParameters().toString());
        System.out.println("\n*** doPut(command, source) invoked ***\n");

        // ensure the service is running
        if (!service.isReady() || !service.isEnabled()) {
            throw new LexBeanException("VLFax service is not running.");
        }
        else if ( service.getUserStartError() ) {
            throw new LexBeanException("VLFax service startup user error.");
        }
        
        // The order matters here: the recipient checks below read the to array, which
        // extractParameters fills, and the queue flag they use comes from _setFaxProperties.
        _setFaxProperties( command );   //Get common FAX-specific props
        boolean success = true;

        // grab some parameters
        generateCoverPage = false;
        if ( command.isOptionOn("-COVER") >= 0 ) generateCoverPage = true;
        extractParameters( command );
        // Only queued jobs may fan out to several numbers; for example To "5551234;5559876"
        // without -QUEUE is rejected before any file is touched.
        if ( to.length > 1 && !queueRequest ) {
            throw new LexBeanException("When not queuing a fax job, only one To fax # is allowed.");
        }

        // For example, with MaximumRecipients 2 and three To entries, the message reads "Maximum
        // Recipients (2) Exceeded".
        if ( maxRecipients > 0 && to.length > maxRecipients ) {
            throw new LexBeanException( String.format( "Maximum Recipients (%d) Exceeded", maxRecipients ) );
        }
        
// --------------- Determine source files to send ------------------------------------
        LexFile lf = null;
        // With no caller sources, the macro-expanded command source becomes the path. A single
        // caller file is reused. Streams or several caller sources leave lf null and skip straight
        // to the put step.
        if (source == null) {
            lf = new LexFile(new MacroReplacement().replaceMacrosInString(host, action, command.getSourceWithoutWildcard(), 0));
        } else if (source.length == 1 && source[0].isFile()) {
            lf = source[0].getLexFile();
        }
        // evaluate absolute/relative to local outbox
        String expandedSource = new MacroReplacement().replaceMacrosInString(host, action, command.getSourceWithoutWildcard(), 0);
        // A relative path that does not start with a slash or backslash is resolved under the
        // action's outbox, after stripping a leading "./" or ".\"; "./docs" becomes outbox/docs
        // and "." becomes the outbox itself.
        if (lf != null && !lf.isAbsolute() && (expandedSource.length() == 0 || expandedSource.charAt(0) != '\\' && expandedSource.charAt(0) != '/')) {
            String path = lf.getPath();
            if (path.equals(".")) {
                path = "";
            } else {
                String current = ".\\";
                if (path.startsWith(current)) {
                    path = path.substring(current.length());
                } else {
                    current = "./";
                    if (path.startsWith(current)) {
                        path = path.substring(current.length());
                    }
                }
            }
            lf = LexBean.getAbsolute(new LexFile(action.getOutbox(), path));
        }

        if (lf != null) {
            String wildcard = command.getWildcard();
            boolean multiple = false;
            if (command.isWildcarded()) {
                multiple = true;
            }
            // treat '.' as its parent directory
            while (lf.getName().equals(".")) {
                lf = lf.getParentFile();
            }
            // Deleting every wildcard match in the home directory is refused. On Windows with a
            // non-SMB path, both sides are compared by long path name so two spellings of the same
            // folder still match; any exception there leaves home false.
            if ( multiple && command.isOptionOn( "-DEL" ) >= 0 ) {
                boolean home = false;
                if (lf.equals(LexHostBean.systemUserDir)) {
                    home = true;
                } else if (LexHostBean.isWindows() && !lf.isSmbFile()) {
                    try {
                        File file = new File(lf.getAbsolutePath());
                        File userDir = new File(LexHostBean.systemUserDir.getAbsolutePath());
                        if (file.getLongPathName().equals(userDir.getLongPathName())) {
                            home = true;
                        }
                    } catch (Exception ex) {
                    }
                }
                if( home ) {
                    logger.logResult("Error", "When deleting after put, the source '" + command.getSource() 
                                        + "' can not be the wildcarded " + LexHostBean.PRODUCT + " home directory.");
                    action.setNoMoreRetries();
                    return false;
                }
            }
            // evaluate wildcarded path
            LexFile[] files = LexIO.findFiles(lf, wildcard, false);
            // No matching file is logged and reported as success, so the action neither fails nor
            // retries on an empty source.
            if (files.length < 1) {
                if (multiple) {
                    logger.logResult("-", "No files found at local source '" + LexBean.getRelative(lf.getPath(), true) + ".");
                } else {
                    logger.logResult("-", "Local source file '" + LexBean.getRelative(lf.getPath(), true) + "' not found.");
                }
                return true;    //shouldn't be error
            }
            // convert to LexiComOutgoing[]
            source = new LexiComOutgoing[files.length];
            for (int i = 0; i < files.length; i++) {
                source[i] = new LexiComOutgoing(LexBean.getAbsolute(files[i]));
            }
        }

        // Without -MULTIPLE, each source is faxed in its own put, and the loop stops at the first
        // failure or interrupt; for example with three files, a failure on the second means the
        // third is never sent and false is returned.
        if (source.length > 1 && command.isOptionOn("-MULTIPLE") < 0) {
            for (int i = 0; i < source.length && !isInterrupted() && success; i++ ) {
                LexiComOutgoing[] tempsource = new LexiComOutgoing[1];
                tempsource[0] = source[i];
                success = put(command, tempsource);
            }            
        } else {
            success = put(command, source);
        }
        return success;
    }
    
    /**
     * Extract the keys from the put command.
    **/
    public void extractParameters(FaxCommand command) throws Exception {

        // Matches keys ignoring case; a key repeated later overwrites the earlier value, and keys
        // that match none of the branches are ignored.
        LexKeyValue[] keyValue = action.build(command, false);

        //Get file info
        for (int i = 0; i < keyValue.length; i++) {
            if (keyValue[i].getKey().equalsIgnoreCase("To")) {
                // split on ';' and ','
                StringTokenizer tokens = new StringTokenizer(keyValue[i].getValue(), ";,", false);
                this.to = new String[tokens.countTokens()];
                for (int j = 0; j < to.length; j++) {
                    to[j] = tokens.nextToken().trim();
                }
            } else if (keyValue[i].getKey().equalsIgnoreCase(".CoverPage")) {
                this.coverPage = keyValue[i].getValue().trim();
            } else if (keyValue[i].getKey().equalsIgnoreCase("Subject")) {
                this.subject = keyValue[i].getValue().trim();
                if (this.subject == null) {
                    this.subject = "";
                }
            } else if (keyValue[i].getKey().equalsIgnoreCase("From")) {
                this.from = keyValue[i].getValue().trim();
                if (this.from == null) {
                    this.from = "";
                }
            } else if (keyValue[i].getKey().equalsIgnoreCase("Inline")) {
                // Inline text goes through LexBean.escape, while .InlineFile keeps the raw path
                // for put to open.
                this.inline = LexBean.escape(keyValue[i].getValue());
                if (this.inline == null) {
                    this.inline = "";
                }
            } else if (keyValue[i].getKey().equalsIgnoreCase(".InlineFile")) {
                this.inlinefile = keyValue[i].getValue();
            } else if (keyValue[i].getKey().equalsIgnoreCase("JobPriority")) {
                this.jobPriority = keyValue[i].getValue();
            }
        }
    }

    // a new TransferID is assigned on the first try
    String getTransferID() {
        // When LexiCom.VLTrader is set, a new transfer ID is drawn on the first try or when none
        // exists, so retries keep the ID of the first attempt; otherwise the action's stored ID is
        // returned as is.
        String transferID = action.getTransferID();
        if (LexiCom.VLTrader && (transferID == null || action.currentRetries() == 0)) {
            transferID = FaxService.getTransferID();
            action.setTransferID(transferID);
        }
        return transferID;
    }

    /**
     * Writes each message to standard output and also to the action's debug log.
     */
    public void _debug(String msg) {
        //DEBUG - send to stdout also
        System.out.println(msg);
        logger.debug(msg);
    }
    
    /**
     * Copies the stream into a new temp file that keeps the extension of streamName, and returns
     * its absolute path; a null or extension-less name passes a null suffix to createTempFile.
     */
    public String saveStreamToTemp(InputStream stream, String streamName) throws Exception {
       
        String result = "";

// --------------- Save stream to TEMP directory -------------------
        LexFile tempDir = this.tempFaxDir;

        String ext = null;
        if (streamName != null && FaxUtility.getExtension(streamName).length() > 0) {
            ext = "." + FaxUtility.getExtension(streamName);
        }
        LexFile tempOut = LexFile.createTempFile("fax_strm", ext, tempDir);

        OutputStream out = LexIO.getFileOutputStream(tempOut, false, true, false);
        // Copies in 1 KB chunks until read returns -1; the output is closed in finally, while the
        // input stream is left for the caller to close.
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = stream.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
        return tempOut.getAbsolutePath();       //Return the temp file name for conversion
    
    }
   
    protected void logConversionError(String fileName, ConversionEvent result) {
        // Logged in red at detail level; the caller sets faxErrorMessage separately for the final
        // result.
        logger.logDetail(String.format("Conversion of '%s' failed: %s", fileName, result.errorMessage), "red");
    }

    /**
     * Fills the cover template with the sender, subject, note and recipient, merges it to a temp
     * RTF, converts that to TIFF and appends it to filesToSend; put calls it before the documents,
     * so the cover page is sent first. On success it returns true and adds the cover's pages to
     * pageCount.
     */
    protected boolean _processCoverPage( String coverPageTemplate, ArrayList<String> filesToSend) throws IOException {

        String ext = null;
        LexFile tempDir = this.tempFaxDir;

        LexFile coverFile     = new LexFile( coverPageTemplate );
        LexFile tempCoverTIF = null;

        _debug("coverFile: "+coverFile.getAbsolutePath());
        // Formats the date as two-digit month, day and four-digit year, separated by slashes.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date();
        String sdate = dateFormat.format(date);
        if (coverFile.exists()) {
            // Convert Address to Fax Address and Name

            try {
                // Splits the first recipient into a display name and the part of the address
                // before '@'; for example "\"Ann\" <5551234@fax>" gives toName "Ann" and toFax
                // "5551234". An unparsable address keeps the earlier values.
                InternetAddress addr = new InternetAddress(to[0]);
                toName = addr.getPersonal();
                if (toName == null)   toName = "";
                
                toFax = addr.getAddress();
                if ( toFax.indexOf('@')>0   ) {
                    toFax = toFax.substring(0, toFax.indexOf('@'));
                }
            } catch (AddressException ex) {
            }

            // Builds the combined label, for example "Ann - 5551234", or just the part that is
            // non-empty.
            if (toName.trim().length() > 0) {
                this.toNameFax = toName.trim();
            }
            if (toFax.trim().length() > 0) {
                if (toNameFax.length() > 0) {
                    toNameFax = toNameFax + " - ";
                }
                toNameFax = toNameFax + toFax.trim();
            }

            ext = ".rtf";
            LexFile tempRTF = LexFile.createTempFile("fax_cp", ext, tempDir);
            _debug("tempRTF: "+tempRTF.getCanonicalPath());
            // These keys name the placeholders the merge step fills in the cover template.
            Properties parameters = new Properties();
            parameters.put("From", from);
            parameters.put("Subject", subject);
            parameters.put("Note", inline);
            parameters.put("ToName", toName);
            parameters.put("Attention", toName);
            parameters.put("ToFax", toFax);
            parameters.put("Date", sdate);

            // Do Cover Page Merge
            MergeRequest  mrequest = new MergeRequest();
            MergeResult   mresult  = mrequest.doMerge( coverFile.getCanonicalPath(), tempRTF.getCanonicalPath(), parameters );
            
            // Converts only after a successful merge; a failed conversion sets faxErrorMessage to
            // the converter's message plus the template path.
            if ( mresult.code == MergeResult.MERGE_SUCCESS )  {
                ext = ".tif";
                tempCoverTIF = LexFile.createTempFile("fax_cp", ext, tempDir);
                ConversionRequest request = new ConversionRequest();
                long rc = request.doConvert(tempRTF.getAbsolutePath(), tempCoverTIF.getAbsolutePath(), 
                        faxResolution, this.conversionTimeOut, logger, null, null );
                if (rc != 0L ) {			 
                    ConversionEvent result = request.getResultEvent();          
                    logConversionError(tempRTF.getName(), result);
                    _debug("CoverPage conversion error! - "+tempRTF.getAbsolutePath());                
                    faxErrorMessage = result.errorMessage + " - " + coverPageTemplate;
                    return false;                    
                }
            } else {
                _debug("CoverPage Merge Error! - "+coverFile.getCanonicalPath());
                return false;
            }
            // The cover's pages count toward the total the driver and the %T header macro receive.
            pageCount+= Utils.getTiffPageCount(tempCoverTIF.getAbsolutePath());
            filesToSend.add(tempCoverTIF.getAbsolutePath());
        } else {
            String errormsg = String.format("Cover page templating missing: %s.", coverFile.getCanonicalPath());
            logger.logDetail(errormsg, "red");
            return false;
        }
        return true;
    }

    
    
    /**
     * Turns each source into a TIFF path in filesToSend, in source order, and adds its pages to
     * pageCount. It stops at the first failure, with faxErrorMessage set.
     */
    protected boolean _processDocuments( LexiComOutgoing[] source, ArrayList<String> filesToSend ) throws Exception {

        // convert non TIFF-class F format to TIFF                    
        boolean isTiffClassF = false;
        for (int i = 0; i < source.length; i++) {
            isTiffClassF = false;
            String fileName = "";
            if (source[i].isFile()) {
                fileName = source[i].getLexFile().getAbsolutePath();
                // File sources are used in place; the size check applies only when maxFileSize is
                // positive.
                if ( maxFileSize > 0 && source[i].getLexFile().length() > maxFileSize ) {
                    faxErrorMessage = "Max FileSize Exceeded-" + source[i].getFilename();
                    return false;
                }
            } else if (source[i].isStream()) {
                // A stream with this content type is treated as ready TIFF class F: it is saved
                // under a .tif name and sent without conversion.
                if( source[i].getContentType().equals("image/x-tiff-vlfax")) {
                    isTiffClassF = true;
                    fileName = saveStreamToTemp( source[i].getStream(), FaxUtility.changeExtension( source[i].getFilename(), ".tif"));
                } else {
                    fileName = saveStreamToTemp( source[i].getStream(), source[i].getFilename() );	//Returns tempfile Path & name
                }
                LexFile file = new LexFile(fileName);
                if (maxFileSize > 0 && file.length() > maxFileSize) {
                    faxErrorMessage = "Max FileSize Exceeded-" + source[i].getFilename();
                    return false;
                }
            } else {
                // A source that is neither a file nor a stream is skipped and adds nothing to the
                // fax.
                continue;
            }
            if (isTiffClassF) {
                _debug( "Document is TIFF/F: " + fileName);
                filesToSend.add(fileName);
                pageCount += Utils.getTiffPageCount(fileName);
                
            } else {

                // Any other document is converted to a fresh temp TIFF at the chosen resolution,
                // within the conversion timeout.
                LexFile tempOut = LexFile.createTempFile( "fax_out", ".tif", this.tempFaxDir);
                ConversionRequest request = new ConversionRequest();                
                long rc = request.doConvert(fileName, tempOut.getAbsolutePath(), faxResolution, this.conversionTimeOut, logger, null, null );
                // A non-zero return means the conversion failed; the message names the source file
                // so the final result shows which document broke.
                if (rc != 0L ) {
                    ConversionEvent result = request.getResultEvent();          
                    logConversionError(fileName, result);
                    _debug("Conversion Error! - "+fileName+" error:"+rc);                
                
                    LexFile f = new LexFile( fileName );
                    faxErrorMessage = result.errorMessage+" - "+f.getName();                 
                    return false;
                }
                
                pageCount += Utils.getTiffPageCount(tempOut.getAbsolutePath());
                filesToSend.add(tempOut.getAbsolutePath());
            }
        }
        return true;
    }

    
    /**
     * Parses the address, chooses the recipient values, then opens a driver session and waits for
     * the connection event. It returns true once connected or when already connected, and false on
     * a bad address, a timeout, a driver error or an interrupt.
     */
    protected boolean _doConnect( String faxAddress ) throws Exception {
        startTime = System.currentTimeMillis();
        // ** Verify destination address is valid
        InternetAddress faxnum;

        try {
            faxnum = new InternetAddress(faxAddress);
        } catch (javax.mail.internet.AddressException ex) {
            faxErrorMessage = "Invalid Fax Address";
            return false;
        }

        _debug(String.format("Address: Personal=\"%s\", Address=\"%s\"", faxnum.getPersonal(), faxnum.getAddress()));
        startTime = System.currentTimeMillis();

        // ** Establish connection to destination fax
        faxAddress = faxnum.getAddress();
        // Without a cover page nothing has set the recipient's name and number yet.
        if (!generateCoverPage || fqmRequest) {
            toName = faxnum.getPersonal() == null ? "" : faxnum.getPersonal();
            toFax = faxAddress;
        }
        // An existing connection is reused without any new driver calls.
        if (!isConnected()) {
            if (this.service == null) {
                throw new LexBeanException("Local Listener not found.");
            }

            if (!this.service.isEnabled()) {
                throw new LexBeanException("Local Listener VLFax service not enabled.");
            }

            // ensure the service is ready
            try {
                this.service.isReady();
            } catch (Exception ex) {
                throw new LexBeanException("Local Listener VLFax service not ready; " + ex.getMessage());
            }

            // ensure the service is started/running
            if (!this.service.isActive() || !this.service.getSendRunning()) {
                throw new LexBeanException("Local Listener VLFax service not running.");
            }
            // This session is registered as listener before connect is called, so the connection
            // event can reach handleEvent.
            faxSession = driver.createSession();

            logger.logDetail(String.format("Connecting to %s...", faxAddress));
            this.service.addFaxEventListener(faxSession, this);

            // pass the page count to the driver
            driver.setKV(faxSession, "page count", Integer.toString( pageCount ));
            driver.connect(faxSession, faxAddress, 0);
            String sChannel = driver.getKV(faxSession, "channel");
            // The channel comes back from the driver as text; a non-numeric value makes parseInt
            // throw out of _doConnect.
            faxChannel = Integer.parseInt(sChannel);

            // Polls every 100 ms, and duration is in whole seconds because of integer division;
            // for example with a 60-second limit, the loop ends when duration reaches 60.
            long connectStart = System.currentTimeMillis();
            duration = 0;
            while (!isInterrupted() && !isConnected() && !faxError && duration < connectionTimeOut) {
                Thread.sleep(100);
                duration = (System.currentTimeMillis() - connectStart) / 1000;
            }
            // On timeout, this code disconnects and unregisters the listener itself; on a
            // driver-reported error, handleEvent has already called disconnect, so only the
            // listener is removed.
            if (!isConnected() && duration >= connectionTimeOut) {
                faxError = true;
                faxErrorMessage = FaxDriver.getResultString( 8 );
                driver.disconnect(faxSession);
                this.service.removeFaxEventListener(faxSession);
                return false;
            } else if (faxError) {
                logger.logDetail("Connection - " + faxErrorMessage, "red");
                this.service.removeFaxEventListener(faxSession);
                return false;
            }

            this.logger.logConnect("Outbound", faxAddress, faxChannel);
            this.connectedTo = faxAddress;

        }
        // Reached after a successful connect or after an interrupt during the wait; an interrupt
        // makes the method return false.
        if (isInterrupted()) {
            return false;
        }
        return true;

    }
    
    
    /**
     * Builds and sends a one-recipient HTML confirmation to the From address. It returns true
     * whenever the template exists, whatever the send result, and false when From is blank or the
     * template is missing.
     */
    protected boolean _processConfirmation( boolean success ) throws IOException {
        
        if (from != null && from.trim().length() != 0) {
            logger.logDetail("Generating/sending confirmation...");
            
            LexFile template      = null;
            ConfirmationInfo info = null;

            // The template path is fixed under the user directory's VLFax templates folder.
            String VLFaxRoot = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax\\";
            template = new LexFile(VLFaxRoot + "templates\\confirmation.html");

            if (template.exists()) {
                ConfirmationRequest request = new ConfirmationRequest();
                info = new ConfirmationInfo();

                info.Output = LexFile.createTempFile("fax_cfr", ".html", tempFaxDir);
                info.HeaderText = null;
                info.Subject = subject;
                info.ShowSummary = true;
                info.ShowDetail  = true;
                // Starts as a failed single-recipient result and switches to success only when the
                // fax succeeded.
                info.RecipientCount = 1;
                info.SuccessCount = 0;
                info.Result = "Error";
                
                if (success) {
                    info.SuccessCount = info.RecipientCount;
                    info.Result = "Success";
                }
                
                info.Submitted = new Date();
                info.MaxDetail = 5;
                info.TotalPages = pageCount;
                info.FromAddress = "\"Fax Confirmation\" <fax-confirm@mail.example>";
                try {
                    // ToAddress is the raw From value; the parse here feeds only the debug output
                    // and does not block the confirmation.
                    info.ToAddress = from;
                    InternetAddress testDest = new InternetAddress(from);
                    _debug( "*** Dest Name: "+testDest.getPersonal() );
                    _debug( "*** Dest Address: "+testDest.getAddress() );
                } catch (javax.mail.internet.AddressException ex) {
                    _debug( "**** Confirmation ToAddress Exception: "+ ex.toString() );
                }

                ConfirmationInfo.RecipInfo r = info.newRecip();
                try {
                    // The recipient is split the same way as for the cover page; an unparsable
                    // address keeps the raw to[0] with an empty name.
                    InternetAddress faxnum = new InternetAddress(to[0]);
                    r.Name = faxnum.getPersonal();
                    if (r.Name == null) {
                        r.Name = "";
                    }
                    r.Address = faxnum.getAddress();
                    if (r.Address.indexOf('@') > 0) {
                        r.Address = r.Address.substring(0, r.Address.indexOf('@'));
                    }
                } catch (javax.mail.internet.AddressException ex) {
                    r.Name = "";
                    r.Address = to[0];
                }
                r.Attempts = 1;
                r.DateTime = new Date();
                // Elapsed time and pages come from the send just finished, so this must run after
                // put has computed duration.
                r.ElapsedTime = duration;
                r.PagesSent = pagesSent;
                
                if (success) {
                    r.Result = "Success";
                } else {
                    r.Result = faxErrorMessage;
                }
                info.Recipients.add(r);
                request.doConfirmation(info, null);
                ConfirmationEvent resultEvent = request.getResultEvent();
           
                if (resultEvent.code != 0) {
                     logger.logDetail("Confirmation generation/send error.", "orange");                      
                } else {
                    logger.logDetail("Confirmation successfully sent.");                     
                }
                return true;
            } else {
                logger.logDetail("Confirmation template missing: " + template.getCanonicalPath(), "orange");
                return false;
            }
        }
        return false;
    }


    protected boolean _getOutboundDest() {
        // Loads the destination row by ID in its own transaction; a missing row leaves
        // outboundDest null and returns false, with the commit done on both paths.
        Transaction tx =  hSession.beginTransaction();

        String queryString = "from VLFaxOutboundDestination where VLFaxOutboundDestinationID = "+this.destinationID;
        Query destQuery = hSession.createQuery(queryString);
        this.outboundDest = (VLFaxOutboundDestination) destQuery.uniqueResult();

        if( outboundDest == null ) {
            tx.commit();
            return false;
        } else {
            tx.commit();
            return true;
        }
    }

    protected boolean _updateOutboundDest() {
        // A runtime failure during update or commit is rolled back, and the method still returns
        // true.
        Transaction tx =  hSession.beginTransaction();
        try {
           hSession.update( outboundDest );
           tx.commit();
        } catch (RuntimeException re) {
            tx.rollback();
        }
        return true;
    }
    
    protected boolean _addAttempt() {
        // Creates the attempt linked to the destination and marks the destination as sending; the
        // destination was loaded in this same session, so the commit also flushes its status
        // change.
        Transaction tx = hSession.beginTransaction();
        outboundAttempt = new VLFaxOutboundAttempt();
        outboundAttempt.setVLFaxOutboundDestination( outboundDest );
        outboundAttempt.setStartConnection( new Date() );
        hSession.save( outboundAttempt );
        outboundDest.setVLStatusNum( StatusValues.VLStatusNum_Sending );
        tx.commit();
        return true;
    }
    
    protected boolean _updateAttempt() {
     // Pushes the attempt's latest fields, such as the start time and port set in put, to the
     // database.
     Transaction tx =  hSession.beginTransaction();
     hSession.update( this.outboundAttempt );
     tx.commit();
     return true;
    }
    
    protected boolean _updateFQMResults() {
        // A step that fails before the line (conversion, file size, fax address) sets only the
        // message.
        boolean result = !faxError && faxErrorMessage.length() == 0;
        // The page count is stored on the attempt, and the outcome is recorded by the queue
        // manager inside the same transaction.
        Transaction tx = hSession.beginTransaction();
        outboundAttempt.setPages( pagesSent );
        ProcessOutboundFax.recordOutcome( hSession, outboundDest, outboundAttempt, result, faxErrorMessage );
        tx.commit();
        return result;
    }
    
    /**
     * Hands the unconverted documents and job parameters to the fax queue manager instead of
     * sending now. The cover template, if requested, goes first and must be an existing file.
     * Queue failures propagate as QueueException.
     */
    public boolean queueFax( FaxCommand command, LexiComOutgoing[] source ) throws QueueException,  LexBeanException {
        ArrayList<QueueOutgoing> documents = new ArrayList<QueueOutgoing>();
        if ( generateCoverPage ) {
            LexFile cover = LexBean.getAbsolute( new LexFile( coverPage == null ? "" : coverPage ) );
            if ( !cover.isFile() )
                throw new LexBeanException( "Cover page template missing: " + coverPage + "." );
            documents.add( new QueueOutgoing( cover, StatusValues.VLDocNum_CoverPage ) );
        }
        // Files are queued by path with their content type; streams are queued with their filename
        // and length.
        for ( LexiComOutgoing s : source ) {
            if ( s.isFile() )
                documents.add( new QueueOutgoing( s.getLexFile(), s.getContentType(), StatusValues.VLDocNum_UnconvertedOriginalDocument ) );
            else
                documents.add( new QueueOutgoing( s.getStream(), s.getContentType(), s.getFilename(), s.getLength(), StatusValues.VLDocNum_UnconvertedOriginalDocument ) );
        }
        Properties parameters = new Properties();
        // The recipients are joined back with ';'; for example {"5551234", "5559876"} becomes
        // "5551234;5559876".
        String recipients = to[0];
        for ( int i = 1; i < to.length; i++ )
            recipients += ";" + to[i];
        parameters.setProperty( "To", recipients );
        parameters.setProperty( "Subject", subject );
        parameters.setProperty( "From", from );
        // Note falls back to an empty string and ReturnConfirmation to "No", so the queue never
        // receives a null value for these; JobPriority is sent only when given.
        parameters.setProperty( "Note", inline == null ? "" : inline );
        if ( jobPriority != null )
            parameters.setProperty( "JobPriority", jobPriority );
        parameters.setProperty( "OutboundResolution", faxResolution );
        parameters.setProperty( "ReturnConfirmation", returnConfirmation == null ? "No" : returnConfirmation );
        int jobID = service.getFaxQueueManager().queue( documents.toArray( new QueueOutgoing[0] ), parameters );
        logger.logResult( "Success", String.format( "Fax job %d queued.", jobID ) );
        return true;
    }    
    
    
/**
* Send a fax from local to host.
*/
    public boolean put(FaxCommand command, LexiComOutgoing[] source) throws Exception {
        // Sends one fax from the given sources. It either queues them, or builds the TIFF list,
        // connects, sends and then handles the sentbox, the confirmation, deletion and the
        // logging. For a queue-manager request it also opens a database session and records the
        // attempt, and the final block drops any connection and closes that session.
        boolean success = true;
        boolean deleteAfterPut = command.isOptionOn("-DEL") >= 0;
        // driver is set only on the direct-send path, after the queue branch has returned.
        driver = null;

// -------------- VLFax is processed in 1 of 2 modes.  It can be queued up, or sent immediately ----
        boolean queue = false;
        // -QUEUE as _setFaxProperties read it, which a fax queue manager request overrides.
        if ( queueRequest ) queue = true;

        try {
            if (!this.service.isReady()) {
                throw new LexBeanException("VLFax Service is not ready.");
            }
        } catch (Exception ex) {
            throw new LexBeanException(String.format("VLFax Service is not ready; %s", ex.getMessage()));
        }
        // Direct sending needs the send side running; a queued job needs only the queue manager,
        // which is checked next.
        if (!this.service.getSendRunning() && !queue) {
            throw new LexBeanException("VLFax Send is disabled.");
        }
        
//------- If the queue option is set, hand the request to the queue
        if( queue ) {
            if( !this.service.getQueueRunning() ) {
                throw new LexBeanException("VLFax Queue Manager is disabled.");
            }
            return queueFax( command, source );
        } 
        driver = this.service.getDriver();
        _debug("FaxSession put() invoked");
        _debug("FaxSession ThreadId: "+Thread.currentThread());
        _debug("FaxService: "+this.service);
        _debug("FaxDriver: "+driver);
        _debug("FQM Dest ID: "+destinationID);

// --------------- Check if source(s) is directory, create sourcelist -----------
        LexFile directory = null;
        // if MULTIPLE is specified, and there is a single source which is a local directory - go with MULTIPLE
        if (command.isOptionOn("-MULTIPLE") >= 0 && source.length == 1 && source[0].isFile() && source[0].getLexFile().isDirectory()) {
            directory = source[0].getLexFile();
            LexFile[] files = directory.listFiles(new MyFileFilter());
            source = new LexiComOutgoing[files.length];
            for (int i = 0; i < files.length; i++) {
                source[i] = new LexiComOutgoing(LexBean.getAbsolute(files[i]));
            }
        }

// ------------  Capture optional file to send as part of fax body instead of "Inline" property 
        InputStream inlineIn = null;
        // Only the first source marked inline becomes the fax body: a stream is read in full, a
        // file becomes inlinefile. inline is cleared so the both-specified check below cannot
        // fire.
        for (int i = 0; i < source.length; i++) {
            // see if a file is being sent as the body
            if (FaxUtility.hasToken(source[i].getContentDisposition(), "inline")) {
                if (source[i].isStream()) {
                    inlineIn = source[i].getStream();
                } else {
                    inlinefile = source[i].getLexFile().getPath();
                }
                inline = null;
                break;
            }
        }
        
        if (inlineIn == null) {
            // Inline text from the command together with an .InlineFile is rejected.
            if (inline != null && inline.length() > 0 && inlinefile != null && inlinefile.length() > 0) {
                throw new LexBeanException("Either 'Inline' or '.InlineFile' can be specified, but not both.");
            }
            if (inlinefile != null && inlinefile.length() > 0) {
                LexFile file = LexBean.getAbsolute(new LexFile(inlinefile));
                if (!file.exists()) {
                    throw new LexBeanException("InlineFile '" + LexIO.getRelative(file).getPath() + "' does not exist.");
                }
                if (!file.isFile()) {
                    throw new LexBeanException("InlineFile '" + LexIO.getRelative(file).getPath() + "' is not a file.");
                }
                inlineIn = LexIO.getFileInputStream(file, true, true, false);
            }
        }

        // The body is read fully into memory and decoded with the platform default charset,
        // replacing any inline text.
        if (inlineIn != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                LexiCom.copy(inlineIn, out);
            } finally {
                inlineIn.close();
            }
            out.close();
            inline = new String(out.toByteArray());
        }

// -------------- Log the file(s) being sent, before processing ------------------
        String path;
        long fileSize;
        long fileModified;
        // Logs every source before processing. Inline sources and streams of unknown length show
        // size -1, streams are named "*stream*" plus their filename, and the index is 1-based out
        // of the total.
        for (int i = 0; i < source.length; i++) {
            fileSize = -1;
            if (!FaxUtility.hasToken(source[i].getContentDisposition(), "inline")) {
                if (source[i].isFile()) {
                    fileSize = source[i].getLexFile().length();
                } else if (source[i].getLength() > 0) {
                    fileSize = source[i].getLength();
                }
            }
            path = null;
            if (source[i].isFile()) {
                path = LexBean.getRelative(source[i].getLexFile().getPath(), true);
            } else {
                path = "*stream*";
                if (source[i].getFilename() != null && source[i].getFilename().length() > 0) {
                    path = path + LexFile.separator + source[i].getFilename();
                }
            }
            fileModified = -1;
            if (source[i].isFile()) {
                fileModified = source[i].getLexFile().lastModified();
            }
            this.logger.logFile(getTransferID(), path, "Local->Host", null, fileSize, fileModified, i + 1, source.length, source[i], null);
        }

        try {
        // The attempt row is created before any conversion, so a failed conversion is still
        // recorded against the destination.
        if( this.fqmRequest ) {
            hSession = HibernateUtil.getSessionFactory().openSession(); 
            _getOutboundDest();
            _addAttempt();    
        }
        

        _debug("*Streaming*");
        _debug("source.length: "+source.length);
        _debug("coverPage="+coverPage);
        for (int i = 0; i < source.length; i++) {
            _debug("Source ContentType: "+source[i].getContentType());
            if( source[i].isFile() ) {
                _debug("Source["+i+"] is file");
            } else if( source[i].isStream() ) {
                _debug("Source["+i+"] is stream, filename="+source[i].getFilename());
            }
        }
        
        
// -------------- Build file list for sending to FaxDriver -------------------------------- 
        ArrayList<String> filesToSend = new ArrayList<String>();

// ------------------------- Build up output cover page -------------------------
        if (success && generateCoverPage && ! fqmRequest ) {
                success = this._processCoverPage( coverPage, filesToSend );
        }

// -------------------------- Build up outputs for additional docs ------------------------------------------
        if( success ) {
            success = this._processDocuments( source, filesToSend );
        }
        

// -------------------------  Faxdriver connection initialization ----------------------------
        if ( success ) {
            // A queue-manager request dials the destination row's number; a direct request dials
            // the first To entry.
            if( fqmRequest ) 
                success = this._doConnect( outboundDest.getFaxNumber() );
            else
                success = this._doConnect( to[0] );
        }
        

// ------- if a sentbox is specified, determine copy names --------
        // if MULTIPLE specified for a directory, retain the directory name
        LexFile[] copy = null;
        // Sentbox targets are computed even when an earlier step failed. A directory gets a
        // subfolder with its name, several sources get a timestamped subfolder (year to
        // milliseconds), and one source goes straight in; unique avoids overwriting existing
        // names.
        String sentbox = action.getSentbox();

        if( sentbox != null && sentbox.length() > 0 ) {
            if (directory != null) {
                sentbox = LexBean.getAbsolute(LexBean.unique(new LexFile(sentbox, directory.getName())).getPath());
                new LexFile(sentbox).mkdir();
            } else if (source.length > 1) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
                sentbox = LexBean.getAbsolute(LexBean.unique(new LexFile(sentbox, sdf.format(new Date()))).getPath());
                new LexFile(sentbox).mkdir();
            }

            copy = new LexFile[source.length];
            for (int i = 0; i < source.length; i++) {
                if (source[i].getFilename() != null) {
                    // with local filenames
                    copy[i] = LexBean.getAbsolute(LexBean.unique(new LexFile(sentbox, source[i].getFilename())));
                } else {
                    // no filename - stream or stream-to-file
                    copy[i] = LexBean.getAbsolute(LexBean.unique(new LexFile(sentbox, "stream")));
                }
                // The chosen target is recorded on each source, and the exception path below
                // deletes these targets again.
                source[i].setCopy(copy[i]);
            }
            
        }

// ------------------------------ Send the fax ---------------------
        try {
            if( success ) {
                if( fqmRequest ) {
                    // The attempt gets the actual start time and the driver channel as its port
                    // before the send begins.
                    this.outboundAttempt.setStartConnection( new Date() );
                    this.outboundAttempt.setPort( this.faxChannel );
                    _updateAttempt();
                }

                String[] sFilesToSend = new String[ filesToSend.size() ];                
                for ( int i=0; i<sFilesToSend.length; i++ ) {
                    sFilesToSend[i] = filesToSend.get( i );
                }

                // Blocks until an event clears sending or the action is interrupted.
                this.sendFax( sFilesToSend );
                
                // Display upload time...
                endTime = System.currentTimeMillis();
                // Duration runs from negotiation to the end, in seconds, and the byte count is the
                // size of the TIFFs sent, not of the original sources.
                duration = ( endTime - this.negStartTime ) / 1000L; 
                long fileBytes = 0;

                for( int i=0; i<sFilesToSend.length; i++ )
                {
                    LexFile f = new LexFile( filesToSend.get( i ) );
                    fileBytes += f.length();

                }
                this.logger.logTransfer( false, fileBytes, duration, getTransferID(), 0.0);

            }
        } catch (Exception ex) {
            // On any exception, the sentbox targets and the per-directory folder are removed
            // before the exception is rethrown, so a failed send leaves no copies.
            if (copy != null) {
                for (int i = 0; i < copy.length; i++) {
                    LexIO.delete(copy[i]);
                }
                if (directory != null) {
                    LexIO.delete(copy[0].getParentFile());
                }
                copy = null;
            }
            throw ex;
        } 
        // A driver-reported error overrides a send that returned normally.
        if ( faxError ) success = false;
        
// ------------------------- Show confirmation page ------------------------
        if( !this.fqmRequest && !action.moreRetries()) {
            if (returnConfirmation.equals("Yes") || 
               (returnConfirmation.equals("Failure Only") && !success) )
               _processConfirmation( success );
        }

// ------------------- Log the result and handle the source files -------------- 
        if( fqmRequest ) {
            // Records the outcome; the finally block checks isOpen before closing the session
            // again.
            _updateFQMResults();
            hSession.close();
        
        } else if (success && !isInterrupted()) {
            // The counters are cleared so a later put on this session starts at zero.
            pagesSent = 0;
            pageCount = 0;
                
            String content = null;
            if ( !success && copy != null ) {
                for (int i = 0; i < copy.length; i++) {
                    LexIO.delete(copy[i]);
                }
                if (directory != null) {
                    LexIO.delete(copy[0].getParentFile());
                }
                copy = null;
            } 

            String text = "Success";
            boolean deleteFailed = false;
            boolean deleteSucceeded = false; 

            // Counts the non-inline attachments and finds the first local file, which selects the
            // wording of the result message below.
            if( source.length > 0 ) {
                int attachments = 0;
                for (int i = 0; i < source.length; i++) {
                    if (!FaxUtility.hasToken(source[i].getContentDisposition(), "inline")) {
                        // any attachment
                        attachments++;
                    }
                }
                int isFileIndex = -1;
                for (int i = 0; i < source.length; i++) {
                    // any source which is a local file
                    if (source[i].isFile()) {
                        isFileIndex = i;
                        break;
                    }
                }
                
                // With -DEL and at least one local file, each non-inline file is deleted. Any
                // failed delete turns success to false and records a failure message; for example,
                // two files deleted with a sentbox gives "Source files moved to" the sentbox
                // subfolder.
                if (deleteAfterPut && isFileIndex >= 0) {
                    if ( success ) {
                        if (copy != null) {
                            for (int i = 0; i < source.length; i++) {
                                if (source[i].isFile() && !FaxUtility.hasToken(source[i].getContentDisposition(), "inline")) {
                                    if (!LexIO.delete(source[i].getLexFile())) {
                                        content = "Source file copied to '" + LexBean.getRelative(copy[i].getPath(), true) + "' but source file delete failed.";
                                        deleteFailed = true;
                                        success = false;
                                    } else {
                                        if (attachments == 1) {
                                            content = "Source file moved to '" + LexBean.getRelative(copy[i].getPath(), true) + "'.";
                                        } else {
                                            content = "Source files moved to '" + LexBean.getRelative(copy[i].getParentFile().getPath(), true) + "'.";
                                        }
                                        deleteSucceeded = true;
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < source.length; i++) {
                                if (source[i].isFile() && !FaxUtility.hasToken(source[i].getContentDisposition(), "inline")) {
                                    if (!LexIO.delete(source[i].getLexFile())) {
                                        content = "Source file delete failed.";
                                        deleteFailed = true;
                                        success = false;
                                    }
                                }
                            }
                            if (success) {
                                if (attachments > 0) {
                                    if (attachments == 1) {
                                        content = "Source file deleted.";
                                    } else {
                                        content = "Source files deleted.";
                                    }
                                }
                                deleteSucceeded = true;
                            }
                        }
                        // The -MULTIPLE source directory itself is removed only after all its
                        // files were deleted.
                        if (success && directory != null) {
                            LexIO.delete(directory);
                        }
                    } else if (attachments > 0) {
                        content = "Source file not deleted.";
                    }
                } else {
                    // Without -DEL, the message reports where the copies went, naming the folder
                    // when there are several sources.
                    if ( success && copy != null) {
                        if (isFileIndex >= 0) {
                            if (source.length == 1) {
                                content = "Source file copied to '" + LexBean.getRelative(copy[isFileIndex].getPath(), true) + "'.";
                            } else {
                                content = "Source files copied to '" + LexBean.getRelative(copy[isFileIndex].getParentFile().getPath(), true) + "'.";
                            }
                        } else {
                            if ( source.length == 1 ) {
                                content = "Source stream copied to '" + LexBean.getRelative(copy[0].getPath(), true) + "'.";
                            } else {
                                content = "Source streams copied to '" + LexBean.getRelative(copy[0].getParentFile().getPath(), true) + "'.";
                            }
                        }
                    }
                }                
            }
            if (!success) {
               text = "Error";
               // A failure on a stream source, or a failed delete, stops further retries.
               if (source.length > 0 && (source[0].isStream() || deleteFailed)) {
                   action.setNoMoreRetries();
               }
            }
            // lastDelete is changed only when a delete was attempted, and an error takes
            // precedence over success.
            if( deleteFailed ) {
               action.lastDelete = "Error";
            } else if( deleteSucceeded ) {
               action.lastDelete = "Success";
            }

            // Success is always logged, and a failure only on the last attempt.
            if( success || !action.moreRetries()) {

                    this.logger.logResult( text, content );
            }
        } else {
            // Covers failed or interrupted direct sends: the last attempt logs an error result,
            // while earlier attempts log only a red detail line before the retry.
            if ( !success ) {
                if( !action.moreRetries() ) {
                    this.logger.logResult( "Error", faxErrorMessage );
                } else { 
                    this.logger.logDetail( faxErrorMessage, "red" );
                }
            }
        }
        } finally {
            // Always drops a live connection and closes the database session, even after an
            // exception.
            if ( action != null && isConnected() ) {
                disconnect( false );
            }
            if ( hSession != null && hSession.isOpen() ) {
                hSession.close();
            }
        }
        return success;
    }
    
    
   /**
    * Accepts only regular files, whether local, SMB or IBM i IFS; any exception while checking an
    * SMB or IFS entry rejects it.
    */
   public class MyFileFilter implements LexFile.LexFileFilter {

        public boolean accept(java.io.File pathname) {
            return pathname.isFile();
        }

        public boolean accept(SmbFile pathname) {
            try {
                return pathname.isFile();
            } catch (Exception ex) {
                return false;
            }
        }

        public boolean accept(IFSFile pathname) {
            try {
                return pathname.isFile();
            } catch (Exception ex) {
                return false;
            }
        }
    }
    
    protected boolean isConnected() {
        return this.connected;
    }
     
    
    // ----------------- Send the files in the argument over the connected session -----------------------------
    
    protected void sendFax( String[] fileNames ) throws Exception {

        // sending is set before the driver call so that a quick completion event, which clears it,
        // is not overwritten afterwards.
        sending = true;

        logger.logDetail( "Negotiating connection..." );
        
        // Pass recipient name and fax number to the driver
        driver.setKV( faxSession, "to name", toName );
        driver.setKV( faxSession, "to fax",  toFax );

        //Replace %N and %F
        String theader = faxHeader.replace("%N", toName); 
        String header  = theader.replace("%F", toFax);  
        
        //Set fax headers and footers
        header = header.replace("%T", Integer.toString( pageCount ));
        driver.setKV( faxSession, "fax header", header );
        driver.setKV( faxSession, "fax footer", faxFooter );
        
        //Set the sender ID
        driver.setKV( faxSession, "fax sender id",  service.getSenderID().trim() );
                       

        //Send the faxes asynchronously here, then we must poll...
        driver.sendFax( faxSession, fileNames );
        
        // Driver events clear sending; an interrupt ends the wait early without telling the
        // driver.
        while ( !isInterrupted() && sending ) {
            Thread.sleep(100);
        }
    
        // faxMedia is filled by the completion event and stays empty if that event never arrived.
        logger.logDetail( "Fax media protocol: "+FaxDriver.getMediaProtocol( faxMedia ) );
                
    }        

     /**
     * Disconnect the fax modem.
     */
    protected void disconnect(boolean abort) throws Exception {
        // Only a live connection is torn down: the driver session is dropped, the listener removed
        // and the duration logged, then connected is cleared.
        if (isConnected()) {
            driver.disconnect( faxSession );
            service.removeFaxEventListener( faxSession );
            logger.logDisconnect("Outbound", this.connectedTo, faxChannel, duration);
            this.connected = false;
        }
    
    }

    public void handleLogEvent( int logLevel, String message )  {
    }
    
    // ----------------- Handle events coming from the native driver ---------------------
    public int handleEvent( int eventCode, int session, int data1, int data2 ) 
    {
        // Runs on the driver's callback with the driver's own session handle, updates the shared
        // flags and messages, and always returns 0.
        int result = 0;

        switch( eventCode ) {
            
            case FaxDriver.EVT_CONNECTED: // outbound connection complete
                _debug( "EVT_OCONNECTION_COMPLETE, data1: "+data1 );
                // A data1 of 0 means connected. Any other value sets the error code and message,
                // drops the session and leaves connected false, so the wait loop in _doConnect
                // exits through faxError.
                if ( data1 == 0 ) {
                    connected = true;
                } else {
                    faxError = true;
                    faxResultCode = data1;
                    faxErrorMessage = FaxDriver.getResultString( data1 );
                    // For result code 10, the driver's formatted address is appended to the
                    // message.
                    if ( data1 == 10 ) {
                        faxErrorMessage = faxErrorMessage + String.format( " (%s)", driver.getKV(session, "_formattedAddress") );
                    }
                    driver.disconnect( session );
                }
                break;
                
            case FaxDriver.EVT_PAGE_SENT: // outbound page complete
                _debug( "EVT_OFAX_PAGE_COMPLETE, data1: "+data1 );
                // Logs progress, for example "Page(s) sent: 2 of 5."; a non-numeric encoding or
                // resolution keeps the previous value.
                pagesSent++;
                this.logger.logDetail(String.format("Page(s) sent: %d of %d.", pagesSent, pageCount));
                
                String coding = driver.getKV( session, "encoding" );
                coding = coding.trim();
                if ( coding.length() > 0 ) {
                    try { encoding = Integer.parseInt( coding ); } catch( NumberFormatException nfe ) { };
                }
                String sresolution = driver.getKV( session, "resolution" );
                sresolution = sresolution.trim();
                if ( sresolution.length() > 0 ) {
                    try { resolution = Integer.parseInt( sresolution ); } catch( NumberFormatException nfe ) { };
                }
                
                break;      
            case FaxDriver.EVT_SENT: // outbound fax complete
                _debug( "EVT_OFAX_COMPLETE, data1: "+data1 );
                // Completion drops the driver session but leaves connected true, so the finally
                // block in put still calls disconnect, which removes the listener and logs the
                // duration.
                faxMedia = driver.getKV(session , "fax media");
                faxResultCode = data1;
                driver.disconnect( session );
                if( data1 != 0 ) {
                    faxError = true;
                    faxErrorMessage = FaxDriver.getResultString( data1 );
                }
                sending = false;
                break;      

            case FaxDriver.EVT_DISCONNECTED: // disconnect
                _debug( "EVT_DISCONNECT, data1: "+data1 );
                // A disconnect during sending is a failure; once completion has cleared sending, a
                // disconnect is treated as normal.
                if( sending ) {
                    faxError = true;
                    faxResultCode = data1;
                    faxErrorMessage = "Disconnected";
                    driver.disconnect( session );
                }
                sending = false;
                break;

            case FaxDriver.EVT_SEND_NEGOTIATED: // outbound fax negotiated
                _debug( "EVT_OFAX_NEGOTIATED, data1: "+data1 );
                // Marks the start of the timed send, and logs the remote station ID and speed, for
                // example "Connection negotiated: remote=ABC, speed=14400".
                this.negStartTime = System.currentTimeMillis();
                
                String rcsid = driver.getKV( session, "remote csid" );
                rcsid = rcsid.trim();
                
                String baud = driver.getKV( session, "baud rate" );
                baud = baud.trim();
                
                String msg = "Connection negotiated: ";
                if ( rcsid.length() > 0 ) msg=msg+"remote="+rcsid+", ";
                if ( baud.length() > 0 ) {
                    msg=msg+"speed="+baud;
                    // As with encoding and resolution, a non-numeric baud rate leaves the previous
                    // value in place.
                    try { baudRate = Integer.parseInt( baud ); } catch( NumberFormatException nfe ) { };
                }
                this.logger.logDetail( msg );
                break;
                
           default:
                // Events with unknown codes are only logged and do not change any flag.
                this.logger.logDetail( "Fax Unknown eventCode: "+eventCode );
        }
        return result;
    }

}
