/*
 * Runs as a converter thread that drains a queue of conversion requests, hands each one to the
 * subclass's procRequest, and reports the resulting event to the request's listener. Callers
 * enqueue with addRequest from any thread; run loops until terminate clears m_running or the
 * thread is interrupted, then calls stop. Subclasses supply start, stop, initialize, uninitialize
 * and the conversion itself.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion;

import com.ixlavio.lexicom.beans.faxbean.Logger;
import com.ixlavio.lexicom.beans.faxbean.NativeFaxUtils;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractConverter implements Runnable {

	protected LinkedBlockingQueue<ConversionRequest> m_requests =
				new LinkedBlockingQueue<ConversionRequest>();	
	protected Logger logger;
	/**
	 * Counts every dequeued request, failed ones included; doConvert compares it with the
	 * factory's restart count.
	 */
	protected long Processed = 0;
	protected NativeFaxUtils utils = new NativeFaxUtils();
	protected volatile boolean enabled = true;		
	protected volatile boolean started = false;
	protected volatile boolean m_running = true;
	public void terminate() { m_running = false; }
	public void setLogger(Logger logger) { this.logger = logger; }
	public long getProcessedCount() { return this.Processed; }
	public boolean getEnabled() { return enabled; } 
	public void setEnabled(boolean value) { enabled = value; }
	public boolean getStarted() { return started; } 

	protected void _debug(String msg) {
		if (logger != null) 
			logger.debug(msg);
	}
	
	public void run() {
		
		// A disabled converter returns here without calling start() or stop().
		if (!enabled) return;
		
		try {
			start();
			while (m_running) {
				// Checking the size before take() lets an idle loop sleep 500 ms and recheck
				// m_running, so terminate() takes effect within about half a second.
				if (m_requests.size() > 0) {
					ConversionRequest request = m_requests.take();
					ConversionEvent event = new ConversionEvent();
					_debug("AbstractConverter processing request.");
					if (utils.checkPrinter(false) != 0) {
						event.code = ConversionEvent.CVT_VLFAX_NOT_DEFAULT;
						if (logger != null)
							logger.logDetail("VLFax not the default printer.","red");
					} else {
						try {
							_debug("AbstractConverter procRequest() pre");
							// procRequest replaces the default event; if it throws, the default
							// event is kept and carries CVT_OUTPUT_ERROR instead.
							event = procRequest(request, logger);
							event.outFileName = request.getOutFileName();
							_debug("AbstractConverter procRequest() post");
						}
						catch (Exception ex) {
							event.code = ConversionEvent.CVT_OUTPUT_ERROR;
							_debug("Abstract Conversion Exception:");
							_debug(ex.getMessage());
						}
					}
					Processed++;
					// Only non-zero codes get a message, e.g. code 5 gets "Conversion error -
					// missing output".
					if (event.code != 0)
						event.errorMessage = ConversionEvent.getErrorMessage(event.code);
					// The listener runs on this converter thread.
					request.getListener().conversionPerformed(event, request);
				}
				else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ex) {
						m_running = false;
					}					
				}
			}
		}
		catch (InterruptedException ex) {
		}
		stop();
	}
	
	protected abstract long start();
	protected abstract long stop();
	public abstract void initialize();
	public abstract void uninitialize();	
	protected abstract ConversionEvent procRequest(ConversionRequest request, Logger logger);

	/**
	 * A request without a listener is refused with false, because run() must notify one.
	 */
	public synchronized boolean addRequest(ConversionRequest request) {
		_debug("addRequest(): "+request.getInFileName());
		if (request.getListener() == null) {
			_debug("addRequest(): failed - no listener");
			return false;
		}
		m_requests.add(request);	
		_debug("addRequest success");
		return true;
	}
	
}
