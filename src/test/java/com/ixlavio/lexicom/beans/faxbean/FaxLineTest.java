/*
 * Runs fax calls over a simulated line. setUp loads the simulator driver itself and hands it to
 * the service, so sends and receives work without a licensed channel. Each line test writes a
 * script of line events, starts the driver and then polls the gathered log with short sleeps,
 * since the driver reports through listeners while the test waits. Later tests load a second
 * driver against a settings file written on the spot. They check how its port settings appear in
 * the service's panels, how Apply writes them back, and how external tools receive paths that
 * contain spaces.
 */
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
	/**
	 * A Vector, whose methods are synchronized, because log lines can be added while the polling
	 * loops below read the list.
	 */
	private final List<String> log = new Vector<String>();
	private File script;
	/**
	 * Static, so the page image is made once and shared by every test in the run.
	 */
	private static File tiff;

	@Before
	public void setUp() throws Exception {
		host = (FaxHost) LexiCom.activeXMLproxy.getFaxHost();
		service = host.getFaxService();
		action = (FaxAction) ((FaxMailbox) host.getMailbox()[0]).getChildren()[0];
		host.addLogListener(e -> log.add(e.toString()));
		((LexLocalHostBean) service.getParent()).addLogListener(e -> log.add(e.toString()));
		// Prints 100 numbered lines, then copies the TIFF at VLFax/conversion/converted.tif to a
		// temp file that the tests send and deliver.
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
		// initialize is expected to return 0; the script path is set before any start so the
		// driver reads this test's events.
		assertEquals(0, driver.initialize(new File("VLFax/bin/simdrv.dll").getAbsolutePath(), service));
		driver.setKV("simScript", script.getPath());
		service.driver = driver;
	}

	@After
	public void tearDown() {
		driver.stop();
		service.driver = null;
		// Removes the folder dialogic() writes its settings file under, so later tests start
		// without that file.
		com.ixlavio.lexicom.beans.LexIO.delete(new com.ixlavio.lexicom.beans.LexFile("VLFax/Dialogic"));
		service.getDriverList();
	}

	private FaxSession connect(String number, String lines) throws Exception {
		// The script is written before start so the driver runs with these events.
		Files.write(script.toPath(), lines.getBytes());
		assertEquals(0, driver.start());
		FaxCommand cmd = (FaxCommand) action.parse("PUT x.tif To=" + number, false);
		FaxSession session = new FaxSession(action);
		session._setFaxProperties(cmd);
		session.extractParameters(cmd);
		session.driver = driver;
		// The page count is given to both the session and the driver, which matches the "1 of 2"
		// and "2 of 2" the send test expects.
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
		// Matches any line containing the text, wherever it is in the log.
		return log.stream().anyMatch(l -> l.contains(text));
	}

	@Test
	public void sendingLogsNegotiationPagesMediaAndDisconnect() throws Exception {
		// The script marks only 5550100 busy, so the call to 5551234 connects.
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
		// 5550100 is busy in this script, so the call fails with Busy; the channel key can still
		// be read from the driver after that failed call.
		FaxSession busy = connect("5550100", "busy 5550100\nhangup 5550155\n");
		assertTrue(busy.faxError);
		assertEquals("Busy", busy.faxErrorMessage);
		assertTrue("the channel is read after the failed call's disconnect",
				Integer.parseInt(driver.getKV(busy.faxSession, "channel")) > 0);
		// A number with no digits is refused, with the number given in the message.
		FaxSession invalid = connect("fax", "");
		assertEquals("Invalid fax address (fax)", invalid.faxErrorMessage);
		// Stopped so that the next connect starts the driver again with the hangup script.
		driver.stop();
		// 5550155 connects and is hung up during the send, which sets the error to Disconnected.
		FaxSession hangup = connect("5550155", "hangup 5550155\n");
		hangup.sendFax(new String[] { tiff.getPath() });
		assertTrue(hangup.faxError);
		assertEquals("Disconnected", hangup.faxErrorMessage);
	}

	private int at(String text) {
		// Index of the first log line containing the text, or -1; the inbound tests compare these
		// indexes to check the order of events.
		for (int i = 0; i < log.size(); i++)
			if (log.get(i).contains(text))
				return i;
		return -1;
	}

	@Test
	public void inboundCallOfAnUnknownNumberIsAcceptedWithAWarning() throws Exception {
		File received = new File(((FaxMailbox) host.getMailbox()[0]).getInbox(), "fax5551000.tif");
		// Deleted first so that its existence at the end shows this call wrote it.
		received.delete();
		// RecvRunning is set directly so the service takes the inbound call the script offers.
		service.RecvRunning = true;
		Files.write(script.toPath(), ("inbound 555-1000 5557777 " + tiff.getPath() + "\n").getBytes());
		assertEquals(0, driver.start());
		// Waits up to ten seconds, 100 polls of 100 ms, for the end of the reception.
		for (int i = 0; i < 100 && !logged("Total pages received"); i++)
			Thread.sleep(100);
		assertTrue(service.isActive());
		assertTrue(log.toString(), logged(">Warning: Inbound fax for 555-1000: no user has this number; accepted."));
		int connect = at("<Connect direction=\"Inbound\" to=\"555-1000\"");
		// Connect must come before negotiation, negotiation before its result, and that result
		// before the first page.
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
		// The host is set to reject unknown numbers and log an error, then restored in finally to
		// accept with a warning, the setting the accepted-call test expects.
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
			// A rejected call logs no inbound Connect record, and after stop the driver is
			// expected to report 4 available channels.
			assertEquals(-1, at("<Connect direction=\"Inbound\""));
			assertEquals(4, driver.getAvailableChannels());
		} finally {
			host.setIncomingDefault(FaxHost.AcceptFax);
			host.setIncomingDefaultLog(FaxHost.LogWarning);
		}
	}

	private final File cfg = new File("VLFax/Dialogic/Config/callctrl.cfg");

	/**
	 * The service's tabs with the Dialogic driver's two modules: ports 1 and 2 of the hardware one
	 * as given, of the types given (t1 where none is).
	 */
	private com.ixlavio.lexicom.beans.LexBeanPanel dialogic(String port1, String port2, String... types) throws Exception {
		// Writes settings for ports 1 and 2 of module 1a, and a 1b module tied to host module 1
		// with gateway 127.0.0.1. queryModuleAndPortInfo reads them back, and any types given then
		// overwrite the first ports' types before the panel is built.
		cfg.getParentFile().mkdirs();
		Files.write(cfg.toPath(), ("[module.1a/port.1]\n" + port1 + "[module.1a/port.2]\n" + port2 + "[module.1b/host_cc.1]\nhost_module = 1\n"
				+ "[host_module.1/parameters]\nsip_default_gateway = 127.0.0.1\n").getBytes());
		FaxDriver dialogic = new FaxDriver();
		assertEquals(0, dialogic.initialize(new File("VLFax/bin/bfvdrv.dll").getAbsolutePath(), service));
		service.driver = dialogic;
		service.queryModuleAndPortInfo();
		for (int i = 0; i < types.length; i++)
			service.moduleInfo[0].portInfo[i].type = types[i];
		return new com.ixlavio.lexicom.beans.LexBeanPanel(service);
	}

	@Test
	public void dialogicSettingsAreShownAndWrittenBack() throws Exception {
		String port1 = "port_config = t1_isdn\nswitch_type = att_5ess\nprotocol = isdn2\nline_type = esf\nline_coding = b8zs\nline_build_out = 266_399\n";
		String port2 = "port_config = t1_robbed_bit\nline_type = d4\nline_coding = b8zs\nline_build_out = 0_133\n";
		com.ixlavio.lexicom.beans.LexBeanPanel panel = dialogic(port1, port2);
		// The module tabs sit directly in the service's driver panel; tab 0 is module 1a and tab 1
		// is module 1b.
		javax.swing.JTabbedPane modules = tabs((java.awt.Container) service.faxBFVPanel);
		assertEquals("TR1034 (1a)", modules.getTitleAt(0));
		assertEquals("SR140 (1b)", modules.getTitleAt(1));
		// The gateway from the host module's section appears as the gateway property of the second
		// module.
		assertEquals("127.0.0.1", service.getFaxDriverProperties(1)[1].getProperty("gateway"));
		java.awt.Container hardware = (java.awt.Container) modules.getComponentAt(0);
		// Combos are found by their first item; port 1's file values t1_isdn and 266_399 show as
		// T1 ISDN and 266-399 ft.
		assertEquals("T1 ISDN", combo(hardware, "T1 Robbed Bit").getSelectedItem());
		assertEquals("266-399 ft.", combo(hardware, "0-133 ft.").getSelectedItem());
		// Selecting port 2 in the port combo reloads the other combos with port 2's settings.
		combo(hardware, "1").setSelectedItem("2");
		assertEquals("T1 Robbed Bit", combo(hardware, "T1 Robbed Bit").getSelectedItem());
		assertEquals("AT&T D4 (SF)", combo(hardware, "AT&T D4 (SF)").getSelectedItem());
		assertEquals("0-133 ft.", combo(hardware, "0-133 ft.").getSelectedItem());
		combo(hardware, "B8ZS").setSelectedItem("AMI");
		service.faxBFVPanel.apply();
		org.ini4j.Wini ini = new org.ini4j.Wini(cfg);
		// Apply writes port 2 back with the same four keys in the same order, with AMI stored as
		// ami, while port 1 keeps its b8zs coding and 266_399 build-out.
		assertEquals("[port_config, line_type, line_coding, line_build_out]", ini.get("module.1a/port.2").keySet().toString());
		assertEquals("ami", ini.get("module.1a/port.2", "line_coding"));
		assertEquals("t1_robbed_bit", ini.get("module.1a/port.2", "port_config"));
		assertEquals("0_133", ini.get("module.1a/port.2", "line_build_out"));
		assertEquals("b8zs", ini.get("module.1a/port.1", "line_coding"));
		assertEquals("266_399", ini.get("module.1a/port.1", "line_build_out"));
		panel.removeAll();
	}

	@Test
	public void dialogicE1AndAnalogPortsKeepTheirSettingsAndAFailedSaveIsReported() throws Exception {
		dialogic("port_config = e1_isdn\nswitch_type = ntt\nprotocol = ccitt\nline_type = esf\nline_coding = hdb3\nline_build_out = 15_db\n",
				"port_config = analog_did\nline_type = d4\n", "e1", "analog");
		javax.swing.JTabbedPane modules = tabs((java.awt.Container) service.faxBFVPanel);
		assertEquals("SR140 (1b)", modules.getTitleAt(1));
		java.awt.Container hardware = (java.awt.Container) modules.getComponentAt(0);
		// With the types set to e1 and analog, port 1 shows its e1_isdn value as E1 ISDN and its
		// switch type from the file.
		assertEquals("E1 ISDN", combo(hardware, "E1 CAS").getSelectedItem());
		assertEquals("NTT-Japan", combo(hardware, "AT&T 4 ESS").getSelectedItem());
		assertTrue(service.faxBFVPanel.apply());
		org.ini4j.Wini ini = new org.ini4j.Wini(cfg);
		assertEquals("e1_isdn", ini.get("module.1a/port.1", "port_config"));
		assertEquals("ntt", ini.get("module.1a/port.1", "switch_type"));
		// The analog port keeps only the two keys it was given.
		assertEquals("[port_config, line_type]", ini.get("module.1a/port.2").keySet().toString());
		// Once the settings file is deleted, apply is expected to return false.
		cfg.delete();
		assertTrue("a settings file that cannot be written keeps Apply on", !service.faxBFVPanel.apply());
	}

	@Test
	public void toolsGetPathsWithSpacesWhole() throws Exception {
		// Both the home folder and the script name contain spaces, so the tool and the copy
		// command work only if each path reaches them as one argument.
		File home = Files.createTempDirectory("fax home").toFile();
		File tool = new File(home, "VLFax/Dialogic/bin/configtool");
		tool.getParentFile().mkdirs();
		// The tool written here appends its first argument to a file named ran in its own folder,
		// one line per run.
		Files.write(tool.toPath(), "#!/bin/sh\necho \"$1\" >> \"$(dirname \"$0\")/ran\"\n".getBytes());
		tool.setExecutable(true);
		File script = new File(home, "my script.txt");
		Files.write(script.toPath(), "busy 5550100\n".getBytes());
		File edited = File.createTempFile("edited", ".txt");
		// Deleted so that its appearance shows the edit command ran.
		edited.delete();
		edited.deleteOnExit();
		String simScript = service.getSimScript();
		service.setSimScript(script.getPath());
		File userDir = LexiCom.userDir;
		try {
			dialogic("port_config = t1_isdn\n", "port_config = t1_isdn\n");
			javax.swing.JTabbedPane modules = tabs((java.awt.Container) service.faxBFVPanel);
			// The edit command copies the script to the edited file, with %s replaced by the
			// script path.
			service.faxSimPanel.editCommand = "cp %s " + edited.getPath();
			javax.swing.JButton edit = button(service.faxSimPanel, "Edit Script...");
			// Enabled by hand so that doClick runs the command.
			edit.setEnabled(true);
			// From here the tools are looked up under the home folder; the old folder is restored
			// in finally.
			LexiCom.userDir = new com.ixlavio.lexicom.beans.LexFile(home);
			button((java.awt.Container) modules.getComponentAt(0), "Advanced Config...").doClick();
			button((java.awt.Container) modules.getComponentAt(1), "Advanced Config...").doClick();
			edit.doClick();
			File ran = new File(tool.getParentFile(), "ran");
			// Waits up to five seconds for the copy and for both tool runs, which finish after
			// doClick returns.
			for (int i = 0; i < 50 && !(edited.exists() && ran.exists() && Files.readAllLines(ran.toPath()).size() == 2); i++)
				Thread.sleep(100);
			// Each module's Advanced Config runs the tool once, giving two lines of /a.
			assertEquals(List.of("/a", "/a"), Files.readAllLines(ran.toPath()));
			assertEquals("busy 5550100", Files.readAllLines(edited.toPath()).get(0));
		} finally {
			LexiCom.userDir = userDir;
			service.setSimScript(simScript);
			com.ixlavio.lexicom.beans.LexIO.delete(new com.ixlavio.lexicom.beans.LexFile(home));
		}
	}

	/**
	 * Searches direct children only, not nested containers; returns null when no button has that
	 * text.
	 */
	private static javax.swing.JButton button(java.awt.Container c, String text) {
		for (java.awt.Component child : c.getComponents())
			if (child instanceof javax.swing.JButton && text.equals(((javax.swing.JButton) child).getText()))
				return (javax.swing.JButton) child;
		return null;
	}

	/**
	 * Identifies a combo by its first item, e.g. "1" for the port selector; searches direct
	 * children only and returns null when none matches.
	 */
	private static javax.swing.JComboBox<?> combo(java.awt.Container c, String firstItem) {
		for (java.awt.Component child : c.getComponents())
			if (child instanceof javax.swing.JComboBox && firstItem.equals(((javax.swing.JComboBox<?>) child).getItemAt(0)))
				return (javax.swing.JComboBox<?>) child;
		return null;
	}

	/**
	 * Returns the first tabbed pane among the direct children, or null.
	 */
	private static javax.swing.JTabbedPane tabs(java.awt.Container c) {
		for (java.awt.Component child : c.getComponents())
			if (child instanceof javax.swing.JTabbedPane)
				return (javax.swing.JTabbedPane) child;
		return null;
	}
}
