/*
 * Drives the fax service, the fax action and the bean settings panels through the host held by the
 * program's XML proxy, with no fax channel licensed. Log events from the host and from the
 * service's parent are gathered as text, and most tests compare the first line that starts with
 * <Result. Further tests queue a job through the queue manager and read the stored rows back with
 * Hibernate. One test follows a send whose document cannot be converted through the session's
 * attempt and destination records.
 */
package com.ixlavio.lexicom.beans.faxbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexBeanLogEvent;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexBeanSubPanel;
import com.ixlavio.lexicom.beans.LexLocalHostBean;
import com.ixlavio.lexicom.beans.faxbean.conversion.ConverterFactory;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.FaxQueueManager;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.QueueOutgoing;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.StatusValues;
import com.ixlavio.lexicom.external.LexiComOutgoing;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDestination;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.hibernate.Session;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the program as its start joins them: the fax service's start, a PUT through the fax
 * action, and the settings panels.
 */
public class FaxJobsTest {

	private FaxHost host;
	private FaxService service;
	private FaxAction action;
	/**
	 * Filled by the listeners added in setUp with each event's toString, and cleared before each
	 * step whose result is checked.
	 */
	private final List<String> log = new ArrayList<String>();

	@Before
	public void setUp() {
		host = (FaxHost) LexiCom.activeXMLproxy.getFaxHost();
		service = host.getFaxService();
		// A known sender ID and the simulator driver are set before every test; the panel test
		// finds its field by this sender ID.
		service.setSenderID("5551000");
		service.setFaxDriver("Cleo Simulator");
		action = (FaxAction) ((FaxMailbox) host.getMailbox()[0]).getChildren()[0];
		// Listening on both the host and the service's parent gathers the records of either bean
		// in one list.
		host.addLogListener(e -> log.add(e.toString()));
		((LexLocalHostBean) service.getParent()).addLogListener(e -> log.add(e.toString()));
	}

	private String run(String line) {
		log.clear();
		action.setCommands(new String[] { line });
		// Every command run through here is expected to fail, so run() must return false; the
		// first Result record, or "" when there is none, is what the tests compare.
		assertFalse(action.run());
		return log.stream().filter(l -> l.startsWith("<Result")).findFirst().orElse("");
	}

	@Test
	public void startReportsSenderIDFirstThenTheLicence() {
		// With no sender ID the start reports that first, though no channel is licensed either;
		// only once the ID is set does the licence message appear, and the service stays inactive.
		service.setSenderID("");
		log.clear();
		service.startFTPService();
		assertTrue(log.toString(), log.get(log.size() - 1).contains("'Fax' service not activated; Sender ID not specified."));
		service.setSenderID("5551000");
		service.startFTPService();
		assertTrue(log.get(log.size() - 1).contains("'Fax' service not activated; no fax channels licensed."));
		assertFalse(service.isActive());
	}

	@Test
	public void putEndsInTheLicenceError() {
		assertEquals("<Result text=\"Error\" source=\"send\">no fax channels licensed</Result>",
				run("PUT -DEL outbox/*.txt To=5551234 \"Subject=Two words\""));
	}

	@Test
	public void putRefusesInlineWithInlineFile() {
		assertTrue(run("PUT outbox/a.txt To=5551234 Inline=hi .InlineFile=b.txt")
				.endsWith("is invalid; either 'Inline' or '.InlineFile' can be specified, but not both.</Result>"));
	}

	@Test
	public void unknownCommandIsRefused() {
		assertTrue(run("GET outbox/a.txt").endsWith("is invalid; unrecognized command 'GET'.</Result>"));
	}

	@Test
	public void serviceApplyAndResetCarryTheSenderID() {
		LexBeanPanel panel = new LexBeanPanel(service);
		assertEquals("Fax Service", panel.getMainTabbedPane().getTitleAt(0));
		assertEquals("Simulator", panel.getMainTabbedPane().getTitleAt(1));
		// The sender ID field is found by the value setUp gave it.
		JTextField senderID = field((java.awt.Container) panel.getSubPanels()[0], "5551000");
		senderID.setText("5552000");
		assertTrue(panel.jApply.isEnabled());
		panel.allApply();
		assertEquals("5552000", service.getSenderID());
		senderID.setText("123");
		// Reset reloads the field from the service, so it shows the applied 5552000 rather than
		// 123, and Apply turns off again.
		panel.allReset();
		assertEquals("5552000", senderID.getText());
		assertFalse(panel.jApply.isEnabled());
	}

	@Test
	public void everyBeanOpensItsTabs() {
		// Sub-panel names for each bean, joined by a space: the host has General and Advanced, the
		// mailbox Fax and the action Commands.
		String[] expected = { "General Advanced", "Fax", "Commands" };
		Object[] beans = { host, host.getMailbox()[0], action };
		for (int i = 0; i < beans.length; i++) {
			StringBuilder titles = new StringBuilder();
			for (Object sub : new LexBeanPanel((com.ixlavio.lexicom.beans.LexBean) beans[i]).getSubPanels())
				titles.append(titles.length() > 0 ? " " : "").append(((LexBeanSubPanel) sub).getPanelName(false));
			assertEquals(expected[i], titles.toString());
		}
	}

