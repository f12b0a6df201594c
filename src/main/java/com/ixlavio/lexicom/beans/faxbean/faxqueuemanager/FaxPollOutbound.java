package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

public class FaxPollOutbound extends FaxPollThread
{
    public FaxPollOutbound(ChildSchedulerAssigner assigner, int capacity,
            long sleep)
    {
        super(assigner, capacity, sleep, FaxWork.FaxTypes.OUTBOUND_FAX);
    }

    public void pollDB() throws Exception
    {
    }

    public void removeFromScheduledWork(FaxWork work) {
        for (FaxWork sWork : scheduledVector ) {
            // Matches by id only, so the first item for that job is removed whatever its secondary
            // id.
            if (sWork.id == work.id) {
                scheduledVector.remove(sWork);
                break;
            }
        }
    }
}
