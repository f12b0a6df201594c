package com.ixlavio.lexicom.beans.faxbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexLocalHostBean;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sending and receiving on the simulated fax line, from behind the licence check: the driver is
 * started the way the service starts it once the check passes.
 */
public class FaxLineTest {

	private FaxHost host;
	private FaxService service;
	private FaxAction action;
	private FaxDriver driver;
	private final List<String> log = new Vector<String>();
	private File script;
	private static File tiff;

	@Before
	public void setUp() throws Exception {
		host = (FaxHost) LexiCom.activeXMLproxy.getFaxHost();
		service = host.getFaxService();
		action = (FaxAction) ((FaxMailbox) host.getMailbox()[0]).getChildren()[0];
		host.addLogListener(e -> log.add(e.toString()));
		((LexLocalHostBean) service.getParent()).addLogListener(e -> log.add(e.toString()));
		if (tiff == null) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < 100; i++)
				text.append("line ").append(i).append('\n');
			faxutils.FaxUtils.printText(text.toString());
			tiff = File.createTempFile("fax", ".tif");
			tiff.deleteOnExit();
			Files.copy(new File("VLFax/conversion/converted.tif").toPath(), tiff.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		script = File.createTempFile("sim", ".txt");
		script.deleteOnExit();
		driver = new FaxDriver();
		assertEquals(0, driver.initialize(new File("VLFax/bin/simdrv.dll").getAbsolutePath(), service));
		driver.setKV("simScript", script.getPath());
		service.driver = driver;
	}

	@After
	public void tearDown() {
		driver.stop();
		service.driver = null;
	}

	private FaxSession connect(String number, String lines) throws Exception {
		Files.write(script.toPath(), lines.getBytes());
		assertEquals(0, driver.start());
		FaxCommand cmd = (FaxCommand) action.parse("PUT x.tif To=" + number, false);
		FaxSession session = new FaxSession(action);
		session._setFaxProperties(cmd);
		session.extractParameters(cmd);
		session.driver = driver;
		session.pageCount = 2;
		session.faxSession = driver.createSession();
		service.addFaxEventListener(session.faxSession, session);
		driver.setKV(session.faxSession, "page count", "2");
		driver.connect(session.faxSession, number, 0);
		for (int i = 0; i < 50 && !session.isConnected() && !session.faxError; i++)
			Thread.sleep(100);
		return session;
	}

	private boolean logged(String text) {
		return log.stream().anyMatch(l -> l.contains(text));
	}

	@Test
	public void sendingLogsNegotiationPagesMediaAndDisconnect() throws Exception {
		FaxSession session = connect("5551234", "busy 5550100\n");
		assertTrue(session.isConnected());
		session.sendFax(new String[] { tiff.getPath() });
		session.disconnect(false);
		assertTrue(log.toString(), logged("Connection negotiated: remote=5551234, speed=14400"));
		assertTrue(logged("Page(s) sent: 1 of 2.") && logged("Page(s) sent: 2 of 2."));
		assertTrue(logged("Fax media protocol: T.30 (analog fax)"));
		assertTrue(logged("<Disconnect direction=\"Outbound\""));
		assertTrue(!session.faxError);
	}

	@Test
	public void failedCallsAndHangupsSetTheFaxError() throws Exception {
		FaxSession busy = connect("5550100", "busy 5550100\nhangup 5550155\n");
		assertTrue(busy.faxError);
		assertEquals("Busy", busy.faxErrorMessage);
		FaxSession invalid = connect("fax", "");
		assertEquals("Invalid fax address (fax)", invalid.faxErrorMessage);
		driver.stop();
		FaxSession hangup = connect("5550155", "hangup 5550155\n");
		hangup.sendFax(new String[] { tiff.getPath() });
		assertTrue(hangup.faxError);
		assertEquals("Disconnected", hangup.faxErrorMessage);
	}

	@Test
	public void inboundCallLandsInTheInbox() throws Exception {
		File inbox = new File(((FaxMailbox) host.getMailbox()[0]).getInbox());
		service.RecvRunning = true;
		Files.write(script.toPath(), ("inbound 555-1000 5557777 " + tiff.getPath() + "\n").getBytes());
		assertEquals(0, driver.start());
		for (int i = 0; i < 100 && !logged("Total pages received"); i++)
			Thread.sleep(100);
		assertTrue(service.isActive());
		assertTrue(log.toString(), logged("<Connect direction=\"Inbound\" to=\"555-1000\""));
		assertTrue(logged("Received page 2.") && logged("Fax media protocol: T.30 (analog fax)"));
		assertTrue(logged("text=\"Success\"") && logged("Total pages received: 2"));
		File received = new File(inbox, "fax5551000.tif");
		assertTrue(received.exists());
		assertEquals(2, com.ixlavio.lexicom.beans.faxbean.conversion.Utils.getTiffPageCount(received.getPath()));
		received.delete();
	}

	@Test
	public void dialogicSettingsAreShownAndWrittenBack() throws Exception {
		File cfg = new File("VLFax/Dialogic/Config/callctrl.cfg");
		cfg.getParentFile().mkdirs();
		Files.write(cfg.toPath(), ("[module.1a/port.1]\nport_config = t1\nswitch_type = ni2\nline_coding = b8zs\nline_build_out = 0\n"
				+ "[module.1a/port.2]\nport_config = t1\nline_coding = b8zs\nline_build_out = 0\n[module.1b/host_cc.1]\nhost_module = 1\n"
				+ "[host_module.1/parameters]\nsip_default_gateway = 127.0.0.1\n").getBytes());
		try {
			FaxDriver dialogic = new FaxDriver();
			assertEquals(0, dialogic.initialize(new File("VLFax/bin/bfvdrv.dll").getAbsolutePath(), service));
			service.driver = dialogic;
			service.queryModuleAndPortInfo();
			com.ixlavio.lexicom.beans.LexBeanPanel panel = new com.ixlavio.lexicom.beans.LexBeanPanel(service);
			javax.swing.JTabbedPane modules = tabs((java.awt.Container) service.faxBFVPanel);
			assertEquals("TR1034 (1a)", modules.getTitleAt(0));
			assertEquals("SR140 (1b)", modules.getTitleAt(1));
			java.util.Properties[] props = service.getFaxDriverProperties(1);
			assertEquals("127.0.0.1", props[1].getProperty("gateway"));
			java.util.Properties[] ports = (java.util.Properties[]) props[0].get("portinfo");
			assertEquals("ni2", ports[0].getProperty("switch_type"));
			ports[1].setProperty("line_coding", "ami");
			service.setFaxDriverProperties(1, props);
			org.ini4j.Wini ini = new org.ini4j.Wini(cfg);
			assertEquals("ami", ini.get("module.1a/port.2", "line_coding"));
			assertEquals("ni2", ini.get("module.1a/port.1", "switch_type"));
			panel.removeAll();
		} finally {
			com.ixlavio.lexicom.beans.LexIO.delete(new com.ixlavio.lexicom.beans.LexFile("VLFax/Dialogic"));
			service.getDriverList();
		}
	}

	private static javax.swing.JTabbedPane tabs(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents())
			if (child instanceof javax.swing.JTabbedPane)
				return (javax.swing.JTabbedPane) child;
		return null;
	}
}
