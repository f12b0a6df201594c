package com.ixlavio.lexicom;

import com.ixlavio.lexicom.beans.LexBean;
import com.ixlavio.lexicom.beans.LexBeanLogEvent;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexHostBean;
import com.ixlavio.lexicom.beans.LexLocalHostBean;
import com.ixlavio.lexicom.beans.faxbean.FaxAction;
import com.ixlavio.lexicom.beans.faxbean.FaxHost;
import com.ixlavio.lexicom.beans.faxbean.FaxMailbox;
import com.ixlavio.lexicom.beans.faxbean.FaxService;
import com.ixlavio.lexicom.beans.mailbean.EmailServerParams;
import com.ixlavio.lexicom.beans.mailbean.Mailer;
import com.ixlavio.util.logger.XMLLogElement;
import com.ixlavio.webserver.WebServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The program: its home folder, its bean tree and its start, and its web server when the settings
 * give it a port (webPort).
 * <p>
 * With no arguments it opens the main window; with -c "command" it runs the command through the
 * fax action, prints the log and exits. Log events go to standard output, one XML line each.
 */
public class LexiCom {

	public static File userDir = new LexFile(System.getProperty("user.dir"));
	public static boolean HTML = false;
	public static boolean VLTrader = false;
	public static JFrame mainframe = null;
	public static CommandLine commandline = new CommandLine(new String[0]);
	public static ActiveXMLProxy activeXMLproxy = new ActiveXMLProxy();
	public static Syncer syncer = new Syncer();
	public static Utility utility = new Utility();

	private static LexLocalHostBean localhost;
	private static final License license = new License();

	public static void main(String[] args) throws Exception {
		// Arguments are parsed first, so a bad argument throws before the bean tree is built, and
		// isGUI is settled before the branch below.
		commandline = new CommandLine(args);
		userDir = new LexFile(System.getProperty("user.dir"));
		// Asking for the host builds and starts the tree, which also sets localhost; the
		// command-line branch stops localhost below.
		FaxHost host = (FaxHost) activeXMLproxy.getFaxHost();
		if (CommandLine.isGUI()) {
			javax.swing.SwingUtilities.invokeAndWait(LexiCom::openMainFrame);
		} else {
			// The first action of the first mailbox, which is the "send" action buildAndStart
			// makes.
			FaxAction action = (FaxAction) ((FaxMailbox) host.getMailbox()[0]).getChildren()[0];
			action.setCommands(new String[] { commandline.getCommand() });
			boolean success = action.run();
			// The listener's services are stopped before the exit. The exit status is 0 on success
			// and 1 on failure.
			localhost.stop();
			System.exit(success ? 0 : 1);
		}
	}

	/**
	 * Builds the bean tree (the local listener with its fax service; the fax host with a mailbox
	 * and an action), registers the hosts, and starts the listener's services.
	 */
	static synchronized FaxHost buildAndStart() {
		localhost = new LexLocalHostBean();
		localhost.setAlias("Local Listener");
		// Every log event of the tree reaches standard output, one line each.
		localhost.addLogListener(e -> System.out.println(e));
		FaxService service = new FaxService();
		service.setAlias("Fax");
		// With no faxSenderID or faxDriver in the settings, both are set to "".
		service.setSenderID(LexHostBean.options.getProperty("faxSenderID", ""));
		service.setFaxDriver(LexHostBean.options.getProperty("faxDriver", ""));
		localhost.add(service);
		FaxHost host = new FaxHost();
		host.setAlias("VLFax");
		host.addLogListener(e -> System.out.println(e));
		FaxMailbox mailbox = new FaxMailbox();
		mailbox.setAlias("myFax");
		host.add(mailbox);
		FaxAction action = new FaxAction();
		action.setAlias("send");
		mailbox.add(action);
		// The local listener comes first; the main window lists the hosts in this order.
		LexHostBean.allHosts = new Object[] { localhost, host };
		localhost.start();
		// The web server starts only for a non-blank webPort. A port that is not a number, or a
		// server that fails to start, is logged and startup goes on.
		String port = LexHostBean.options.getProperty("webPort", "").trim();
		if (port.length() > 0) {
			try {
				new WebServer(Integer.parseInt(port)).start();
			} catch (Exception e) {
				logDetail(localhost, e);
			}
		}
		return host;
	}

