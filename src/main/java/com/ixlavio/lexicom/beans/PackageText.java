package com.ixlavio.lexicom.beans;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The texts of a package, from its resource bundle; a key is looked up as "prefix.key".
 */
public class PackageText {

	private static final Vector<ResourceBundle> bundles = new Vector<ResourceBundle>();

	protected int rbIdx;
	protected String prefix;

	/**
	 * @param propName Base name of the bundle
	 * @param prefix Prefix of this user's keys
	 * @param rbIdx Index of the bundle when already loaded, else -1
	 */
	protected PackageText(String propName, String prefix, int rbIdx) {
		this.prefix = prefix;
		// The check and the append run as one step under the lock, so two threads never get the
		// same index for different bundles.
		synchronized (bundles) {
			// Any index outside the list, -1 included, loads the bundle and appends it; an index
			// already in the list reuses that bundle.
			if (rbIdx < 0 || rbIdx >= bundles.size()) {
				bundles.add(ResourceBundle.getBundle(propName));
				rbIdx = bundles.size() - 1;
			}
		}
		this.rbIdx = rbIdx;
	}

	/**
	 * The text of the key; a missing key gives the key itself.
	 */
	public String getText(String key) {
		try {
			// A missing key returns the bare key, without the prefix.
			return bundles.get(rbIdx).getString(prefix + "." + key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
