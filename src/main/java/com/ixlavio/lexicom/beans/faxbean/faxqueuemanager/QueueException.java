/*
 * Checked exception that carries only a message string.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

public class QueueException extends Exception {

	public QueueException(String error) {
		super(error);
	}
}
