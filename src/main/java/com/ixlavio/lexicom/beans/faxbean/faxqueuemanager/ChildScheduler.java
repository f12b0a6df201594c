/*
 * Dispatches inbound, outbound and conversion fax work to one child node: either this process,
 * through per-type thread pools, or a remote peer reached over HTTPS via the sync thread for its
 * serial. Each type has a capacity limit, an in-use count and a work list, all guarded by a
 * per-type lock. scheduleWork takes a slot and runs the work locally, or starts a
 * SendOutgoingThread for it. putCompletedWork and putErrorWork give the slot back, and
 * removeFromScheduledWork drops the item and informs the manager when it is master. Remote
 * capacities and remote completions are both parsed from comma-separated reply lines.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import HTTPClient.HTTPResponse;
import HTTPClient.HttpOutputStream;
import HTTPClient.NVPair;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.SyncVersalexThread;
import com.ixlavio.lexicom.Syncer;
import com.ixlavio.lexicom.beans.LexBean;
import com.ixlavio.lexicom.beans.faxbean.FaxHost;
import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.FaxWork.FaxTypes;
import com.ixlavio.lexicom.protocols.http.secure.SecureHTTP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class ChildScheduler {

	/**
	 * Per-type work handed out and not yet removed; isWorkRemaining() reports whether any list is
	 * non-empty.
	 */
	private HashMap<FaxWork.FaxTypes, Vector<FaxWork>> scheduledWork;
	/**
	 * Filled only when this child is local and the manager is not master; drained by whoever calls
	 * getCompletedWork().
	 */
	private LinkedBlockingQueue<FaxWork> completedWork;
	private final HashMap<FaxWork.FaxTypes, ThreadPoolExecutor> localProcessors;
	private FaxQueueManager faxQueueManager;
	private boolean localChild;
	private String serial;
	/**
	 * capacities holds each type's slot limit and currentCapacities its slots in use; remaining
	 * capacity is the difference between them.
	 */
	private HashMap<FaxWork.FaxTypes, Integer> capacities, currentCapacities;
	/**
	 * Sync thread for a remote serial; it stays null for a local child.
	 */
	private SyncVersalexThread thread;
	private HashMap<FaxWork.FaxTypes, Lock> locks;

	/**
	 * Seconds an idle pool thread above the core size stays alive.
	 */
	private static final long PROCESS_KEEP_ALIVE_TIMEOUT = 300L;

	/**
	 * A local child gets 5 conversion slots and 10 inbound and 10 outbound slots, then builds its
	 * pools. A remote child starts every type at 0 and asks the peer for real values. Either way,
	 * each type then starts with zero slots in use, an empty list and its own lock.
	 */
	public ChildScheduler(boolean localChild, FaxQueueManager faxQueueManager,
			String serial) {

		this.localChild = localChild;
		this.serial = serial;
		capacities = new HashMap<FaxWork.FaxTypes, Integer>();
		currentCapacities = new HashMap<FaxWork.FaxTypes, Integer>();
		this.faxQueueManager = faxQueueManager;
		localProcessors = new HashMap<FaxWork.FaxTypes, ThreadPoolExecutor>();
		scheduledWork = new HashMap<FaxWork.FaxTypes, Vector<FaxWork>>();
		completedWork = new LinkedBlockingQueue<FaxWork>();
		locks = new HashMap<FaxWork.FaxTypes, Lock>();

		if (localChild) {
			((FaxHost) LexiCom.activeXMLproxy.getFaxHost()).getFaxService();

			capacities.put(FaxTypes.CONVERSION, 5);

			// Channel count is fixed rather than queried from the fax service
			int availableChannels = 10;
			System.out.println("INBOUND FAX >" + availableChannels + "<");
			capacities.put(FaxTypes.INBOUND_FAX, availableChannels);
			capacities.put(FaxTypes.OUTBOUND_FAX, availableChannels);

			createLocalProcessors();
		} else {
			thread = LexiCom.syncer.findThread(serial);
			capacities.put(FaxTypes.CONVERSION, 0);
			capacities.put(FaxTypes.INBOUND_FAX, 0);
			capacities.put(FaxTypes.OUTBOUND_FAX, 0);

			// ask the remote child server for its capacities
			getRemoteCapacity();
		}

		for (FaxTypes type : FaxTypes.values()) {
			currentCapacities.put(type, 0);
			scheduledWork.put(type, new Vector<FaxWork>());
			locks.put(type, new ReentrantLock());
		}
	}

	/**
	 * Core size is the capacity when it is 1 to 3, and otherwise 3; the maximum is the capacity.
	 * So conversion (5) gets core 3 and max 5, and inbound (10) gets core 3 and max 10. With a
	 * SynchronousQueue nothing is queued, so each task needs a free or new thread within the
	 * maximum. The slot check in scheduleWork keeps the number of running items within that limit.
	 */
	private void createLocalProcessors() {
		
		for (FaxTypes type : FaxTypes.values()) {
			int capacity = capacities.get(type);
			int initialCapacity = 0;
			if( capacity > 0 && capacity <= 3 )
				initialCapacity = capacity;
			else
				initialCapacity = 3;
			ThreadPoolExecutor executor = new ThreadPoolExecutor(initialCapacity, capacity, PROCESS_KEEP_ALIVE_TIMEOUT,
					TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
					new NamedThreadFactory());
			localProcessors.put(type, executor);
		}
	}

	/**
	 * Under the type's lock, takes a slot only if in-use is below capacity. For example, with
	 * capacity 5 and 5 in use, it returns false and nothing is scheduled. The peer is queried
	 * again only when no capacity is recorded for the type. The lock stays held while the work is
	 * dispatched.
	 */
	public boolean scheduleWork(FaxWork work) {

		boolean tookWork = true;
		locks.get(work.type).lock();

		if (!localChild && capacities.get(work.type) == null) {
			getRemoteCapacity();
		}

		if (currentCapacities.get(work.type) < capacities.get(work.type)) {
			currentCapacities.put(work.type, currentCapacities.get(work.type)
					+ 1);
			scheduledWork.get(work.type).add(work);
			if (localChild) {
				localSend(work);
			} else {
				SendOutgoingThread sot = new SendOutgoingThread(work);
				sot.setDaemon(true);
				sot.setName("VLFax.SendOutgoingThread:" + sot.getName());
				sot.start();
			}
		} else {
			tookWork = false;
		}
		locks.get(work.type).unlock();
		return tookWork;
	}

	/**
	 * Runs the factory-built processor on the pool for the work's type.
	 */
	protected void localSend(FaxWork faxwork) {

		localProcessors.get(faxwork.type).execute(
				ProcessFaxWorkFactory.getProcessor(faxwork, this));
	}

	public int getRemainingCapacity(FaxTypes type) {

		int remainingCapacity = 0;
		locks.get(type).lock();
		remainingCapacity = capacities.get(type)
				- currentCapacities.get(type);
		locks.get(type).unlock();
		return remainingCapacity;
	}

	/**
	 * Takes no lock, unlike the slot-counting methods.
	 */
	public void removeFromScheduledWork(FaxWork work) {

		// Matches by id, and for conversions also by secondary_id, since one fax can produce
		// several conversion items. A copy is iterated, as work may be scheduled meanwhile.
		for (FaxWork sWork : scheduledWork.get(work.type).toArray(new FaxWork[] {})) {
			if (sWork.id == work.id) {
				if (work.type == FaxTypes.CONVERSION) {
					if (work.secondary_id == sWork.secondary_id) {
						scheduledWork.get(work.type).remove(work);
						break;
					}
				} else{
					scheduledWork.get(work.type).remove(work);
					break;
				}
			}
		}
		if (faxQueueManager.isMaster) {
			faxQueueManager.removeFromScheduledWork(work);
		}
	}

	/**
	 * Releases one slot. The item is queued for pickup only on a local child whose manager is not
	 * master.
	 */
	public void putCompletedWork(FaxWork work) {

		locks.get(work.type).lock();
		

		if (!faxQueueManager.isMaster && isLocal()) {
			completedWork.add(work);
		}
		currentCapacities.put(work.type, currentCapacities.get(work.type) - 1);
		locks.get(work.type).unlock();
	}
	
	/**
	 * Releases the slot before removing the item, and never queues it as completed.
	 */
	public void putErrorWork(FaxWork work) {

		locks.get(work.type).lock();
		currentCapacities.put(work.type, currentCapacities.get(work.type) - 1);
		locks.get(work.type).unlock();
		removeFromScheduledWork(work);
	}

	public LinkedBlockingQueue<FaxWork> getCompletedWork() {
		return completedWork;
	}

	public boolean isWorkRemaining() {

		boolean retVal = false;
		for (FaxWork.FaxTypes type : FaxWork.FaxTypes.values()) {
			if (scheduledWork.get(type).size() > 0) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	boolean isLocal() {
		return this.localChild;
	}

	/**
	 * Posts an empty body whose sync header carries the capacity command and the encoded license
	 * serial. Each reply token has the form TYPE:count, so "CONVERSION:2,INBOUND_FAX:4" sets those
	 * two limits. An unparseable count stores 0. On any error the peer's outbound link is marked
	 * not alive and the limits stay as they were. A 503 and other non-OK statuses are logged
	 * alike.
	 */
	private void getRemoteCapacity() {
		System.out.println("Determining remote capacity...");
		HTTPResponse response = null;
		SecureHTTP https = null;
		try {
			https = this.thread.buildConnection();
			NVPair[] headers = new NVPair[1];
			String value = Syncer.OUTGOING_FAXQUEUEMANAGER_CAPACITY
					+ ";" + "l="
					+ LexBean.encode(LexiCom.getLicense().getSerialNumber(), true);

			headers[0] = new NVPair(Syncer.SYNC_HEADER, value);
			HttpOutputStream out = new HttpOutputStream(0);
			response = https.post(Syncer.RESOURCE, null, headers, out);
			if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
				System.out.println("response.getStatusCode() = SC_OK");
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getInputStream()));
				String line = in.readLine();
				while (line != null) {
					if (line.length() > 0) {
						StringTokenizer tokens = new StringTokenizer(line, ",",
								false);
						while (tokens.hasMoreTokens()) {
							String capacity = tokens.nextToken();
							StringTokenizer t2 = new StringTokenizer(capacity,
									":", false);
							while (t2.hasMoreTokens()) {
								String type = t2.nextToken();
								int capValue = 0;
								try {
									capValue = Integer.parseInt(t2.nextToken());
								} catch (NumberFormatException nfe) {

								}
								capacities.put(FaxTypes.valueOf(type), capValue);
							}
						}
					}
					line = in.readLine();
				}
				in.close();
			} else if (response.getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
				FaxQueueManager.logger
						.logDetail(
								"VLFax outgoing load balancing request failed for an unknown reason ("
										+ SyncVersalexThread
												.getResponse(response, response
														.getStatusCode()) + ").",
								"red");
			} else {
				FaxQueueManager.logger
						.logDetail(
								"VLFax outgoing load balancing request failed for an unknown reason ("
										+ SyncVersalexThread
												.getResponse(response, response
														.getStatusCode()) + ").",
								"red");
			}

		} catch (Error er) {
			this.thread.setOutAlive(false);
			FaxQueueManager.logger
					.logDetail(
							"VLFax outgoing load balancing request failed to "
									+ serial + ".", "red");

		} catch (Exception ex) {
			this.thread.setOutAlive(false);
			FaxQueueManager.logger
					.logDetail(
							"VLFax outgoing load balancing request failed to "
									+ serial + ".", "red");
		} finally {
			try {
				https.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Daemon thread that hands one work item to the remote peer and applies the completions the
	 * peer reports back.
	 */
	class SendOutgoingThread extends Thread {

		private FaxWork work;

		public SendOutgoingThread(FaxWork work) {
			this.work = work;
		}

		public void run() {

			HTTPResponse response = null;
			// Each "\\" is a single backslash, so an item is sent as, for example,
			// 12\0\OUTBOUND_FAX.
			String content = "" + work.id + "\\" + work.secondary_id + "\\"
					+ work.type;
			System.out.println("Sending content >" + content + "<");

			SecureHTTP https = null;
			try {
				https = thread.buildConnection();
				NVPair[] headers = new NVPair[1];
				String value = Syncer.OUTGOING_FAXQUEUEMANAGER_REQUEST
						+ ";"
						+ "l="
						+ LexBean.encode(LexiCom.getLicense().getSerialNumber(),
								true);

				headers[0] = new NVPair(Syncer.SYNC_HEADER, value);
				HttpOutputStream out = new HttpOutputStream(content.length());
				// The request is started first and the body is written to the stream afterwards.
				// The status is read only after the stream is closed.
				response = https.post(Syncer.RESOURCE, null,
						headers, out);
				out.write(content.getBytes());
				out.close();
				if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

					System.out.println("response.getStatusCode() = SC_OK");
					BufferedReader in = new BufferedReader(
							new InputStreamReader(response.getInputStream()));
					String line = in.readLine();
					while (line != null) {
						if (line.length() > 0) {
							StringTokenizer tokens = new StringTokenizer(line,
									",", false);
							while (tokens.hasMoreTokens()) {
								// Each comma-separated reply token names a completed item as
								// id\secondary_id\type. It is removed from the schedule and its
								// slot is released.
								StringTokenizer workTokens = new StringTokenizer(
										tokens.nextToken(), "\\", false);
								String id = workTokens.nextToken();
								String secondary_id = workTokens.nextToken();
								String type = workTokens.nextToken();
								System.out.println("VLFax remote: id >" + id
										+ "< secondary_id >" + secondary_id
										+ "< type >" + type + "<");
								FaxWork receivedWork = new FaxWork();
								try {
									receivedWork.id = Integer.parseInt(id);
									receivedWork.secondary_id = Integer
											.parseInt(secondary_id);
								} catch (NumberFormatException nfe) {
									// The item is still removed and completed, with any unparsed
									// id fields left as they were.
									FaxQueueManager.logger
											.logDetail(
													"VLFax outgoing load balancing received invalid id from VLTrader serial="
															+ serial + ".",
													"red");
								}
								receivedWork.type = FaxTypes.valueOf(type);
								removeFromScheduledWork(receivedWork);
								putCompletedWork(receivedWork);
								
							}
						}
						line = in.readLine();
					}
					in.close();
				} else {
					// On a non-OK reply the work is dropped from the schedule and its capacity
					// slot released. A 503 is not logged.
					putErrorWork(work);
					if (response.getStatusCode() != HttpURLConnection.HTTP_UNAVAILABLE) {
						FaxQueueManager.logger
								.logDetail(
										"VLFax outgoing load balancing request failed for an unknown reason ("
												+ SyncVersalexThread
														.getResponse(response,
																response.getStatusCode())
												+ ").", "red");
					}
				}

			} catch (Error er) {
				// Transport failures release the slot and mark the peer's outbound link not alive.
				thread.setOutAlive(false);
				putErrorWork(work);
				FaxQueueManager.logger
						.logDetail(
								"VLFax outgoing load balancing request failed to "
										+ serial + ".", "red");

			} catch (Exception ex) {
				thread.setOutAlive(false);
				putErrorWork(work);
				FaxQueueManager.logger
						.logDetail(
								"VLFax outgoing load balancing request failed to "
										+ serial + ".", "red");
			} finally {
				// Close failures are ignored, including when no connection was ever built.
				try {
					https.close();
				} catch (Exception ex) {
				}
			}
		}
	}
}
