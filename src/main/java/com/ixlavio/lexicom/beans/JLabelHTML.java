package com.ixlavio.lexicom.beans;

/**
 * A label whose text is shown as HTML.
 */
public class JLabelHTML extends javax.swing.JLabel {

	public JLabelHTML(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

	public void setText(String text) {
		// Null, empty and text already starting with "<html>" pass through unchanged. Other text
		// is escaped, '&' before '<', so that the "&lt;" this adds is not escaped again.
		super.setText(text == null || text.length() == 0 || text.startsWith("<html>") ? text
				: "<html>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</html>");
	}
}
