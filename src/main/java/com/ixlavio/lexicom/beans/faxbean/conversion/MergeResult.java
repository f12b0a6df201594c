/*
 * Outcome of a merge: the native return code, both file names, and a message looked up from the
 * code when it is built.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion;

public class MergeResult {
	public static final int MERGE_SUCCESS = 0;
	public static final int MERGE_INPUT_OPEN_ERROR = 1;
	public static final int MERGE_OUTPUT_CREATE_ERROR = 2;

	public String fileName;
	public String outFileName;
	public int code = 0;
	public String errorMessage = "";

	public MergeResult(int code, String inFileName, String outFileName) {
		this.code = code;
		this.fileName = inFileName;
		this.outFileName = outFileName;
		errorMessage = getErrorMessage(code); 
	}
	
	/**
	 * Codes 0 to 2 have messages; any other code, e.g. 3, gives "UnKnown".
	 */
	public static String getErrorMessage(int ecode) {
		String result = "UnKnown";
		switch(ecode) {
		case MERGE_SUCCESS: result = "Success"; break;
		case MERGE_INPUT_OPEN_ERROR: result = "Merge error - Input file open error"; break;
		case MERGE_OUTPUT_CREATE_ERROR: result = "Merge error - Output file creation error"; break;
		}
	return result;
	}	
}
