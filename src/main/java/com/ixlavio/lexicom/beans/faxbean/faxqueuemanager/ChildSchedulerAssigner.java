/*
 * Holds an ordered list of child schedulers and leaves the choice to subclasses: which one gets
 * the next work item of a fax type, which one is local, and how remote ones are dropped. Callers
 * add and remove schedulers, and can walk them by index through size and get.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import java.util.LinkedList;

public abstract class ChildSchedulerAssigner
{
    protected int currentAssignment = 0;
    protected LinkedList<ChildScheduler> childSchedulers = new LinkedList<ChildScheduler>();

    public void addChildScheduler(ChildScheduler c)
    {
        childSchedulers.add(c);
    }

    public void removeChildScheduler(ChildScheduler c)
    {
        childSchedulers.remove(c);
    }

    public int size()
    {
        return childSchedulers.size();
    }

    public ChildScheduler get(int i)
    {
        // The index follows insertion order, and an index outside 0 to size()-1 throws
        // IndexOutOfBoundsException, as LinkedList.get does.
        return childSchedulers.get(i);
    }

    public abstract ChildScheduler getNextChildScheduler(FaxWork.FaxTypes faxType);

    public abstract ChildScheduler getLocalChildScheduler();

    /*
     * Removes all ChildScheduler objects which do not run on the
     * same JVM being used by the FaxQueueManager.
     */
    public abstract void removeRemoteChildSchedulers();
}
