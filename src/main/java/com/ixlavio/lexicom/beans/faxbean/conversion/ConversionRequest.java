/*
 * Describes one document conversion and submits it to the shared converter, either waiting for the
 * outcome or returning at once. doConvert stores the request fields, fetches the factory's
 * converter, restarts it once its processed count reaches the factory's restart count, and
 * enqueues itself. Without a caller listener it installs its own, which the converter thread calls
 * to store the event and clear m_wait while the calling thread polls that flag.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion;

import com.ixlavio.lexicom.beans.faxbean.Logger;

public class ConversionRequest
{
	/**
	 * Set only for blocking calls; volatile because the converter thread clears it.
	 */
	private volatile boolean m_wait = false;
	private ConversionEvent m_resultEvent = null;
	private Object m_userData = null;
	private String m_inFileName;
	private String m_outFileName;
	private String m_resolution = "normal";
	private int m_timeOut = 60;
	private ConversionListener m_listener = null;

	public ConversionEvent getResultEvent() { return m_resultEvent; }
	public String getInFileName() { return m_inFileName; }
	public String getOutFileName() { return m_outFileName; }
	public String getResolution() { return m_resolution; }
	public int getTimeOut() { return m_timeOut; }	
	public Object getUserData() { return m_userData;	}
	public ConversionListener getListener() { return m_listener; }	
	
	public long doConvert(String inFileName, String outFileName, String resolution, int timeOut, 
							   Logger logger, Object userData, ConversionListener listener) {
		long result = 0;
		
		m_listener = listener;
		m_userData = userData;
		m_inFileName = inFileName;
		m_outFileName = outFileName;
		// A null resolution keeps "normal", and a timeout of 0 keeps 60.
		if (resolution != null) m_resolution = resolution;
		if (timeOut != 0) 
			m_timeOut = timeOut; 
		
		m_resultEvent = new ConversionEvent();
		if (m_listener == null) {
			m_wait = true;
			m_listener = new ConversionListener() {
				public void conversionPerformed(ConversionEvent event, ConversionRequest request) {
					m_resultEvent = event;
					m_wait = false; 
				}
			};
		}		
		
		AbstractConverter converter = ConverterFactory.getConverter(logger);
						
		// Requests are queued only when the converter is enabled and its thread has started;
		// otherwise the service-not-running branch reports code 11.
		if (converter.getEnabled() && converter.getStarted()){
			// E.g. with the default restart count of 1000, once 1000 requests have been processed
			// the next doConvert restarts the converter and enqueues on the new one.
			if (converter.getProcessedCount() >= ConverterFactory.getRestartCount()) {
				System.out.println("Restarting Conversion Factory...");
				ConverterFactory.restartConverter();
				converter = ConverterFactory.getConverter(logger);
			}
			if (logger != null) logger.logDetail(String.format("Converting document: %s...", inFileName));
			
			if (!converter.addRequest(this)){
				if (logger != null) logger.logDetail("Conversion addRequest() failed.");
				m_resultEvent.code = ConversionEvent.CVT_REQUEST_ADD_ERROR;
				if (m_listener != null)
					m_listener.conversionPerformed(m_resultEvent, this);
				return m_resultEvent.code;
			}

			// The else below belongs to this if, not to the while: blocking calls poll every 500
			// ms, while calls with their own listener get CVT_REQUEST_QUEUED (10).
			if (listener == null)
			while (m_wait) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					// An interrupt stops the wait early; the returned code is then
					// CVT_INTERRUPTED_ERROR, and the thread keeps its interrupt.
					m_resultEvent.code = ConversionEvent.CVT_INTERRUPTED_ERROR;
					m_resultEvent.errorMessage = ConversionEvent.getErrorMessage(m_resultEvent.code);
					Thread.currentThread().interrupt();
					break;	
				}
			}
			 
			else //If the listener isn't null, return immediately and proceed 
			    //	with notitification of result elsewhere. 
				result = ConversionEvent.CVT_REQUEST_QUEUED;
		
			
			// A blocking call returns whatever code the event from the converter thread carried.
			if (listener == null)
				result = m_resultEvent.code;
			
		}
		else {
			ConversionEvent newEvent = new ConversionEvent();
			newEvent.code = ConversionEvent.CVT_SERVICE_NOT_RUNNING;
			newEvent.errorMessage = "Conversion service not running.";
			m_listener.conversionPerformed(newEvent, this);			
			if (logger != null) 
				logger.logDetail("Conversion service not running.","red");
			else
				System.out.println(String.format("Conversion service not running: enabled %b, started %b", converter.getEnabled(), converter.getStarted()));
			return newEvent.code;
		}
				
		return result;			
		}
}
