package com.ixlavio.lexicom.protocols.http.secure;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpOutputStream;
import HTTPClient.NVPair;

/**
 * An HTTP connection to a peer (https when its URL says so).
 */
public class SecureHTTP {

	protected HTTPConnection connection;

	public SecureHTTP(java.net.URL url) throws Exception {
		connection = new HTTPConnection(url);
	}

	/**
	 * Posts to the resource; the body is written to out after the call.
	 *
	 * @param query Query string, or null
	 */
	public HTTPResponse post(String resource, String query, NVPair[] headers, HttpOutputStream out) throws Exception {
		// With no query the resource is posted as given; otherwise "?" and the query are added, so
		// "/sync" and "a=1" give "/sync?a=1".
		return connection.Post(query == null ? resource : resource + "?" + query, out, headers);
	}

	public void close() {
		connection.stop();
	}
}
