package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.TransferLogDB;
import com.ixlavio.lexicom.beans.LexBeanLogEvent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

class VLTraderDB {
	
	static void logDbConnectionException(VLTraderDB connection, Exception e, int type) {
		LexiCom.logDetail(connection, 0, "Fax database connection failed: " + e.getMessage(), "red", true, true, false);
	}

	/**
	 * Opens a connection to the database.
	 *
	 * @param url JDBC URL
	 * @param username User name
	 * @param password Password
	 * @param autoCommit Whether each statement commits by itself
	 * @param pooled Whether the connection is kept in a pool; it is made the same way
	 */
	Connection getConnection(String url, String username, String password, boolean autoCommit, boolean pooled) throws SQLException {
		Connection connection = DriverManager.getConnection(url, username, password);
		connection.setAutoCommit(autoCommit);
		return connection;
	}

	/**
	 * The database settings: Driver, URL, Username and Password.
	 */
	Properties getConnectionProperties() {
		return TransferLogDB.getConnectionProperties();
	}
	
	void loadDriver(String name) throws ClassNotFoundException {
		Class.forName(name);
	}

	/**
	 * Determine if the database is an SQL Server database.
	 */
	protected static boolean isSQLServer(Properties props) {
		return isSQLServer(props.getProperty("URL"));
	}
	
	/**
	 * Matching is case-insensitive on the URL prefix; a null URL throws NullPointerException.
	 * Newer-driver URLs count as SQL Server too.
	 */
	protected static boolean isSQLServer(String url) {
		return url.toLowerCase().startsWith("jdbc:microsoft:sqlserver:")
			|| isSQLServer2005(url);
	}
			
	/**
	 * Determine if the database is an SQL Server 2005 database.
	 */
	protected static boolean isSQLServer2005(Properties props) {
		return isSQLServer2005(props.getProperty("URL"));
	}
		
	protected static boolean isSQLServer2005(String url) {
		return url.toLowerCase().startsWith("jdbc:sqlserver:");
	}
				
	/**
	 * Determine if the database is an MySQL database.
	 */
	protected static boolean isMySQL(Properties props) {
		return isMySQL(props.getProperty("URL"));
	}
			
	protected static boolean isMySQL(String url) {
		return url.toLowerCase().startsWith("jdbc:mysql:");
	}
	
	/**
	 * Determine if the database is an Oracle database.
	 */
	protected static boolean isOracle(Properties props) {
		return isOracle(props.getProperty("URL"));
	}
	
	protected static boolean isOracle(String url) {
		return url.toLowerCase().startsWith("jdbc:oracle:");
	}
	
	
	/**
	 * Determine if the database is a Progress database.
	 */
	protected static boolean isProgress(Properties props) {
		return isProgress(props.getProperty("URL"));
	}
	
	protected static boolean isProgress(String url) {
		return url.toLowerCase().startsWith("jdbc:jdbcprogress:");
	}
	
	/**
	 * Get a usable field name for SQL Server versus Oracle/MySQL for a BLOB
	 * storage field.
	 */
	protected static String getBlobType(Properties props) {
		if (isSQLServer(props)) {
			return "IMAGE";
		} else if (isMySQL(props)) {
			return null;
		} else {
			return "BLOB";
		}
	}
	
	/**
	 * Get a usable field name for SQL Server versus Oracle/MySQL for a bit
	 * storage field.
	 */
	protected static String getBitType(Properties props) {
		// Only Oracle is treated differently; every other database, including unknown ones, gets
		// BIT.
		if (isOracle(props)) {
			return "SMALLINT";
		} else {
			return "BIT";
		}
	}
	
	/**
	 * Oracle and Progress get INTEGER rather than BIGINT.
	 */
	protected static String getBigIntType(Properties props) {
		if (isOracle(props) || isProgress(props)) {
			return "INTEGER";
		} else {
			return "BIGINT";
		}
	}
	/**
	 * Get a usable field name for SQL Server versus Oracle/MySQL for a datetime
	 * storage field.
	 */
	protected static String getDatetimeType(Properties props) {
		// Oracle and Progress get TIMESTAMP; everything else gets DATETIME.
		if (isOracle(props) || isProgress(props)) {
			return "TIMESTAMP";
		} else {
			return "DATETIME";
		}
	}
	
	/**
	 * Get a usable expression for SQL Server versus Oracle/MySQL for the
	 * current date and time.
	 */
	protected static String getNow(Properties props) {
		if (isSQLServer(props)) {
			return "GETDATE()";
		}
		else if (isOracle(props)) {
			return "SYSDATE";
		}
		else if (isProgress(props)) {
			return "SYSTIMESTAMP";
		}
		else {
			return "NOW()";
		}
	}
	
	/**
	 * Any failure is logged twice, once for the exception and once for the SQL text, passed to the
	 * failure e-mail hook, then null is returned, so callers must check for null instead of
	 * catching.
	 */
	protected static ResultSet queryDB(Statement s, String sql) {
		try {
			return s.executeQuery(sql);
		} catch (Exception ex) {
			// log the exception
			LexBeanLogEvent le1 = LexiCom.logDetail(new Object(), ex, true, true, false);
			LexBeanLogEvent le2 = LexiCom.logDetail(new Object(), 1, "SQL=" + sql, "black", true, true, false);
			LexiCom.utility.emailExecuteOnFail(new LexBeanLogEvent[] {le1,le2});
		}
		return null;
	}

}
