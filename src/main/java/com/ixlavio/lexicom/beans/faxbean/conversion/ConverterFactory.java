/*
 * Keeps one process-wide converter and the thread that runs it in static fields guarded by the
 * class lock. getConverter lazily builds and initializes the converter and wraps it in an
 * unstarted thread; startConverter starts that thread and waits for it; shutdownConverter
 * terminates, joins and uninitializes it; restartConverter chains these to replace it. Because
 * every method that changes these fields is synchronized, a caller waiting in startConverter holds
 * up those other calls.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion;

import com.ixlavio.lexicom.beans.faxbean.Logger;
import com.ixlavio.lexicom.beans.faxbean.conversion.converters.MSOConverterImpl;

public abstract class ConverterFactory {
	
	public enum CType {ctMSOffice, ctOpenOffice};

	private static Thread m_converterThread;
	private static AbstractConverter m_converter = null;
	private static Logger m_logger = null;
	private static int m_restartCount = 1000;
	
	
	public static int getRestartCount() { return m_restartCount; }
	
	//Extended interface
	public synchronized static AbstractConverter getConverter(Logger logger, int restartCount) {
		// Sets the threshold even when an existing converter is returned.
		m_restartCount = restartCount;
		return getConverter(logger);
	}
	
	public synchronized static AbstractConverter getConverter(Logger logger) {
		if (m_converter != null) return m_converter;
		m_logger = logger;
		CType type = CType.ctMSOffice;
		if (type.equals(CType.ctOpenOffice))
			throw new UnsupportedOperationException("OpenOffice Not Implemented");
		else {			
			m_converter = new MSOConverterImpl();
		}
		m_converter.setLogger(logger);
	    m_converter.initialize();
		m_converterThread = new Thread(m_converter);
		m_converterThread.setName("MSOConverterImpl:" + m_converterThread.getName());
		return m_converter;
	}

	public synchronized static void startConverter() {
		// A null thread means no converter was built yet or it was shut down, so a fresh converter
		// and thread are made here.
		if (m_converterThread != null){
			if (!m_converter.getStarted())
				m_converterThread.start();
		}
		else {
			shutdownConverter();
			m_converter = new MSOConverterImpl();
			m_converter.setLogger(m_logger);
		    m_converter.initialize();
			m_converterThread = new Thread(m_converter);
			m_converterThread.setName("MSOConverterImpl:" + m_converterThread.getName());		
			m_converterThread.start();
		}
		//Wait till started; a disabled converter's thread ends without starting
		while (m_converter.getEnabled() && !m_converter.getStarted()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}
		}
	}
	
	public synchronized static void shutdownConverter() {
		// A converter whose thread never started is left in place.
		if (m_converter != null && m_converter.getStarted()){
			try {
				m_converter.terminate();
				m_converterThread.join();
				m_converter.uninitialize();
			}catch (InterruptedException ex) {
			}			
			m_converter = null;
			m_converterThread = null;
		}
	}
	
	public synchronized static void restartConverter() {
		AbstractConverter old = m_converter;
		shutdownConverter();
		getConverter(m_logger);
		// Requests still queued in the old converter are handed to the new one.
		if (old != m_converter)
			old.m_requests.drainTo(m_converter.m_requests);
		startConverter();
	}
	
}
