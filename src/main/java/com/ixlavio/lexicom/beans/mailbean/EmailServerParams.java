package com.ixlavio.lexicom.beans.mailbean;

/**
 * The SMTP server to send through; an empty host means the one in the settings file (smtpHost,
 * smtpPort, smtpUsername, smtpPassword).
 */
public class EmailServerParams {

	protected String host;
	protected String username;
	protected String password;

	public EmailServerParams(String host, String username, String password) {
		this.host = host;
		this.username = username;
		this.password = password;
	}
}
