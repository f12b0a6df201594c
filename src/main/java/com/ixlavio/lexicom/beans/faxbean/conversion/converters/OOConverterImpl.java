/*
 * A converter with no working behaviour: start() and stop() both report 1, and procRequest()
 * yields no event.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion.converters;

import com.ixlavio.lexicom.beans.faxbean.Logger;
import com.ixlavio.lexicom.beans.faxbean.conversion.AbstractConverter;
import com.ixlavio.lexicom.beans.faxbean.conversion.ConversionEvent;
import com.ixlavio.lexicom.beans.faxbean.conversion.ConversionRequest;

public class OOConverterImpl extends AbstractConverter {

	public void initialize() {

	}

	public void uninitialize() {

	}

	protected long start() {
		return 1L;
	}

	protected long stop() {
		return 1L;
	}

	/**
	 * Returns null instead of a ConversionEvent for every request.
	 */
	protected ConversionEvent procRequest(ConversionRequest request, Logger logger) {
		return null;
	}
}
