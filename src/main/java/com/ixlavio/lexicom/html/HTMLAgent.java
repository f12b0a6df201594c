package com.ixlavio.lexicom.html;

import javax.swing.JComponent;

/**
 * Serves the program's panels as HTML pages; a component marked dirty is sent again with the
 * next page.
 */
public class HTMLAgent {

	public static final String DIRTY = "HTMLAgent.dirty";

	/**
	 * Stored as a client property under DIRTY, so the flag travels with the component; a later
	 * call replaces the earlier value.
	 */
	public static void setComponentDirty(JComponent component, boolean dirty) {
		component.putClientProperty(DIRTY, dirty);
	}
}
