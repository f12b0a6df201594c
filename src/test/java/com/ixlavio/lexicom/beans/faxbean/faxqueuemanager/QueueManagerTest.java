/*
 * Steps through the queue manager's work paths against the fax database. A poll
 * (FaxPollConversion, FaxPollOutbound or FaxPollInbound) runs pollDB once, and the FaxWork it
 * queues is passed to ProcessConversion, ProcessOutboundFax or ProcessInboundFax and run on the
 * test thread with a local ChildScheduler. The database is shared between tests and runs, so
 * queued work is filtered by job. The inbound test puts a simulated FaxDriver into the host's
 * FaxService by reflection and catches the mail with GreenMail on port 2525.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.faxbean.FaxDriver;
import com.ixlavio.lexicom.beans.faxbean.FaxHost;
import com.ixlavio.lexicom.beans.faxbean.FaxService;
import com.ixlavio.lexicom.beans.faxbean.conversion.ConverterFactory;
import com.ixlavio.lexicom.hibernate.tables.VLEntity;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDestination;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.Test;

/**
 * The queue manager's polls and processors against the fax database.
 */
public class QueueManagerTest {

	/**
	 * Instance fields, so JUnit builds a new manager, scheduler and round-robin assigner for each
	 * test. The initializer block registers the local scheduler before the test starts.
	 */
	private final FaxQueueManager manager = new FaxQueueManager(true);
	private final ChildScheduler local = new ChildScheduler(true, manager, null);
	private final RoundRobin assigner = new RoundRobin();

	{
		assigner.addChildScheduler(local);
	}

	/**
	 * Binds positional parameters from index 0 in a session of its own and returns the single
	 * result, or null when no row matches.
	 */
	private static Object one(String hql, Object... values) {
		Session session = HibernateUtil.getSessionFactory().openSession();
		try {
			org.hibernate.Query query = session.createQuery(hql);
			for (int i = 0; i < values.length; i++)
				query.setParameter(i, values[i]);
			return query.uniqueResult();
		} finally {
			session.close();
		}
	}

	/**
	 * Keeps the queued work of one job. Outbound work carries the job id itself, and any other
	 * work carries a document id whose job is looked up.
	 */
	private List<FaxWork> workOf(FaxPollThread poll, int job) {
		List<FaxWork> mine = new ArrayList<FaxWork>();
		for (FaxWork work : poll.getQueue()) {
			int workJob = work.type == FaxWork.FaxTypes.OUTBOUND_FAX ? work.id
					: ((Number) one("select VLFaxJob.VLFaxJobID from VLDocument where VLDocumentID = ?", work.id)).intValue();
			if (workJob == job)
				mine.add(work);
		}
		return mine;
	}

