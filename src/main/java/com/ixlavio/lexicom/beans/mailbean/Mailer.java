package com.ixlavio.lexicom.beans.mailbean;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexHostBean;

import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through an SMTP server.
 */
public class Mailer {

	protected String error = null;

	/**
	 * Why the last sending through this mailer failed, or null.
	 */
	public String getError() {
		return error;
	}

	/**
	 * Sends a message.
	 *
	 * @param timeout Seconds to wait for the server
	 * @param sp The server; its empty host means the one in the settings
	 * @param session Session the message was made in
	 * @param msg The message
	 * @param status Mailer that records why sending failed
	 * @return Whether the server took the message
	 */
	public boolean sendMail(int timeout, EmailServerParams sp, Session session, MimeMessage msg, Mailer status) {
		String host = sp.host != null && sp.host.length() > 0 ? sp.host : LexHostBean.options.getProperty("smtpHost", "localhost");
		int port = Integer.parseInt(LexHostBean.options.getProperty("smtpPort", "25").trim());
		String user = sp.host != null && sp.host.length() > 0 ? sp.username : LexHostBean.options.getProperty("smtpUsername");
		String password = sp.host != null && sp.host.length() > 0 ? sp.password : LexHostBean.options.getProperty("smtpPassword");
		Properties props = new Properties();
		props.setProperty("mail.smtp.connectiontimeout", String.valueOf(timeout * 1000));
		props.setProperty("mail.smtp.timeout", String.valueOf(timeout * 1000));
		try {
			msg.saveChanges();
			Transport transport = Session.getInstance(props).getTransport("smtp");
			try {
				transport.connect(host, port, user, password);
				transport.sendMessage(msg, msg.getAllRecipients());
			} finally {
				transport.close();
			}
			return true;
		} catch (MessagingException ex) {
			String reason = "Mail to " + host + ":" + port + " failed: " + ex.getMessage();
			error = reason;
			if (status != null)
				status.error = reason;
			LexiCom.logDetail(this, 0, reason, "red", true, true, false);
			return false;
		}
	}

	/**
	 * Builds a message and sends it.
	 *
	 * @param to Recipients, separated by commas
	 * @param from Sender
	 * @param text Plain text of the message, or null
	 * @param html HTML of the message, or null
	 * @param files Files to attach, separated by ';', or null
	 * @param headers Further headers, or null
	 */
	public boolean sendMail(int timeout, String to, String from, EmailServerParams sp, String subject, String text,
			String html, String files, Properties headers) throws MessagingException {
		Session session = Session.getInstance(new Properties());
		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from != null ? from : LexHostBean.options.getProperty("smtpFrom", "lexicom@localhost")));
		msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		msg.setSubject(subject);
		msg.setSentDate(new Date());
		MimeMultipart content = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		if (html != null)
			body.setContent(html, "text/html");
		else
			body.setText(text != null ? text : "");
		content.addBodyPart(body);
		StringTokenizer names = new StringTokenizer(files == null ? "" : files, ";");
		while (names.hasMoreTokens()) {
			MimeBodyPart attachment = new MimeBodyPart();
			try {
				attachment.attachFile(new LexFile(names.nextToken().trim()));
			} catch (java.io.IOException ex) {
				throw new MessagingException("Attachment cannot be read: " + ex.getMessage(), ex);
			}
			content.addBodyPart(attachment);
		}
		msg.setContent(content);
		if (headers != null)
			for (String name : headers.stringPropertyNames())
				msg.setHeader(name, headers.getProperty(name));
		return sendMail(timeout, sp, session, msg, this);
	}
}
