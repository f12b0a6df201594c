/*
 * Polls for outbound faxes using plain JDBC through a connection pool of its own. Each pollDB
 * reads the database time, derives the cutoff five minutes earlier, and selects due destinations.
 * For each selected destination, until the queue is full, it marks it sending, touches a due job
 * row through FaxDB.updateJob, and queues an OUTBOUND_FAX item whose id is the job and whose
 * secondary_id is the destination. Picked rows get LastModDate set to now, so a destination still
 * sending once the cutoff passes that time is selected again. The connection goes back to the pool
 * in every case.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

public class FaxPollOutbound extends FaxPollThread
{
    /**
     * getConnection builds connections on demand, and putConnection keeps returned ones for the
     * next poll.
     */
    private final FaxDatabaseConnectionPool pool = new FaxDatabaseConnectionPool();
    private final FaxDB faxDB = new FaxDB();

    public FaxPollOutbound(ChildSchedulerAssigner assigner, int capacity,
            long sleep)
    {
        super(assigner, capacity, sleep, FaxWork.FaxTypes.OUTBOUND_FAX);
    }

    /**
     * Queues the destinations of started jobs whose documents are all converted and whose next
     * attempt is due, and those left sending since before the outgoing timeout; each is marked
     * sending. Jobs with work already queued are left out.
     */
    public void pollDB() throws Exception
    {
        if (queue.size() >= capacity)
            return;
        Connection connection = pool.getConnection();
        try {
            Properties properties = FaxDatabaseConnectionPool.getDBProperties();
            Date current = FaxDB.getCurrentDateTime(connection, properties);
            Date outgoingTimeout = FaxDB.getOutgoingTimeoutDate(connection, new GregorianCalendar(), current);
            List<Integer> queued = getQueuedIDList();
            // Parameters 1 to 5 are the start time, converted status, next-attempt time, sending
            // status and cutoff; queued job IDs follow from index 6.
            String sql = "SELECT d.VLFaxOutboundDestinationID, d.VLFaxJobID FROM VLFaxOutboundDestination d"
                    + " JOIN VLFaxJob j ON j.VLFaxJobID = d.VLFaxJobID WHERE j.StatusNum >= 0 AND j.ScheduledStartDate <= ?"
                    + " AND ((d.StatusNum = ? AND d.NextAttemptDate <= ?) OR (d.StatusNum = ? AND d.LastModDate < ?))";
            if (!queued.isEmpty()) {
                // One placeholder per queued ID: for [4, 9] the clause is NOT IN (?, ?), with 4
                // bound at index 6 and 9 at index 7.
                sql += " AND d.VLFaxJobID NOT IN (?";
                for (int i = 1; i < queued.size(); i++)
                    sql += ", ?";
                sql += ")";
            }
            PreparedStatement select = connection.prepareStatement(sql);
            select.setTimestamp(1, new Timestamp(current.getTime()));
            select.setInt(2, StatusValues.VLStatusNum_Converted);
            select.setTimestamp(3, new Timestamp(current.getTime()));
            select.setInt(4, StatusValues.VLStatusNum_Sending);
            select.setTimestamp(5, new Timestamp(outgoingTimeout.getTime()));
            for (int i = 0; i < queued.size(); i++)
                select.setInt(6 + i, queued.get(i));
            ResultSet rs = select.executeQuery();
            PreparedStatement mark = connection.prepareStatement(
                    "UPDATE VLFaxOutboundDestination SET StatusNum = ?, LastModDate = ? WHERE VLFaxOutboundDestinationID = ?");
            // Rows beyond the free room stay unmarked and are picked up by a later poll.
            while (rs.next() && queue.size() < capacity) {
                FaxWork work = new FaxWork();
                work.id = rs.getInt(2);
                work.secondary_id = rs.getInt(1);
                work.queueTime = current.getTime();
                work.type = FaxWork.FaxTypes.OUTBOUND_FAX;
                mark.setInt(1, StatusValues.VLStatusNum_Sending);
                mark.setTimestamp(2, new Timestamp(current.getTime()));
                mark.setInt(3, work.secondary_id);
                mark.executeUpdate();
                // Called once per destination; an SQLException from it ends the poll, leaving the
                // items added so far in the queue.
                faxDB.updateJob(work, connection, properties, current, outgoingTimeout);
                queue.add(work);
                FaxQueueManager.logger.logDetail("OutboundFaxPoll adding Id=" + work.id + ", secondary id=" + work.secondary_id);
            }
            rs.close();
            select.close();
            mark.close();
            // With auto-commit on, each update is already committed; otherwise the whole poll
            // commits here.
            if (!connection.getAutoCommit())
                connection.commit();
        } finally {
            // Runs even on failure; putConnection closes the connection if it is no longer valid.
            pool.putConnection(connection);
        }
    }

    public void removeFromScheduledWork(FaxWork work) {
        // A copy is iterated, as the assign thread may add work meanwhile.
        for (FaxWork sWork : scheduledVector.toArray(new FaxWork[] {})) {
            // Matches on job ID only and removes the first item found, since destinations of one
            // job share the same id.
            if (sWork.id == work.id) {
                scheduledVector.remove(sWork);
                break;
            }
        }
    }
}
