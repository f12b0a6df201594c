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
		// a failed call is dropped by the handler once its error and message are set
		for (int i = 0; i < 50 && !session.isConnected() && driver.sessions.containsKey(session.faxSession); i++)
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
		assertTrue("the channel is read after the failed call's disconnect",
				Integer.parseInt(driver.getKV(busy.faxSession, "channel")) > 0);
		FaxSession invalid = connect("fax", "");
		assertEquals("Invalid fax address (fax)", invalid.faxErrorMessage);
		driver.stop();
		FaxSession hangup = connect("5550155", "hangup 5550155\n");
		hangup.sendFax(new String[] { tiff.getPath() });
		assertTrue(hangup.faxError);
		assertEquals("Disconnected", hangup.faxErrorMessage);
	}

	private int at(String text) {
		for (int i = 0; i < log.size(); i++)
			if (log.get(i).contains(text))
				return i;
		return -1;
	}

	@Test
	public void inboundCallOfAnUnknownNumberIsAcceptedWithAWarning() throws Exception {
		File received = new File(((FaxMailbox) host.getMailbox()[0]).getInbox(), "fax5551000.tif");
		received.delete();
		service.RecvRunning = true;
		Files.write(script.toPath(), ("inbound 555-1000 5557777 " + tiff.getPath() + "\n").getBytes());
		assertEquals(0, driver.start());
		for (int i = 0; i < 100 && !logged("Total pages received"); i++)
			Thread.sleep(100);
		assertTrue(service.isActive());
		assertTrue(log.toString(), logged(">Warning: Inbound fax for 555-1000: no user has this number; accepted."));
		int connect = at("<Connect direction=\"Inbound\" to=\"555-1000\"");
		assertTrue(log.toString(), connect >= 0 && connect < at("Negotiating connection...")
				&& at("Negotiating connection...") < at("Connection negotiated") && at("Connection negotiated") < at("Received page 1."));
		assertTrue(logged("Received page 2.") && logged("Fax media protocol: T.30 (analog fax)"));
		assertTrue(logged("text=\"Success\"") && logged("Total pages received: 2"));
		assertTrue(received.exists());
		assertEquals(2, com.ixlavio.lexicom.beans.faxbean.conversion.Utils.getTiffPageCount(received.getPath()));
		received.delete();
	}

	@Test
	public void inboundCallOfAnUnknownNumberIsRejectedAsTheHostSays() throws Exception {
		host.setIncomingDefault(FaxHost.RejectFax);
		host.setIncomingDefaultLog(FaxHost.LogError);
		try {
			service.RecvRunning = true;
			Files.write(script.toPath(), ("inbound 555-1001 5557777 " + tiff.getPath() + "\n").getBytes());
			assertEquals(0, driver.start());
			for (int i = 0; i < 50 && !logged("no user has this number"); i++)
				Thread.sleep(100);
			driver.stop();
			assertTrue(log.toString(), logged(">Error: Inbound fax for 555-1001: no user has this number; rejected."));
			assertEquals(-1, at("<Connect direction=\"Inbound\""));
			assertEquals(4, driver.getAvailableChannels());
		} finally {
			host.setIncomingDefault(FaxHost.AcceptFax);
			host.setIncomingDefaultLog(FaxHost.LogWarning);
		}
	}

	@Test
	public void dialogicSettingsAreShownAndWrittenBack() throws Exception {
		File cfg = new File("VLFax/Dialogic/Config/callctrl.cfg");
		cfg.getParentFile().mkdirs();
		String port1 = "port_config = t1_isdn\nswitch_type = att_5ess\nprotocol = isdn2\nline_type = esf\nline_coding = b8zs\nline_build_out = 266_399\n";
		String port2 = "port_config = t1_robbed_bit\nline_type = d4\nline_coding = b8zs\nline_build_out = 0_133\n";
		Files.write(cfg.toPath(), ("[module.1a/port.1]\n" + port1 + "[module.1a/port.2]\n" + port2 + "[module.1b/host_cc.1]\nhost_module = 1\n"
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
			assertEquals("127.0.0.1", service.getFaxDriverProperties(1)[1].getProperty("gateway"));
			java.awt.Container hardware = (java.awt.Container) modules.getComponentAt(0);
			assertEquals("T1 ISDN", combo(hardware, "T1 Robbed Bit").getSelectedItem());
			assertEquals("266-399 ft.", combo(hardware, "0-133 ft.").getSelectedItem());
			combo(hardware, "1").setSelectedItem("2");
			assertEquals("T1 Robbed Bit", combo(hardware, "T1 Robbed Bit").getSelectedItem());
			assertEquals("AT&T D4 (SF)", combo(hardware, "AT&T D4 (SF)").getSelectedItem());
			assertEquals("0-133 ft.", combo(hardware, "0-133 ft.").getSelectedItem());
			combo(hardware, "B8ZS").setSelectedItem("AMI");
			service.faxBFVPanel.apply();
			org.ini4j.Wini ini = new org.ini4j.Wini(cfg);
			assertEquals("[port_config, line_type, line_coding, line_build_out]", ini.get("module.1a/port.2").keySet().toString());
			assertEquals("ami", ini.get("module.1a/port.2", "line_coding"));
			assertEquals("t1_robbed_bit", ini.get("module.1a/port.2", "port_config"));
			assertEquals("0_133", ini.get("module.1a/port.2", "line_build_out"));
			assertEquals("b8zs", ini.get("module.1a/port.1", "line_coding"));
			assertEquals("266_399", ini.get("module.1a/port.1", "line_build_out"));
			panel.removeAll();
		} finally {
			com.ixlavio.lexicom.beans.LexIO.delete(new com.ixlavio.lexicom.beans.LexFile("VLFax/Dialogic"));
			service.getDriverList();
		}
	}

	private static javax.swing.JComboBox<?> combo(java.awt.Container c, String firstItem) {
		for (java.awt.Component child : c.getComponents())
			if (child instanceof javax.swing.JComboBox && firstItem.equals(((javax.swing.JComboBox<?>) child).getItemAt(0)))
				return (javax.swing.JComboBox<?>) child;
		return null;
	}

	private static javax.swing.JTabbedPane tabs(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents())
			if (child instanceof javax.swing.JTabbedPane)
				return (javax.swing.JTabbedPane) child;
		return null;
	}
}