	@Test
	public void queuedJobIsConvertedWithItsCoverPageAndSentUntilTheLicenceRefuses() throws Exception {
		Properties parms = new Properties();
		parms.setProperty("To", "\"Ann\" <5551234>");
		parms.setProperty("Subject", "Offer");
		QueueOutgoing[] docs = {
				new QueueOutgoing(new ByteArrayInputStream("{\\rtf1 To %toname% at %tofax%\\par}".getBytes()), null, "cover.rtf", -1,
						StatusValues.VLDocNum_CoverPage),
				new QueueOutgoing(new ByteArrayInputStream("The offer.".getBytes()), null, "offer.txt", -1,
						StatusValues.VLDocNum_UnconvertedOriginalDocument) };
		// The cover page's %toname% and %tofax% are filled from the recipient when it is
		// converted.
		int job = manager.queue(docs, parms);
		ConverterFactory.startConverter();
		try {
			FaxPollConversion conversions = new FaxPollConversion(assigner, 100, 5000);
			// One destination times two documents gives two conversion items, and a second poll
			// must not add them again.
			conversions.pollDB();
			List<FaxWork> work = workOf(conversions, job);
			assertEquals(2, work.size());
			conversions.pollDB();
			assertEquals("queued documents are not queued again", 2, workOf(conversions, job).size());
			// Each item runs on this thread while the converter is up. Afterwards the destination
			// must be Converted and have two one-page outbound documents.
			for (FaxWork w : work)
				new ProcessConversion(w, local).run();
		} finally {
			ConverterFactory.shutdownConverter();
		}
		VLFaxOutboundDestination dest = (VLFaxOutboundDestination) one("from VLFaxOutboundDestination where VLFaxJobID = ?", job);
		assertEquals(StatusValues.VLStatusNum_Converted, dest.getVLStatusNum());
		assertEquals(2L, one("select count(*) from VLFaxOutboundDocument od join od.outboundDestinations d where d.VLFaxOutboundDestinationID = ? and od.pages = 1",
				dest.getVLFaxOutboundDestinationID()));
		boolean merged = false;
		// Merged cover pages are left in the relative temp folder under the name Fax_PostMerge_,
		// the job id and an underscore. One of them must hold the filled text.
		for (File f : new File("temp").listFiles((d, n) -> n.startsWith("Fax_PostMerge_" + job + "_")))
			merged |= new String(Files.readAllBytes(f.toPath())).contains("To Ann at 5551234");
		assertTrue(merged);

		FaxPollOutbound outbound = new FaxPollOutbound(assigner, 100, 5000);
		outbound.pollDB();
		List<FaxWork> sends = workOf(outbound, job);
		assertEquals(1, sends.size());
		// No fax channels are licensed here, so sending records an attempt with that message and
		// sets the destination's status to -1.
		new ProcessOutboundFax(sends.get(0), local).run();
		assertEquals("no fax channels licensed", one("select message from VLFaxOutboundAttempt where VLFaxOutboundDestination.VLFaxOutboundDestinationID = ?",
				dest.getVLFaxOutboundDestinationID()));
		assertEquals(-1, ((VLFaxOutboundDestination) one("from VLFaxOutboundDestination where VLFaxJobID = ?", job)).getVLStatusNum());
	}

	@Test
	public void aDocumentThatCannotBeConvertedFailsItsDestinationsBeforeOrAfterAGoodOne() throws Exception {
		Properties parms = new Properties();
		// Two destinations times two documents gives four conversion items.
		parms.setProperty("To", "5551234; 5559876");
		QueueOutgoing[] docs = {
				new QueueOutgoing(new ByteArrayInputStream("no type".getBytes()), null, "broken.xyz", -1,
						StatusValues.VLDocNum_UnconvertedOriginalDocument),
				new QueueOutgoing(new ByteArrayInputStream("The offer.".getBytes()), null, "offer.txt", -1,
						StatusValues.VLDocNum_UnconvertedOriginalDocument) };
		int job = manager.queue(docs, parms);
		int broken = ((Number) one("select VLDocumentID from VLDocument where VLFaxJob.VLFaxJobID = ? and filename = ?", job, "broken.xyz")).intValue();
		ConverterFactory.startConverter();
		try {
			FaxPollConversion conversions = new FaxPollConversion(assigner, 100, 5000);
			conversions.pollDB();
			List<FaxWork> work = workOf(conversions, job);
			assertEquals(4, work.size());
			int first = work.get(0).secondary_id;
			// the first destination converts the good document first, the other the broken one
			work.sort(Comparator.comparing(w -> (w.secondary_id == first) == (w.id == broken)));
			for (FaxWork w : work)
				new ProcessConversion(w, local).run();
		} finally {
			ConverterFactory.shutdownConverter();
		}
		// Both destinations must end at -1, each with one Error attempt naming the broken
		// document's id.
		assertEquals(2L, one("select count(*) from VLFaxOutboundDestination where VLFaxJobID = ? and VLStatusNum = ?", job, -1));
		assertEquals(2L, one("select count(*) from VLFaxOutboundAttempt a where a.VLFaxOutboundDestination.VLFaxJob.VLFaxJobID = ? and a.result = ? and a.message = ?",
				job, "Error", "Error converting document for VLDocumentID=" + broken));
	}

