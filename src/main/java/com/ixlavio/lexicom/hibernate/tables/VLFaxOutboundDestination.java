/*
 * Describes one recipient of a fax job as a Hibernate-mapped bean. It holds the recipient's name
 * and number, the settings it is sent with, when the next try is due, and the converted documents
 * it receives.
 */
package com.ixlavio.lexicom.hibernate.tables;

/**
 * A recipient of a fax job: its number and the state of sending to it.
 */
public class VLFaxOutboundDestination {

	private int VLFaxOutboundDestinationID;
	/**
	 * The job is held twice: as this object and as the plain VLFaxJobID below. Nothing here keeps
	 * the two in agreement, so setting one does not change the other.
	 */
	private VLFaxJob VLFaxJob;
	/**
	 * A plain number, not an enum, so any value fits.
	 */
	private int VLStatusNum;
	private String name;
	private String faxNumber;
	/**
	 * The station id the receiving machine reported.
	 */
	private String remoteCSID;
	private int encoding;
	private int resolution;
	/**
	 * Together with maxSpeed, this bounds the line speed for this recipient. Nothing here checks
	 * that min is not above max.
	 */
	private int minSpeed;
	private int maxSpeed;
	/**
	 * When the next try is due. A null means an empty column.
	 */
	private java.util.Date nextAttempt;
	private java.util.Date lastMod;
	/**
	 * The converted documents this recipient gets. VLFaxOutboundDocument.outboundDestinations is
	 * the other side of this link, and each side is set on its own.
	 */
	private java.util.Set<VLFaxOutboundDocument> outboundDocuments;
	private int VLFaxJobID;

	public int getVLFaxOutboundDestinationID() { return VLFaxOutboundDestinationID; }
	public void setVLFaxOutboundDestinationID(int VLFaxOutboundDestinationID) { this.VLFaxOutboundDestinationID = VLFaxOutboundDestinationID; }
	public VLFaxJob getVLFaxJob() { return VLFaxJob; }
	public void setVLFaxJob(VLFaxJob VLFaxJob) { this.VLFaxJob = VLFaxJob; }
	public int getVLStatusNum() { return VLStatusNum; }
	public void setVLStatusNum(int VLStatusNum) { this.VLStatusNum = VLStatusNum; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getFaxNumber() { return faxNumber; }
	public void setFaxNumber(String faxNumber) { this.faxNumber = faxNumber; }
	public String getRemoteCSID() { return remoteCSID; }
	public void setRemoteCSID(String remoteCSID) { this.remoteCSID = remoteCSID; }
	public int getEncoding() { return encoding; }
	public void setEncoding(int encoding) { this.encoding = encoding; }
	public int getResolution() { return resolution; }
	public void setResolution(int resolution) { this.resolution = resolution; }
	public int getMinSpeed() { return minSpeed; }
	public void setMinSpeed(int minSpeed) { this.minSpeed = minSpeed; }
	public int getMaxSpeed() { return maxSpeed; }
	public void setMaxSpeed(int maxSpeed) { this.maxSpeed = maxSpeed; }
	public java.util.Date getNextAttempt() { return nextAttempt; }
	public void setNextAttempt(java.util.Date nextAttempt) { this.nextAttempt = nextAttempt; }
	public java.util.Date getLastMod() { return lastMod; }
	public void setLastMod(java.util.Date lastMod) { this.lastMod = lastMod; }
	public java.util.Set<VLFaxOutboundDocument> getOutboundDocuments() { return outboundDocuments; }
	public void setOutboundDocuments(java.util.Set<VLFaxOutboundDocument> outboundDocuments) { this.outboundDocuments = outboundDocuments; }
	public int getVLFaxJobID() { return VLFaxJobID; }
	public void setVLFaxJobID(int VLFaxJobID) { this.VLFaxJobID = VLFaxJobID; }
}
