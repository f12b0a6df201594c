/*
 * Holds one document converted for sending, as a Hibernate-mapped bean. It links back to the
 * VLDocument it was made from and to the destinations that receive it. It also keeps the converted
 * content, its page count, and when conversion began and ended.
 */
package com.ixlavio.lexicom.hibernate.tables;

/**
 * A document converted for sending (a fax TIFF) and the destinations it goes to.
 */
public class VLFaxOutboundDocument {

	private int VLFaxOutboundDocumentID;
	/**
	 * The document as it was handed in, from which this copy was made.
	 */
	private VLDocument VLDocument;
	private int VLDocNum;
	private int pages;
	/**
	 * The converted content, kept apart from VLDocument.docBlob, which holds the document as
	 * handed in.
	 */
	private java.sql.Blob docBlob;
	/**
	 * Together with endConversion, this gives how long conversion took. endConversion stays null
	 * until conversion has finished and been set.
	 */
	private java.util.Date startConversion;
	private java.util.Date endConversion;
	private java.util.Date lastMod;
	/**
	 * The other side of VLFaxOutboundDestination.outboundDocuments. Adding to one set does not add
	 * to the other.
	 */
	private java.util.Set<VLFaxOutboundDestination> outboundDestinations;

	public int getVLFaxOutboundDocumentID() { return VLFaxOutboundDocumentID; }
	public void setVLFaxOutboundDocumentID(int VLFaxOutboundDocumentID) { this.VLFaxOutboundDocumentID = VLFaxOutboundDocumentID; }
	public VLDocument getVLDocument() { return VLDocument; }
	public void setVLDocument(VLDocument VLDocument) { this.VLDocument = VLDocument; }
	public int getVLDocNum() { return VLDocNum; }
	public void setVLDocNum(int VLDocNum) { this.VLDocNum = VLDocNum; }
	public int getPages() { return pages; }
	public void setPages(int pages) { this.pages = pages; }
	public java.sql.Blob getDocBlob() { return docBlob; }
	public void setDocBlob(java.sql.Blob docBlob) { this.docBlob = docBlob; }
	public java.util.Date getStartConversion() { return startConversion; }
	public void setStartConversion(java.util.Date startConversion) { this.startConversion = startConversion; }
	public java.util.Date getEndConversion() { return endConversion; }
	public void setEndConversion(java.util.Date endConversion) { this.endConversion = endConversion; }
	public java.util.Date getLastMod() { return lastMod; }
	public void setLastMod(java.util.Date lastMod) { this.lastMod = lastMod; }
	public java.util.Set<VLFaxOutboundDestination> getOutboundDestinations() { return outboundDestinations; }
	public void setOutboundDestinations(java.util.Set<VLFaxOutboundDestination> outboundDestinations) { this.outboundDestinations = outboundDestinations; }
}
