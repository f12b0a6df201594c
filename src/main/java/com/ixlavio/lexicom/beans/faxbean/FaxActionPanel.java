package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.beans.LexActionCommandPanel;
import com.ixlavio.lexicom.beans.LexBean;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexCommand;
import com.ixlavio.lexicom.help.LexHelp;

import javax.swing.JOptionPane;

/**
 * Fax action command panel class.
 */
public class FaxActionPanel extends LexActionCommandPanel {

	protected FaxSyntax[] syntax = null;

	private FaxAction action = null;

	protected FaxBeanText rbTxt = new FaxBeanText("FaxActionPanel");

	/**
	 * Constructor.
	 */
	public FaxActionPanel (FaxAction myAction, LexBeanPanel parent) {
		super(myAction, parent);
		action = myAction;
		// host is inherited and has to be set by the superclass constructor before this line.
		syntax = FaxSyntax.getSyntax(host.syntaxVector());
	}

	public String getHelpID() {
		return LexHelp.getHelpID("VLFax.Action.Commands");
	}

	/**
	 * Opens the command dialog and creates a fax command.
	 *
	 * @param fLoc
	 *            Dialog location
	 */
	protected String insertCommand(java.awt.Point fLoc) {
		return insertCommand(fLoc, null);
	}

	/**
	 * Opens the command dialog and creates a fax command.
	 *
	 * @param fLoc
	 *            Dialog location
	 * @param dialog
	 *            Parent when used by a dialog
	 */
	protected String insertCommand(java.awt.Point fLoc, java.awt.Dialog dialog) {
		// The dialog is modal, so the command has been filled in by the time the constructor
		// returns; an empty text means the dialog was cancelled.
		FaxCommand command = (FaxCommand)((FaxHost)action.getHost()).getCommand();
		if (dialog == null) {
			new FaxCommandDialog(
					(java.awt.Frame)LexBean.getRootContainer(this),
					action,
					fLoc,
					syntax,
					command,
					true
			);
		} else {
			new FaxCommandDialog(
					dialog,
					action,
					fLoc,
					syntax,
					command,
					true
			);
		}
		// Returns null, not "", when no command text was produced.
		if (command.getText() != null && command.getText().length() > 0)
			return command.getText();
		return null;
	}

	/**
	 * Returns null for null input instead of parsing it.
	 */
	protected LexCommand parseCommand(String command) {
		if (command != null) {
			return (LexCommand)((FaxHost)action.getHost()).getCommand(syntax, command);
		} else {
			return null;
		}
	}

	/**
	 * Opens the command dialog in edit mode.
	 *
	 * @param command
	 *            Command to edit
	 * @param fLoc
	 *            Dialog location
	 */
	protected String editCommand(LexCommand command, java.awt.Point fLoc)  {
		return editCommand(command, fLoc, null);
	}

	/**
	 * Opens the command dialog in edit mode.
	 *
	 * @param command
	 *            Command to edit
	 * @param fLoc
	 *            Dialog location
	 * @param dialog
	 *            Parent when used by a dialog
	 * @return Command string
	 */
	protected String editCommand(LexCommand command, java.awt.Point fLoc, java.awt.Dialog dialog) {
		if (command != null) {
			// An unrecognized command shows an error and the text is returned as
			// it is. Every other type opens the edit dialog, which changes the command in place.
			switch (command.getType()) {
				case LexCommand.UNKNOWN :
					if (dialog == null) {
						// The message box uses the dialog as its parent when there is one,
						// otherwise the root frame.
						JOptionPane.showMessageDialog(
								(java.awt.Frame)LexBean.getRootContainer(this),
								rbTxt.getText("MessageDialogUnrecognizedCommand"),
								rbTxt.getText("MessageDialogInvalidCommand"),
								JOptionPane.ERROR_MESSAGE
						);
					} else {
						JOptionPane.showMessageDialog(
								dialog,
								rbTxt.getText("MessageDialogUnrecognizedCommand"),
								rbTxt.getText("MessageDialogInvalidCommand"),
								JOptionPane.ERROR_MESSAGE
						);
					}
					break;
				default :
					if (dialog == null) {
						new FaxCommandDialog(
								(java.awt.Frame)LexBean.getRootContainer(this),
								action,
								fLoc,
								syntax,
								(FaxCommand)command,
								false
						);
					} else {
						new FaxCommandDialog(
								dialog,
								action,
								fLoc,
								syntax,
								(FaxCommand)command,
								false
						);
					}
					break;
			}
			// The text is returned even after an error, so the caller keeps the original line.
			return command.getText();
		}
		return null;
	}
}
