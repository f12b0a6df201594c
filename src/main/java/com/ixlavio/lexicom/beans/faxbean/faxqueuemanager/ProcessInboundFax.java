/*
 * Delivers one received fax by e-mail. run loads the document named by the work id, the requesting
 * entity and the inbound attempt of its fax job. It copies the document's blob to a temporary
 * file, mails it, deletes the file and stores the outcome, then reports success or failure to the
 * child scheduler. The static sender address is shared by all instances and gets a default
 * whenever a constructor finds it null.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.beans.mailbean.EmailServerParams;
import com.ixlavio.lexicom.beans.mailbean.Mailer;
import com.ixlavio.lexicom.hibernate.tables.VLDocument;
import com.ixlavio.lexicom.hibernate.tables.VLEntity;
import com.ixlavio.lexicom.hibernate.tables.VLFaxInboundAttempt;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;

import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;

import org.hibernate.Session;
import org.hibernate.Transaction;

class ProcessInboundFax extends ProcessFaxWork {
	
	/**
	 * Any value set before a processor is built is kept by the constructor.
	 */
	public static String fromAddress;
	
	public ProcessInboundFax(FaxWork work, ChildScheduler childScheduler) {
		super(work, childScheduler);
		
		if (fromAddress == null) {
			fromAddress = "DoNotReply@mailer.example";
		}
	}

	@Override
	public String getType() {
		return "InboundFax";
	}

	/**
	 * Mails a received fax to the e-mail address of the user its DID belongs to, then marks it
	 * delivered; a fax that cannot be mailed gets a negative status.
	 */
	public void run() {
		Session session = HibernateUtil.getSessionFactory().openSession();
		Transaction tx = session.beginTransaction();
		try {
			VLDocument doc = (VLDocument) session.get(VLDocument.class, work.id);
			VLEntity entity = (VLEntity) session.get(VLEntity.class, doc.getVLFaxJob().getRequestorVLEntityID());
			// uniqueResult returns null when no attempt matches and throws when several do; either
			// case ends in the catch block.
			VLFaxInboundAttempt attempt = (VLFaxInboundAttempt) session.createQuery("from VLFaxInboundAttempt where VLFaxJob = :job")
					.setEntity("job", doc.getVLFaxJob()).uniqueResult();
			// For document 42 stored as "a/scan.tif" the prefix is "Fax_Inbound_42_" and the
			// suffix "_scan.tif", inside the temp folder under the user directory.
			LexFile file = LexFile.createTempFile("Fax_Inbound_" + doc.getVLDocumentID() + "_", "_" + new LexFile(doc.getFilename()).getName(),
					new LexFile(LexiCom.userDir.getCanonicalPath() + LexFile.separator + "temp" + LexFile.separator));
			InputStream in = doc.getDocBlob().getBinaryStream();
			OutputStream out = LexIO.getFileOutputStream(file);
			LexiCom.copy(in, out);
			// Both streams are closed before mailing so the attached file holds the whole blob.
			in.close();
			out.close();
			boolean sent = sendEmail(entity.getEmail(), file.getPath(), attempt.getDID(), attempt.getRemoteCSID());
			// The temporary file is deleted whether or not the mail went out.
			LexIO.delete(file);
			// Document and job get the same status: Sent, or -1 when mailing failed.
			doc.setVLStatusNum(sent ? StatusValues.VLStatusNum_Sent : -1);
			doc.getVLFaxJob().setVLStatusNum(sent ? StatusValues.VLStatusNum_Sent : -1);
			// Committing before the throw keeps the -1 status; the catch then finds the
			// transaction inactive and skips the rollback.
			tx.commit();
			if (!sent)
				throw new Exception("the mail to " + entity.getEmail() + " failed");
			FaxQueueManager.logger.logDetail("Inbound fax " + doc.getVLDocumentID() + " mailed to " + entity.getEmail() + ".");
			childScheduler.putCompletedWork(work);
			childScheduler.removeFromScheduledWork(work);
		} catch (Exception e) {
			// Only failures before the commit leave an active transaction to undo.
			if (tx.isActive())
				tx.rollback();
			FaxQueueManager.logger.logDetail("Delivery of inbound fax " + work.id + " failed: " + e.getMessage(), "red");
			childScheduler.putErrorWork(work);
		} finally {
			session.close();
		}
	}
	
	protected boolean sendEmail(String toAddress, String sendFiles, String faxNumber, String inboundCSID) throws MessagingException, Exception {
		Mailer mailer = new Mailer();
		EmailServerParams sp = new EmailServerParams("", null, null);

				
		// The text passed for the mail reads, for example, "Fax from REMOTE to 5550100", and the
		// temporary file's path goes in as sendFiles.
		return mailer.sendMail(60, toAddress, fromAddress, sp, "Fax from " + inboundCSID + " to " + faxNumber, null, null, sendFiles, null);
	}

}
