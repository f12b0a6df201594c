/*
 * Receives one inbound fax on a driver session and, for a known user, records it in the database.
 * Driver events reach handleEvent, where the inbound-call event starts a thread that runs run() on
 * this same object. run() starts the receive into the incoming file, then polls two volatile flags
 * that later events set: negotiation done and receive finished. Page, result and media fields are
 * written by the event callbacks and read by the worker once the receive ends. When the entity id
 * is positive, run() opens a Hibernate session to add an attempt row at the start and update it at
 * the end, and finally always disconnects the driver session and removes the listener.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.beans.LexBean;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.beans.LexiComIncoming;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.StatusValues;
import com.ixlavio.lexicom.hibernate.tables.VLDocument;
import com.ixlavio.lexicom.hibernate.tables.VLEntity;
import com.ixlavio.lexicom.hibernate.tables.VLFaxInboundAttempt;
import com.ixlavio.lexicom.hibernate.tables.VLFaxJob;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;

import java.io.IOException;
import java.util.Date;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FaxReceiver implements Runnable, IFaxEventHandler {

  FaxDriver m_driver = null;
  FaxService m_service = null;
  LexiComIncoming m_incoming = null;
  Logger m_logger;
  String m_faxMedia = "";
  
  int m_session; 
  int m_faxChannel;
  int m_pageCount = 0;
  int m_resultCode = 0;
  
  /**
   * Starts true and is cleared only by the receive-finished event; it ends both wait loops in
   * run(). It is volatile because the event callback writes it while the worker thread polls it.
   */
  volatile boolean m_receiving = true;
  boolean m_success = false;
  /**
   * Set only by the negotiated event; the first wait loop in run() exits on it.
   */
  volatile boolean m_negotiated = false;
  protected long m_startTime = 0;
  protected long m_endTime = 0;
  protected long m_duration = 0;
  /**
   * Only a value above zero makes run() open a database session and record the attempt.
   */
  protected int m_entityID = -1; 
  protected int baudRate = 0;
  protected int encoding = 0;
  protected int resolution = 0;
  
  protected String rcsid = "";
  protected String m_did = "";
  protected String m_cid = "";
  protected String iFileName = "";
   
  protected Session hSession = null; 
  protected VLFaxInboundAttempt inboundAttempt = null;
  protected VLFaxJob faxJob = null;
  protected VLDocument faxDocument = null;
  protected VLEntity entity;

  public FaxReceiver(Logger logger, FaxDriver driver, FaxService service, LexiComIncoming incoming, int session, String did, String cid, int entityID) {
    m_service = service;
    m_driver = driver;
    m_incoming = incoming;
    m_session = session;
    m_logger = logger;
    // Taken at construction, so both the recorded start of connection and the logged duration
    // count from here, not from the call event.
    m_startTime = System.currentTimeMillis();
    m_entityID = entityID;
    m_did = did;
    m_cid = cid;
  }

  @Override
  public void handleLogEvent(int logLevel, String message) {
  }
  
  @Override
  public int handleEvent(int eventCode, int session, int data1, int data2) {
    int result = 0;

    switch( eventCode ) {
      case FaxDriver.EVT_INBOUND_CALL: // receive started
        // Each inbound-call event starts a new thread running run() on this object, so the fields
        // below are shared with that thread.
        Thread frThread = new Thread(this);
        frThread.setName("FaxReceiver:"+frThread.getName());
        frThread.start();
        break;

      case FaxDriver.EVT_PAGE_RECEIVED: // page received
        m_pageCount++;
        m_logger.logDetail(String.format("Received page %d.",m_pageCount)); 
        // The driver reports coding per page; a blank or non-numeric value keeps the previous
        // encoding.
        String coding = m_driver.getKV(session, "encoding");

        coding = coding.trim();
        if (coding.length() > 0) {
          try {
            encoding = Integer.parseInt(coding);
          } catch (NumberFormatException nfe) {};
        }
        
        String sresolution = m_driver.getKV(session, "resolution");
        sresolution = sresolution.trim();
        if (sresolution.length() > 0) {
          resolution = Integer.parseInt(sresolution);
        }
        
        break;
            
      case FaxDriver.EVT_RECEIVED: // receive finished
        // data1 carries the result code; 0 is treated as success here and in run().
        m_resultCode = data1;
        m_faxMedia = m_driver.getKV(m_session, "fax media");
        // Cleared after the result code and media are stored, so the worker, seeing the volatile
        // write, also sees those earlier writes.
        m_receiving = false;
        break;
        
      case FaxDriver.EVT_RECEIVE_NEGOTIATED: // connection negotiated
        m_negotiated = true;
        break;
    }
    
    return result;
    
  }
  
  /**
   * Records the attempt of a fax for a known user: DID, caller, channel and start.
   */
  protected boolean _addInboundAttempt() {
    boolean result = false;    
    // Requires hSession to be open; run() calls this only right after opening it. A runtime
    // failure rolls back and returns false, leaving inboundAttempt set but unsaved.
    Transaction tx = hSession.beginTransaction();
    try {
      inboundAttempt = new VLFaxInboundAttempt();
      inboundAttempt.setDID(m_did);
      inboundAttempt.setCallerID(m_cid);
      inboundAttempt.setChannel(m_faxChannel);
      inboundAttempt.setStartConnection(new Date(m_startTime));
      hSession.save(inboundAttempt);
      tx.commit();
      result = true;
    } catch (RuntimeException re) {
      tx.rollback();
      m_logger.logDetail("Inbound attempt not recorded: " + re.getMessage(), "red");
    }
    return result;
  }  
  
  /**
   * Records how the attempt ended and, when the fax arrived, stores it as the inbound fax
   * document of a job for the user, for the inbound poll to deliver.
   */
  protected boolean _updateInboundAttempt() {
    // Null when the entity id was not positive, so no attempt was ever created.
    if (inboundAttempt == null)
      return false;
    Transaction tx = hSession.beginTransaction();
    try {
      Date now = new Date(m_endTime);
      inboundAttempt.setEndConnection(now);
      inboundAttempt.setPages(m_pageCount);
      inboundAttempt.setResult(m_resultCode == 0 ? "Success" : FaxDriver.getResultString(m_resultCode));
      inboundAttempt.setRemoteCSID(rcsid);
      inboundAttempt.setBaudRate(baudRate);
      // Only a successful receive creates a submitted job and a submitted inbound document holding
      // the received file.
      if (m_resultCode == 0) {
        faxJob = new VLFaxJob();
        faxJob.setRequestorVLEntityID(m_entityID);
        faxJob.setVLStatusNum(StatusValues.VLStatusNum_Submitted);
        faxJob.setSubject("Fax from " + rcsid + " to " + m_did);
        faxJob.setSubmitted(now);
        faxJob.setScheduledStart(now);
        faxJob.setLastMod(now);
        hSession.save(faxJob);
        faxDocument = new VLDocument();
        faxDocument.setVLFaxJob(faxJob);
        faxDocument.setVLDocNum(StatusValues.VLDocNum_InboundFaxDocument);
        faxDocument.setVLStatusNum(StatusValues.VLStatusNum_Submitted);
        faxDocument.setFilename(m_incoming.getLexFile().getName());
        // The document blob is read from the incoming file as a stream.
        faxDocument.setDocBlob(Hibernate.createBlob(LexIO.getFileInputStream(m_incoming.getLexFile())));
        faxDocument.setLastMod(now);
        hSession.save(faxDocument);
        inboundAttempt.setVLFaxJob(faxJob);
      }
      hSession.update(inboundAttempt);
      tx.commit();
      return true;
    } catch (Exception ex) {
      tx.rollback();
      m_logger.logDetail("Inbound fax not stored: " + ex.getMessage(), "red");
      return false;
    }
  }

  @Override
  public void run() {  
    String errorMessage = "Unknown Error";
    String did = m_driver.getKV(m_session, "did"); 
    m_driver.getKV(m_session, "ani");
    String sChannel = m_driver.getKV(m_session, "channel");
    try {
      // A non-numeric channel leaves m_faxChannel at 0, which is then logged and recorded.
      m_faxChannel = Integer.parseInt(sChannel);
    } catch (Exception ex) {}  
    if("".equals(did.trim())) {
      did = "<empty DID>";
    }
    m_logger.logConnect("Inbound", did, m_faxChannel);
    try {
      String rFileName = m_incoming.getLexFile().getCanonicalPath();
      // The receive is started before any database work; if the path cannot be resolved, the trace
      // is printed and run() still waits and logs.
      m_driver.recvFax(m_session, rFileName);
    } catch (IOException ex) {ex.printStackTrace();}

    // The database session is opened only for a positive entity id. Whatever happens after this,
    // the session is closed, the driver session dropped and the listener removed.
    try {
    if (m_entityID > 0) {
      hSession = HibernateUtil.getSessionFactory().openSession();
      _addInboundAttempt(); 
    }
       
    m_logger.logDetail("Negotiating connection...");

    // Polls every 100 ms until negotiation or the end of the receive; an interrupt stops the wait
    // early.
    while( (m_negotiated == false) && m_receiving) {
      try { Thread.sleep(100); } catch(InterruptedException ex) { break; }
    }

    // If the receive ended without negotiating, the file is not logged and the second wait is
    // skipped.
    if( m_negotiated ) {
      rcsid = m_driver.getKV(m_session, "remote csid").trim();
      String baud = m_driver.getKV(m_session, "baud rate").trim();

      String msg = "Connection negotiated: ";
      if( rcsid.length() > 0 )
        msg += "remote="+rcsid+", ";

      if( baud.length() > 0 ) {
        msg += "speed="+baud;
        // A non-numeric baud still shows in the message but leaves baudRate at 0.
        try { baudRate = Integer.parseInt(baud); } catch (NumberFormatException nfe) {}
      }
      
      m_logger.logDetail(msg);
      m_logger.logFile(m_incoming.getTransferID(),
                       null, "Host->Local",
                       LexBean.getRelative(m_incoming.getLexFile().getPath(),true),
                       -1, -1,
                       1, 1, null, m_incoming);
      
      while( m_receiving ) {
        try { Thread.sleep(100); } catch(InterruptedException ex) { break; }
      }
    }

    m_logger.logDetail("Fax media protocol: " + FaxDriver.getMediaProtocol(m_faxMedia));
    m_endTime = System.currentTimeMillis() ;
    // Whole seconds by integer division, for example 45,900 ms gives 45.
    m_duration = (m_endTime - m_startTime)/1000;
    
    m_logger.logTransfer(false, 
                         m_incoming.getLexFile().length(),
                         m_duration,
                         m_incoming.getTransferID(), 0.0);
    if( m_resultCode == 0 )
      m_logger.logResult("Success", "Total pages received: " + m_pageCount);
    else
      m_logger.logResult("Error", FaxDriver.getResultString(m_resultCode));
    
    if (m_entityID > 0) {
      // Runs only after both wait loops, so page count, result code and remote CSID are final.
      _updateInboundAttempt();
    }
    } finally {
      if (hSession != null) {
        hSession.close();
      }
      // Inside finally, so the driver session is always dropped, even when logging or storing
      // throws.
      m_driver.disconnect( m_session );
      m_service.removeFaxEventListener( m_session );
    }
  }  
}
