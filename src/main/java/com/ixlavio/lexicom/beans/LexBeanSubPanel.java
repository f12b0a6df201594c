package com.ixlavio.lexicom.beans;

/**
 * A tab of a bean's window.
 */
public interface LexBeanSubPanel {
	String getPanelName(boolean internalName);
	String getHelpID();
	/**
	 * False when the tab refuses its values; LexBeanPanel then keeps Apply and Reset enabled.
	 */
	boolean apply();
	void reset();
}
