package com.ixlavio.lexicom.beans.faxbean;

/**
 * Receives the events and log lines of the fax driver.
 */
public interface IFaxEventHandler {

	/**
	 * @param eventCode What happened (1 connected, 2 page sent, 3 sent, 5 inbound call, 6 page
	 *            received, 7 received, 8 disconnected, 9 negotiated, 10 receive negotiated)
	 * @param session The driver session
	 */
	int handleEvent(int eventCode, int session, int data1, int data2);

	/**
	 * Log lines of the driver, with the level it gives them.
	 */
	void handleLogEvent(int logLevel, String message);
}
