/*
 * Checks the fax database through Hibernate: the seeding done by constructing CreateDataInTable,
 * and FaxQueueManager.queue storing a job with its documents and one destination per recipient. It
 * also checks that queueing with no recipient is refused and that closing
 * FaxDatabaseConnectionPool ends its thread and closes its connection. Each query opens its own
 * session and closes it in finally. Counting before and after lets the seeding test ignore rows
 * already in the database.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.hibernate.tables.VLDocument;
import com.ixlavio.lexicom.hibernate.tables.VLFaxJob;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDestination;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.hibernate.Query;
import org.hibernate.Session;
import org.junit.Test;

/**
 * The fax database (MariaDB, as the settings name it): seeding and queueing jobs.
 */
public class FaxDatabaseTest {

	/**
	 * Binds positional parameters from index 0 and returns the single aggregate as a long. The
	 * query must give exactly one row, or the cast to Number fails.
	 */
	private static long count(String hql, Object... values) {
		Session session = HibernateUtil.getSessionFactory().openSession();
		try {
			Query query = session.createQuery(hql);
			for (int i = 0; i < values.length; i++)
				query.setParameter(i, values[i]);
			return ((Number) query.uniqueResult()).longValue();
		} finally {
			session.close();
		}
	}

	@Test
	public void seedingStoresAJobWithAnUnconvertedDocumentAndFiveDestinations() throws Exception {
		// The seeding runs with a file present at this fixed path. The finally block deletes the
		// file even if the constructor throws.
		File sample = new LexFile("C:\\Documents and Settings\\jdoe\\My Documents\\NetBeansProjects\\LexiCom\\sample.bat");
		sample.getParentFile().mkdirs();
		Files.write(sample.toPath(), "echo sample".getBytes());
		long jobs = count("select count(*) from VLFaxJob");
		try {
			new CreateDataInTable();
		} finally {
			sample.delete();
		}
		assertEquals(jobs + 1, count("select count(*) from VLFaxJob"));
		// Takes the newest job as the highest id, which holds only if no other job was added
		// meanwhile.
		int job = (int) count("select max(VLFaxJobID) from VLFaxJob");
		assertEquals(1, count("select count(*) from VLDocument where VLFaxJob.VLFaxJobID = ? and VLStatusNum = 0", job));
		assertEquals(5, count("select count(*) from VLFaxOutboundDestination where VLFaxJobID = ?", job));
	}

	@Test
	public void queueStoresJobDocumentsAndSplitRecipients() throws Exception {
		Properties parms = new Properties();
		// A semicolon separates recipients. A quoted name with the number in angle brackets gives
		// both name and number. A bare number with an @ suffix gives an empty name and the digits
		// before the @.
		parms.setProperty("To", "\"Ann\" <5551234>; 5559876@fax");
		parms.setProperty("Subject", "Quarterly");
		parms.setProperty("JobPriority", "High");
		QueueOutgoing[] docs = { new QueueOutgoing(new ByteArrayInputStream("one".getBytes()), "text/plain", "a.txt", 3, StatusValues.VLDocNum_CoverPage),
				new QueueOutgoing(new ByteArrayInputStream("two".getBytes()), "text/plain", "b.txt", 3, StatusValues.VLDocNum_UnconvertedOriginalDocument) };
		FaxQueueManager manager = new FaxQueueManager(true);
		int id = manager.queue(docs, parms);
		Session session = HibernateUtil.getSessionFactory().openSession();
		try {
			VLFaxJob job = (VLFaxJob) session.get(VLFaxJob.class, id);
			assertEquals("Quarterly", job.getSubject());
			// The priority "High" is expected to be stored as 2.
			assertEquals(2, job.getVLPriorityNum());
			assertEquals(StatusValues.VLStatusNum_Submitted, job.getVLStatusNum());
			List<?> stored = session.createQuery("from VLDocument where VLFaxJob.VLFaxJobID = ? order by VLDocumentID").setInteger(0, id).list();
			assertEquals("a.txt", ((VLDocument) stored.get(0)).getFilename());
			assertEquals(StatusValues.VLDocNum_UnconvertedOriginalDocument, ((VLDocument) stored.get(1)).getVLDocNum());
			// Blob positions start at 1, so getBytes(1, 3) reads all three bytes of the second
			// document.
			assertEquals("two", new String(((VLDocument) stored.get(1)).getDocBlob().getBytes(1, 3)));
			List<?> dests = session.createQuery("from VLFaxOutboundDestination where VLFaxJobID = ? order by VLFaxOutboundDestinationID").setInteger(0, id)
					.list();
			assertEquals(2, dests.size());
			assertEquals("Ann", ((VLFaxOutboundDestination) dests.get(0)).getName());
			assertEquals("5551234", ((VLFaxOutboundDestination) dests.get(0)).getFaxNumber());
			assertEquals("", ((VLFaxOutboundDestination) dests.get(1)).getName());
			assertEquals("5559876", ((VLFaxOutboundDestination) dests.get(1)).getFaxNumber());
		} finally {
			session.close();
		}
	}

	@Test
	public void queueWithoutRecipientIsRefused() {
		try {
			// No documents and no To parameter: queue must throw QueueException with exactly this
			// message.
			new FaxQueueManager(true).queue(new QueueOutgoing[0], new Properties());
			fail();
		} catch (QueueException e) {
			assertEquals("No recipient: the 'To' parameter names no fax number.", e.getMessage());
		}
	}

	@Test
	public void closingThePoolClosesItsIdleConnections() throws Exception {
		FaxDatabaseConnectionPool pool = new FaxDatabaseConnectionPool();
		pool.start();
		java.sql.Connection connection = pool.getConnection();
		pool.putConnection(connection);
		// Waits up to 30 s for the pool thread to reach WAITING after the connection is put back,
		// so close is checked against a parked thread.
		for (int i = 0; i < 300 && pool.getState() != Thread.State.WAITING; i++)
			Thread.sleep(100);
		pool.close();
		// After close, the thread must end within a 30 s join and the returned connection must be
		// closed.
		pool.join(30000);
		assertEquals(false, pool.isAlive());
		assertEquals(true, connection.isClosed());
	}
}
