package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.beans.LexBean;
import com.ixlavio.lexicom.beans.LexBeanLogEvent;
import com.ixlavio.lexicom.beans.faxbean.FaxAction;
import com.ixlavio.lexicom.beans.faxbean.FaxMailbox;
import com.ixlavio.lexicom.beans.faxbean.FaxUtility;
import com.ixlavio.lexicom.external.LexiComOutgoing;
import com.ixlavio.lexicom.hibernate.tables.VLFaxJob;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundAttempt;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDestination;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDocument;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Process to complete an outbound fax
 */
public class ProcessOutboundFax extends ProcessFaxWork implements Runnable {

	/** Minutes to the next attempt when the job names no delay */
	static final int RETRY_DELAY = 5;

	/**
	 * Holds the work item and its child scheduler through the base class.
	 */
	public ProcessOutboundFax(FaxWork work, ChildScheduler childScheduler) {
		super(work, childScheduler);
	}
	
	@Override
	public String getType() {
		return "OutboundFax";
	}

	/**
	 * Sends the destination's converted documents (cover page first) as one fax through a
	 * temporary fax action of the fax mailbox. When the send fails before the session records an
	 * attempt, the attempt and its error are recorded here.
	 */
	@Override
	public void run() {
		final String[] error = { "Unknown error" };
		int id = work.secondary_id;
		FaxMailbox mailbox = FaxUtility.getFaxMailbox();
		FaxAction action = (FaxAction) mailbox.getNewAction();
		action.setAlias("FQM Destination " + id);
		action.setTemporary("True");
		action.addLogListener(new LexBean.LexBeanLogListener() {
			public void logged(LexBeanLogEvent e) {
				if (e.getElement().name().equals("Result") && e.getElement().getContent() != null)
					error[0] = e.getElement().getContent();
			}
		});
		boolean sent = false;
		Session session = HibernateUtil.getSessionFactory().openSession();
		try {
			VLFaxOutboundDestination destination = (VLFaxOutboundDestination) session.get(VLFaxOutboundDestination.class, id);
			List<VLFaxOutboundDocument> documents = new ArrayList<VLFaxOutboundDocument>(destination.getOutboundDocuments());
			Collections.sort(documents, new Comparator<VLFaxOutboundDocument>() {
				public int compare(VLFaxOutboundDocument a, VLFaxOutboundDocument b) {
					return a.getVLDocument().getVLDocNum() == b.getVLDocument().getVLDocNum()
							? a.getVLDocument().getVLDocumentID() - b.getVLDocument().getVLDocumentID()
							: a.getVLDocument().getVLDocNum() == StatusValues.VLDocNum_CoverPage ? -1 : 1;
				}
			});
			LexiComOutgoing[] files = new LexiComOutgoing[documents.size()];
			for (int i = 0; i < files.length; i++)
				files[i] = new LexiComOutgoing(documents.get(i).getDocBlob().getBinaryStream(), "image/x-tiff-vlfax",
						"fax" + documents.get(i).getVLFaxOutboundDocumentID() + ".tif", documents.get(i).getDocBlob().length());
			Properties parameters = new Properties();
			parameters.setProperty("CLEO.VLFaxOutboundDestinationID", Integer.toString(id));
			long attempts = countAttempts(session, id);
			mailbox.add(action);
			sent = action.runPut(new String[] { "-MULTIPLE" }, files, "To=" + destination.getFaxNumber(), parameters);
			if (countAttempts(session, id) == attempts) {
				Transaction tx = session.beginTransaction();
				recordAttempt(session, destination, sent, sent ? "" : error[0]);
				tx.commit();
			}
		} catch (Exception e) {
			FaxQueueManager.logger.logDetail("Sending to destination " + id + " failed: " + e.getMessage(), "red");
		} finally {
			mailbox.remove(action);
			session.close();
		}
		if (sent) {
			childScheduler.putCompletedWork(work);
			childScheduler.removeFromScheduledWork(work);
		} else {
			childScheduler.putErrorWork(work);
		}
	}

	private static long countAttempts(Session session, int destinationID) {
		return ((Number) session.createQuery("select count(*) from VLFaxOutboundAttempt a where a.VLFaxOutboundDestination.VLFaxOutboundDestinationID = :id")
				.setInteger("id", destinationID).uniqueResult()).longValue();
	}

	/**
	 * Records an attempt of the destination that ends now, as recordOutcome does. Runs inside the
	 * caller's transaction.
	 */
	static void recordAttempt(Session session, VLFaxOutboundDestination destination, boolean sent, String message) {
		VLFaxOutboundAttempt attempt = new VLFaxOutboundAttempt();
		attempt.setVLFaxOutboundDestination(destination);
		attempt.setStartConnection(new Date());
		session.save(attempt);
		recordOutcome(session, destination, attempt, sent, message);
	}

	/**
	 * Records how an attempt ended, on the attempt and its destination: sent; or, while the job's
	 * retries (RetryNum) last, converted again with the next attempt after the job's delay (Delay
	 * minutes); else failed (a negative status). Runs inside the caller's transaction.
	 */
	public static void recordOutcome(Session session, VLFaxOutboundDestination destination, VLFaxOutboundAttempt attempt,
			boolean sent, String message) {
		Date now = new Date();
		attempt.setEndConnection(now);
		attempt.setResult(sent ? "Success" : "Error");
		attempt.setMessage(message);
		VLFaxJob job = destination.getVLFaxJob();
		long attempts = ((Number) session.createQuery("select count(*) from VLFaxOutboundAttempt a where a.VLFaxOutboundDestination = :dest")
				.setEntity("dest", destination).uniqueResult()).longValue();
		if (sent) {
			destination.setVLStatusNum(StatusValues.VLStatusNum_Sent);
		} else if (attempts <= job.getRetryNum()) {
			Calendar next = Calendar.getInstance();
			next.add(Calendar.MINUTE, job.getDelay() > 0 ? job.getDelay() : RETRY_DELAY);
			destination.setNextAttempt(next.getTime());
			destination.setVLStatusNum(StatusValues.VLStatusNum_Converted);
		} else {
			destination.setVLStatusNum(-1);
		}
		destination.setLastMod(now);
		session.update(attempt);
		session.update(destination);
	}
}
