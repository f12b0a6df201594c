/*
 * Integer codes for status and document-type columns; the processors here write Sent on success,
 * Converted to retry, and -1, which has no constant, on failure.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

public class StatusValues {
	//Status field numbers
	public static final int VLStatusNum_Submitted = 1;
	public static final int VLStatusNum_Queued = 2;
	public static final int VLStatusNum_Converting = 3;
	public static final int VLStatusNum_Converted = 4;
	public static final int VLStatusNum_Sending = 5;
	public static final int VLStatusNum_Sent = 6;

	// Document type field numbers
	public static final int VLDocNum_CoverPage=1;
	public static final int VLDocNum_InboundFaxDocument=2;
	public static final int VLDocNum_OutboundFaxDocument=3;
	public static final int VLDocNum_UnconvertedOriginalDocument=4;
	public static final int VLDocNum_PreConfirmationTemplate=5;

}
