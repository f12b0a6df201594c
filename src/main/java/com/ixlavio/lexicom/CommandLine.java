package com.ixlavio.lexicom;

import com.ixlavio.lexicom.beans.faxbean.FaxHost;

import java.util.Properties;

/**
 * The program's arguments: -c "command" runs one command without a window.
 */
public class CommandLine {

	/**
	 * Static, so the default instance LexiCom builds with no arguments leaves it true, and a later
	 * -c turns it off for the whole program.
	 */
	private static boolean gui = true;

	protected String command = null;
	public LexRemote lexRemote = new LexRemote();

	public CommandLine(String[] args) {
		for (int i = 0; i < args.length; i++) {
			// -c must be followed by its command. Any other argument, or a -c with nothing after
			// it, ends with the usage message.
			if (args[i].equals("-c") && i + 1 < args.length) {
				command = args[++i];
				gui = false;
			} else {
				throw new IllegalArgumentException("Usage: LexiCom [-c \"command\"]");
			}
		}
	}

	public static boolean isGUI() {
		return gui;
	}

	public String getCommand() {
		return command;
	}

	/**
	 * The program's settings as a remote console reaches them; here they are the local beans'.
	 */
	public static class LexRemote {
		public Properties[] getFaxDriverProperties(int driverType) {
			return ((FaxHost) LexiCom.activeXMLproxy.getFaxHost()).getFaxService().getFaxDriverProperties(driverType);
		}

		public void setFaxDriverProperties(int driverType, Properties[] props) throws java.io.IOException {
			((FaxHost) LexiCom.activeXMLproxy.getFaxHost()).getFaxService().setFaxDriverProperties(driverType, props);
		}
	}
}
