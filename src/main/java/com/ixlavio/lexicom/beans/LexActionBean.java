package com.ixlavio.lexicom.beans;

import com.ixlavio.lexicom.external.LexiComOutgoing;
import com.ixlavio.util.logger.XMLLogElement;

import java.util.Properties;
import java.util.Vector;

/**
 * An action: command lines run one after the other against its host. A run checks that it may
 * run, sets up, starts, runs each command through macroCommand (with retries), and ends.
 */
public abstract class LexActionBean extends LexBean {

	/**
	 * Checked between commands and between retries; it does not halt a command that is already
	 * running.
	 */
	protected boolean stop = false;
	protected Exception runException = null;
	protected XMLLogElement element = new XMLLogElement();
	protected String protocol = "";
	protected Properties properties = new Properties();
	protected int remoteIndex = 0;
	public String lastDelete = null;

	protected String[] commands = new String[0];
	protected String temporary = null;

	/**
	 * Guards against a second run of the same action.
	 */
	private boolean running = false;
	private boolean interrupted = false;
	private int commandNum = 0;
	private String command = null;
	private int fileNum = 0;
	private int fileTotal = 0;
	/**
	 * -1 means no file of the current command has started yet. A File record sets it to 0.
	 */
	private long bytes = -1;
	private int retries = 0;
	private boolean noMoreRetries = false;
	private Vector<LexActionInterruptListener> interruptListeners = new Vector<LexActionInterruptListener>();

	public String[] getCommands() { return commands; }
	public void setCommands(String[] commands) { this.commands = commands; }

	/**
	 * "True" marks an action made for one run, which shows no panels.
	 */
	protected String getTemporary() { return temporary; }
	public void setTemporary(String temporary) { this.temporary = temporary; }

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	protected boolean includeSetProperty(String propertyName) {
		return true;
	}

	public String getOutbox() { return ((LexMailboxBean) getParent()).getOutbox(); }
	public String getSentbox() { return ((LexMailboxBean) getParent()).getSentbox(); }

	/**
	 * Whether the action may run now: not while it runs already, and it needs commands.
	 */
	public boolean checkRunnable(boolean schedule, boolean user, boolean findWork, int underlyingAPIs) throws Exception {
		if (running)
			throw new LexBeanException("Action '" + getAlias() + "' is already running.");
		// An action without commands does not run.
		return commands.length > 0;
	}

	protected void setup() throws Exception {
	}

	protected abstract boolean start() throws Exception;
	protected abstract void logConnect() throws Exception;
	protected abstract void stop() throws Exception;
	public abstract LexCommand parse(String line) throws Exception;
	public abstract boolean macroCommand(LexCommand command) throws Exception;
	public abstract boolean put(String[] name, LexiComOutgoing[] localFiles, String commandLine, Properties parameters) throws Exception;

	/**
	 * Runs the action's commands.
	 *
	 * @return Whether every command succeeded
	 */
	public boolean run() {
		return run(null, null, null, null);
	}

	/**
	 * Sends files with a PUT given by its parts (options, the rest of its line, parameters), as a
	 * run of its own.
	 */
	public boolean runPut(String[] name, LexiComOutgoing[] files, String commandLine, Properties parameters) {
		return run(name, files, commandLine, parameters);
	}

	/**
	 * Runs the action's commands, or the PUT of the given files when there are files.
	 */
	private boolean run(String[] name, LexiComOutgoing[] files, String commandLine, Properties parameters) {
		// Every run resets these, so a previous interruption, stop or failure does not carry over.
		boolean success = true;
		stop = false;
		interrupted = false;
		runException = null;
		commandNum = 0;
		try {
			// A PUT run with files skips checkRunnable. Even when this returns false, the finally
			// block still ends the run and logs End.
			if (files == null && !checkRunnable(false, true, false, 0))
				return false;
			running = true;
			// setup, start and logConnect run in this order. Any exception from them skips every
			// command and goes to the catch.
			setup();
			start();
			logConnect();
			if (files != null)
				success = put(name, files, commandLine, parameters);
			// When files are given, the commands are not run. Otherwise the loop halts at the
			// first failed command, or on stop or interrupt.
			for (int i = 0; files == null && i < commands.length && success && !stop && !isInterrupted(); i++) {
				command = commands[i];
				commandNum = i + 1;
				// The file and byte counters belong to one command, so they are reset for each.
				fileNum = 0;
				fileTotal = 0;
				bytes = -1;
				// Blank lines and lines starting with '#' are skipped without failing, though
				// commandNum still counts them.
				if (command.trim().length() == 0 || command.trim().startsWith("#"))
					continue;
				success = runCommand(command);
			}
		} catch (Exception e) {
			runException = e;
			success = false;
			logException(element, e, true);
		} finally {
			try {
				// stop() follows an exception or an interrupt. A command that failed without an
				// exception still leads to end().
				if (runException != null || isInterrupted())
					stop();
				else
					end();
			} catch (Exception e) {
				logException(element, e, true);
			}
			running = false;
			XMLLogElement end = new XMLLogElement();
			// The End record is logged after every run, whatever its outcome.
			end.set("End");
			fireLogEvent(new LexBeanLogEvent(this, end), false);
		}
		return success;
	}

