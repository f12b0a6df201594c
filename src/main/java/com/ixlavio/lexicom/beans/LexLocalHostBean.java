package com.ixlavio.lexicom.beans;

import com.ixlavio.lexicom.external.ILexiComIncoming;
import com.ixlavio.util.logger.XMLLogElement;

/**
 * The local listener: the host of the program's services, which start when it starts.
 */
public class LexLocalHostBean extends LexHostBean {

	/**
	 * Counted across all instances, so ids run T1, T2, and onward.
	 */
	private static int threads = 0;

	protected boolean running = false;
	protected ILexiComIncoming incoming = null;

	public LexLocalHostBean() {
		super(0);
	}

	public Object[] getService() {
		return getChildren(LexServiceBean.class);
	}

	/**
	 * A new id for a thread of work of the listener.
	 */
	public synchronized String getThreadID() {
		return "T" + (++threads);
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Starts the listener and each of its enabled services.
	 */
	public void start() {
		running = true;
		// Disabled services stay off.
		for (Object service : getService())
			if (((LexServiceBean) service).isEnabled())
				((LexServiceBean) service).startFTPService();
	}

	public void stop() {
		for (Object service : getService())
			((LexServiceBean) service).stopFTPService();
		// Cleared only after every service, enabled or not, has been told to stop.
		running = false;
	}

	public void logDetail(Object commandID, int level, String text, String color) {
		XMLLogElement element = new XMLLogElement();
		element.detail.levelR(level);
		element.detail.content(text);
		element.detail.setColor(color);
		LexBeanLogEvent event = new LexBeanLogEvent(this, element);
		// Without a command id, the record names only this host's alias.
		if (commandID != null)
			event.setCommandID(commandID.toString());
		fireLogEvent(event);
	}

	/**
	 * The handler that takes incoming files, if the program has one; else files go to the inbox.
	 */
	public ILexiComIncoming getIncoming() {
		return incoming;
	}
}
