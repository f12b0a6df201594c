package com.ixlavio.lexicom.beans;

import com.ixlavio.util.logger.XMLLogElement;

/**
 * One log record of a bean, with what it belongs to.
 */
public class LexBeanLogEvent extends java.util.EventObject {

	public enum Event { Log, Stop, End }

	protected XMLLogElement element;
	protected String commandID;
	protected LexHostBean remoteHost;
	protected LexMailboxBean remoteMailbox;

	public LexBeanLogEvent(LexBean source, XMLLogElement element) {
		super(source);
		// the logger reuses its element, so the event keeps its own copy
		this.element = new XMLLogElement(element);
	}

	public XMLLogElement getElement() {
		return element;
	}

	/**
	 * "End" closes a log; a result ends a command and a "Stop" element a stopped action.
	 */
	public Event getEvent() {
		if (element.name().equals("End"))
			return Event.End;
		if (element.name().equals("Stop"))
			return Event.Stop;
		return Event.Log;
	}

	public void setCommandID(String id) {
		commandID = id;
	}

	public void setRemoteHost(LexHostBean host) {
		remoteHost = host;
	}

	public void setRemoteMailbox(LexMailboxBean mailbox) {
		remoteMailbox = mailbox;
	}

	/**
	 * The record as one line of XML, named by the bean that logged it.
	 */
	public String toString() {
		String line = element.toString();
		String where = ((LexBean) getSource()).getAlias();
		// The command attribute goes inside the source value: its quotes close after the alias and
		// reopen after the id.
		if (commandID != null)
			where += "\" command=\"" + commandID;
		// The source attribute goes before the first '>', or before "/>" for an empty element.
		// With alias "Mb" and command "C1", <Log/> becomes <Log source="Mb" command="C1"/>.
		int end = line.indexOf('>');
		if (line.charAt(end - 1) == '/')
			end--;
		return line.substring(0, end) + " source=\"" + where + "\"" + line.substring(end);
	}
}
