/*
 * Converts an input document to a fax TIFF by printing it to a printer named "VLFax", then waiting
 * for the native fax utilities to report a finished conversion. start() launches a hidden Word
 * automation instance on a COM multi-threaded apartment, along with a conversion monitor, and
 * stop() tears both down; restartWord() chains the two. procRequest() runs one request: it sets
 * the printer resolution, clears the spooler and the previous output, and prints through Word or
 * the shell. It then polls the conversion count until it changes or the timeout passes. Finally it
 * copies the fixed output TIFF to the requested name. Faxable TIFF inputs bypass printing and are
 * copied directly.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion.converters;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.beans.faxbean.Logger;
import com.ixlavio.lexicom.beans.faxbean.NativeFaxUtils;
import com.ixlavio.lexicom.beans.faxbean.conversion.AbstractConverter;
import com.ixlavio.lexicom.beans.faxbean.conversion.ConversionEvent;
import com.ixlavio.lexicom.beans.faxbean.conversion.ConversionRequest;
import com.ixlavio.lexicom.beans.faxbean.conversion.Utils;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.IOException;

public class MSOConverterImpl extends AbstractConverter {

	/**
	 * Fixed path of the TIFF the printer writes, set in start(). procRequest deletes it before
	 * each job so a stale file cannot pass as new output, then copies it afterwards.
	 */
	private String m_outDocument = "";

	/**
	 * A non-null value means Word is already running, and start() then returns 1 without
	 * relaunching.
	 */
	private ActiveXComponent m_component = null;

	private Dispatch m_appDispatch = null;

	private Dispatch m_docsDispatch = null;

	private NativeFaxUtils m_faxUtils = null;

	/**
	 * Caches the resolution last pushed to the printer, so the printer property is rewritten only
	 * when a request asks for a different one.
	 */
	private String LastResolution = "";

	@SuppressWarnings("unused")
	private int ConversionCount = 0;

	private boolean InternalDebug = true;

	/**
	 * Writes to the inherited logger only when it is set and InternalDebug is true; otherwise it
	 * writes to standard output.
	 */
	public void _debug(String msg) {

		if (logger != null && InternalDebug) {
			logger.debug(msg);
		} else {
			System.out.println(msg);
		}
	}

	public void initialize() {

	}

	public void uninitialize() {

	}

	/**
	 * Returns 0 after launching Word and 1 if it is already running. The native library path must
	 * be set before any COM class loads its DLL.
	 */
	protected long start() {
		try {
			String VLFaxBin = LexiCom.userDir.getCanonicalPath()
					+ LexFile.separator
					+ "VLFax"
					+ LexFile.separator
					+ "bin"
					+ LexFile.separator;
			System.setProperty("jacob.dll.path", VLFaxBin
					+ "jacob-1.14.3-x86.dll");
		} catch (IOException ex) {
		}

		_debug("MSOConverter start()");
		try {
			m_outDocument = LexiCom.userDir.getCanonicalPath()
					+ LexFile.separator + "VLFax" + LexFile.separator
					+ "conversion" + LexFile.separator + "converted.tif";
		} catch (Exception ex) {
		} catch (NoClassDefFoundError ex) {
		}
		if (m_component != null) {
			return 1;
		}
		m_faxUtils = new NativeFaxUtils();

		// Ends any existing winword.exe processes before a fresh automation instance is created.
		m_faxUtils.killProcess("winword.exe");
		m_faxUtils.startConversionMonitor();
		// Joins this thread to the COM multi-threaded apartment; stop() balances this with
		// ComThread.Release().
		ComThread.InitMTA();
		m_component = new ActiveXComponent("Word.Application");

		m_appDispatch = m_component.getObject();

		m_component.setProperty("Visible", new Variant(false));
		// Hides Word and turns off alerts so no dialog can block the automation calls.
		m_component.setProperty("DisplayAlerts", new Variant(0));
		m_docsDispatch = m_component.getProperty("Documents").toDispatch();

		started = true;

		_debug("MSOConverter start() returning.");
		return 0;
	}

	/**
	 * Quit failures are swallowed and the release steps still run. Monitor shutdown, the
	 * winword.exe kill and the COM release happen even if releasing the dispatches throws.
	 */
	protected long stop() {

		try {
			try {
				if (m_component != null) {
					m_component.invoke("Quit", new Variant[0]);
				}
			} catch (Exception ex) {
			}
			m_docsDispatch.safeRelease();
			m_appDispatch.safeRelease();
			m_docsDispatch = null;
			m_appDispatch = null;
			m_component = null;
		} catch (Exception ex) {
		}
		m_faxUtils.stopConversionMonitor();
		m_faxUtils.killProcess("winword.exe");
		m_faxUtils = null;
		started = false;
		ComThread.Release();
		return 0;
	}

	protected void restartWord() {

		stop();
		start();
	}

	/**
	 * Opens the file, makes sure the active printer starts with "VLFax", calls PrintOut, then
	 * polls BackgroundPrintingStatus every 250 ms. timeOut is in seconds: with 30, it stops after
	 * about 120 polls. It returns 0 when printing drains, or CVT_TIMEOUT_ERROR if printing is
	 * still running. The document is closed only on success. An interrupt sets the result to 1,
	 * but the loop keeps waiting.
	 */
	protected int doWordConvert(String fileName, long timeOut) {

		Variant vprinting;
		int result = 0;
		_debug(String.format("doWordConvert(%s)", fileName));
		Dispatch document = Dispatch.invoke(m_docsDispatch, "Open", 1,
				new Object[] { fileName }, new int[1]).toDispatch();
		Variant vActivePrinter = Dispatch.get(m_appDispatch, "ActivePrinter");
		String activePrinter = vActivePrinter.getString();
		_debug("doWordConvert activePrinter: " + activePrinter);

		// A failure to switch printers is only logged, and printing proceeds on whichever printer
		// is active.
		if (!activePrinter.startsWith("VLFax")) {
			try {
				Dispatch.put(m_appDispatch, "ActivePrinter", "VLFax");
				_debug("ActiverPrinter put success");
			}

			catch (Exception e) {
				_debug("ActiverPrinter put failed");
			}
		}

		_debug("invoking PrintOut");
		Dispatch.invoke(m_appDispatch, "PrintOut", 1, new Object[0], new int[1]);
		long startTime = System.currentTimeMillis();
		long duration = 0L;
		_debug("waiting for background status...");
		int printing = 1;
		while (printing > 0 && duration < timeOut) {
			try {
				Thread.sleep(250L);
			} catch (InterruptedException ex) {
				result = 1;
			}
			// Polls native conversion status on each tick, as the wait loop in procRequest also
			// does.
			m_faxUtils.getConversionStatus();
			vprinting = Dispatch.invoke(m_appDispatch,
					"BackgroundPrintingStatus", 2, new Object[0], new int[1]);
			printing = vprinting.getInt();
			vprinting.safeRelease();
			duration = (System.currentTimeMillis() - startTime) / 1000L;
		}
		if (printing > 0) {
			result = ConversionEvent.CVT_TIMEOUT_ERROR;
		} else {
			_debug("invoking Close");
			Dispatch.invoke(document, "Close", 1, new Object[] { false },
					new int[1]);
			_debug("invoking safeRelease");
			document.safeRelease();
			document = null;
		}
		return result;
	}

	/**
	 * Returns the shell-print status; procRequest uses any nonzero value directly as the event
	 * code.
	 */
	protected long doShellConvert(String fileName) {

		return m_faxUtils.shellPrint(fileName);
	}

	protected ConversionEvent procRequest(ConversionRequest request,
			Logger logger) {

		ConversionEvent event = new ConversionEvent();
		String fileName = request.getInFileName();
		event.fileName = fileName;
		event.outFileName = request.getOutFileName();
		event.code = ConversionEvent.CVT_SUCCESS;
		long status = 0L;
		// Snapshot of the conversion count; the job counts as finished once the count moves past
		// this value.
		long TotalConversions = m_faxUtils.getConversionCount();

		String resolution = request.getResolution();
		if (!resolution.equals(LastResolution)) {
			m_faxUtils.setPrinterProperty("VLFax",
					"FaxResolution", resolution);
			LastResolution = resolution;
		}

		m_faxUtils.purgeSpooler();
		ConversionCount++;
		LexFile outFile = new LexFile(m_outDocument);
		try {
			LexIO.delete(outFile);
		} catch (Exception ex) {
		}

		if (Utils.isWordDoc(fileName) == true) {
			try {
				// A timeout restarts Word but keeps the error code, and the count wait below still
				// runs. An exception restarts Word and retries once; a second failure returns
				// CVT_WORD_EXCEPTION_ERROR.
				event.code = doWordConvert(fileName, request.getTimeOut());
				if (event.code == ConversionEvent.CVT_TIMEOUT_ERROR) {
					restartWord();
				}
			} catch (Exception ex) {
				_debug("doWordConvert() Exception, Restarting...");
				try {
					restartWord();
					_debug("restartWord() Success.");
					event.code = doWordConvert(fileName, request.getTimeOut());
				} catch (Exception ex2) {
					_debug("doWordConvert() Exception(2), Returning Error.");
					event.code = ConversionEvent.CVT_WORD_EXCEPTION_ERROR;
					return event;
				}
			}
		} else {
			boolean faxable = false;
			try {
				faxable = Utils.isFaxableTIFF(fileName);
			} catch (Exception ex) {
				ex.printStackTrace();
				faxable = false;
			}
			if (faxable == true) {
				// Already a faxable TIFF, so no conversion is needed
				Utils.copyFile(fileName, request.getOutFileName());
				// Returned with success and no page count set.
				return event;
			}

			_debug("doShellConvert() pre");
			status = doShellConvert(fileName);
			_debug("doShellConvert() post, status=" + status);
			if (status != 0L) {
				if (logger != null) {
					logger.debug("Conversion Shell Print Error: " + fileName);
				}
				event.code = (int) status;
				return event;
			}
		}

		long startTime = System.currentTimeMillis();
		long duration = 0L;
		_debug("Wait for conversion count loop (pre)");
		// Waits in 250 ms steps until the conversion count changes or getTimeOut() seconds pass,
		// whichever comes first.
		while ((TotalConversions == m_faxUtils.getConversionCount())
				&& (duration < request.getTimeOut())) {
			try {
				Thread.sleep(250L);
			} catch (InterruptedException ex) {
				_debug("Conversion Interrupted: " + fileName);
				event.code = ConversionEvent.CVT_INTERRUPTED_ERROR;
				return event;
			}
			m_faxUtils.getConversionStatus();

			duration = (System.currentTimeMillis() - startTime) / 1000L;
		}
		_debug("Wait for conversion count loop (post)");
		// Timeout is reported only if the count never changed.
		if ((TotalConversions == m_faxUtils.getConversionCount())
				&& (duration >= request.getTimeOut())) {
			_debug("Conversion TimeOut: " + fileName);
			_debug("Purging spooler");
			m_faxUtils.purgeSpooler();
			event.code = ConversionEvent.CVT_TIMEOUT_ERROR;
			_debug("Returning error event");
			return event;
		}

		// The count changed but no TIFF was written.
		if ((event.code == 0) && (!outFile.exists())) {
			_debug("Conversion Output Missing: " + fileName);
			m_faxUtils.purgeSpooler();
			event.code = ConversionEvent.CVT_OUTPUT_ERROR;
			return event;
		}

		// A nonzero code reaching here, such as a Word timeout whose count still moved, purges the
		// spooler and is returned as is. On success, a page-count read error leaves pageCount
		// unset.
		if (event.code == 0) {
			Utils.copyFile(m_outDocument, request.getOutFileName());
			try {
				event.pageCount = Utils.getTiffPageCount(request
						.getOutFileName());
			} catch (IOException ex) {
				/* ignore */
			}
		} else {
			m_faxUtils.purgeSpooler();
		}
		_debug("procRequest returing event");
		return event;
	}
}
