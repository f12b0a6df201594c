/*
 * Polls for inbound faxes. Each pollDB loads received fax documents in submitted status that are
 * not yet queued, up to the room left in the queue, marks them queued, and adds one INBOUND_FAX
 * work item per document. It all runs in one Hibernate transaction, so the status changes are
 * written at commit and rolled back on a runtime error.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.hibernate.tables.VLDocument;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

class FaxPollInbound extends FaxPollThread
{
    public FaxPollInbound(ChildSchedulerAssigner assigner, int capacity, long sleep) {
        super(assigner, capacity, sleep, FaxWork.FaxTypes.INBOUND_FAX);
    }

    /**
     * Queues the received faxes waiting for delivery and marks them queued.
     */
    public void pollDB() {
        if (queue.size() >= capacity)
            return;
        Session session = HibernateUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        try {
            List<Integer> queued = getQueuedIDList();
            Query query = session.createQuery("from VLDocument where VLDocNum = :inbound and VLStatusNum = :submitted"
                    + (queued.isEmpty() ? "" : " and VLDocumentID not in (:queued)"));
            query.setInteger("inbound", StatusValues.VLDocNum_InboundFaxDocument);
            query.setInteger("submitted", StatusValues.VLStatusNum_Submitted);
            if (!queued.isEmpty())
                query.setParameterList("queued", queued);
            // Limits the rows to the free room: capacity 10 with 7 items queued fetches at most 3.
            query.setMaxResults(capacity - queue.size());
            for (VLDocument doc : (List<VLDocument>) query.list()) {
                // Changing the loaded entity is enough, because the session writes the new status
                // at commit.
                doc.setVLStatusNum(StatusValues.VLStatusNum_Queued);
                FaxWork work = new FaxWork();
                work.id = doc.getVLDocumentID();
                work.queueTime = System.currentTimeMillis();
                work.type = FaxWork.FaxTypes.INBOUND_FAX;
                queue.add(work);
                FaxQueueManager.logger.logDetail("InboundFaxPoll adding Id=" + work.id);
            }
            tx.commit();
        } catch (RuntimeException e) {
            tx.rollback();
            throw e;
        } finally {
            session.close();
        }
    }

    public void removeFromScheduledWork(FaxWork work) {
        // Uses remove(Object), so matching follows FaxWork's equals.
        scheduledVector.remove(work);
    }
}
