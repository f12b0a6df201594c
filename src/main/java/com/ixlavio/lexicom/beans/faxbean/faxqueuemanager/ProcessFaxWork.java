/*
 * Base for a Runnable that handles one FaxWork for the ChildScheduler given with it; subclasses
 * name their kind through getType.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

public abstract class ProcessFaxWork implements Runnable{
    protected FaxWork work;
    protected ChildScheduler childScheduler;
    public ProcessFaxWork(FaxWork work, ChildScheduler childScheduler){
	this.work = work;
	this.childScheduler = childScheduler;
    }
    public abstract String getType();
   
}