	/**
	 * The main window: the bean tree on the left, the chosen bean's tabs on the right.
	 */
	static void openMainFrame() {
		mainframe = new JFrame("LexiCom");
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("LexiCom");
		for (Object host : LexHostBean.allHosts)
			root.add(node((LexBean) host));
		JTree tree = new JTree(root);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new javax.swing.JPanel());
		tree.addTreeSelectionListener(e -> {
			Object chosen = ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject();
			if (chosen instanceof LexBean) {
				// Replacing the right component moves the divider, so its place is saved and
				// restored to keep the tree's width.
				int at = split.getDividerLocation();
				split.setRightComponent(new LexBeanPanel((LexBean) chosen));
				split.setDividerLocation(at);
			}
		});
		// The row count grows as rows open, so this loop also reaches nested rows.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		mainframe.getContentPane().add(split);
		mainframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mainframe.setSize(1000, 650);
		mainframe.setVisible(true);
		split.setDividerLocation(200);
	}

	private static DefaultMutableTreeNode node(LexBean bean) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(bean);
		for (Object child : bean.getChildren())
			node.add(node((LexBean) child));
		return node;
	}

	public static License getLicense() {
		return license;
	}

	public static void logDetail(Object source, Exception ex) {
		logDetail(source, ex, true, true, false);
	}

	/**
	 * Logs an exception of a part of the program that is not a bean.
	 *
	 * @param fire Whether the listeners of the local listener hear it
	 * @param print Whether it is printed when nobody listens
	 * @param hint Whether it is only a hint
	 */
	public static LexBeanLogEvent logDetail(Object source, Exception ex, boolean fire, boolean print, boolean hint) {
		// Uses the message when there is one, else the stack trace.
		String text = ex.getMessage() != null ? ex.getMessage() : XMLLogElement.getStackTrace(ex);
		return logDetail(source, 0, "Exception: " + text, "red", fire, print, hint);
	}

	public static LexBeanLogEvent logDetail(Object source, int level, String text, String color, boolean fire,
			boolean print, boolean hint) {
		XMLLogElement element = new XMLLogElement();
		if (hint) {
			element.hint.content(text);
		} else {
			element.detail.levelR(level);
			element.detail.content(text);
			element.detail.setColor(color);
		}
		// Before buildAndStart has run, the event's source is a new local listener that nobody
		// listens to.
		LexBeanLogEvent event = new LexBeanLogEvent(localhost != null ? localhost : new LexLocalHostBean(), element);
		// Once the local listener exists and fire is set, printing is left to its listeners.
		// Otherwise print alone decides whether the event reaches standard output.
		if (fire && localhost != null)
			localhost.fireLogEvent(event);
		else if (print)
			System.out.println(event);
		return event;
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
	}

	/**
	 * The program as other programs reach it: the fax host of its bean tree, built and started
	 * the first time it is asked for.
	 */
	public static class ActiveXMLProxy {
		private FaxHost faxHost;

		/**
		 * Synchronized, like buildAndStart, so concurrent first callers build the tree only once.
		 */
		public synchronized Object getFaxHost() {
			if (faxHost == null)
				faxHost = buildAndStart();
			return faxHost;
		}
	}

	/**
	 * The program's licence. This copy holds no serial number.
	 */
	public static class License {
		/**
		 * Syncer uses this value when the settings give no syncSerial.
		 */
		public String getSerialNumber() {
			return "";
		}
	}

	/**
	 * Program-wide actions: mailing the log of a failure to the address the settings give
	 * (emailOnFail).
	 */
	public static class Utility {
		public void emailExecuteOnFail(LexBeanLogEvent[] events) {
			String to = LexHostBean.options.getProperty("emailOnFail", "").trim();
			// With no emailOnFail address, nothing is mailed.
			if (to.length() == 0)
				return;
			StringBuilder text = new StringBuilder();
			for (LexBeanLogEvent event : events)
				text.append(event).append('\n');
			try {
				new Mailer().sendMail(60, to, null, new EmailServerParams("", null, null), LexHostBean.PRODUCT + " failure",
						text.toString(), null, null, null);
			} catch (javax.mail.MessagingException ex) {
				// fire and print are both off, so the failure is neither heard nor printed by
				// logDetail; it is printed here, once.
				System.out.println(logDetail(this, ex, false, false, false));
			}
		}
	}
}
