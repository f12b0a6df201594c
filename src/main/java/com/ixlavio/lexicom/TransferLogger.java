package com.ixlavio.lexicom;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records transfers; each gets an id of its own.
 */
public class TransferLogger {

	private static int sequence = 0;
	private static TransferLogger logger;

	/**
	 * A new transfer id: the prefix, the time and a sequence number.
	 */
	public static synchronized String genTransferID(String prefix) {
		// The sequence runs 1 to 9999 and then wraps to 0, padded to four digits. After _9999
		// comes _0000, so ids stay distinct for up to 10000 calls within one millisecond.
		sequence = (sequence + 1) % 10000;
		return prefix + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date()) + String.format("_%04d", sequence);
	}

	public static synchronized TransferLogger getLogger() {
		// Created on first use. The logger is always the database logger.
		if (logger == null)
			logger = new TransferLogDB();
		return logger;
	}
}
