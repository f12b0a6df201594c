package com.ixlavio.lexicom;

import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.FaxQueueManager;

/**
 * The parts of the program that its web server hands requests to.
 */
public class VLTrader {

	/**
	 * Nothing here assigns it, so it is null until something does; readers must allow for null.
	 */
	public static FaxQueueManager faxQueueManager;
}
