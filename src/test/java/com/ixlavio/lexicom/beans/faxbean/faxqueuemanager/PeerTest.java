/*
 * Runs this process as peer B. The sync options name serials A and B with their URLs, the local
 * web server listens on port 18181, and VLTrader.faxQueueManager points at a peer-side
 * FaxQueueManager. A second manager in master mode backs a remote ChildScheduler for B, whose
 * capacity and scheduleWork calls go over HTTP to that server. The options, the static manager,
 * the VLNavigator folder and the web server are shared process state, so the finally block
 * restores or removes each of them.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import static org.junit.Assert.assertEquals;

import com.ixlavio.lexicom.VLTrader;
import com.ixlavio.lexicom.beans.LexHostBean;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.faxbean.conversion.ConverterFactory;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;
import com.ixlavio.webserver.WebServer;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.hibernate.Session;
import org.junit.Test;

/**
 * Work shared with a peer over HTTP: this instance is the peer (not the master), its web server
 * takes the requests, and a remote child scheduler of the master's kind sends them.
 */
public class PeerTest {

	@Test
	public void peerReportsCapacityAndDoesTheWorkItIsSent() throws Exception {
		int port = 18181;
		// The options are static, so a copy is kept and put back at the end.
		Properties saved = (Properties) LexHostBean.options.clone();
		LexHostBean.options.setProperty("syncSerial", "B");
		// B is this instance. A points at port 1, where nothing listens, so only B's entry reaches
		// the web server started here.
		LexHostBean.options.setProperty("syncPeers", "A=http://127.0.0.1:1,B=http://127.0.0.1:" + port);
		LexFile navigator = new LexFile("VLNavigator");
		navigator.mkdir();
		WebServer web = new WebServer(port);
		FaxQueueManager peer = null, master = null;
		try {
			web.start();
			peer = new FaxQueueManager(true);
			VLTrader.faxQueueManager = peer;
			HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/sync").openConnection();
			other.setRequestMethod("POST");
			// A sync POST whose X-Sync header is not the expected value must be refused with 403.
			other.setRequestProperty("X-Sync", "SomethingElse");
			assertEquals(403, other.getResponseCode());

			Thread.sleep(1000);
			master = new FaxQueueManager(false);
			ChildScheduler remote = new ChildScheduler(false, master, "B");
			// The peer reports five conversion slots and no outbound fax slots.
			assertEquals(5, remote.getRemainingCapacity(FaxWork.FaxTypes.CONVERSION));
			assertEquals(0, remote.getRemainingCapacity(FaxWork.FaxTypes.OUTBOUND_FAX));

			Properties parms = new Properties();
			parms.setProperty("To", "5551234");
			int job = peer.queue(new QueueOutgoing[] { new QueueOutgoing(new ByteArrayInputStream("Remote".getBytes()), null,
					"remote.txt", -1, StatusValues.VLDocNum_UnconvertedOriginalDocument) }, parms);
			Session session = HibernateUtil.getSessionFactory().openSession();
			FaxWork work = new FaxWork();
			work.type = FaxWork.FaxTypes.CONVERSION;
			// The work names the job's document by id and its destination by secondary_id. Both
			// queries expect one row, which one document and one number give.
			work.id = ((Number) session.createQuery("select VLDocumentID from VLDocument where VLFaxJob.VLFaxJobID = ?").setInteger(0, job).uniqueResult()).intValue();
			work.secondary_id = ((Number) session.createQuery("select VLFaxOutboundDestinationID from VLFaxOutboundDestination where VLFaxJobID = ?").setInteger(0, job).uniqueResult()).intValue();
			session.close();
			ConverterFactory.startConverter();
			try {
				remote.scheduleWork(work);
				// Scheduling takes a slot at once. The slot returns when the peer answers with the
				// completed work, which the loop polls for up to 30 s.
				assertEquals(4, remote.getRemainingCapacity(FaxWork.FaxTypes.CONVERSION));
				for (int i = 0; i < 300 && remote.getRemainingCapacity(FaxWork.FaxTypes.CONVERSION) < 5; i++)
					Thread.sleep(100);
			} finally {
				ConverterFactory.shutdownConverter();
			}
			assertEquals("the peer answered with the completed work", 5, remote.getRemainingCapacity(FaxWork.FaxTypes.CONVERSION));
			session = HibernateUtil.getSessionFactory().openSession();
			assertEquals(StatusValues.VLStatusNum_Converted, ((Number) session.createQuery("select VLStatusNum from VLFaxOutboundDestination where VLFaxOutboundDestinationID = ?")
					.setInteger(0, work.secondary_id).uniqueResult()).intValue());
			session.close();

			// With no manager on the peer the next request is refused, and its slot must still
			// come back within 10 s.
			VLTrader.faxQueueManager = null;
			remote.scheduleWork(work);
			for (int i = 0; i < 100 && remote.getRemainingCapacity(FaxWork.FaxTypes.CONVERSION) < 5; i++)
				Thread.sleep(100);
			assertEquals("a refused request gives its slot back", 5, remote.getRemainingCapacity(FaxWork.FaxTypes.CONVERSION));
		} finally {
			for (FaxQueueManager manager : new FaxQueueManager[] { peer, master })
				if (manager != null)
					manager.stopQueueManager(false);
			VLTrader.faxQueueManager = null;
			web.stop();
			LexIO.delete(navigator);
			LexHostBean.options.clear();
			LexHostBean.options.putAll(saved);
		}
	}
}
