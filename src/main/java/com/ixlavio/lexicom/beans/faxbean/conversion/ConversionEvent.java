/*
 * Carries the outcome of one conversion request: a result code, the input and output file names, a
 * page count, and a message derived from the code.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion;

public class ConversionEvent {
	public static final int CVT_SUCCESS = 0;
	public static final int CVT_WORD_EXCEPTION_ERROR = 1;
	public static final int CVT_SHELL_ERROR = 2;
	public static final int CVT_INTERRUPTED_ERROR = 3;
	public static final int CVT_TIMEOUT_ERROR = 4;
	public static final int CVT_OUTPUT_ERROR = 5;
	public static final int CVT_REQUEST_ADD_ERROR = 6;
	public static final int CVT_NOASSOCIATION_ERROR = 7;
	
	/**
	 * Codes 10 and 11 come from doConvert, and 12 from the converter's printer check before any
	 * conversion.
	 */
	public static final int CVT_REQUEST_QUEUED = 10;
	public static final int CVT_SERVICE_NOT_RUNNING = 11;
	public static final int CVT_VLFAX_NOT_DEFAULT = 12;
	
	public String fileName;
	public String outFileName;
	/**
	 * 0 means success; the converter thread fills errorMessage only when this is non-zero.
	 */
	public int code;
	public String errorMessage;
	public int pageCount = 0;
		
	/**
	 * Codes without a case, including CVT_REQUEST_QUEUED (10), map to "UnKnown"; e.g. 3 maps to
	 * "Conversion error - interrupted".
	 */
	public static String getErrorMessage(int ecode) {
		String result = "UnKnown";
		switch(ecode) {
		case CVT_SUCCESS: result = "Success"; break;
		case CVT_WORD_EXCEPTION_ERROR: result = "Conversion error - OLE word exception"; break;
		case CVT_SHELL_ERROR: result = "Conversion error - shell print error"; break;
		case CVT_INTERRUPTED_ERROR: result = "Conversion error - interrupted"; break;
		case CVT_TIMEOUT_ERROR: result = "Conversion error - time out"; break;
		case CVT_OUTPUT_ERROR: result = "Conversion error - missing output"; break;
		case CVT_REQUEST_ADD_ERROR: result = "Conversion error - request add failed"; break;
		case CVT_NOASSOCIATION_ERROR: result = "Conversion error - no file association"; break;
		case CVT_SERVICE_NOT_RUNNING: result = "Conversion error - service not running"; break;
		case CVT_VLFAX_NOT_DEFAULT: result = "Conversion error - VLFax not the default printer";
		}
	return result;
	}
	
}
