package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.beans.PackageText;

/**
 * Retrieves localized fax bean text from the resource bundle.
 */
public class FaxBeanText extends PackageText {

	private static String propName = "com.ixlavio.lexicom.beans.faxbean.FaxBeanText";
	/**
	 * Shared across instances: the first construction passes -1, and the index the superclass
	 * resolves is cached for later ones.
	 */
	private static int beanRbIdx = -1;
	
	/**
	 * Constructor for subclassing.
	 */
	protected FaxBeanText (String prefix) {
		super (propName, prefix, beanRbIdx);
		beanRbIdx = rbIdx;
	}
}
