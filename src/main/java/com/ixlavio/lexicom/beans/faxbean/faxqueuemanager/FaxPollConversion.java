/*
 * Polls for conversion work. Each pollDB finds documents that still lack a converted copy for at
 * least one destination of their job, and queues one CONVERSION work item per document and
 * destination. It uses a Hibernate session of its own, skips document IDs already queued according
 * to getQueuedIDList, and commits at the end. Because of that commit, end-conversion times stamped
 * by addCoverPage during the scan are saved too. removeFromScheduledWork matches on both document
 * and destination ID, since one document yields several work items.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.hibernate.tables.VLDocument;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDestination;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDocument;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

class FaxPollConversion extends FaxPollThread
{
    /**
     * IDs of every document passed to addCoverPage; this file only ever adds to it.
     */
    private Set<Integer> coverPages = new HashSet<Integer>();
    private Set<Integer> blackList = new HashSet<Integer>();

    public FaxPollConversion(ChildSchedulerAssigner assigner, int capacity, long sleep)
    {
        super(assigner, capacity, sleep, FaxWork.FaxTypes.CONVERSION);
    }

    /**
     * Queues, for each destination of its job, every document not yet converted for it; inbound
     * faxes, failed documents (a negative status) and documents already queued are left out.
     */
    public void pollDB()
    {
        // Polling is skipped while the queue is full. Below capacity, every matching document is
        // queued in full, so the queue can end above capacity.
        if (queue.size() >= capacity)
            return;
        Session session = HibernateUtil.getSessionFactory().openSession();
        Transaction tx = session.beginTransaction();
        try {
            List<Integer> queued = getQueuedIDList();
            // The not-in clause is added only when something is queued, as an empty parameter list
            // cannot be bound. distinct keeps a document once even when its job has several
            // destinations.
            Query query = session.createQuery("select distinct doc from VLDocument doc, VLFaxOutboundDestination dest"
                    + " where dest.VLFaxJob = doc.VLFaxJob and doc.VLStatusNum >= 0 and doc.VLDocNum <> :inbound"
                    + " and not exists (select od from VLFaxOutboundDocument od join od.outboundDestinations d"
                    + " where od.VLDocument = doc and d = dest and od.docBlob is not null)"
                    + (queued.isEmpty() ? "" : " and doc.VLDocumentID not in (:queued)"));
            query.setInteger("inbound", StatusValues.VLDocNum_InboundFaxDocument);
            if (!queued.isEmpty())
                query.setParameterList("queued", queued);
            for (VLDocument doc : (List<VLDocument>) query.list())
                addCoverPage(doc, session);
            tx.commit();
        } catch (RuntimeException e) {
            // A runtime failure rolls back any stamps made so far and is rethrown after the
            // session is closed.
            tx.rollback();
            throw e;
        } finally {
            session.close();
        }
    }

    public void removeFromScheduledWork(FaxWork work)
    {
        // A copy is iterated, as the assign thread may add work meanwhile.
        for (FaxWork sWork : scheduledVector.toArray(new FaxWork[] {})) {
            // Both IDs are compared because a document is queued once per destination.
            if ((sWork.id == work.id) && work.secondary_id == sWork.secondary_id) {
                scheduledVector.remove(sWork);
                break;
            }
        }
    }

    private void addCoverPage(VLDocument doc, Session session)
    {
        coverPages.add(doc.getVLDocumentID());
        // now queue all the outbound destinations
        String outboundDestinationQueryString = "from VLFaxOutboundDestination where VLFaxJobID = "+doc.getVLFaxJob().getVLFaxJobID();
        boolean first = true;
        Query outboundDestinationQuery = session.createQuery(outboundDestinationQueryString);
        List<VLFaxOutboundDestination> outboundDestinations = (List<VLFaxOutboundDestination>)  outboundDestinationQuery.list();
        for (VLFaxOutboundDestination outboundDestination : outboundDestinations)
        {
            boolean addDestination = true;
            for (VLFaxOutboundDocument outboundDocument : outboundDestination.getOutboundDocuments())
            {
                if (outboundDocument.getVLDocument().getVLDocumentID() == doc.getVLDocumentID() && outboundDocument.getDocBlob() != null)
                {
                    // already converted for this destination, so do not queue it again
                    addDestination = false;
                    // A converted copy without an end time is stamped with the current time; the
                    // change is written when pollDB commits this same session.
                    if (outboundDocument.getEndConversion() == null) {
                        // mark the conversion as finished
                        Date d = FaxQueueManager.getCurrentTimeStamp();
                        outboundDocument.setEndConversion(d);
                        outboundDocument.setLastMod(d);
                    }
                    break;
                }
            }
            if (addDestination)
            {
                System.out.println("Adding secondary id=" +outboundDestination.getVLFaxOutboundDestinationID());
                FaxWork work = new FaxWork();
                work.id = doc.getVLDocumentID();
                work.secondary_id = outboundDestination.getVLFaxOutboundDestinationID();
                // queueTime is 0 here, whereas the inbound and outbound pollers stamp the current
                // time.
                work.queueTime = 0L;
                work.type = FaxWork.FaxTypes.CONVERSION;
                // The first work item per document keeps FaxWork's default update value, and the
                // later ones get update set to false.
                if (first)
                    first = false;
                else
                    work.update = false;
                queue.add(work);
                FaxQueueManager.logger.logDetail("ConversionFaxPoll adding Id=" + work.id + ", secondary id=" + work.secondary_id);
            }
        }
    }
}
