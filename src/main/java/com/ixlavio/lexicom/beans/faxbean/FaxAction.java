package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.beans.JLabelHTML;
import com.ixlavio.lexicom.beans.LexActionBean;
import com.ixlavio.lexicom.beans.LexBeanChangeEvent;
import com.ixlavio.lexicom.beans.LexBeanException;
import com.ixlavio.lexicom.beans.LexBeanLogEvent;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexCommand;
import com.ixlavio.lexicom.beans.LexKeyValue;
import com.ixlavio.lexicom.beans.LexMailboxBean;
import com.ixlavio.lexicom.beans.LexiComIncoming;
import com.ixlavio.lexicom.external.LexiComOutgoing;
import com.ixlavio.util.logger.XMLLogElement;

import java.util.Enumeration;
import java.util.Properties;

/**
 * General Fax action class.
 * This class can be extended for use with the different service providers.
 */
public class FaxAction extends LexActionBean {

	/**
	 * Created lazily by getSubPanels and dropped by clearSubPanels; null means no panel is shown,
	 * so every UI update checks it first.
	 */
	protected FaxActionPanel actionPanel = null;
	protected FaxMailbox mailbox;
	protected FaxHost host;
	protected FaxSyntax[] syntax;
	protected javax.swing.JPanel runningPanel;
	protected javax.swing.JLabel runningLabel;

	protected FaxSession session = null;
	protected String transferID = null;

	private FaxBeanText rbTxt = new FaxBeanText("FaxAction");
	private java.text.NumberFormat numberFormatter = java.text.NumberFormat.getNumberInstance(java.util.Locale.getDefault());
	private String kb;			// formatted kbytes transferred

	@Override
	public boolean checkRunnable(boolean schedule, boolean user, boolean findWork, int underlyingAPIs) throws Exception {
		return super.checkRunnable(schedule, user, findWork, underlyingAPIs);
	}

	public FaxSyntax[] getSyntax() {
		return syntax;
	}

	/**
	 * Resolves the mailbox and host lazily from the parent chain on first use and caches them; the
	 * casts fail if the parents are not fax beans.
	 */
	public Object getHost() {
		if (mailbox == null)
			mailbox = (FaxMailbox)getParent();
		if (host == null)
			host = (FaxHost)mailbox.getParent();
		return host;
	}

	/**
	 * Return the subpanels for this bean.
	 *
	 * @param parent Parent panel
	 * @return Array of subpanels
	 */
	protected Object[] getSubPanels(LexBeanPanel parent) {
		// A temporary action gets no panels; the test ignores case, so "true" and "TRUE" both
		// count.
		boolean temporaryAction = getTemporary()!=null && getTemporary().equalsIgnoreCase("True");
		if (!temporaryAction) {
			if (actionPanel == null)
				actionPanel = new FaxActionPanel(this, parent);
			// The running panel is built here but only attached to actionPanel once a run starts,
			// by fireChangeEvent or fireLogEvent.
			if (runningPanel == null) {
				runningPanel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
				runningLabel = new JLabelHTML("",JLabelHTML.LEFT);
				runningLabel.setFont(runningLabel.getFont().deriveFont(java.awt.Font.BOLD));
				runningPanel.add(runningLabel);
			}
			return new Object[] { actionPanel };
		} else {
			return new Object[0];
		}
	}

	public void clearSubPanels() {
		actionPanel = null;
		runningPanel = null;
		runningLabel = null;
	}

	/**
	 * Determine whether a property shows up in the property table.
	 *
	 * @param propertyName Property name
	 * @return Whether the property should be shown in the property table
	 */
	protected boolean includeSetProperty(String propertyName) {
		if (!super.includeSetProperty(propertyName))
			return false;

		// The transfer rate limits are hidden from the property table for fax actions.
		if (propertyName.equals("MaximumOutgoingTransferRate(kbytes/s)") ||
				propertyName.equals("MaximumIncomingTransferRate(kbytes/s)"))
			return false;

		return true;
	}

	/**
	 * Check a command line to determine whether it is valid.
	 *
	 * @param line Command line
	 * @return A message specifying why the command is invalid;
	 *         return "" if OK
	 * @throws Exception
	 */
	protected String isValid(String line) throws Exception {

		// Generic validation runs first; its message is returned before the Inline check is
		// reached.
		FaxCommand cmd = (FaxCommand)((FaxHost)getHost()).getCommand(syntax, line);
		String msg = isValid(cmd, syntax, mailbox, false);
		if (msg.length() > 0)
			return msg;

		// Check for 'Inline' and '.InlineFile' together
		boolean inline = false;
		boolean inlineFile = false;
		Properties parms = cmd.getParameters();
		// Keys are matched with their brackets, exactly and case-sensitively, so "[inline]" is not
		// caught.
		Enumeration keys = parms.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			if (key.equals("[Inline]")) {
				inline = true;
			} else if (key.equals("[.InlineFile]")) {
				inlineFile = true;
			}
		}
		if (inline && inlineFile) {
			return "Either 'Inline' or '.InlineFile' can be specified, but not both.";
		}

