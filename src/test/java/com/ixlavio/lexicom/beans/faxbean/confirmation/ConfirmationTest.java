/*
 * Calls ConfirmationRequest.doConfirmation with a three-recipient ConfirmationInfo and checks two
 * outputs: the HTML report written to c.html in a per-test temporary folder, and the mail received
 * by a local GreenMail SMTP server on port 2525. The call is expected to return 0 when the mail is
 * accepted and 1 when no server listens. The tests cover HTML escaping, number and time
 * formatting, the MaxDetail cut-off and the column layout for a printer sender.
 */
package com.ixlavio.lexicom.beans.faxbean.confirmation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixlavio.lexicom.beans.LexFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HTML confirmation and its mail, with the SMTP server of the settings (port 2525 here).
 */
public class ConfirmationTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Builds the request used by every test, where maxDetail caps the recipient rows the report
	 * lists. The recipients are an 11-digit number, a 7-digit number and a mail address, and the
	 * first name holds angle brackets so the escaping can be checked.
	 */
	private ConfirmationInfo info(String subject, int maxDetail) {
		ConfirmationInfo info = new ConfirmationInfo();
		info.Output = new LexFile(new File(dir.getRoot(), "c.html"));
		info.Subject = subject;
		info.ShowSummary = true;
		info.ShowDetail = true;
		info.Submitted = new Date();
		info.MaxDetail = maxDetail;
		info.FromAddress = "fax@example.com";
		info.ToAddress = "user@example.com";
		String[][] recips = { { "15555550101", "Ann <Sales>", "Success" }, { "5550102", "Bob", "Busy" },
				{ "bob@example.com", "Carl", "Success" } };
		for (String[] r : recips) {
			ConfirmationInfo.RecipInfo rec = info.newRecip();
			rec.Address = r[0];
			rec.Name = r[1];
			rec.Result = r[2];
			rec.DateTime = new Date();
			// 3725 seconds is 1 h 2 min 5 s, which the first test expects to see as 01:02:05.
			rec.ElapsedTime = 3725;
			info.Recipients.add(rec);
		}
		return info;
	}

	@Test
	public void reportIsWrittenAndMailed() throws Exception {
		// The server must be running before doConfirmation; without it sending fails and the call
		// returns 1.
		GreenMail smtp = new GreenMail(new ServerSetup(2525, "127.0.0.1", "smtp"));
		smtp.start();
		try {
			assertEquals(0, new ConfirmationRequest().doConfirmation(info("Q&A", 5), null));
			MimeMessage[] mail = smtp.getReceivedMessages();
			assertEquals(1, mail.length);
			assertEquals("Example Fax Results - Q&A", mail[0].getSubject());
			String report = new String(Files.readAllBytes(new File(dir.getRoot(), "c.html").toPath()));
			assertTrue(GreenMailUtil.getWholeMessage(mail[0]).contains("Recipient Results"));
			// The first body part of the outer multipart holds a nested multipart, and its last
			// part must be the HTML one.
			MimeMultipart alternative = (MimeMultipart) ((MimeMultipart) mail[0].getContent()).getBodyPart(0).getContent();
			assertTrue("the part a client prefers is the last", alternative.getBodyPart(alternative.getCount() - 1).isMimeType("text/html"));
			assertTrue(report.contains("<td>Q&amp;A </td>"));
			assertTrue(report.contains("<td>Ann &lt;Sales&gt; </td>"));
			// An 11-digit number with a leading 1 drops the 1 and is shown as (area)
			// exchange-line. A 7-digit number is shown as exchange-line.
			assertTrue(report.contains("<td>(555) 555-0101 </td>"));
			assertTrue(report.contains("<td>555-0102 </td>"));
			assertTrue(report.contains("<td>bob@example.com </td>"));
			assertTrue(report.contains("<td>01:02:05 </td>"));
			assertTrue(report.contains("<td class=\"fail\">Busy </td>"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void detailIsCutAtMaxDetailAndAFailedMailGivesCodeOne() throws Exception {
		// No SMTP server runs here, so the mail fails with code 1, yet the report is still
		// written. With MaxDetail 2 only two of the three recipients are listed, so the third, the
		// mail address, is missing.
		assertEquals(1, new ConfirmationRequest().doConfirmation(info("S", 2), null));
		String report = new String(Files.readAllBytes(new File(dir.getRoot(), "c.html").toPath()));
		assertTrue(report.contains("First 2 Recipient Results"));
		assertTrue(!report.contains("bob@example.com"));
	}

	@Test
	public void printerSenderGetsTheSameFourColumnsInHeaderAndRows() throws Exception {
		ConfirmationInfo info = info("S", 5);
		info.FromAddress = "service:printer:lpr://printer/fax";
		new ConfirmationRequest().doConfirmation(info, null);
		String report = new String(Files.readAllBytes(new File(dir.getRoot(), "c.html").toPath()));
		assertTrue(report.contains("colspan=\"4\">Recipient Results"));
		assertTrue(!report.contains("Attempts"));
		// Splits on a newline plus the indentation put before each td. The limit -1 keeps trailing
		// empty pieces, and subtracting 1 turns pieces into cells: one header row and three
		// recipient rows of four cells each gives 16.
		int cells = report.split("\n       <td", -1).length - 1;
		assertEquals("a header and three recipients of four cells", 16, cells);
	}
}
