/*
 * Maps a work item's type to a new processor for it, and a type to an empty queue for that type's
 * processors; a type none of the three cases match yields null from either method.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import java.util.concurrent.LinkedBlockingQueue;

public class ProcessFaxWorkFactory {
	public static ProcessFaxWork getProcessor(FaxWork work, ChildScheduler childScheduler) {
		ProcessFaxWork processor;
		
		switch (work.type) {
		case INBOUND_FAX:
			processor = new ProcessInboundFax(work, childScheduler);
			break;
		case CONVERSION:
			processor = new ProcessConversion(work, childScheduler);
			break;
		case OUTBOUND_FAX:
			processor = new ProcessOutboundFax(work, childScheduler);
			break;
		default:
			// Callers get null here and must check for it before running or queuing the processor.
			processor = null;
		}
		
		return processor;
	}
	
	public static LinkedBlockingQueue<? extends ProcessFaxWork> getProcessorQueue(FaxWork.FaxTypes type) {
		LinkedBlockingQueue<? extends ProcessFaxWork> pQueue;
		
		switch (type) {
		case INBOUND_FAX:
			// The no-argument constructor gives an unbounded queue, so offers never block.
			pQueue = new LinkedBlockingQueue<ProcessInboundFax>();
			break;
		case CONVERSION:
			pQueue = new LinkedBlockingQueue<ProcessConversion>();
			break;
		case OUTBOUND_FAX:
			pQueue = new LinkedBlockingQueue<ProcessOutboundFax>();
			break;
		default:
			pQueue = null;
		}
		
		return pQueue;
	}

}
