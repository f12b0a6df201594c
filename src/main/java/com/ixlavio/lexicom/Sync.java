package com.ixlavio.lexicom;

/**
 * Synchronisation with peer instances of the program.
 */
public class Sync {

	/**
	 * A peer instance: its serial number and the URL it is reached at.
	 */
	public static class Versalex {
		protected String serial;
		protected String url;

		public Versalex(String serial, String url) {
			this.serial = serial;
			this.url = url;
		}

		/**
		 * Syncer.findThread matches peers by this value.
		 */
		public String igetSerialNumber() {
			return serial;
		}

		public String getURL() {
			return url;
		}
	}
}
