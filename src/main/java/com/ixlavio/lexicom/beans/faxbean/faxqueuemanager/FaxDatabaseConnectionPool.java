/*
 * Pools JDBC connections, split between a queue of idle timestamped wrappers and a queue of
 * connections handed out. getConnection reuses a valid idle connection or builds a new one.
 * putConnection takes a connection back only while the pool is open and the connection is tracked
 * and valid. When started, the thread fills idle plus in-use up to poolsize, waits 15 minutes in a
 * helper thread that interrupt() cuts short, and then prunes bad or surplus old connections.
 * close() sets stop and wakes the thread so its final check closes every idle connection. The
 * driver name, database helper and transfer log are static and shared by every pool.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.TransferLogDB;
import com.ixlavio.lexicom.TransferLogger;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FaxDatabaseConnectionPool extends Thread
{
    /**
     * Name of the last driver loaded, shared by all pools so a driver is loaded again only when
     * the configured name changes.
     */
    private static String driver;
    /**
     * Idle connections, each stamped with the time it entered this queue.
     */
    private ConcurrentLinkedQueue<MyConnection> available;
    /**
     * Connections handed out; putConnection pools a connection again only if it is found here.
     */
    private ConcurrentLinkedQueue<Connection> inuse;
    /**
     * Target total of idle plus in-use connections; setPoolsize ignores values below 1.
     */
    private int poolsize = 5;
    /**
     * Helper thread of the current wait. It is null until the first mySleep, and the catch blocks
     * around interrupt() absorb the resulting NullPointerException.
     */
    private Sleep sleep;
    private boolean stop = false;
    /**
     * Last error from building a connection, cleared after each successful build.
     */
    private Exception ex;
    private static VLTraderDB db;
    private static TransferLogDB transferdb;

    /**
     * Return the number of Connections that should be in the pool.
     *
     * @return the number of Connections in the pool
     */
    public int getPoolsize()
    {
        return poolsize;
    }
    /**
     * Set the number of Connections that should be in the pool.
     *
     * @param poolsize the number of Connections in the pool
     */
    public void setPoolsize(int poolsize)
    {
        if (poolsize > 0)
            this.poolsize = poolsize;
    }
    public FaxDatabaseConnectionPool()
    {
        available = new ConcurrentLinkedQueue<MyConnection>();
        inuse = new ConcurrentLinkedQueue<Connection>();
    }

    /**
     * Forgets every handed-out connection, so putConnection later closes them instead of pooling
     * them. It also closes each idle one; closed idle connections stay queued until
     * getExistingConnection or check finds them invalid and removes them.
     */
    protected synchronized void dbConnectionParametersChanged()
    {
        inuse.clear();
        for (MyConnection myconnection : available)
        {
            close(myconnection.connection);
        }
        // Wake up if we're sleeping.
        try
        {
            sleep.interrupt();
        }
        catch (Exception ex)
        {
            // ignore
        }
    }

    public Connection getExistingConnection() throws Exception
    {
        return getExistingConnection(true);
    }

    /**
     * Discards idle connections until one passes the valid flag and isValid, then moves it to
     * inuse. Returns null when none is left.
     */
    public synchronized Connection getExistingConnection(boolean retrievePoolsize)
    {
        MyConnection myconnection = null;
        Connection returnConnection = null;
        // Look for a valid pooled Connection.
        while (myconnection == null && available.size() > 0)
        {
            myconnection = available.poll();
            if (!myconnection.valid || !isValid(myconnection.connection, retrievePoolsize))
            {
                close(myconnection.connection);
                myconnection = null;
            }
            else
            {
                inuse.add(myconnection.connection);
            }
        }
        // If we have gone below the poolsize, notify the pool thread.
        if (available.size() + inuse.size() < poolsize - (myconnection == null ? 1 : 0))
        {
            // When nothing was found, the caller builds one more connection, so the target drops
            // by one. With poolsize 5, no idle and 4 in use, 4 < 4 fails and nothing happens; with
            // 3 in use, the pool thread is woken.
            try
            {
                sleep.interrupt();
            }
            catch (Exception ex)
            {
                // ignore
            }
        }
        if (myconnection != null)
            returnConnection = myconnection.connection;
        return returnConnection;
    }

    public Connection getConnection() throws Exception {
        return getConnection(true);
    }

    public Connection getConnection(boolean retrievePoolsize) throws Exception
    {
        // A new connection, built with flags true, goes straight into inuse instead of through
        // available.
        Connection connection = getExistingConnection(retrievePoolsize);
        if (connection != null)
            return connection;
        // Otherwise, get a new Connection.
        connection = buildConnection(true);
        ex = null;
        // Tracked so putConnection will accept it back.
        inuse.add(connection);
        return connection;
    }

    public void putConnection(Connection connection)
    {
        if (connection != null)
        {
            // Connections returned after close(), unknown to inuse (for example after
            // dbConnectionParametersChanged) or no longer valid are closed instead of pooled.
            if (!stop && inuse.contains(connection) && isValid(connection))
            {
                // Re-wrapping stamps the return time, so check measures age from the last return,
                // not from creation.
                available.add(new MyConnection(connection));
                inuse.remove(connection);
            }
            else
            {
                inuse.remove(connection);
                close(connection);
            }
        }
    }

    public void run()
    {
        while (!stop)
        {
            // Create connections up to the pool size.
            while (!stop && available.size() + inuse.size() < poolsize)
            {
                // A failed build is logged to the transfer log, kept in ex and retried after 5
                // seconds. A database outage keeps this loop retrying until a build succeeds or
                // stop is set.
                try
                {
                    available.add(new MyConnection(buildConnection()));
                    ex = null;
                }
                catch (Exception ex)
                {
                    TransferLogDB.logDbConnectionException(transferdb, ex, 0);
                    this.ex = ex;
                    mySleep(5000);
                }
            }
            // Wait 15 minutes (unless woke up early).
            if (!stop)
                mySleep(900000);
            // Close bad Connections and expired ones in excess of the pool size.
            check(false);
        }
        // On close, get rid of everything.
        check(true);
    }

    private boolean equals(Exception ex1, Exception ex2)
    {
        // Equal when class names match and messages match, with a null message counted as empty;
        // an IOException with a null message equals one with "".
        if (!ex1.getClass().getName().equals(ex2.getClass().getName()))
            return false;
        String msg1 = ex1.getMessage();
        if (msg1 == null)
            msg1 = "";
        String msg2 = ex2.getMessage();
        if (msg2 == null)
            msg2 = "";
        return msg1.equals(msg2);
    }

    private synchronized void check(boolean close)
    {
        // ConcurrentLinkedQueue iterators are weakly consistent, so removing the current element
        // while iterating does not throw.
        Iterator<MyConnection> iterator = available.iterator();
        int i = 0;
        while ((close || !stop) && iterator.hasNext())
        {
            MyConnection myconnection = iterator.next();
            // Keeps at most poolsize connections in total: once i plus inuse reaches poolsize,
            // connections older than 20 minutes are dropped. When stop is set only the final
            // check(true) goes on, closing every idle connection.
            if (close || !myconnection.valid || !isValid(myconnection.connection) || (i + inuse.size() >= poolsize && System.currentTimeMillis() - myconnection.time > 1200000)) // 20 minutes
            {
                available.remove(myconnection);
                close(myconnection.connection);
            }
            // i counts every idle entry visited, removed or not. With poolsize 5 and 3 in use, the
            // age limit applies from the third entry on.
            i++;
        }
    }

    public void close()
    {
        // The interrupt ends the 15-minute wait so the thread reaches its final check(true)
        // without delay.
        stop = true;
        try
        {
            sleep.interrupt();
        }
        catch (Exception ex)
        {
            // ignore
        }
    }

    protected static Connection buildConnection() throws Exception
    {
        // Connections that fill the pool use flags false; getConnection builds its own with flags
        // true.
        return buildConnection(false);
    }

    protected static Connection buildConnection(boolean flags) throws Exception
    {
        // getDBProperties creates the shared FaxDB on first use, so db is set before the call
        // below.
        Properties properties = getDBProperties();
        return buildConnection(db, properties, flags);
    }

    protected static Connection buildConnection(VLTraderDB db, Properties properties, boolean flags) throws Exception
    {
        // Only re-register the driver if the driver name has changed.
        String driver = properties.getProperty("Driver");
        if (FaxDatabaseConnectionPool.driver == null || !FaxDatabaseConnectionPool.driver.equals(driver))
        {
            FaxDatabaseConnectionPool.driver = driver;
            db.loadDriver(driver);
        }
        return db.getConnection(properties.getProperty("URL"), properties.getProperty("Username"), properties.getProperty("Password"), false, flags);
    }

    public static TransferLogDB getTransferLogDB()
    {
        if (transferdb == null)
        {
            // Taken lazily from TransferLogger; the cast throws ClassCastException if the logger
            // is not a TransferLogDB.
            transferdb = (TransferLogDB) TransferLogger.getLogger();
        }
        return transferdb;
    }

    public static Properties getTransferLogDBProperties()
    {
        if (transferdb == null)
            transferdb = getTransferLogDB();
        // The properties come from a static method, so the check above only makes sure transferdb
        // is set.
        return TransferLogDB.getConnectionProperties();
    }

    public static VLTraderDB getDB()
    {
        if (db == null)
        {
            // Created on first use and shared by every pool through the static field.
            db = new FaxDB();
        }
        return db;
    }

    public static Properties getDBProperties()
    {
        if (db == null)
            db = getDB();
        return db.getConnectionProperties();
    }

    protected boolean isValid(Connection connection) {
        return isValid(connection, true);
    }

    protected boolean isValid(Connection connection, boolean retrievePoolsize)
    {
        try
        {
            // A closed connection is invalid, and any exception during the check also counts as
            // invalid.
            if (connection.isClosed())
                return false;
            // A connection left in manual-commit mode is switched back to auto-commit; under JDBC
            // this commits any pending work on it.
            if (!connection.getAutoCommit())
                connection.setAutoCommit(true);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    private void close(Connection connection)
    {
        try
        {
            // Errors from closing are swallowed, so already closed or broken connections can be
            // passed in.
            connection.close();
        }
        catch (Exception ex)
        {
            // ignore
        }
    }

    public void mySleep(long sleep)
    {
        // Once stop is set the call returns at once, so no new wait begins.
        if (!stop)
        {
            // Each wait uses a fresh Sleep thread stored in the field. An interrupt() from another
            // thread ends its Thread.sleep, the helper finishes, and join returns early.
            this.sleep = new Sleep();
            this.sleep.setSleep(sleep);
            this.sleep.start();
            try
            {
                this.sleep.join();
            }
            catch (Exception ex)
            {
                // ignore
            }
        }
    }

    public class Sleep extends Thread
    {
        long sleep;

        public void setSleep(long sleep)
        {
            this.sleep = sleep;
        }

        public void run()
        {
            try
            {
                Thread.sleep(sleep);
            }
            catch (Exception ex)
            {
                // ignore
            }
            // Clears the helper thread's interrupt flag before it ends.
            interrupted();
        }
    }
    public class MyConnection
    {
        Connection connection;
        /**
         * Creation time of the wrapper, which is when the connection entered available; check
         * closes surplus wrappers older than 20 minutes.
         */
        long time;
        /**
         * Starts true; getExistingConnection and check close and drop wrappers whose flag is
         * false.
         */
        boolean valid = true;

        public MyConnection(Connection connection)
        {
            this.connection = connection;
            time = System.currentTimeMillis();
        }
    }
}
