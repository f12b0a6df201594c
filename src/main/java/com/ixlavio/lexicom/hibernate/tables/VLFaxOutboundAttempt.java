/*
 * Records one try at sending a job to a single destination, as a Hibernate-mapped bean. It keeps
 * the port used, when the connection began and ended, how many pages went through, and the outcome
 * as text.
 */
package com.ixlavio.lexicom.hibernate.tables;

/**
 * One try at sending a fax to a destination.
 */
public class VLFaxOutboundAttempt {

	private int VLFaxOutboundAttemptID;
	/**
	 * The destination this try was made for. No set on VLFaxOutboundDestination points back to its
	 * attempts, so they can be found only from this side.
	 */
	private VLFaxOutboundDestination VLFaxOutboundDestination;
	private int port;
	private java.util.Date startConnection;
	private java.util.Date endConnection;
	private int pages;
	private String result;
	/**
	 * Free text beside result, kept as a separate field.
	 */
	private String message;

	public int getVLFaxOutboundAttemptID() { return VLFaxOutboundAttemptID; }
	public void setVLFaxOutboundAttemptID(int VLFaxOutboundAttemptID) { this.VLFaxOutboundAttemptID = VLFaxOutboundAttemptID; }
	public VLFaxOutboundDestination getVLFaxOutboundDestination() { return VLFaxOutboundDestination; }
	public void setVLFaxOutboundDestination(VLFaxOutboundDestination VLFaxOutboundDestination) { this.VLFaxOutboundDestination = VLFaxOutboundDestination; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public java.util.Date getStartConnection() { return startConnection; }
	public void setStartConnection(java.util.Date startConnection) { this.startConnection = startConnection; }
	public java.util.Date getEndConnection() { return endConnection; }
	public void setEndConnection(java.util.Date endConnection) { this.endConnection = endConnection; }
	public int getPages() { return pages; }
	public void setPages(int pages) { this.pages = pages; }
	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