	@Test
	public void receivedFaxOfAKnownNumberIsMailedToItsUser() throws Exception {
		Session session = HibernateUtil.getSessionFactory().openSession();
		Transaction tx = session.beginTransaction();
		// A seven-digit DID taken from the clock and padded with zeros (a remainder of 42 gives
		// 0000042), so a run is unlikely to meet an entity saved earlier with the same DID.
		String did = String.format("%07d", System.nanoTime() % 10000000);
		VLEntity entity = new VLEntity();
		entity.setDID(did);
		entity.setEmail("ann@example.com");
		session.save(entity);
		tx.commit();
		session.close();
		// Takes the FaxService of the running host. Its private driver field is set by reflection
		// below and cleared again in finally.
		FaxService service = ((FaxHost) LexiCom.activeXMLproxy.getFaxHost()).getFaxService();
		File script = File.createTempFile("sim", ".txt");
		script.deleteOnExit();
		// This script line makes the driver deliver the sample TIFF as an inbound fax for this DID
		// from 5557777 once it has started.
		Files.write(script.toPath(), ("inbound " + did + " 5557777 VLFax/Simulator/inbound.tif\n").getBytes());
		FaxDriver driver = new FaxDriver();
		// initialize returns -1 unless this file exists, and the first three letters of its name,
		// sim, set the driver kind.
		driver.initialize(new File("VLFax/bin/simdrv.dll").getAbsolutePath(), service);
		driver.setKV("simScript", script.getPath());
		service.setRecvRunning(true);
		java.lang.reflect.Field field = FaxService.class.getDeclaredField("driver");
		field.setAccessible(true);
		field.set(service, driver);
		GreenMail smtp = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"));
		smtp.start();
		try {
			driver.start();
			Object doc = null;
			// Polls for up to 10 s (the sleep sits in the loop's update part) until the received
			// fax is stored as a document of a job whose requestor is the entity with this DID.
			for (int i = 0; i < 100 && doc == null; i++, Thread.sleep(100))
				doc = one("select d.VLDocumentID from VLDocument d where d.VLFaxJob.requestorVLEntityID = ?", entity.getVLEntityID());
			FaxPollInbound inbound = new FaxPollInbound(assigner, 100, 5000);
			inbound.pollDB();
			FaxWork work = null;
			for (FaxWork w : inbound.getQueue())
				if (w.id == ((Number) doc).intValue())
					work = w;
			// The fax must be mailed to the entity's address with a subject naming the caller and
			// the DID, and the document's status becomes Sent.
			new ProcessInboundFax(work, local).run();
			MimeMessage[] mail = smtp.getReceivedMessages();
			assertEquals(1, mail.length);
			assertEquals("Fax from 5557777 to " + did, mail[0].getSubject());
			assertEquals("ann@example.com", mail[0].getAllRecipients()[0].toString());
			assertEquals(StatusValues.VLStatusNum_Sent, one("select VLStatusNum from VLDocument where VLDocumentID = ?", doc));
		} finally {
			smtp.stop();
			driver.stop();
			field.set(service, null);
		}
	}

	@Test
	public void workIsOrderedAndSpreadRoundRobin() {
		// With two schedulers, round robin alternates, starting with the one added first.
		ChildScheduler other = new ChildScheduler(true, manager, null);
		assigner.addChildScheduler(other);
		assertSame(local, assigner.getNextChildScheduler(FaxWork.FaxTypes.CONVERSION));
		assertSame(other, assigner.getNextChildScheduler(FaxWork.FaxTypes.CONVERSION));
		assertSame(local, assigner.getNextChildScheduler(FaxWork.FaxTypes.CONVERSION));
		assertEquals(5, other.getRemainingCapacity(FaxWork.FaxTypes.CONVERSION));
		List<FaxWork> work = new ArrayList<FaxWork>();
		// Each pair is a type ordinal and a queue time. Sorting is expected to put ordinal 0
		// (INBOUND_FAX) first although its time is 200, then the times 50 and 100, so among the
		// others the earlier time wins whatever the type.
		long[][] items = { { 1, 300 }, { 2, 100 }, { 0, 200 }, { 1, 50 } };
		for (long[] item : items) {
			FaxWork w = new FaxWork();
			w.type = FaxWork.FaxTypes.values()[(int) item[0]];
			w.queueTime = item[1];
			work.add(w);
		}
		Collections.sort(work);
		assertEquals(FaxWork.FaxTypes.INBOUND_FAX, work.get(0).type);
		assertEquals(50, work.get(1).queueTime);
		assertEquals(100, work.get(2).queueTime);
	}
}
