/*
 * Runs an embedded Jetty server bound to the loopback address on the given port, with one servlet
 * mapped at the sync resource. A POST is accepted only when its sync header starts with one of two
 * request prefixes. The header, the request body and the response are then handed to the fax queue
 * manager, which writes the reply itself. start() and stop() forward to Jetty.
 */
package com.ixlavio.webserver;

import com.ixlavio.lexicom.Syncer;
import com.ixlavio.lexicom.VLTrader;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The program's web server, on this machine only. It serves the sync resource
 * (Syncer.RESOURCE), where peer instances post their requests: the fax queue manager's capacity
 * and work requests are handed to the fax queue manager; other requests are refused.
 */
public class WebServer {

	protected Server server;

	public WebServer(int port) {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new SyncServlet()), Syncer.RESOURCE);
		server.setHandler(context);
	}

	public void start() throws Exception {
		server.start();
	}

	public void stop() throws Exception {
		server.stop();
	}

	static class SyncServlet extends HttpServlet {
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			String header = request.getHeader(Syncer.SYNC_HEADER);
			if (header == null || !(header.startsWith(Syncer.OUTGOING_FAXQUEUEMANAGER_CAPACITY)
					|| header.startsWith(Syncer.OUTGOING_FAXQUEUEMANAGER_REQUEST))) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN, "Unknown sync request");
				return;
			}
			// Checked after the header, so an unknown request gets 403 even when no queue manager
			// runs; a known request with no manager gets 503.
			if (VLTrader.faxQueueManager == null) {
				response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Fax queue manager not running");
				return;
			}
			try {
				if (header.startsWith(Syncer.OUTGOING_FAXQUEUEMANAGER_CAPACITY))
					VLTrader.faxQueueManager.getCapacity(header, request.getInputStream(), response);
				else
					VLTrader.faxQueueManager.incomingRemoteSendRequest(header, request.getInputStream(), response);
			} catch (Exception e) {
				// Once the manager has begun writing, the response is committed and sendError
				// would throw IllegalStateException, so a committed response is left as it is.
				if (!response.isCommitted())
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			}
		}
	}
}
