package com.ixlavio.lexicom.beans.faxbean;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native fax drivers (Bladeware, Dialogic, simulator) and the fax hardware.
 * It keeps the driver's and each session's keys; the line itself is not simulated yet.
 */
public class FaxDriver {

	protected final Map<String, String> keys = new HashMap<String, String>();
	protected final Map<Integer, Map<String, String>> sessions = new HashMap<Integer, Map<String, String>>();
	protected IFaxEventHandler handler;
	protected String lastError = "";
	protected int nextSession = 1;

	/**
	 * @return 0, or -1 when the driver file does not exist
	 */
	public int initialize(String driverDLL, IFaxEventHandler handler) {
		if (!new java.io.File(driverDLL).isFile()) {
			lastError = "Fax driver '" + driverDLL + "' not found.";
			return -1;
		}
		this.handler = handler;
		return 0;
	}

	public int start() {
		return handler == null ? -1 : 0;
	}

	public int stop() {
		return 0;
	}

	public int setKV(String key, String value) {
		keys.put(key, value);
		return 0;
	}

	public String getKV(String key) {
		return keys.get(key);
	}

	public String getLastErrorString() {
		return lastError;
	}

	public int getAvailableChannels() {
		return 0;
	}

	public synchronized int createSession() {
		sessions.put(nextSession, new HashMap<String, String>());
		return nextSession++;
	}

	public int setKV(int session, String key, String value) {
		Map<String, String> s = sessions.get(session);
		if (s == null)
			return -1;
		s.put(key, value);
		return 0;
	}

	public String getKV(int session, String key) {
		Map<String, String> s = sessions.get(session);
		return s == null ? null : s.get(key);
	}

	/**
	 * No line answers: the connection fails at once.
	 */
	public int connect(int session, String address, int flags) {
		lastError = "No fax line.";
		return -1;
	}

	public int disconnect(int session) {
		return sessions.remove(session) == null ? -1 : 0;
	}

	public int sendFax(int session, String[] fileNames) {
		return -1;
	}

	public int recvFax(int session, String fileName) {
		return -1;
	}

	public static String getResultString(int resultCode) {
		return resultCode == 0 ? "Success" : resultCode == 8 ? "Connect timeout" : "Error " + resultCode;
	}

	public static String getMediaProtocol(String faxMedia) {
		return faxMedia;
	}
}
