package com.ixlavio.lexicom.vlnavigator;

import com.ixlavio.lexicom.LexiCom;

/**
 * VLNavigator, the program's document part, is installed when its folder is in the home folder.
 */
public class VLNavigator {

	public static boolean isVLNavigatorInstalled() {
		// Only a folder counts; a plain file of that name reads as not installed.
		return new java.io.File(LexiCom.userDir, "VLNavigator").isDirectory();
	}
}
