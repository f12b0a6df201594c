/*
 * Keeps an editable copy of an action's command lines in a list model, apart from the action
 * itself. Insert, Edit and Delete change only the model and enable the parent panel's Apply and
 * Reset; apply copies the model into the action's commands, and reset reloads it from them.
 * Subclasses supply the dialogs that produce or edit a line and the parser for lines already
 * listed.
 */
package com.ixlavio.lexicom.beans;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The Commands tab of an action: its command lines, with Insert, Edit and Delete.
 */
public abstract class LexActionCommandPanel extends JPanel implements LexBeanSubPanel {

	protected LexHostBean host;
	protected LexActionBean action;
	protected LexBeanPanel parent;
	protected DefaultListModel<String> lines = new DefaultListModel<String>();
	protected JList<String> jList = new JList<String>(lines);
	public JButton jInsert = new JButton("Insert");
	public JButton jEdit = new JButton("Edit");
	public JButton jDelete = new JButton("Delete");

	public LexActionCommandPanel(LexActionBean action, LexBeanPanel parent) {
		super(new BorderLayout());
		this.action = action;
		this.parent = parent;
		// The action's parent must itself have a LexHostBean as its parent, or this cast fails.
		this.host = (LexHostBean) ((LexBean) action.getParent()).getParent();
		JPanel buttons = new JPanel(new GridLayout(3, 1, 0, 5));
		buttons.add(jInsert);
		buttons.add(jEdit);
		buttons.add(jDelete);
		JPanel east = new JPanel(new BorderLayout());
		east.add(buttons, BorderLayout.NORTH);
		add(new JScrollPane(jList), BorderLayout.CENTER);
		add(east, BorderLayout.EAST);
		jInsert.addActionListener(e -> insert());
		jEdit.addActionListener(e -> edit());
		jDelete.addActionListener(e -> delete());
	}

	protected abstract String insertCommand(java.awt.Point fLoc);
	protected abstract LexCommand parseCommand(String command);
	protected abstract String editCommand(LexCommand command, java.awt.Point fLoc);

	/**
	 * Inserts the new command before the selected line, or at the end.
	 */
	protected void insert() {
		String line = insertCommand(jInsert.getLocationOnScreen());
		if (line != null) {
			int at = jList.getSelectedIndex() >= 0 ? jList.getSelectedIndex() : lines.size();
			lines.add(at, line);
			parent.setApplyResetEnabled(true);
		}
	}

	protected void edit() {
		int at = jList.getSelectedIndex();
		if (at < 0)
			return;
		String line = editCommand(parseCommand(lines.get(at)), jEdit.getLocationOnScreen());
		// A null result or an unchanged line leaves the model and the Apply state alone.
		if (line != null && !line.equals(lines.get(at))) {
			lines.set(at, line);
			parent.setApplyResetEnabled(true);
		}
	}

	protected void delete() {
		int at = jList.getSelectedIndex();
		if (at >= 0) {
			lines.remove(at);
			parent.setApplyResetEnabled(true);
		}
	}

	public String getPanelName(boolean internalName) {
		return "Commands";
	}

	public boolean apply() {
		// The action gets a new array, so later edits of the model reach it only on the next
		// apply.
		String[] commands = new String[lines.size()];
		lines.copyInto(commands);
		action.setCommands(commands);
		return true;
	}

	public void reset() {
		lines.clear();
		for (String line : action.getCommands())
			lines.addElement(line);
	}
}
