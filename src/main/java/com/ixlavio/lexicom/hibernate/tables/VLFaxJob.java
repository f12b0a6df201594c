/*
 * Describes a fax job as a Hibernate-mapped bean. It holds what is sent (its documents), to whom
 * (its destinations), who asked for it, and the dates it was submitted, scheduled and last
 * changed. The job owns both sets, and every VLDocument and VLFaxOutboundDestination points back
 * to it through its VLFaxJob field.
 */
package com.ixlavio.lexicom.hibernate.tables;

/**
 * A fax job: what is sent, to whom (its destinations), how and when.
 */
public class VLFaxJob {

	private int VLFaxJobID;
	/**
	 * Status, priority and confirmation request are stored as plain numbers, not enums, so any
	 * value fits.
	 */
	private int VLStatusNum;
	private int VLPriorityNum;
	private int VLConfirmationRequestedNum;
	/**
	 * A plain id, not a VLEntity reference, so loading a job never loads its requestor, and the id
	 * is not checked here.
	 */
	private int requestorVLEntityID;
	private int resolution;
	private String subject;
	private String notes;
	private String VLSerial;
	/**
	 * A null date here means an empty column.
	 */
	private java.util.Date submitted;
	private java.util.Date scheduledStart;
	private java.util.Date lastMod;
	/**
	 * The other side of VLFaxOutboundDestination.VLFaxJob. Adding a destination to this set does
	 * not set its VLFaxJob field, so both must be set.
	 */
	private java.util.Set<VLFaxOutboundDestination> outboundDestinations;
	/**
	 * The other side of VLDocument.VLFaxJob. Here too each side is set on its own.
	 */
	private java.util.Set<VLDocument> documents;
	private int retryNum;
	private int delay;

	public int getVLFaxJobID() { return VLFaxJobID; }
	public void setVLFaxJobID(int VLFaxJobID) { this.VLFaxJobID = VLFaxJobID; }
	public int getVLStatusNum() { return VLStatusNum; }
	public void setVLStatusNum(int VLStatusNum) { this.VLStatusNum = VLStatusNum; }
	public int getVLPriorityNum() { return VLPriorityNum; }
	public void setVLPriorityNum(int VLPriorityNum) { this.VLPriorityNum = VLPriorityNum; }
	public int getVLConfirmationRequestedNum() { return VLConfirmationRequestedNum; }
	public void setVLConfirmationRequestedNum(int VLConfirmationRequestedNum) { this.VLConfirmationRequestedNum = VLConfirmationRequestedNum; }
	public int getRequestorVLEntityID() { return requestorVLEntityID; }
	public void setRequestorVLEntityID(int requestorVLEntityID) { this.requestorVLEntityID = requestorVLEntityID; }
	public int getResolution() { return resolution; }
	public void setResolution(int resolution) { this.resolution = resolution; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	public String getVLSerial() { return VLSerial; }
	public void setVLSerial(String VLSerial) { this.VLSerial = VLSerial; }
	public java.util.Date getSubmitted() { return submitted; }
	public void setSubmitted(java.util.Date submitted) { this.submitted = submitted; }
	public java.util.Date getScheduledStart() { return scheduledStart; }
	public void setScheduledStart(java.util.Date scheduledStart) { this.scheduledStart = scheduledStart; }
	public java.util.Date getLastMod() { return lastMod; }
	public void setLastMod(java.util.Date lastMod) { this.lastMod = lastMod; }
	public java.util.Set<VLFaxOutboundDestination> getOutboundDestinations() { return outboundDestinations; }
	public void setOutboundDestinations(java.util.Set<VLFaxOutboundDestination> outboundDestinations) { this.outboundDestinations = outboundDestinations; }
	public java.util.Set<VLDocument> getDocuments() { return documents; }
	public void setDocuments(java.util.Set<VLDocument> documents) { this.documents = documents; }
	public int getRetryNum() { return retryNum; }
	public void setRetryNum(int retryNum) { this.retryNum = retryNum; }
	public int getDelay() { return delay; }
	public void setDelay(int delay) { this.delay = delay; }
}
