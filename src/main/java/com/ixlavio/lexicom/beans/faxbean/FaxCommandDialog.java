/*
 * Fax command dialog whose constructors forward to LexCommandDialog, one for a Frame owner and one
 * for a Dialog owner; FaxActionPanel passes newCommand as true when inserting and false when
 * editing.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.beans.LexCommandDialog;

/**
 * Fax command string dialog.
 */
public class FaxCommandDialog extends LexCommandDialog {

	public FaxCommandDialog(java.awt.Frame parent,
							FaxAction bean,
							java.awt.Point fLoc,
							FaxSyntax[] syntax,
							FaxCommand command,
							boolean newCommand) {
		super(parent, bean, fLoc, syntax, command, newCommand, true);
	}

	public FaxCommandDialog(java.awt.Dialog parent,
							FaxAction bean,
							java.awt.Point fLoc,
							FaxSyntax[] syntax,
							FaxCommand command,
							boolean newCommand) {
		super(parent, bean, fLoc, syntax, command, newCommand, true);
	}
}
