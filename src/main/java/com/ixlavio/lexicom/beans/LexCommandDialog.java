/*
 * Shows a dialog for editing one command line of an action: above a text field holding the
 * command's current text, a hint shows one line per syntax, made of its macro and its parameters.
 * The dialog shows itself as the last step of construction, so with modal set the constructor
 * returns only after OK or Cancel has closed it.
 */
package com.ixlavio.lexicom.beans;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a command line. On OK the line is checked against the syntax and parsed into the command
 * in place; Cancel leaves the command as it was.
 */
public class LexCommandDialog extends JDialog {

	protected LexActionBean bean;
	protected LexSyntax[] syntax;
	protected LexCommand command;
	protected JTextField jLine = new JTextField(50);

	/**
	 * Both constructors differ only in the owner type; newCommand does nothing but choose the
	 * title.
	 */
	public LexCommandDialog(java.awt.Frame parent, LexActionBean bean, java.awt.Point fLoc, LexSyntax[] syntax,
			LexCommand command, boolean newCommand, boolean modal) {
		super(parent, newCommand ? "New Command" : "Edit Command", modal);
		build(bean, syntax, command);
	}

	public LexCommandDialog(java.awt.Dialog parent, LexActionBean bean, java.awt.Point fLoc, LexSyntax[] syntax,
			LexCommand command, boolean newCommand, boolean modal) {
		super(parent, newCommand ? "New Command" : "Edit Command", modal);
		build(bean, syntax, command);
	}

	private void build(LexActionBean bean, LexSyntax[] syntax, LexCommand command) {
		this.bean = bean;
		this.syntax = syntax;
		this.command = command;
		// Builds an HTML label with one line per syntax, made of the macro, the fixed option and
		// source words, and that syntax's parameters joined by spaces.
		StringBuilder hint = new StringBuilder("<html>");
		for (LexSyntax s : syntax)
			hint.append(s.getMacro()).append(" [-option ...] source ")
					.append(String.join(" ", s.getParameters(false, true, true))).append("<br>");
		JPanel center = new JPanel(new BorderLayout(0, 5));
		center.add(new JLabel(hint.append("</html>").toString()), BorderLayout.NORTH);
		center.add(jLine, BorderLayout.CENTER);
		jLine.setText(command.getText());
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> ok());
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in the text field triggers OK.
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(getOwner());
		// Must stay last, because a modal dialog blocks here until it is disposed, and every field
		// and component has to be in place before then.
		setVisible(true);
	}

	protected void ok() {
		// The text is first parsed into a scratch command, so a line that is rejected never
		// changes the command being edited.
		LexCommand check = new LexCommand(syntax, jLine.getText());
		String msg = bean.isValid(check, syntax, (LexMailboxBean) bean.getParent(), true);
		// An empty message means the line is valid; otherwise the error is shown and the dialog
		// stays open for correction.
		if (msg.length() > 0) {
			JOptionPane.showMessageDialog(this, msg, "Invalid Command", JOptionPane.ERROR_MESSAGE);
			return;
		}
		command.parse(syntax, jLine.getText());
		// Parsing resets the words but not the type, so the type is computed again here; for
		// example, "# note" becomes COMMENT.
		command.setType(command.getType(syntax, command.getCommand()));
		dispose();
	}
}
