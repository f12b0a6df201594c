/*
 * Result handed to listeners: code 0 means success, 1 means failure.
 */
package com.ixlavio.lexicom.beans.faxbean.confirmation;

public class ConfirmationEvent {
    public long code = 0;
    public String errorMessage = "";
}
