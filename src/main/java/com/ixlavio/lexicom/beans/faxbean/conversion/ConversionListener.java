/*
 * Callback through which the converter or doConvert reports a request's outcome.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion;

public interface ConversionListener
{
	public void conversionPerformed(ConversionEvent event, ConversionRequest request);
}
