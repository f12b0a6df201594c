/*
 * Loads the program's settings once, when constructed, from the options file under
 * LexiCom.userDir. A missing file leaves the object empty, so every getter falls back to its
 * default. A file that cannot be read stops construction with an IllegalStateException.
 */
package com.ixlavio.lexicom.beans;

import com.ixlavio.lexicom.LexiCom;

import java.io.InputStream;
import java.util.Properties;

/**
 * The program's settings: conf/options.properties in the home folder.
 */
public class LexOptions extends Properties {

	public static final String FILE = "conf" + LexFile.separator + "options.properties";

	public LexOptions() {
		LexFile file = new LexFile(LexiCom.userDir.getPath(), FILE);
		if (file.exists()) {
			try (InputStream in = LexIO.getFileInputStream(file)) {
				load(in);
			} catch (java.io.IOException e) {
				throw new IllegalStateException("Settings '" + file + "' cannot be read: " + e.getMessage());
			}
		}
	}

	public boolean isDebugFax() {
		// A missing debugFax gives false. The value is trimmed first, so " TRUE " counts as true,
		// and any other text counts as false.
		return Boolean.parseBoolean(getProperty("debugFax", "false").trim());
	}
}
