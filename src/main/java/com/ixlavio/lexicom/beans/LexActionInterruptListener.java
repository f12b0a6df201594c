package com.ixlavio.lexicom.beans;

/**
 * Told when a running action is interrupted.
 */
public interface LexActionInterruptListener {
	/**
	 * Called on the thread that calls interrupt, which need not be the thread running the action.
	 */
	void interrupted(LexActionBean action);
}
