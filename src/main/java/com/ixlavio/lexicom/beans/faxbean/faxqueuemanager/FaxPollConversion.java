package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.hibernate.tables.VLDocument;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDestination;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDocument;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Polls for documents to convert; work items are keyed by document id plus destination id.
 */
class FaxPollConversion extends FaxPollThread
{
    private Set<Integer> coverPages = new HashSet<Integer>();
    private Set<Integer> blackList = new HashSet<Integer>();

    public FaxPollConversion(ChildSchedulerAssigner assigner, int capacity, long sleep)
    {
        super(assigner, capacity, sleep, FaxWork.FaxTypes.CONVERSION);
    }

    public void pollDB()
    {
    }

    public void removeFromScheduledWork(FaxWork work)
    {
        for (FaxWork sWork : scheduledVector) {
            // Matches both ids, since one document queues one work item per destination.
            if ((sWork.id == work.id) && work.secondary_id == sWork.secondary_id) {
                // Safe only because of the break right after; going on iterating after remove()
                // could throw ConcurrentModificationException.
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
        // Only the first queued item keeps update at its default; later ones for the same document
        // have it set false.
        boolean first = true;
        Query outboundDestinationQuery = session.createQuery(outboundDestinationQueryString);
        List<VLFaxOutboundDestination> outboundDestinations = (List<VLFaxOutboundDestination>)  outboundDestinationQuery.list();
        for (VLFaxOutboundDestination outboundDestination : outboundDestinations)
        {
            boolean addDestination = true;
            for (VLFaxOutboundDocument outboundDocument : outboundDestination.getOutboundDocuments())
            {
                // A non-null blob means the document is already converted for this destination.
                if (outboundDocument.getVLDocument().getVLDocumentID() == doc.getVLDocumentID() && outboundDocument.getDocBlob() != null)
                {
                    // already converted for this destination, so do not queue it again
                    addDestination = false;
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
                // A queue time of 0 gives the item no delay.
                work.queueTime = 0L;
                work.type = FaxWork.FaxTypes.CONVERSION;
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
