/*
 * Callback run on Confirmation's worker thread after it finishes.
 */
package com.ixlavio.lexicom.beans.faxbean.confirmation;

public interface ConfirmationListener {
    public void confirmationPerformed(ConfirmationEvent event);
}
