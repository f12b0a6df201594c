package com.ixlavio.lexicom.beans;

/**
 * An error of a bean that is reported to the user by its message alone.
 */
public class LexBeanException extends Exception {

	/**
	 * The message is shown to the user as it stands, so it must read on its own.
	 */
	public LexBeanException(String message) {
		super(message);
	}
}
