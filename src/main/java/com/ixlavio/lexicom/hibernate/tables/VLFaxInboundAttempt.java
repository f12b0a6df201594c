package com.ixlavio.lexicom.hibernate.tables;

/**
 * One fax received, or tried to be.
 */
public class VLFaxInboundAttempt {

	private int VLFaxInboundAttemptID;

	public int getVLFaxInboundAttemptID() { return VLFaxInboundAttemptID; }
	public void setVLFaxInboundAttemptID(int VLFaxInboundAttemptID) { this.VLFaxInboundAttemptID = VLFaxInboundAttemptID; }
}