	private boolean runCommand(String line) {
		LexCommand cmd;
		try {
			cmd = parse(line);
		} catch (Exception e) {
			logException(element, e, true);
			return false;
		}
		// Retries are counted per command.
		retries = 0;
		noMoreRetries = false;
		while (true) {
			try {
				if (macroCommand(cmd))
					return true;
			} catch (Exception e) {
				// A failure is logged as the final Error only when no retry follows; otherwise it
				// is logged as a detail.
				logException(element, e, !moreRetries());
			}
			// A false result from macroCommand is retried like an exception, but is not logged
			// here.
			if (!moreRetries() || stop || isInterrupted())
				return false;
			retries++;
		}
	}

	public void addLexActionInterruptListener(LexActionInterruptListener l) {
		interruptListeners.add(l);
	}

	public void removeLexActionInterruptListener(LexActionInterruptListener l) {
		interruptListeners.remove(l);
	}

	/**
	 * Interrupts a run: the command running is told, and no further command starts.
	 */
	public void interrupt() {
		// The flag is only checked between commands and retries; the running command learns of the
		// interrupt through the listeners.
		interrupted = true;
		// Iterates over a copy, so a listener may remove itself while it is told.
		for (LexActionInterruptListener l : new Vector<LexActionInterruptListener>(interruptListeners))
			l.interrupted(this);
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public void setNoMoreRetries() {
		noMoreRetries = true;
	}

	/**
	 * Whether a failed command is tried again: up to the CommandRetries property.
	 */
	public boolean moreRetries() {
		int max = 0;
		try {
			// A missing or non-numeric CommandRetries means no retries. CommandRetries=2 allows up
			// to three tries.
			max = Integer.parseInt(getProperty("CommandRetries"));
		} catch (Exception e) {
		}
		return !noMoreRetries && retries < max;
	}

	public int currentRetries() {
		return retries;
	}

	protected void logResult(XMLLogElement element) {
		fireLogEvent(new LexBeanLogEvent(this, element), true);
	}

	/**
	 * Logs a failure: as the Error result when it is final, else as a detail before the retry.
	 */
	protected void logException(XMLLogElement element, Exception e, boolean last) {
		// A LexBeanException is logged by its message alone. Other exceptions use their message,
		// or their stack trace when they have none.
		String message = e instanceof LexBeanException || e.getMessage() != null ? e.getMessage()
				: XMLLogElement.getStackTrace(e);
		// The element is shared by the action's log calls, so it is cleared before each use.
		element.clear();
		if (last) {
			element.result.text("Error");
			element.result.content(message);
		} else {
			element.detail.levelR(0);
			element.detail.content("Error: " + message);
			element.detail.setColor("red");
		}
		logResult(element);
	}

	/**
	 * Logs the event; File and Transfer records of the running command count its files and
	 * bytes.
	 */
	public void fireLogEvent(LexBeanLogEvent e, boolean change) {
		XMLLogElement logged = e.getElement();
		if (logged.name().equals("File") && logged.getRawValue("number") != null) {
			// The number must have the form "n of m". "3 of 7" sets fileNum 3, fileTotal 7 and
			// bytes 0.
			String[] number = logged.getRawValue("number").split(" of ");
			fileNum = Integer.parseInt(number[0]);
			fileTotal = Integer.parseInt(number[1]);
			bytes = 0;
		} else if (logged.name().equals("Transfer") && logged.getRawValue("bytes") != null) {
			bytes = Long.parseLong(logged.getRawValue("bytes"));
		}
		// The counters are updated before the listeners hear the event, so they read the new
		// values.
		super.fireLogEvent(e);
		if (change)
			fireChangeEvent(new LexBeanChangeEvent(this, 5));
	}

	public boolean isRunning() { return running; }
	public int getCommandNum() { return commandNum; }
	public String getCommand() { return command; }
	public int getFileNum() { return fileNum; }
	public int getFileTotal() { return fileTotal; }
	public long getBytes() { return bytes; }

	/**
	 * Checks a command against the syntax: a known command, known parameters, choice values, the
	 * parameters it needs (from the line or the mailbox defaults) and its source.
	 *
	 * @return Why the command is invalid, or ""
	 */
	protected String isValid(LexCommand cmd, LexSyntax[] syntax, LexMailboxBean mailbox, boolean partial) {
		return isValid(cmd, syntax, mailbox, partial, false, false);
	}

	/**
	 * @param partial Whether missing parameters are allowed
	 * @param anyParameter Whether parameters the syntax does not name are allowed
	 * @param sourceGiven Whether the source comes with the call rather than in the line
	 */
	protected String isValid(LexCommand cmd, LexSyntax[] syntax, LexMailboxBean mailbox, boolean partial,
			boolean anyParameter, boolean sourceGiven) {
		LexSyntax syn = null;
		// Commands match macros ignoring case. When several macros match, the last one wins.
		for (int i = 0; syntax != null && i < syntax.length; i++)
			if (syntax[i].getMacro().equalsIgnoreCase(cmd.getCommand()))
				syn = syntax[i];
		if (syn == null)
			return "Unrecognized command '" + cmd.getCommand() + "'.";
		String[] template = syn.getParameters(false, true, true);
		String[] given = cmd.getKeyValues();
		for (int i = 0; i < given.length; i++) {
			String key = LexKeyValue.stripKey(given[i], true);
			String entry = null;
			for (int j = 0; j < template.length; j++)
				if (LexKeyValue.stripKey(template[j], true).equalsIgnoreCase(key))
					entry = template[j];
			if (entry == null) {
				if (!anyParameter)
					return "Unknown parameter '" + key + "'.";
				continue;
			}
			String[] choices = LexKeyValue.getPossibleValues(entry, true);
			// The value is taken after the first '='; an entry without '=' gives the whole entry.
			// An empty value skips the choice check, and choices compare case-sensitively.
			String value = given[i].substring(given[i].indexOf('=') + 1);
			if (choices != null && value.length() > 0 && !java.util.Arrays.asList(choices).contains(value))
				return "Invalid value '" + value + "' for '" + key + "'.";
		}
		if (!partial) {
			// A required parameter counts as given when it has a value on the line or a mailbox
			// default.
			LexKeyValue[] line = LexKeyValue.getKeyValue(given, false);
			LexKeyValue[] defaults = mailbox == null ? null : cmd.getMailboxParameters(mailbox, false);
			for (int j = 0; j < template.length; j++) {
				if (LexKeyValue.isOptional(template[j]))
					continue;
				String key = LexKeyValue.stripKey(template[j], true);
				if (LexKeyValue.getValue(line, key).length() == 0
						&& LexKeyValue.getDefaultValue(defaults, syn.getMacro(), key, null).length() == 0)
					return "Missing '" + key + "' parameter.";
			}
			if (!sourceGiven && cmd.getSource() == null)
				return "Missing source.";
		}
		return "";
	}

	/**
	 * Fills a command from its parts, as a line would give them.
	 */
	protected void set(LexCommand cmd, String[] name, String remoteCommand, String remotePathname,
			String localPathname, Properties parameters) {
		// Parts are joined with spaces in this order: command, names, local path, remote path.
		// "PUT", {"-DEL"} and "out/a.tif" give "PUT -DEL out/a.tif".
		StringBuilder line = new StringBuilder(remoteCommand);
		for (int i = 0; name != null && i < name.length; i++)
			line.append(' ').append(name[i]);
		if (localPathname != null)
			line.append(' ').append(localPathname);
		if (remotePathname != null)
			line.append(' ').append(remotePathname);
		// The type is saved and restored around the parse.
		int type = cmd.getType();
		cmd.parse(null, line.toString());
		cmd.setType(type);
		if (parameters != null)
			cmd.getParameters().putAll(parameters);
	}

	/**
	 * Checks and counts the files of a command before it runs.
	 */
	protected boolean preExecute(LexCommand cmd, LexiComOutgoing[] localFiles) {
		// fileNum is 1 when there are files and 0 when there are none.
		fileTotal = localFiles == null ? 0 : localFiles.length;
		fileNum = fileTotal > 0 ? 1 : 0;
		return true;
	}

	protected boolean postExecute(LexCommand cmd, boolean result) {
		return result;
	}

	public void end() throws Exception {
		end(remoteIndex);
	}

	/**
	 * Ends a run normally: no command is running any more.
	 */
	public void end(int remoteIndex) throws Exception {
		command = null;
		commandNum = 0;
	}
}
