/*
 * Holds one document handed in with a fax job, as a plain bean that Hibernate loads and saves
 * through its getters and setters. It links to its job and to the converted copies made from it.
 */
package com.ixlavio.lexicom.hibernate.tables;

/**
 * A document of a fax job as it was handed in.
 */
public class VLDocument {

	private int VLDocumentID;
	/**
	 * This is the owning job. VLFaxJob.documents is the other side of this link, and each side is
	 * set on its own in memory.
	 */
	private VLFaxJob VLFaxJob;
	private int VLStatusNum;
	private String filename;
	private String description;
	/**
	 * Holds the document's content as handed in, as a JDBC Blob rather than a byte array.
	 */
	private java.sql.Blob docBlob;
	private java.util.Date lastMod;
	/**
	 * Holds the converted forms of this document. Each VLFaxOutboundDocument points back through
	 * its VLDocument field.
	 */
	private java.util.Set<VLFaxOutboundDocument> outboundDocuments;
	/**
	 * Kept apart from the id VLDocumentID. VLFaxOutboundDocument carries a field of the same name.
	 */
	private int VLDocNum;

	public int getVLDocumentID() { return VLDocumentID; }
	public void setVLDocumentID(int VLDocumentID) { this.VLDocumentID = VLDocumentID; }
	public VLFaxJob getVLFaxJob() { return VLFaxJob; }
	public void setVLFaxJob(VLFaxJob VLFaxJob) { this.VLFaxJob = VLFaxJob; }
	public int getVLStatusNum() { return VLStatusNum; }
	public void setVLStatusNum(int VLStatusNum) { this.VLStatusNum = VLStatusNum; }
	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public java.sql.Blob getDocBlob() { return docBlob; }
	public void setDocBlob(java.sql.Blob docBlob) { this.docBlob = docBlob; }
	public java.util.Date getLastMod() { return lastMod; }
	public void setLastMod(java.util.Date lastMod) { this.lastMod = lastMod; }
	public java.util.Set<VLFaxOutboundDocument> getOutboundDocuments() { return outboundDocuments; }
	public void setOutboundDocuments(java.util.Set<VLFaxOutboundDocument> outboundDocuments) { this.outboundDocuments = outboundDocuments; }
	public int getVLDocNum() { return VLDocNum; }
	public void setVLDocNum(int VLDocNum) { this.VLDocNum = VLDocNum; }
}
