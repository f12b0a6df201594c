package com.ixlavio.lexicom.help;

/**
 * Help topics: a topic key names its page, "Area.Bean.Tab" giving help/Area/Bean/Tab.html.
 * Keys are matched ignoring case.
 */
public class LexHelp {

	public static String getHelpID(String key) {
		// Keys are lower-cased and dots become slashes, so "Area.Bean.Tab" gives
		// help/area/bean/tab.html.
		return "help/" + key.toLowerCase().replace('.', '/') + ".html";
	}
}
