/*
 * Records one inbound fax call as a Hibernate-mapped bean. It keeps the number dialled and the
 * caller, the channel it came in on, when the connection began and ended, the pages received and
 * how the call ended.
 */
package com.ixlavio.lexicom.hibernate.tables;

/**
 * One fax received, or tried to be.
 */
public class VLFaxInboundAttempt {

	private int VLFaxInboundAttemptID;
	/**
	 * Links the call to a job, so a received fax can be tied to a VLFaxJob.
	 */
	private VLFaxJob VLFaxJob;
	/**
	 * Holds the dialled number as text, the same form as VLEntity.DID, so a user can be found by
	 * it.
	 */
	private String DID;
	private String callerID;
	private int channel;
	/**
	 * Together with endConnection, this gives the call's length. Either may be null while the call
	 * is still open.
	 */
	private java.util.Date startConnection;
	private java.util.Date endConnection;
	private int pages;
	/**
	 * The outcome is kept as free text, not as a status number.
	 */
	private String result;
	/**
	 * The sending machine's station id, as it reported it.
	 */
	private String remoteCSID;
	private int baudRate;

	public int getVLFaxInboundAttemptID() { return VLFaxInboundAttemptID; }
	public void setVLFaxInboundAttemptID(int VLFaxInboundAttemptID) { this.VLFaxInboundAttemptID = VLFaxInboundAttemptID; }
	public VLFaxJob getVLFaxJob() { return VLFaxJob; }
	public void setVLFaxJob(VLFaxJob VLFaxJob) { this.VLFaxJob = VLFaxJob; }
	public String getDID() { return DID; }
	public void setDID(String DID) { this.DID = DID; }
	public String getCallerID() { return callerID; }
	public void setCallerID(String callerID) { this.callerID = callerID; }
	public int getChannel() { return channel; }
	public void setChannel(int channel) { this.channel = channel; }
	public java.util.Date getStartConnection() { return startConnection; }
	public void setStartConnection(java.util.Date startConnection) { this.startConnection = startConnection; }
	public java.util.Date getEndConnection() { return endConnection; }
	public void setEndConnection(java.util.Date endConnection) { this.endConnection = endConnection; }
	public int getPages() { return pages; }
	public void setPages(int pages) { this.pages = pages; }
	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }
	public String getRemoteCSID() { return remoteCSID; }
	public void setRemoteCSID(String remoteCSID) { this.remoteCSID = remoteCSID; }
	public int getBaudRate() { return baudRate; }
	public void setBaudRate(int baudRate) { this.baudRate = baudRate; }
}
