/*
 * Fax form of LexCommand: both constructors leave parsing to the base class, and two overrides
 * supply parameter sets, one from the mailbox's parameter field and one from the host syntax entry
 * whose macro equals the command name.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.beans.LexCommand;
import com.ixlavio.lexicom.beans.LexHostBean;
import com.ixlavio.lexicom.beans.LexKeyValue;
import com.ixlavio.lexicom.beans.LexMailboxBean;

public class FaxCommand extends LexCommand {

	public FaxCommand() {
		super();
	}

	public FaxCommand(FaxSyntax[] syntax, String line) {
		super(syntax, line);
	}

	protected LexKeyValue[] getMailboxParameters(LexMailboxBean myMailbox, boolean apply) {
		return LexKeyValue.getKeyValue(((FaxMailbox)myMailbox).parameter);
	}

	protected LexKeyValue[] getAvailableParameters(LexMailboxBean myMailbox) {
		LexHostBean myHost = (LexHostBean)myMailbox.getParent();
		FaxSyntax[] syntax = FaxSyntax.getSyntax(myHost.syntaxVector());

		// Linear search by command name; an empty array, not null, comes back when no syntax entry
		// matches.
		for (int i=0; i<syntax.length; i++) {
			if (syntax[i].getMacro().equals(getCommand()) ) {
				return LexKeyValue.getKeyValue(syntax[i].getParameters(false, true, true), false);
			}
		}
		return new LexKeyValue[0];
	}
}
