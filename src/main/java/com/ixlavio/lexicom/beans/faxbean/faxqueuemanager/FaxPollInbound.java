package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

class FaxPollInbound extends FaxPollThread
{
    public FaxPollInbound(ChildSchedulerAssigner assigner, int capacity, long sleep) {
        super(assigner, capacity, sleep, FaxWork.FaxTypes.INBOUND_FAX);
    }

    public void pollDB() {
    }

    public void removeFromScheduledWork(FaxWork work) {
        // Relies on FaxWork equality, unlike the other poll threads, which match by id.
        scheduledVector.remove(work);
    }
}
