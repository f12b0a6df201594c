package com.ixlavio.lexicom.beans.faxbean;

/**
 * Shows directories and simulator scripts (*.xml, *.txt) in a file chooser.
 */
public class ScriptFilter extends javax.swing.filechooser.FileFilter {

	public boolean accept(java.io.File f) {
		// Lower-casing lets .XML and .Txt match too, and directories stay listed so the user can
		// browse into them.
		String name = f.getName().toLowerCase();
		return f.isDirectory() || name.endsWith(".xml") || name.endsWith(".txt");
	}

	public String getDescription() {
		return "Simulator scripts (*.xml, *.txt)";
	}
}
