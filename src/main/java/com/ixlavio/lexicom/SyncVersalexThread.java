package com.ixlavio.lexicom;

import com.ixlavio.lexicom.protocols.http.secure.SecureHTTP;

/**
 * The link to one peer instance.
 */
public class SyncVersalexThread {

	protected Sync.Versalex peer;
	protected boolean outAlive = true;

	public SyncVersalexThread(Sync.Versalex peer) {
		this.peer = peer;
	}

	public SecureHTTP buildConnection() throws Exception {
		// A malformed peer URL throws here, and the exception is passed on to the caller.
		return new SecureHTTP(new java.net.URL(peer.getURL()));
	}

	/**
	 * Whether the peer answers requests sent to it.
	 */
	public void setOutAlive(boolean alive) {
		outAlive = alive;
	}

	/**
	 * The status of a response and its reason or text, for the log.
	 */
	public static String getResponse(HTTPClient.HTTPResponse response, int statusCode) {
		// If reading the reason line throws, only the status code is returned, so building the log
		// text never fails.
		try {
			return statusCode + " " + response.getReasonLine();
		} catch (Exception e) {
			return String.valueOf(statusCode);
		}
	}
}
