package com.ixlavio.lexicom.beans.faxbean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for the native fax drivers (simulator, Bladeware, Dialogic) and the fax hardware: a
 * fax line simulated in this process. Events reach the handler given to initialize on the
 * driver's own thread, as the native callbacks do, at a line's pace: connect, sendFax and recvFax
 * return at once, and the call's events follow (dialling, negotiation, each page).
 * <p>
 * The simulator script (key "simScript") has one directive a line: "busy NUMBER" and "noanswer
 * NUMBER" make calls to that number fail, "hangup NUMBER" makes the remote hang up after the
 * first page, and "inbound DID ANI TIFF" makes a fax arrive for DID from ANI once the driver has
 * started (a relative TIFF path is taken under the home folder).
 */
public class FaxDriver {

	public static final int EVT_CONNECTED = 1;
	public static final int EVT_PAGE_SENT = 2;
	public static final int EVT_SENT = 3;
	public static final int EVT_INBOUND_CALL = 5;
	public static final int EVT_PAGE_RECEIVED = 6;
	public static final int EVT_RECEIVED = 7;
	public static final int EVT_DISCONNECTED = 8;
	public static final int EVT_SEND_NEGOTIATED = 9;
	public static final int EVT_RECEIVE_NEGOTIATED = 10;
	public static final int EVT_DRIVER_STARTED = 20;
	public static final int EVT_DRIVER_STOPPED = 21;

	/** Milliseconds the line takes to dial, to negotiate, and to carry a page */
	static final long DIAL = 300, NEGOTIATE = 1000, PAGE = 500;

	private static final String[] RESULTS = { "Success", "Line error", "Busy", "No answer", "No dial tone",
			"Remote is not a fax machine", "Page transmission failed", "Disconnected by remote", "Connect timeout",
			"Invalid fax file", "Invalid fax address" };

	protected final Map<String, String> keys = new HashMap<String, String>();
	protected final Map<Integer, Map<String, String>> sessions = new HashMap<Integer, Map<String, String>>();
	/** Disconnected sessions: their keys stay readable until the driver stops */
	protected final Map<Integer, Map<String, String>> ended = new HashMap<Integer, Map<String, String>>();
	protected IFaxEventHandler handler;
	protected ScheduledExecutorService events;
	protected long lastEvent = 0;
	protected String type = "";
	protected String lastError = "";
	protected int nextSession = 1;

	/**
	 * Loads the driver named by the library file (simdrv, otfdrv or bfvdrv).
	 *
	 * @return 0, or -1 when the file does not exist
	 */
	public int initialize(String driverDLL, IFaxEventHandler handler) {
		File dll = new File(driverDLL);
		if (!dll.isFile()) {
			lastError = "Fax driver '" + driverDLL + "' not found.";
			return -1;
		}
		this.handler = handler;
		type = dll.getName().substring(0, 3);
		return 0;
	}

