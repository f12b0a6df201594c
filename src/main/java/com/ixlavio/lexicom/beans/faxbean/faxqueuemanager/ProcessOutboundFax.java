package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

/**
 * Process to complete an outbound fax
 */
public class ProcessOutboundFax extends ProcessFaxWork implements Runnable {

	/**
	 * Holds the work item and its child scheduler through the base class.
	 */
	public ProcessOutboundFax(FaxWork work, ChildScheduler childScheduler) {
		super(work, childScheduler);
	}
	
	@Override
	public String getType() {
		return "OutboundFax";
	}

	@Override
	public void run() {
	}


}