		return "";
	}

	/**
	 * Parse command line.
	 *
	 * @param cmd Command object to parse into
	 * @param line Command line
	 */
	protected void parse (LexCommand cmd, String line) {
		cmd.parse(syntax, line);
	}

	/**
	 * Convert a string to a Fax command object.
	 *
	 * @param line Command line in text format
	 * @return Fax command object
	 * @throws Exception
	 */
	public LexCommand parse (String line) throws Exception {
		return parse(line, true);
	}

	/**
	 * Convert a string to a Fax command object.
	 *
	 * @param line Command line in text format
	 * @param checkValid Perform parameters check
	 * @return Fax command object
	 * @throws Exception
	 */
	public LexCommand parse (String line, boolean checkValid) throws Exception {
		// Lazy setup lets parsing work before the action has been set up; it needs a FaxMailbox
		// parent under a FaxHost.
		if (syntax == null)
			setup();
		FaxCommand cmd = new FaxCommand();
		cmd.parse(syntax, line);
		cmd.setType(cmd.getType(syntax, cmd.getCommand()));

		// Validation is skipped when checkValid is false or for a comment line.
		if (checkValid && cmd.getType() != LexCommand.COMMENT) {
			String msg = isValid(line);
			if (msg != null && msg.length() > 0) {
				// The first letter of the message is lowercased to continue the sentence, so
				// isValid must return either "" or a message of at least one character.
				throw new LexBeanException("Command \"" + line + "\" is invalid;"
						+ " " + msg.substring(0, 1).toLowerCase() + msg.substring(1));
			}
		}
		return cmd;
	}

	/**
	 * Convert string parameters to a Fax command object.
	 *
	 * @param name Command options
	 * @param remoteCommand Command name
	 * @param remotePathname Source
	 * @param localPathname Destination
	 * @param parameters Command parameters
	 * @return Fax command object
	 * @throws Exception
	 */
	public LexCommand build (String[] name,
							 String remoteCommand,
							 String remotePathname,
							 String localPathname,
							 Properties parameters
	) throws Exception {
		if (syntax == null)
			setup();
		FaxCommand cmd = new FaxCommand();
		cmd.setType(cmd.getType(syntax, remoteCommand));
		// build bare command object
		set(cmd, name, remoteCommand, remotePathname, localPathname, parameters);
		return cmd;
	}

	protected void logConnect() throws Exception {
	}

	/**
	 * Creates the fax session.
	 *
	 * @return Always true
	 */
	protected synchronized boolean start() throws Exception {
		session = new FaxSession(this);
		return true;
	}

	/**
	 * Fax sessions take no timeout, so this is left empty.
	 */
	protected void setTimeout(int seconds) {
	}

	/**
	 * Nothing to close for a fax action.
	 *
	 * @param percentComplete ignored
	 * @return percentComplete+1
	 */
	protected int close(int percentComplete) throws Exception {
		// The +1 keeps the returned progress past the value passed in; stop() passes 100.
		return percentComplete+1;
	}

	/**
	 * Flag the action to stop.
	 */
	public void setStop() {
		stop = true;
	}

	protected void stop() throws Exception {
		// The interrupt listener is removed before disconnect so that an interrupt arriving during
		// teardown does not reach a session being closed.
		close(100);
		if (session != null) {
			removeLexActionInterruptListener(session);
			// The disconnect is treated as abnormal when the run threw or was interrupted.
			session.disconnect(runException != null || isInterrupted());
			session.logger.debug("Fax session complete.");
		}
		session = null;
	}

	/**
	 * Sets up the action from its parent mailbox and host.
	 */
	protected void setup() throws Exception {
		super.setup();
		protocol = "FAX";
		FaxMailbox myMailbox = (FaxMailbox)getParent();
		FaxHost myHost = (FaxHost)myMailbox.getParent();
		setup(myMailbox, myHost);
	}

	/**
	 * Sets up the action from the given mailbox and host.
	 */
	protected void setup (Object myMailbox, Object myHost) throws Exception {
		mailbox = (FaxMailbox)myMailbox;
		host = (FaxHost)myHost;
		syntax = FaxSyntax.getSyntax(host.syntaxVector());
		// The host properties are the defaults of this new Properties, so host values show through
		// until the action sets its own.
		properties = new Properties(host.properties);
	}

	/**
	 * Executes a command; only PUT is recognized.
	 *
	 * @param lexcommand The command to execute
	 * @return true if the command was successfully executed
	 */
	public boolean macroCommand (LexCommand lexcommand) throws Exception {
		boolean status = false;
		try {
			// The command is re-parsed from its text against this action's syntax, whatever the
			// concrete type of lexcommand.
			FaxCommand command = (FaxCommand)((FaxHost)getHost()).getCommand(syntax, lexcommand.toString());
			session.logger.debug("Executing '" + command.toString() + "'");
			if (command.getCommand().equalsIgnoreCase("PUT")) {
				status = session.doPut(command);
			} else {
				session.logger.debug("Unrecognized command : " + command.toString());
				element.clear();
				element.result.text("Error");
				element.result.content("Command not recognized.");
				// An unknown command is final: retries are turned off before the result is logged.
				setNoMoreRetries();
				logResult(element);
			}
		} catch (Exception e) {
			// session can be null here if start() never ran; the exception is still rethrown.
			if (session != null) {
				if (e.getMessage() != null)
					session.logger.debug(e.getMessage());
				session.logger.debug(XMLLogElement.getStackTrace(e));
			}
			throw e;
		}
		return status;
	}

	public void fireChangeEvent(LexBeanChangeEvent e) {
		super.fireChangeEvent(e);
		// Event id 5 attaches the running panel; a count of 2 means it is not yet added, which
		// keeps it from being added twice.
		if (actionPanel != null && e.getId() == 5 &&
				actionPanel.getComponentCount() == 2)
			actionPanel.add(runningPanel, java.awt.BorderLayout.SOUTH);
	}

	public synchronized void fireLogEvent(LexBeanLogEvent e, boolean change) {
		super.fireLogEvent(e, change);
		if (actionPanel != null) {
			// Matches events by enum name; "End" takes the running panel off, "Stop" leaves the
			// label unchanged.
			if (e.getEvent().name().equals("End")) {
				actionPanel.remove(runningPanel);
			} else if (isRunning()) {
				if (!e.getEvent().name().equals("Stop")) {
					if (actionPanel.getComponentCount() == 2)
						actionPanel.add(runningPanel, java.awt.BorderLayout.SOUTH);
					String runningText = rbTxt.getText("labelRunning") + ":";
					// The label detail nests: line only if a command is numbered, file only if a
					// file is numbered, total and kbytes only when known (total > 0, bytes >= 0).
					if (getCommandNum() > 0) {
						runningText += " \"" + getCommand() + "\" " + rbTxt.getText("labelLine") + "=" + getCommandNum();
						if (getFileNum() > 0) {
							runningText += ", " + rbTxt.getText("labelFile") + " " + getFileNum();
							if (getFileTotal() > 0)
								runningText += " " + rbTxt.getText("labelOf") + " " + getFileTotal();
							if (getBytes() >= 0) {
								kb = numberFormatter.format(XMLLogElement.getKBytes(getBytes()));
								runningText += ", " + kb + " " + rbTxt.getText("labelkBytesTransferred");
							}
						}
					}
					runningLabel.setText(runningText);
				}
			}
		}
	}

	protected String getTransferID() {
		return transferID;
	}

	protected void setTransferID(String transferID) {
		this.transferID = transferID;
	}

	/**
	 * Opens a stream at the destination for the file; if none is opened,
	 * the file itself is returned.
	 */
	protected LexiComIncoming getDestination(LexiComIncoming destination, LexiComIncoming file) throws Exception {
		return getDestination(destination, file, null);
	}

	protected LexiComIncoming getDestination(LexiComIncoming destination, LexiComIncoming file, Properties parms) throws Exception {
	    java.io.OutputStream result = destination.getIncoming().open(
				new String[] { host.getAlias(),mailbox.getAlias(),getAlias() },
				new String[] { host.getAlias(),mailbox.getAlias() },
				file.getLexFile(),
				null,
				parms
		);
	    if (result != null)
	    	return new LexiComIncoming(result, file.getLexFile());
	    return file;
	}

	/**
	 * Build the parameter key/value pairs for a command, filling in missing
	 * values from the command or the mailbox defaults.
	 *
	 * @param command Command to build
	 * @param useFileDefault Unused
	 * @return Key/value pairs, or null if there are none
	 */
	protected LexKeyValue[] build (FaxCommand command, boolean useFileDefault) throws Exception {
		int missingCount = 0;
		FaxSyntax syn = null;
		// syn stays null when no syntax macro matches the command, and syn.getParameters below
		// would then throw.
		for (int idx = 0; idx < syntax.length; idx++) {
			if (syntax[idx].getMacro().equals(command.getCommand())) {
				syn = syntax[idx];
				break;
			}
		}
		FaxMailbox myMailbox = (FaxMailbox)getParent();
		String[] copyParms = syn.getParameters(false, true, true);
		LexKeyValue[] mailboxParms = LexKeyValue.getKeyValue(myMailbox.parameter);
		LexKeyValue[] kv = null;

		if (command != null) {
			kv = LexKeyValue.getKeyValue(command.getKeyValues(), false);
		}
		// Fill in any missing remote parameters
		for (int idx = 0; idx < copyParms.length; idx++) {
			// A missing value is taken from the command first and then from the mailbox default
			// for this macro; if neither has one, the entry becomes "" and is skipped later.
			if (FaxSyntax.isMissingValue(copyParms[idx], true)) {
				String newParmValue = "";
				String key = LexKeyValue.stripKey(copyParms[idx], true);
				if (kv != null)
					newParmValue = LexKeyValue.getValue(kv, key);
				if (newParmValue.length() == 0)
					newParmValue = LexKeyValue.getDefaultValue(mailboxParms,syn.getMacro(),key,null);
				if (newParmValue.length() == 0) {
					copyParms[idx] = "";
				} else {
					copyParms[idx] = key + "=" + newParmValue;
					missingCount++;
				}
			} else {
				// Entries that already have a value are counted, so missingCount ends up as the
				// number of non-empty entries, not only the filled ones.
				missingCount++;
			}
		}

		LexKeyValue[] ntf = null;
		LexKeyValue[] xkv = null;

		if (missingCount != 0) {
			LexKeyValue keyValue = new LexKeyValue();
			ntf = new LexKeyValue[missingCount];
			xkv = new LexKeyValue[missingCount];
			missingCount = 0;
			for (int i = 0; i < copyParms.length; i++) {
				// Only non-empty entries are copied, so ntf is exactly missingCount long; ntf
				// stays null when every entry is empty.
				if (copyParms[i].length() > 0) {
					keyValue.parse(copyParms[i], false);
					ntf[missingCount] = new LexKeyValue();
					ntf[missingCount].setKey(LexKeyValue.stripKey(keyValue.getKey(), false));
					ntf[missingCount].setValue(keyValue.getValue());

					xkv[missingCount] = new LexKeyValue();
					xkv[missingCount].setKey(LexKeyValue.stripKey(keyValue.getKey(), false));
					// xkv masks password values for display but is not returned; the caller only
					// gets ntf with real values.
					if (keyValue.isPassword())
						xkv[missingCount].setValue("********");
					else
						xkv[missingCount].setValue(keyValue.getValue());
					missingCount++;
				}
			}
		}

		return ntf;
	}

	/**
	 * Process a PUT command with the given file(s).
	 *
	 * @param name Command options
	 * @param localFiles Local file(s)
	 * @param commandLine Destination
	 * @param parameters Command parameters
	 * @return Result of the post-execution step; false if pre-execution fails
	 */
	public boolean put (String[] name,
						LexiComOutgoing[] localFiles,
						String commandLine,
						Properties parameters
	) throws Exception {
		boolean result;
		FaxCommand cmd = new FaxCommand();
		cmd.setType(cmd.getType(syntax, "PUT"));
		set(cmd, name, "PUT", null, commandLine, parameters);

		// Comment lines skip validation, as they do in parse().
		if (cmd.getType() != LexCommand.COMMENT) {
			LexMailboxBean mailbox = (LexMailboxBean)getParent();
			String msg = isValid(cmd, syntax, mailbox, false, false, true);
			if (msg != null && msg.length() > 0) {
				throw new LexBeanException("Command \"" + cmd.toString() +
						"\" is invalid; " + msg.substring(0, 1).toLowerCase() + msg.substring(1));
			}
		}

		// A failed preExecute returns false at once, without calling postExecute.
		if (!preExecute(cmd, localFiles))
			return false;

		try {
			result = session.doPut(cmd, localFiles);
		} catch (Exception e) {
			result = false;
			// Exceptions from the transfer are logged and turned into a false result so that
			// postExecute still runs; they are marked final when no retries are left.
			logException(element, e, !moreRetries());
		}
		return postExecute(cmd, result);
	}

	/**
	 * GET is not supported for fax.
	 *
	 * @return Always false
	 */
	protected boolean get (String[] name,
						   String remoteFiles,
						   LexiComIncoming myMailbox,
						   Properties parameters
	) throws Exception {
		return false;
	}

	public void end() throws Exception {
		end(remoteIndex);
	}

	public void end(int remoteIndex) throws Exception {
		// A normal end disconnects without the abnormal flag, then hands over to the superclass.
		if (session != null)
			session.disconnect(false);
		super.end(remoteIndex);
	}
}
