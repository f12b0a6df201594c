/*
 * Hands out child schedulers in turn from the inherited list, skipping any with no capacity left
 * for the work type, and can find the local scheduler or drop every remote one.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import java.util.ArrayList;

/**
 * Round robin child scheduler selector
 */
class RoundRobin extends ChildSchedulerAssigner {
	
	public RoundRobin() {	}

	@Override
	public synchronized ChildScheduler getNextChildScheduler(FaxWork.FaxTypes type) {
		ChildScheduler c = null;
		// Two passes bound the search: with 3 schedulers at most 6 picks are tried before null
		// comes back, and an empty list returns null at once.
		int loop = (childSchedulers.size() * 2), loopCount = 0;
				
		while (c == null && loopCount++ < loop) { // at most two passes over the child schedulers
			c = childSchedulers.get(currentAssignment++); 
			// Wrapping after the increment lets the next call resume just past the scheduler
			// picked now.
			if (currentAssignment >= childSchedulers.size()) currentAssignment = 0;
			if (c.getRemainingCapacity(type) == 0) c = null; // skip a full child scheduler
		}
	
		return c;
	}
	
	@Override
	public ChildScheduler getLocalChildScheduler() {
		ChildScheduler localChild = null;
		
		for (ChildScheduler c : childSchedulers) {
			// With several local schedulers, the last one in the list is returned.
			if (c.isLocal()) localChild = c;
		}
	
		return localChild;
	}
	
	@Override
	public void removeRemoteChildSchedulers() {
		ArrayList<ChildScheduler> remove = new ArrayList<>();
		
		for (ChildScheduler c : childSchedulers) {
			if (!c.isLocal()) remove.add(c);
		}
		
		// Removal runs in a second loop because removing while iterating the list would throw.
		for (ChildScheduler c : remove) {
			childSchedulers.remove(c);
		}
				
		if(remove.size() != 0) {
			// The reset keeps the index inside the shortened list.
			currentAssignment = 0;
		}
	}

}
