/*
 * Coordinates fax work across sync peers: it decides which instance is the master, starts per-type
 * polling threads on the master along with the child schedulers that take the work, answers the
 * peer requests that ask for capacity or carry remote work, and stores new outgoing fax jobs. The
 * constructor starts a ShouldRun thread that checks mastership every 10 seconds and, on its first
 * pass, creates the polling threads and starts them through startSubThreads; the constructor fills
 * capacities before that pass. Clearing run through stopQueueManager ends TestThread, and clearing
 * monitor ends ShouldRun. service and logger are static, so every instance and the work processors
 * share them.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.Sync;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.beans.faxbean.FaxHost;
import com.ixlavio.lexicom.beans.faxbean.FaxService;
import com.ixlavio.lexicom.beans.faxbean.Logger;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.FaxWork.FaxTypes;
import com.ixlavio.lexicom.hibernate.tables.VLDocument;
import com.ixlavio.lexicom.hibernate.tables.VLFaxJob;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDestination;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;
import com.ixlavio.lexicom.vlnavigator.VLNavigator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FaxQueueManager
{
  /**
   * One assigner is shared by every polling thread, and incomingRemoteSendRequest also uses it to
   * place work sent by peers.
   */
  private final ChildSchedulerAssigner  childSchedulers;
  private final HashMap<FaxWork.FaxTypes, FaxPollThread> pollingThreads;
  /**
   * setCapacities fills this with 20 for each type, and the polling threads read it when they are
   * built.
   */
  private final HashMap<FaxWork.FaxTypes, Integer>       capacities;
  private static final int               POLL_DELAY       = 5000; // milliseconds
  private static final int               POOL_SIZE        = 10;
  private static final int               WORK_ASSIGN_DELAY = 1000;
  private boolean                        shouldWork;
  public boolean                         isMaster;
  public static boolean                  checkTables      = true;
  private static FaxService              service;
  public static Logger                   logger;
  public ShouldRun                       shouldRun;
  protected volatile boolean             run;

  public TestThread                      testThread;

  public FaxQueueManager(boolean shouldWork)
  {
    // service and logger are set before the installation check, so logging works even when the
    // constructor returns early. In that case no thread starts, pollingThreads stays empty and run
    // still reads true.
    service = ((FaxHost) (LexiCom.activeXMLproxy.getFaxHost())).getFaxService();
    logger = service.getLogger();
    this.childSchedulers = new RoundRobin();
    shouldRun = new ShouldRun();
    run = true;
    this.shouldWork = shouldWork;
    pollingThreads = new HashMap<FaxTypes, FaxPollThread>();
    capacities = new HashMap<FaxWork.FaxTypes, Integer>();
    if (!VLNavigator.isVLNavigatorInstalled()) {
      logger.logDetail("VLNavigator must be installed for the Fax Queue Manager to be enabled");
      return;
    }
    setCapacities();
    shouldRun.start();
    testThread = new TestThread();
    testThread.start();
  }

  /**
   * Creates the child schedulers, then, on the master only, starts the polling thread of each type
   * whose service side is running. The polling threads must already exist, which ShouldRun ensures
   * by calling createPollingThreads first.
   */
  private void startSubThreads()
  {
    this.createChildSchedulers();
    // Only the master runs the polling threads
    if (isMaster) {
      for (FaxWork.FaxTypes type : FaxWork.FaxTypes.values()) {
        if ((type.equals(FaxTypes.CONVERSION) && service.getConversionRunning())
            || (type.equals(FaxTypes.INBOUND_FAX) && service.getRecvRunning())
            || (type.equals(FaxTypes.OUTBOUND_FAX) && service.getSendRunning())) {
          pollingThreads.get(type).startRunning();
        }
      }
    }
  }

  private void createPollingThreads()
  {
    // Every polling thread shares childSchedulers and polls every POLL_DELAY ms with its own
    // type's capacity; the names label the threads.
    FaxPollThread inboundFaxPoll = new FaxPollInbound(childSchedulers, capacities.get(FaxTypes.INBOUND_FAX),
        POLL_DELAY);
    FaxPollThread conversionFaxPoll = new FaxPollConversion(childSchedulers, capacities.get(FaxTypes.CONVERSION),
        POLL_DELAY);
    FaxPollThread outboundFaxPoll = new FaxPollOutbound(childSchedulers, capacities.get(FaxTypes.OUTBOUND_FAX),
        POLL_DELAY);
    inboundFaxPoll.setName("Inbound Fax Poll");
    conversionFaxPoll.setName("Conversion Fax Poll");
    outboundFaxPoll.setName("Outbound Fax Poll");
    pollingThreads.put(FaxTypes.INBOUND_FAX, inboundFaxPoll);
    pollingThreads.put(FaxTypes.CONVERSION, conversionFaxPoll);
    pollingThreads.put(FaxTypes.OUTBOUND_FAX, outboundFaxPoll);
  }

  private void setCapacities()
  {
    for (FaxWork.FaxTypes type : FaxWork.FaxTypes.values()) {
      capacities.put(type, 20);
    }
  }

  private void createChildSchedulers()
  {
    // create a local child scheduler and, on the master, one for each active
    // Versalex
    if (this.shouldWork && childSchedulers.getLocalChildScheduler() == null) {
      ChildScheduler c = new ChildScheduler(true, this, null);
      childSchedulers.addChildScheduler(c);
    }
    if (this.isMaster) {
      // Adds one remote scheduler for each active peer, keyed by its serial number.
      Sync.Versalex[] activeVersalex = LexiCom.syncer.getVersalexes(null, false);
      for (Sync.Versalex active : activeVersalex) {
        System.out.println("Active >" + active.igetSerialNumber() + "<");
        ChildScheduler newRemote = new ChildScheduler(false, this, active.igetSerialNumber());
        childSchedulers.addChildScheduler(newRemote);
      }
    }
  }

  /**
   * With pause true, only the polling threads and their assigners go idle and run stays true.
   * Otherwise everything is told to stop: run ends TestThread, and monitor ends ShouldRun after
   * its current sleep of up to 10 seconds.
   */
  public void stopQueueManager(boolean pause)
  {
    // Polling threads may never have been created, so pause and stop both check for null.
    if (pause) {
      for (FaxWork.FaxTypes type : FaxWork.FaxTypes.values()) {
        if (pollingThreads.get(type) != null) {
          pollingThreads.get(type).pause();
        }
      }
    } else {
      run = false;
      for (FaxWork.FaxTypes type : FaxWork.FaxTypes.values()) {
        if (pollingThreads.get(type) != null) {
          pollingThreads.get(type).stopRunning();
        }
      }
      shouldRun.monitor = false;
      if (logger != null) {
        logger.logDetail("Fax Queue Manager stopped");
      }
    }
  }

  public boolean isRunning()
  {
    return run;
  }

  /**
   * An instance with no sync peers is the master; among peers, the one whose serial number
   * (Syncer.getSerialNumber) sorts first is.
   */
  boolean isMasterInstance()
  {
    String serial = LexiCom.syncer.getSerialNumber();
    for (Sync.Versalex peer : LexiCom.syncer.getVersalexes(null, false)) {
      // Plain string order decides: own serial "B" with peers "C" and "A" gives false because "A"
      // sorts first, while a peer with the same serial does not demote this instance.
      if (peer.igetSerialNumber().compareTo(serial) < 0)
        return false;
    }
    return true;
  }

  private class ShouldRun extends Thread
  {
    public boolean monitor = true;
    public long    sleepTime = 10000;

    public ShouldRun()
    {

    }

    /**
     * Every sleepTime until monitor is cleared: works out whether this instance is the master and,
     * once the manager runs, creates the polling threads and starts the sub threads, once.
     */
    @Override
    public void run()
    {
      boolean started = false;
      while (monitor) {
        // Mastership is worked out again on every pass, but the threads are set up only on the
        // first pass, so a later change of isMaster starts no polling threads.
        isMaster = isMasterInstance();
        if (run && !started) {
          createPollingThreads();
          startSubThreads();
          started = true;
        }
        try {
          Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
          // An interrupt ends the monitor loop.
          break;
        }
      }
    }

  }

  class SleepThread extends Thread
  {
    public boolean interrupted = false;

    public SleepThread()
    {
    }

    @Override
    public void run()
    {
      // A fresh SleepThread is made for each wait, and the caller joins it; the join makes
      // interrupted visible to the caller once it returns.
      interrupted = false;
      try {
        Thread.sleep(POLL_DELAY); // sleep for polling delay. End below if not interrupted.
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
  }

  private class TestThread extends Thread
  {
    public TestThread()
    {

    }

    @Override
    public void run()
    {
      // Ends once the manager is stopped.
      while (run) {
        // Deletes this fixed file every 10 seconds while run is true; interrupts of the sleep are
        // ignored.
        LexFile f = new LexFile("C:\\Program Files\\VLTrader\\lib\\run.run");
        if (f.exists()) {
          f.delete();
        }
        try {
          Thread.sleep(10000);
        } catch (InterruptedException e) {

        }
      }
    }
  }

  public int getCapacity(String header, InputStream in, HttpServletResponse httpResponse) throws Exception
  {
    // Drains and discards the request body, then answers with one line in the form
    // INBOUND_FAX:n,OUTBOUND_FAX:n,CONVERSION:5, where both fax types report the service's
    // available channels.
    System.out.println("In getCapacity");
    int statusCode = HttpServletResponse.SC_OK;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    int n;
    while ((n = in.read(b)) != -1) {
      out.write(b, 0, n);
    }
    in.close();
    out.flush();
    out.close();
    OutputStream sout = null;
    try {
      httpResponse.setStatus(statusCode);
      httpResponse.setContentType("text/plain");
      httpResponse.setHeader("Transfer-Encoding", "chunked");
      sout = httpResponse.getOutputStream();
      sout.write((FaxTypes.INBOUND_FAX.toString() + ":" + service.getAvailableChannels() + ","
          + FaxTypes.OUTBOUND_FAX.toString() + ":" + service.getAvailableChannels() + "," + FaxTypes.CONVERSION.toString()
          + ":" + 5 + "\n").getBytes());
      sout.flush();
    } finally {
      try {
        if (sout != null)
          sout.close();
      } catch (Exception ex) {
      }
    }

    return statusCode;
  }

  public int incomingRemoteSendRequest(String header, InputStream in, HttpServletResponse httpResponse) throws Exception
  {
    // Takes work sent by a peer, schedules it locally and keeps the response open until the local
    // scheduler reports completed work, which it then streams back.
    int statusCode = HttpServletResponse.SC_OK;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    int n;
    while ((n = in.read(b)) != -1) {
      out.write(b, 0, n);
    }
    in.close();
    out.flush();
    out.close();
    OutputStream sout = null;
    try {
      String content = new String(out.toByteArray());
      StringTokenizer tokens = new StringTokenizer(content, "\n", false);
      while (tokens.hasMoreTokens()) {
        String line = tokens.nextToken();
        // Tokens are split on backslashes and read three at a time as id, secondary id and type
        // name, so one line can carry several items: 7\3\CONVERSION\8\3\CONVERSION gives two. A
        // token count that is not a multiple of three, or a bad number or type name, throws before
        // any response is written.
        StringTokenizer parms = new StringTokenizer(line, "\\", false);
        while (parms.hasMoreTokens()) {
          FaxWork faxwork = new FaxWork();
          faxwork.id = Integer.parseInt(parms.nextToken());
          faxwork.secondary_id = Integer.parseInt(parms.nextToken());
          faxwork.type = FaxTypes.valueOf(parms.nextToken());
          // Work that the chosen scheduler refuses is only logged, not retried.
          if (!childSchedulers.getNextChildScheduler(faxwork.type).scheduleWork(faxwork)) {
            logger.logDetail("Could not queue remote work");
          }
        }
      }
      httpResponse.setStatus(statusCode);
      httpResponse.setContentType("text/plain");
      httpResponse.setHeader("Transfer-Encoding", "chunked");
      sout = httpResponse.getOutputStream();

      // We want to wait until we are done processing the work requests before
      // returning
      long start = System.currentTimeMillis();
      long last = start;
      LinkedBlockingQueue<FaxWork> completedWork = childSchedulers.getLocalChildScheduler().getCompletedWork();
      // Waits in 5 second steps until something completes. While the local scheduler still has
      // work, a bare newline goes out at most every 30 seconds, and the wait gives up after 5
      // minutes or when the sleep is interrupted.
      while (completedWork.isEmpty()) {
        SleepThread sleepThread = new SleepThread();
        sleepThread.start();
        sleepThread.join();
        if (childSchedulers.getLocalChildScheduler().isWorkRemaining() && (System.currentTimeMillis() - last > 30000)) {
          sout.write("\n".getBytes());
          sout.flush();
          last = System.currentTimeMillis();
        }
        if (((System.currentTimeMillis() - start) > 5 * 60 * 1000) || sleepThread.interrupted) {
          break;
        }
      }
      // Stops as soon as the completed queue is found empty; work that completes after that stays
      // in the queue.
      while (!completedWork.isEmpty()) {
        try {
          // The half-second pause lets more work finish, so it goes out on the same line.
          Thread.sleep(500);
        } catch (Exception ex) {
        }
        String string = "";
        while (completedWork.peek() != null) {
          FaxWork work = completedWork.poll();
          if (string.length() != 0) {
            string += ",";
          }
          // Items are joined with commas in the request's backslash form, so two finished items
          // give 7\3\CONVERSION,8\3\CONVERSION followed by a newline.
          string += work.id + "\\" + work.secondary_id + "\\" + work.type;
          System.out.println("Sending completed work >" + string + "<");
        }
        if (string.length() > 0) {
          sout.write((string + "\n").getBytes());
          sout.flush();
        } else {
          if (childSchedulers.getLocalChildScheduler().isWorkRemaining() && (System.currentTimeMillis() - last > 30000)) {
            sout.write("\n".getBytes());
            sout.flush();
            last = System.currentTimeMillis();
          }
        }
      }

    } finally {
      try {
        if (sout != null)
          sout.close();
      } catch (Exception ex) {
      }
    }

    return statusCode;
  }

  /**
   * Stores a fax job in one transaction: the job, a document for each outgoing file and a
   * destination for each recipient in To (separated by ';' or ',').
   *
   * @param parameters To, Subject, Note, JobPriority (Low, Normal, High), OutboundResolution and
   *          ReturnConfirmation
   * @return the job's id
   */
  public int queue(QueueOutgoing[] outgoing, Properties parameters) throws QueueException
  {
    // Recipients are checked before any session opens, so an empty To does no database work.
    StringTokenizer to = new StringTokenizer(parameters.getProperty("To", ""), ";,");
    if (!to.hasMoreTokens())
      throw new QueueException("No recipient: the 'To' parameter names no fax number.");
    Session session = HibernateUtil.getSessionFactory().openSession();
    Transaction tx = null;
    try {
      tx = session.beginTransaction();
      // The database clock is read once, so the job, its documents and its destinations all share
      // one timestamp.
      Date now = (Date) session.getNamedQuery("GetDateTime").uniqueResult();
      VLFaxJob job = new VLFaxJob();
      job.setVLStatusNum(StatusValues.VLStatusNum_Submitted);
      job.setSubject(parameters.getProperty("Subject", ""));
      job.setNotes(parameters.getProperty("Note", ""));
      job.setVLPriorityNum(getPriorityNum(parameters.getProperty("JobPriority")));
      // Only "high", in any case, gives 196; any other value or none gives 98.
      job.setResolution("high".equalsIgnoreCase(parameters.getProperty("OutboundResolution")) ? 196 : 98);
      // Matching is case sensitive: No, Yes and Failure Only give 0, 1 and 2, and any other value
      // gives -1.
      job.setVLConfirmationRequestedNum(Arrays.asList("No", "Yes", "Failure Only")
          .indexOf(parameters.getProperty("ReturnConfirmation", "No")));
      job.setSubmitted(now);
      job.setScheduledStart(now);
      job.setLastMod(now);
      session.save(job);
      for (QueueOutgoing out : outgoing) {
        VLDocument doc = new VLDocument();
        doc.setVLFaxJob(job);
        doc.setVLDocNum(out.getDocType());
        doc.setVLStatusNum(StatusValues.VLStatusNum_Submitted);
        doc.setFilename(out.getFilename());
        // Each document's content is read fully into memory and stored as a blob, and its stream
        // is closed here.
        InputStream in = out.isFile() ? LexIO.getFileInputStream(out.getLexFile()) : out.getStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        LexiCom.copy(in, bytes);
        in.close();
        doc.setDocBlob(Hibernate.createBlob(bytes.toByteArray()));
        doc.setLastMod(now);
        session.save(doc);
      }
      while (to.hasMoreTokens()) {
        // Each recipient token is trimmed and split, so "Ann <5551234>; 5559876" makes two
        // destinations, one named Ann and one with an empty name; both take the job's resolution
        // and are due at once.
        String[] recipient = splitRecipient(to.nextToken().trim());
        VLFaxOutboundDestination destination = new VLFaxOutboundDestination();
        destination.setVLFaxJob(job);
        destination.setName(recipient[0]);
        destination.setFaxNumber(recipient[1]);
        destination.setVLStatusNum(StatusValues.VLStatusNum_Submitted);
        destination.setResolution(job.getResolution());
        destination.setNextAttempt(now);
        destination.setLastMod(now);
        session.save(destination);
      }
      tx.commit();
      return job.getVLFaxJobID();
    } catch (Exception e) {
      // Any failure undoes the whole job, so no job is left without its documents or destinations;
      // the cause survives only as message text.
      if (tx != null)
        tx.rollback();
      throw new QueueException("The fax job cannot be queued: " + e.getMessage());
    } finally {
      session.close();
    }
  }

  /**
   * Low, Normal and High give 0, 1 and 2; no priority is Normal.
   */
  static int getPriorityNum(String priority)
  {
    if ("Low".equalsIgnoreCase(priority))
      return 0;
    return "High".equalsIgnoreCase(priority) ? 2 : 1;
  }

  /**
   * A recipient's name and fax number: "Ann" <5551234> gives Ann and 5551234, 5551234@fax gives
   * 5551234, and text that is no address is the number.
   */
  static String[] splitRecipient(String recipient)
  {
    try {
      InternetAddress address = new InternetAddress(recipient);
      String number = address.getAddress();
      // Only an @ after the first character cuts the number short.
      if (number.indexOf('@') > 0)
        number = number.substring(0, number.indexOf('@'));
      return new String[] { address.getPersonal() == null ? "" : address.getPersonal(), number };
    } catch (AddressException e) {
      return new String[] { "", recipient };
    }
  }

  /**
   * Reads the database clock through the GetDateTime query in a session of its own. A runtime
   * failure falls back to this machine's clock, and an empty result gives null.
   */
  public static Date getCurrentTimeStamp()
  {
    Date currentTimeStamp = null;
    Session session = HibernateUtil.getSessionFactory().openSession();
    Transaction tx = session.beginTransaction();
    try {

      Query dateQ = session.getNamedQuery("GetDateTime");

      if (dateQ.list() != null && dateQ.list().size() != 0) {
        currentTimeStamp = (Date) dateQ.list().get(0);
      }
      tx.commit();
    } catch (RuntimeException re) {
      tx.rollback();
      currentTimeStamp = new Date();

    }
    session.close();
    return currentTimeStamp;
  }

  public Vector<FaxWork> getScheduledVector(FaxWork.FaxTypes type)
  {
    // Needs the polling threads that ShouldRun creates on its first pass.
    return pollingThreads.get(type).getScheduledWork();
  }

  public void removeFromScheduledWork(FaxWork work)
  {
    // Routes by the work's own type to the polling thread of that type.
    pollingThreads.get(work.type).removeFromScheduledWork(work);
  }

  public static void main(String args[])
  {
    new CreateDataInTable();
    new FaxQueueManager(true);
  }
}
