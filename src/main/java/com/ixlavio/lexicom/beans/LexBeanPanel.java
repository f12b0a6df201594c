package com.ixlavio.lexicom.beans;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A bean's window content: one tab per sub-panel of the bean, with Apply and Reset. Edits in the
 * tabs enable Apply and Reset.
 */
public class LexBeanPanel extends JPanel implements ItemListener, DocumentListener {

	public JButton jApply = new JButton("Apply");
	public JButton jReset = new JButton("Reset");

	protected LexBean bean;
	protected JTabbedPane tabs = new JTabbedPane();
	protected Object[] subPanels = new Object[0];

	public LexBeanPanel(LexBean bean) {
		super(new BorderLayout());
		this.bean = bean;
		add(tabs, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jApply);
		buttons.add(jReset);
		add(buttons, BorderLayout.SOUTH);
		jApply.addActionListener(e -> allApply());
		jReset.addActionListener(e -> allReset());
		// panels are tied to the window they were made for, so a new window makes its own
		bean.clearSubPanels();
		subPanels = bean.getSubPanels(this);
		// Every sub-panel must be both a LexBeanSubPanel and a Component.
		for (Object sub : subPanels)
			tabs.addTab(((LexBeanSubPanel) sub).getPanelName(false), (java.awt.Component) sub);
		// Loads the bean's values into the new tabs and leaves Apply and Reset off.
		allReset();
	}

	public JTabbedPane getMainTabbedPane() {
		return tabs;
	}

	public Object[] getSubPanels() {
		return subPanels;
	}

	public void setApplyResetEnabled(boolean enabled) {
		jApply.setEnabled(enabled);
		jReset.setEnabled(enabled);
	}

	/**
	 * Applies every tab; Apply and Reset stay enabled when a tab refuses.
	 */
	public void allApply() {
		boolean applied = true;
		// &= rather than && so every tab is applied even after one refuses.
		for (Object sub : subPanels)
			applied &= ((LexBeanSubPanel) sub).apply();
		// The buttons stay enabled when any tab refused, so the user can correct the tab and apply
		// again.
		setApplyResetEnabled(!applied);
	}

	public void allReset() {
		for (Object sub : subPanels)
			((LexBeanSubPanel) sub).reset();
		// This must come last. Resetting fields fires the edit listeners below, and they turn the
		// buttons back on.
		setApplyResetEnabled(false);
	}

	/**
	 * Any edit in a tab, typed or chosen, marks the window as changed.
	 */
	public void itemStateChanged(ItemEvent e) { setApplyResetEnabled(true); }
	public void insertUpdate(DocumentEvent e) { setApplyResetEnabled(true); }
	public void removeUpdate(DocumentEvent e) { setApplyResetEnabled(true); }
	public void changedUpdate(DocumentEvent e) { setApplyResetEnabled(true); }
}
