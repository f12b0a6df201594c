package com.ixlavio.lexicom.beans;

import java.io.BufferedWriter;
import java.util.Properties;
import java.util.Vector;

/**
 * A host: its mailboxes, its properties (with their defaults) and the command syntax of its
 * protocol.
 */
public abstract class LexHostBean extends LexBean {

	public static Object[] allHosts = new Object[0];
	public static LexOptions options = new LexOptions();
	public static boolean RMI = false;
	public static boolean HTML = false;
	public static boolean VLTrader = false;
	public static String PRODUCT = "LexiCom";
	public static java.io.File systemUserDir = new java.io.File(System.getProperty("user.dir"));

	private static BufferedWriter debugWriter;

	protected int protocol;
	protected Properties defaultProperties = new Properties();
	/**
	 * defaultProperties is declared first so that it exists when this is built. Unset keys fall
	 * back to it.
	 */
	public Properties properties = new Properties(defaultProperties);
	protected Vector<String> syntax = new Vector<String>();

	public LexHostBean(int protocol) {
		this.protocol = protocol;
	}

	/**
	 * The fax debug log, logs/debug.log in the home folder.
	 */
	public static synchronized BufferedWriter getSystemDebugWriter() {
		// Opened once and kept; synchronized so that two threads never open two writers.
		if (debugWriter == null) {
			try {
				LexFile file = LexBean.getAbsolute(new LexFile("logs" + LexFile.separator + "debug.log"));
				file.getParentFile().mkdirs();
				// true appends to the existing log.
				debugWriter = new BufferedWriter(new java.io.FileWriter(file, true));
			} catch (java.io.IOException e) {
				// A failure is not cached, so a later call tries again.
				return null;
			}
		}
		return debugWriter;
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	public Vector syntaxVector() {
		return syntax;
	}

	public Object[] getMailbox() {
		return getChildren(LexMailboxBean.class);
	}

	/**
	 * Trading partners are hosts of their own; none is kept under this host.
	 */
	public Object[] getTradingPartner() {
		return new Object[0];
	}

	/**
	 * Settings are edited here unless they belong to a remote program.
	 */
	public boolean isEditable() {
		return !RMI;
	}
}
