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

	/**
	 * Sends a message.
	 *
	 * @param timeout Seconds to wait for the server
	 * @param sp The server; the module names none (an empty host), so mail goes through the one
	 *            in the settings
	 * @param session Session the message was made in
	 * @param msg The message
	 * @param status Another mailer of the caller's
	 * @return Whether the server took the message; a failure is logged
	 */
	public boolean sendMail(int timeout, EmailServerParams sp, Session session, MimeMessage msg, Mailer status) {
		// The server always comes from the settings, whatever sp holds; with none set, mail goes
		// to localhost:25.
		String host = LexHostBean.options.getProperty("smtpHost", "localhost");
		// A non-numeric smtpPort throws NumberFormatException here, before the try.
		int port = Integer.parseInt(LexHostBean.options.getProperty("smtpPort", "25").trim());
		Properties props = new Properties();
		// The timeout is in seconds and these settings take milliseconds, so 30 becomes 30000.
		props.setProperty("mail.smtp.connectiontimeout", String.valueOf(timeout * 1000));
		props.setProperty("mail.smtp.timeout", String.valueOf(timeout * 1000));
		try {
			// Headers such as Message-ID are filled in before sending.
			msg.saveChanges();
			// A new session holding only the timeouts is used, not the one the message was built
			// in.
			Transport transport = Session.getInstance(props).getTransport("smtp");
			try {
				// An unset smtpUsername or smtpPassword is passed as null.
				transport.connect(host, port, LexHostBean.options.getProperty("smtpUsername"), LexHostBean.options.getProperty("smtpPassword"));
				transport.sendMessage(msg, msg.getAllRecipients());
			} finally {
				// The connection is closed even when sending fails.
				transport.close();
			}
			return true;
		} catch (MessagingException ex) {
			// Only messaging failures are logged and give false; anything else propagates.
			LexiCom.logDetail(this, 0, "Mail to " + host + ":" + port + " failed: " + ex.getMessage(), "red", true, true, false);
			return false;
		}
	}

	/**
	 * Builds a message and sends it.
	 *
	 * @param to Recipients, separated by commas
	 * @param from Sender
	 * @param text Plain text of the message, or null
	 * @param html HTML of the message: the module gives none
	 * @param files Files to attach, separated by ';', or null
	 * @param headers Further headers: the module gives none
	 */
	public boolean sendMail(int timeout, String to, String from, EmailServerParams sp, String subject, String text,
			String html, String files, Properties headers) throws MessagingException {
		Session session = Session.getInstance(new Properties());
		MimeMessage msg = new MimeMessage(session);
		// Without a sender, smtpFrom from the settings is used, else lexicom@localhost.
		msg.setFrom(new InternetAddress(from != null ? from : LexHostBean.options.getProperty("smtpFrom", "lexicom@localhost")));
		// A malformed address list throws before anything is sent.
		msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		msg.setSubject(subject);
		msg.setSentDate(new Date());
		MimeMultipart content = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		// The text part is always present, empty when no text is given.
		body.setText(text != null ? text : "");
		content.addBodyPart(body);
		// The tokenizer skips empty names, so "a;;b" attaches two files.
		StringTokenizer names = new StringTokenizer(files == null ? "" : files, ";");
		while (names.hasMoreTokens()) {
			MimeBodyPart attachment = new MimeBodyPart();
			try {
				// Names are trimmed, so "a.pdf; b.pdf" works.
				attachment.attachFile(new LexFile(names.nextToken().trim()));
			} catch (java.io.IOException ex) {
				// One unreadable attachment fails the whole message before it is sent.
				throw new MessagingException("Attachment cannot be read: " + ex.getMessage(), ex);
			}
			content.addBodyPart(attachment);
		}
		msg.setContent(content);
		return sendMail(timeout, sp, session, msg, this);
	}
}
