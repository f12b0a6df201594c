package com.ixlavio.lexicom;

import com.ixlavio.lexicom.beans.LexHostBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The peer instances named in the settings (syncPeers: serial=url pairs separated by commas;
 * none by default) and the connection threads to them.
 */
public class Syncer {

	public static final String SYNC_HEADER = "X-Sync";
	public static final String RESOURCE = "/sync";
	public static final String OUTGOING_FAXQUEUEMANAGER_CAPACITY = "FaxQueueManagerCapacity";
	public static final String OUTGOING_FAXQUEUEMANAGER_REQUEST = "FaxQueueManagerRequest";

	/**
	 * This instance's serial number among its peers: syncSerial in the settings, else the
	 * licence's.
	 */
	public String getSerialNumber() {
		// Trimmed. With no syncSerial set, this is the licence's serial number.
		return LexHostBean.options.getProperty("syncSerial", LexiCom.getLicense().getSerialNumber()).trim();
	}

	private final Map<String, SyncVersalexThread> threads = new HashMap<String, SyncVersalexThread>();

	/**
	 * The active peers.
	 *
	 * @param exclude Serial number to leave out, or null
	 * @param includeSelf Unused: this instance is never its own peer
	 */
	public Sync.Versalex[] getVersalexes(String exclude, boolean includeSelf) {
		Vector<Sync.Versalex> peers = new Vector<Sync.Versalex>();
		for (String pair : LexHostBean.options.getProperty("syncPeers", "").split(",")) {
			int eq = pair.indexOf('=');
			// Entries without '=', or with nothing before it, are skipped. An exclude of null
			// leaves every peer in.
			if (eq > 0 && !pair.substring(0, eq).trim().equals(exclude))
				peers.add(new Sync.Versalex(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
		}
		return peers.toArray(new Sync.Versalex[0]);
	}

	/**
	 * The connection thread to the peer with the serial number.
	 */
	public synchronized SyncVersalexThread findThread(String serial) {
		// Threads are cached per serial, and a cached thread stays even after its peer leaves the
		// settings.
		SyncVersalexThread thread = threads.get(serial);
		if (thread == null) {
			// If several peers share the serial, the last one wins.
			for (Sync.Versalex peer : getVersalexes(null, false))
				if (peer.igetSerialNumber().equals(serial))
					thread = new SyncVersalexThread(peer);
			// An unknown serial gives null and is not cached, so a peer added to the settings
			// later is still found.
			if (thread != null)
				threads.put(serial, thread);
		}
		return thread;
	}
}
