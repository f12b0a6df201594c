package com.ixlavio.lexicom;

import java.util.Properties;

/**
 * The transfer log kept in the database.
 */
public class TransferLogDB extends TransferLogger {

	public static void logDbConnectionException(TransferLogDB db, Exception ex, int attempt) {
		// Fired to the local listener's listeners when it exists, else printed. The attempt number
		// tells retries apart.
		LexiCom.logDetail(db, 0, "Database connection failed (attempt " + attempt + "): " + ex.getMessage(), "red", true, true, false);
	}

	/**
	 * The database connection settings: Driver, URL, Username and Password, from the settings
	 * file (db.driver, db.url, db.username, db.password).
	 */
	public static Properties getConnectionProperties() {
		Properties props = new Properties();
		// The driver defaults to the MySQL Connector/J class. URL, Username and Password default
		// to "".
		props.setProperty("Driver", com.ixlavio.lexicom.beans.LexHostBean.options.getProperty("db.driver", "com.mysql.cj.jdbc.Driver"));
		props.setProperty("URL", com.ixlavio.lexicom.beans.LexHostBean.options.getProperty("db.url", ""));
		props.setProperty("Username", com.ixlavio.lexicom.beans.LexHostBean.options.getProperty("db.username", ""));
		props.setProperty("Password", com.ixlavio.lexicom.beans.LexHostBean.options.getProperty("db.password", ""));
		return props;
	}
}
