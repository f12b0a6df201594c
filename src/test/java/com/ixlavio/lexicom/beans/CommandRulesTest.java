/*
 * Checks how FaxCommand splits a PUT line into command, options, source and parameters. It also
 * checks how FaxAction.isValid reports a missing or unknown parameter, a value outside the allowed
 * choices and a missing source. The second test takes its action from the host the program's XML
 * proxy holds, and uses a mailbox parameter to supply To.
 */
package com.ixlavio.lexicom.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.faxbean.FaxAction;
import com.ixlavio.lexicom.beans.faxbean.FaxCommand;
import com.ixlavio.lexicom.beans.faxbean.FaxHost;
import com.ixlavio.lexicom.beans.faxbean.FaxMailbox;
import com.ixlavio.lexicom.beans.faxbean.FaxSyntax;

import org.junit.Test;

/**
 * The rules a PUT line is read and checked by.
 */
public class CommandRulesTest {

	/**
	 * A syntax holding only PUT, so any other command is read as unknown.
	 */
	private final FaxSyntax[] syntax = FaxSyntax.getSyntax(new java.util.Vector<String>(java.util.List.of("PUT")));

	@Test
	public void lineGivesOptionsSourceWildcardAndParameters() {
		FaxCommand cmd = new FaxCommand(syntax, "put -queue -Cover outbox/*.pdf To=1;2 \"Subject=Two words\"");
		assertEquals("PUT", cmd.getCommand());
		// Option names match regardless of case; isOptionOn gives 1 for an option on the line and
		// -1 for one that is not.
		assertEquals(1, cmd.isOptionOn("-COVER"));
		assertEquals(-1, cmd.isOptionOn("-DEL"));
		assertTrue(cmd.isWildcarded());
		assertEquals("outbox/", cmd.getSourceWithoutWildcard());
		assertEquals("*.pdf", cmd.getWildcard());
		// The quotes keep Subject=Two words as one token, and parameters are keyed with brackets
		// around the name.
		assertEquals("Two words", cmd.getParameters().getProperty("[Subject]"));
		// A wildcard with no folder before it gives the current folder "." as its source.
		assertEquals(".", new FaxCommand(syntax, "PUT *.txt To=1").getSourceWithoutWildcard());
		assertNull(new FaxCommand(syntax, "PUT a.txt To=1").getWildcard());
		assertEquals(LexCommand.UNKNOWN, new FaxCommand(syntax, "GET a").getType());
	}

	@Test
	public void checksNeedToAndKnownParametersWithValidChoices() throws Exception {
		FaxHost host = (FaxHost) LexiCom.activeXMLproxy.getFaxHost();
		FaxMailbox mailbox = (FaxMailbox) host.getMailbox()[0];
		FaxAction action = (FaxAction) mailbox.getChildren()[0];
		action.parse("PUT a.txt To=1", false);
		assertEquals("Missing 'To' parameter.", action.isValid(new FaxCommand(syntax, "PUT a.txt"), syntax, mailbox, false));
		assertEquals("Unknown parameter 'Fax'.", action.isValid(new FaxCommand(syntax, "PUT a.txt Fax=1"), syntax, mailbox, false));
		assertEquals("Invalid value 'Urgent' for 'JobPriority'.",
				action.isValid(new FaxCommand(syntax, "PUT a.txt To=1 JobPriority=Urgent"), syntax, mailbox, false));
		assertEquals("Missing source.", action.isValid(new FaxCommand(syntax, "PUT To=1"), syntax, mailbox, false));
		// With To supplied by the mailbox's PUT parameter, a line without To passes and isValid
		// returns the empty string; the finally block clears the parameter so later tests see no
		// default.
		mailbox.setParameter(new String[] { "PUT To=5551234" });
		try {
			assertEquals("", action.isValid(new FaxCommand(syntax, "PUT a.txt"), syntax, mailbox, false));
		} finally {
			mailbox.setParameter(new String[0]);
		}
	}
}
