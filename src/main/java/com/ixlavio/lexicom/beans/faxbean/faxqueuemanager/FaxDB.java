/*
 * Fax-specific database helper on top of VLTraderDB. It reads the database's own clock, computes
 * an outgoing-timeout cutoff five minutes before that time, and locks and touches a due job row.
 * FaxPollOutbound calls getCurrentDateTime and getOutgoingTimeoutDate once per poll and passes
 * both dates into updateJob for each destination it queues. As a result, all timestamps in one
 * poll come from the database clock. The dialect checks inherited from VLTraderDB choose the SQL
 * text and how a failed row update is handled.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

class FaxDB extends VLTraderDB
{
    static String jobTableName = "VLFaxJob";
    /**
     * Used both to parse the database time and to write the cutoff into SQL. Being one shared
     * static SimpleDateFormat, it must not be used by two threads at once.
     */
    protected static SimpleDateFormat datetimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected final static int OUTGOING_TIMEOUT = 30;

    /*
     * Returns the current date-time according to the database.
     */
    static Date getCurrentDateTime(Connection connection, Properties properties) throws Exception {
        // Falls back to the JVM clock when the query returns no row.
        Date current = new Date();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = connection.createStatement();
            String sql = "SELECT " + getNow(properties);
            // For Oracle and Progress the query reads from VLFaxJob, which returns one row per
            // job; only the first is parsed, and an empty table leaves the JVM time.
            if (isOracle(properties) || isProgress(properties))
                sql += " FROM " + jobTableName;
            rs = queryDB(stmt, sql);
            if (rs != null) {
                if (rs.next())
                    current = datetimeFormatter.parse(rs.getString(1));
            }
        } finally {
            // close ResultSet
            try {
                // rs or stmt is null when createStatement or the query failed. The empty catch
                // blocks swallow the resulting exception, so the original error, if any,
                // propagates instead.
                rs.close();
            } catch (Exception ex) {
            }
            // close Statement
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
        return current;
    }

    private static int getOutgoingTimeout(Connection connection) throws Exception {
        // Fixed at 5 minutes; the connection argument takes no part.
        return 5;
    }

    public static Date getOutgoingTimeoutDate(Connection connection,
            GregorianCalendar cal, Date current) throws Exception {
        // Overwrites the caller's calendar. For example, a current time of 12:10:00 yields a
        // cutoff of 12:05:00.
        cal.setTime(current);
        cal.add(Calendar.MINUTE, -getOutgoingTimeout(connection));
        return cal.getTime();
    }

    public FaxDB()
    {
        super();
    }

    /*
     * Updates the LastModDate of the first job scheduled to start by
     * outgoingTimeout through the locked ResultSet.  Returns true if
     * the row was updated.
     */
    public boolean updateJob(FaxWork faxwork, Connection connection, Properties properties,
            Date current, Date outgoingTimeout) throws SQLException
    {
        boolean retVal = false;
        Statement stmt;
        // Both statements are forward-only; only the concurrency argument differs, so the selected
        // row can be changed through the ResultSet.
        if (isSQLServer2005(properties))
            // SQL Server driver specific scroll-lock concurrency
            stmt = connection.createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY,
                                  1009);
        else
            stmt = connection.createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY,
                                  java.sql.ResultSet.CONCUR_UPDATABLE);
        String sql = "SELECT RetryNum, Resolution, Delay, Subject, LastModDate FROM VLFaxJob ";
        if (isSQLServer(properties)) sql +=  "WITH (UPDLOCK) ";
        // Matches every job scheduled at or before the cutoff with a non-negative status, but only
        // the first row returned is touched. With no ORDER BY, which row comes first depends on
        // the database.
        sql += "WHERE ScheduledStartDate" +
                " <= '" + datetimeFormatter.format(outgoingTimeout) + "'" +
                " AND StatusNum >= 0 ";
        if (isSQLServer(properties)) sql +=  " FOR UPDATE";
        // Closing the statement closes its ResultSet too.
        try {
        ResultSet rs = queryDB(stmt, sql);
        if (rs != null)
        {
            if (rs.next())
            {
                try
                {
                    // Column 5 is LastModDate, which is set to the database time passed in as
                    // current.
                    rs.updateTimestamp(5, new Timestamp(current.getTime()));
                    rs.updateRow();
                    retVal = true;
                }
                catch (java.sql.SQLException sqle)
                {
                    // Rethrows on every database except MySQL and a SQL Server for which
                    // isSQLServer2005 is false. Oracle gives (true || ...) && true and rethrows,
                    // while SQL Server 2000 gives (false || false) and returns with retVal still
                    // false.
                    if ((!isSQLServer(properties) || isSQLServer2005(properties)) && !isMySQL(properties))
                    {
                        retVal = false;
                        throw sqle;
                    }
                    // SQL Server 2000 and MySQL may not support updates
                    // through the ResultSet, so the error is ignored.
                }
            }
        }
        } finally {
            stmt.close();
        }
        return retVal;
    }
}
