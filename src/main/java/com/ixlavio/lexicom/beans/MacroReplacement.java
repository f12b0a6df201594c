package com.ixlavio.lexicom.beans;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Expands the date and time macros of a path: %date% (yyyyMMdd) and %time% (HHmmss). Other text
 * is left as it is.
 */
public class MacroReplacement {

	public String replaceMacrosInString(LexHostBean host, LexActionBean action, String s, int n) {
		if (s == null)
			return null;
		// One instant feeds both macros, so date and time agree even across midnight; (?i) lets
		// %DATE% match too.
		Date now = new Date();
		return s.replaceAll("(?i)%date%", new SimpleDateFormat("yyyyMMdd").format(now))
				.replaceAll("(?i)%time%", new SimpleDateFormat("HHmmss").format(now));
	}
}