	/**
	 * Starts the driver: reports that it started once start() has returned (a dial's time later),
	 * then makes the inbound calls of the script.
	 */
	public synchronized int start() {
		if (handler == null) {
			lastError = "Fax driver not initialized.";
			return -1;
		}
		events = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "FaxDriver events");
			t.setDaemon(true);
			return t;
		});
		fire(DIAL, EVT_DRIVER_STARTED, 0, 0, 0);
		for (String[] call : script("inbound")) {
			if (call.length < 4)
				continue;
			int session = createSession();
			setKV(session, "did", call[1]);
			setKV(session, "ani", call[2]);
			setKV(session, "inbound fax", call[3]);
			fire(1000, EVT_INBOUND_CALL, session, 0, 0);
		}
		return 0;
	}

	/**
	 * Stops the driver once the calls under way have ended; it reports that it stopped.
	 */
	public int stop() {
		ScheduledExecutorService stopping;
		synchronized (this) {
			if (events == null)
				return -1;
			fire(lastEvent - System.currentTimeMillis(), EVT_DRIVER_STOPPED, 0, 0, 0);
			stopping = events;
			stopping.shutdown();
		}
		try {
			stopping.awaitTermination(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		synchronized (this) {
			events = null;
			ended.clear();
		}
		return 0;
	}

	public synchronized int setKV(String key, String value) {
		keys.put(key, value);
		return 0;
	}

	/**
	 * A key of the driver; the module keys describe the driver's modules.
	 */
	public synchronized String getKV(String key) {
		boolean dialogic = type.equals("bfv");
		String channels = Integer.toString(channelCount());
		String[][] modules = dialogic
				? new String[][] { { "26", channels, "1", "2" }, { "27", channels, "0", "0" } }
				: new String[][] { { "1", channels, "0", "0" } };
		if (key.equals("Module Count"))
			return Integer.toString(modules.length);
		String[] parts = key.split(" ");
		if (parts.length >= 3 && parts[0].equals("Module")) {
			int m = Integer.parseInt(parts[1]) - 1;
			if (m >= 0 && m < modules.length) {
				if (parts.length == 5 && parts[2].equals("Port"))
					return "t1";
				int field = java.util.Arrays.asList("ID", "Channels", "Hardware", "Ports").indexOf(parts[2]);
				if (field >= 0)
					return modules[m][field];
			}
		}
		return keys.containsKey(key) ? keys.get(key) : "";
	}

	public String getLastErrorString() {
		return lastError;
	}

	private int channelCount() {
		try {
			return Integer.parseInt(keys.get("licensed fax ports"));
		} catch (NumberFormatException e) {
			return 4;
		}
	}

	public synchronized int getAvailableChannels() {
		return Math.max(0, channelCount() - sessions.size());
	}

	/**
	 * A session on the lowest free channel, or -1 when every channel is busy.
	 */
	public synchronized int createSession() {
		if (getAvailableChannels() == 0)
			return -1;
		int channel = 1;
		while (inUse(channel))
			channel++;
		Map<String, String> session = new HashMap<String, String>();
		session.put("channel", Integer.toString(channel));
		sessions.put(nextSession, session);
		return nextSession++;
	}

	private boolean inUse(int channel) {
		for (Map<String, String> s : sessions.values())
			if (s.get("channel").equals(Integer.toString(channel)))
				return true;
		return false;
	}

	public synchronized int setKV(int session, String key, String value) {
		Map<String, String> s = sessions.get(session);
		if (s == null)
			return -1;
		s.put(key, value);
		return 0;
	}

	public synchronized String getKV(int session, String key) {
		Map<String, String> s = sessions.containsKey(session) ? sessions.get(session) : ended.get(session);
		return s == null || !s.containsKey(key) ? "" : s.get(key);
	}

	/**
	 * Dials the address; EVT_CONNECTED follows with 0, or the result code of a failed call.
	 */
	public int connect(int session, String address, int flags) {
		String number = FaxUtility.filterDID(address);
		setKV(session, "to address", number);
		int result = 0;
		if (number.length() == 0) {
			setKV(session, "_formattedAddress", address.trim());
			result = 10;
		} else if (marked("busy", number)) {
			result = 2;
		} else if (marked("noanswer", number)) {
			result = 3;
		}
		fire(DIAL, EVT_CONNECTED, session, result, 0);
		return 0;
	}

	/**
	 * Hangs up and frees the session's channel.
	 */
	public synchronized int disconnect(int session) {
		Map<String, String> s = sessions.remove(session);
		if (s == null)
			return -1;
		ended.put(session, s);
		return 0;
	}

	/**
	 * Sends the TIFF files: EVT_SEND_NEGOTIATED, EVT_PAGE_SENT for each page, then EVT_SENT with
	 * 0, or EVT_DISCONNECTED when the script has the remote hang up.
	 */
	public int sendFax(int session, String[] fileNames) {
		String number = getKV(session, "to address");
		setKV(session, "remote csid", number);
		setKV(session, "baud rate", "14400");
		setKV(session, "encoding", "1");
		setKV(session, "resolution", "1");
		setKV(session, "fax media", media());
		fire(NEGOTIATE, EVT_SEND_NEGOTIATED, session, 0, 0);
		int pages = 0;
		for (String file : fileNames) {
			int count = pageCount(file);
			if (count < 0) {
				fire(NEGOTIATE + pages * PAGE, EVT_SENT, session, 9, 0);
				return 0;
			}
			for (int p = 0; p < count; p++) {
				pages++;
				fire(NEGOTIATE + pages * PAGE, EVT_PAGE_SENT, session, pages, 0);
				if (marked("hangup", number)) {
					fire(NEGOTIATE + pages * PAGE, EVT_DISCONNECTED, session, 7, 0);
					return 0;
				}
			}
		}
		fire(NEGOTIATE + pages * PAGE, EVT_SENT, session, 0, 0);
		return 0;
	}

	/**
	 * Receives the inbound fax of the session into the file: EVT_RECEIVE_NEGOTIATED,
	 * EVT_PAGE_RECEIVED for each page, then EVT_RECEIVED with 0, or 9 when the fax that arrives is
	 * no TIFF.
	 */
	public int recvFax(int session, String fileName) {
		File in = new File(getKV(session, "inbound fax"));
		if (!in.isAbsolute())
			in = new File(System.getProperty("user.dir"), in.getPath());
		setKV(session, "remote csid", getKV(session, "ani"));
		setKV(session, "baud rate", "14400");
		setKV(session, "encoding", "1");
		setKV(session, "resolution", "1");
		setKV(session, "fax media", media());
		fire(NEGOTIATE, EVT_RECEIVE_NEGOTIATED, session, 0, 0);
		int count = pageCount(in.getPath());
		if (count < 0) {
			fire(NEGOTIATE, EVT_RECEIVED, session, 9, 0);
			return 0;
		}
		try {
			Files.copy(in.toPath(), new File(fileName).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			fire(NEGOTIATE, EVT_RECEIVED, session, 1, 0);
			return 0;
		}
		for (int p = 1; p <= count; p++)
			fire(NEGOTIATE + p * PAGE, EVT_PAGE_RECEIVED, session, p, 0);
		fire(NEGOTIATE + count * PAGE, EVT_RECEIVED, session, 0, 0);
		return 0;
	}

	private String media() {
		if (type.equals("otf"))
			return getKV("offer media").contains("T.38") ? "T.38" : "G.711";
		return "T.30";
	}

	public static String getResultString(int resultCode) {
		return resultCode >= 0 && resultCode < RESULTS.length ? RESULTS[resultCode] : "Error " + resultCode;
	}

	public static String getMediaProtocol(String faxMedia) {
		if ("T.30".equals(faxMedia))
			return "T.30 (analog fax)";
		if ("T.38".equals(faxMedia))
			return "T.38 (fax over IP)";
		if ("G.711".equals(faxMedia))
			return "G.711 (fax over a voice channel)";
		return "Unknown";
	}

	/**
	 * Delivers an event on the driver's thread after the delay (milliseconds); events due at the
	 * same time come in the order they were fired.
	 */
	private synchronized void fire(long delay, int event, int session, int data1, int data2) {
		if (events == null || events.isShutdown())
			return;
		long wait = Math.max(0, delay);
		lastEvent = Math.max(lastEvent, System.currentTimeMillis() + wait);
		events.schedule(() -> handler.handleEvent(event, session, data1, data2), wait, TimeUnit.MILLISECONDS);
	}

	private static int pageCount(String fileName) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(fileName))) {
			ImageReader reader = in == null ? null : ImageIO.getImageReadersByFormatName("tif").next();
			if (reader == null)
				return -1;
			reader.setInput(in);
			return reader.getNumImages(true);
		} catch (Exception e) {
			return -1;
		}
	}

	private boolean marked(String directive, String number) {
		for (String[] line : script(directive))
			if (line.length > 1 && FaxUtility.filterDID(line[1]).equals(number))
				return true;
		return false;
	}

	/**
	 * The lines of the simulator script that start with the directive, split into words.
	 */
	private List<String[]> script(String directive) {
		List<String[]> lines = new ArrayList<String[]>();
		String path = getKV("simScript");
		try {
			for (String line : Files.readAllLines(new File(path).toPath()))
				if (line.trim().startsWith(directive + " "))
					lines.add(line.trim().split("\\s+"));
		} catch (IOException | RuntimeException e) {
			// no script: no simulated events
		}
		return lines;
	}
}
