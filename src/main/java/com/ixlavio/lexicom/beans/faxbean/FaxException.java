/*
 * Checked exception, built with or without a detail message.
 */
package com.ixlavio.lexicom.beans.faxbean;

public class FaxException extends Exception {

	public FaxException() {
		super();
	}

	public FaxException (String message) {
		super(message);
	}
}
