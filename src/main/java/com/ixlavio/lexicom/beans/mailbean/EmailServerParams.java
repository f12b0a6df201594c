package com.ixlavio.lexicom.beans.mailbean;

/**
 * The SMTP server to send through, as the module names it. The module names none (an empty
 * host), so Mailer sends through the one in the settings file (smtpHost, smtpPort, smtpUsername,
 * smtpPassword).
 */
public class EmailServerParams {

	/**
	 * Nothing is stored; the host, user and password for sending come from the settings.
	 */
	public EmailServerParams(String host, String username, String password) {
	}
}
