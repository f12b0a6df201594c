package com.ixlavio.lexicom.hibernate.utils;

import com.ixlavio.lexicom.beans.faxbean.faxqueuemanager.FaxDatabaseConnectionPool;

import java.util.Properties;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * The fax database's Hibernate session factory, configured by hibernate.cfg.xml and the database
 * settings.
 */
public class HibernateUtil {

	private static SessionFactory sessionFactory;

	/**
	 * Builds the session factory from the database settings (Driver, URL, Username, Password).
	 */
	public static synchronized void initializeFaxDB() {
		Properties db = FaxDatabaseConnectionPool.getDBProperties();
		// configure() reads hibernate.cfg.xml from the classpath, and the connection settings set
		// after it override any there.
		Configuration cfg = new Configuration().configure();
		cfg.setProperty("hibernate.connection.driver_class", db.getProperty("Driver"));
		cfg.setProperty("hibernate.connection.url", db.getProperty("URL"));
		cfg.setProperty("hibernate.connection.username", db.getProperty("Username"));
		cfg.setProperty("hibernate.connection.password", db.getProperty("Password"));
		sessionFactory = cfg.buildSessionFactory();
	}

	/**
	 * The session factory, built again when it is missing or was closed.
	 */
	public static synchronized SessionFactory getSessionFactory() {
		// A closed factory is built again, so a later call still gets an open one after a close.
		if (sessionFactory == null || sessionFactory.isClosed())
			initializeFaxDB();
		return sessionFactory;
	}
}