	@Test
	public void queueTurnedOffOrPausedWithNoManagerRunning() {
		FaxService inactive = new FaxService();
		inactive.setQueueRunning(true);
		// Turning the queue on and then off on a service with no running manager leaves it off;
		// stopQueueManager(true) on a new manager is expected to leave isRunning true.
		inactive.setQueueRunning(false);
		assertFalse(inactive.getQueueRunning());
		FaxQueueManager manager = new FaxQueueManager(true);
		manager.stopQueueManager(true);
		assertTrue(manager.isRunning());
	}

	@Test
	public void queuedPutStoresCoverPageAndDocuments() throws Exception {
		service.startQueueManager();
		FaxCommand cmd = (FaxCommand) action.parse("PUT -QUEUE -COVER x.txt \"To=Ann <5551234>\" .CoverPage=VLFax/Simulator/sample.txt", false);
		FaxSession session = new FaxSession(action);
		session._setFaxProperties(cmd);
		session.generateCoverPage = true;
		session.extractParameters(cmd);
		java.io.File doc = java.io.File.createTempFile("fax", ".txt");
		doc.deleteOnExit();
		log.clear();
		assertTrue(session.queueFax(cmd, new LexiComOutgoing[] { new LexiComOutgoing(doc) }));
		String result = log.stream().filter(l -> l.startsWith("<Result")).findFirst().orElse("");
		// The job number is cut from the Result text, e.g. "... Fax job 17 queued ..." gives 17.
		int job = Integer.parseInt(result.replaceAll(".*Fax job (\\d+) queued.*", "$1"));
		Session db = HibernateUtil.getSessionFactory().openSession();
		try {
			// The stored document numbers for that job, in document ID order, are expected to be 1
			// and 4 for this cover page and one document.
			assertEquals(java.util.List.of(1, 4), db.createQuery("select VLDocNum from VLDocument where VLFaxJob.VLFaxJobID = ? order by VLDocumentID")
					.setInteger(0, job).list());
		} finally {
			db.close();
		}
	}

	@Test
	public void queueManagerSendWhoseDocumentCannotBeConvertedIsAFailedAttempt() throws Exception {
		java.util.Properties parms = new java.util.Properties();
		parms.setProperty("To", "5551234");
		// Queues a job with no documents and only To, which creates an outbound destination row
		// the session can record its attempt against.
		int job = new FaxQueueManager(true).queue(new QueueOutgoing[0], parms);
		Session db = HibernateUtil.getSessionFactory().openSession();
		VLFaxOutboundDestination dest = (VLFaxOutboundDestination) db.createQuery("from VLFaxOutboundDestination where VLFaxJobID = ?")
				.setInteger(0, job).uniqueResult();
		db.close();
		FaxCommand cmd = (FaxCommand) action.parse("PUT x.xyz To=5551234", false);
		// Passing the destination ID in the command ties the session to that queued job's row.
		cmd.getParameters().setProperty("CLEO.VLFaxOutboundDestinationID", Integer.toString(dest.getVLFaxOutboundDestinationID()));
		FaxSession session = new FaxSession(action);
		session._setFaxProperties(cmd);
		session.hSession = HibernateUtil.getSessionFactory().openSession();
		java.io.File doc = java.io.File.createTempFile("fax", ".xyz");
		doc.deleteOnExit();
		// The converter is started for this test only; the finally block shuts it down and also
		// closes the session's Hibernate session.
		ConverterFactory.startConverter();
		try {
			assertTrue(session._getOutboundDest() && session._addAttempt());
			// A .xyz file cannot be converted, so processing fails. The attempt is then recorded
			// as Error with the session's message, which ends with " - " and the document's name,
			// and the destination is not marked Sent.
			assertFalse(session._processDocuments(new LexiComOutgoing[] { new LexiComOutgoing(doc) }, new ArrayList<String>()));
			assertFalse(session._updateFQMResults());
			assertEquals("Error", session.outboundAttempt.getResult());
			assertEquals(session.faxErrorMessage, session.outboundAttempt.getMessage());
			assertTrue(session.faxErrorMessage.endsWith(" - " + doc.getName()));
			assertTrue(session.outboundDest.getVLStatusNum() != StatusValues.VLStatusNum_Sent);
		} finally {
			ConverterFactory.shutdownConverter();
			session.hSession.close();
		}
	}

	/**
	 * Searches depth first through nested containers and returns the first text field holding
	 * exactly the given text, or null.
	 */
	private static JTextField field(java.awt.Container c, String text) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JTextField && text.equals(((JTextField) child).getText()))
				return (JTextField) child;
			if (child instanceof java.awt.Container) {
				JTextField found = field((java.awt.Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
