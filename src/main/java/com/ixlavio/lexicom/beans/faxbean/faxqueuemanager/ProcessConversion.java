/*
 * Converts one stored document of an outbound fax job, for one destination, into a .tif file kept
 * as an outbound document of that destination, and reports the result to its child scheduler. run
 * locks the destination, builds merge values when the document is a cover page and calls convert.
 * convert writes the blob to a temp file, merges it through merge when mergeParameters is set,
 * runs the conversion and loads the result back. Success commits and reports completed work;
 * failure rolls back, records the failure in a new transaction and reports error work.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.beans.faxbean.FaxHost;
import com.ixlavio.lexicom.beans.faxbean.conversion.ConversionRequest;
import com.ixlavio.lexicom.beans.faxbean.conversion.MergeRequest;
import com.ixlavio.lexicom.beans.faxbean.conversion.MergeResult;
import com.ixlavio.lexicom.hibernate.tables.VLDocument;
import com.ixlavio.lexicom.hibernate.tables.VLFaxJob;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDestination;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDocument;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ProcessConversion extends ProcessFaxWork implements Runnable {
    /**
     * Set by run only for a cover page; convert merges when it is not null and otherwise converts
     * the stored file as it is.
     */
    private Properties mergeParameters = null;

    public ProcessConversion(FaxWork work, ChildScheduler childScheduler) {
	super(work, childScheduler);
    }

    public String getType() {
	return "Conversion";
    }

    /**
     * Converts the document for the destination (a cover page merged first with the
     * destination's and the job's values) and stores the converted document; the destination is
     * marked converted once all its job's documents are. A document that fails gets a negative
     * status, which keeps it out of later polls, and its destination fails with a failed attempt
     * that carries the error; a failed destination stays failed.
     */
    public void run() {
	Session session = HibernateUtil.getSessionFactory().openSession();
	Transaction tx = session.beginTransaction();
	VLDocument doc = null;
	VLFaxOutboundDestination destination = null;
	try {
	    // The destination's row is locked first, so conversions for it take turns and each sees
	    // the documents the others stored.
	    destination = (VLFaxOutboundDestination) session.get(VLFaxOutboundDestination.class,
		    work.secondary_id, LockMode.UPGRADE);
	    doc = (VLDocument) session.get(VLDocument.class, work.id);
	    VLFaxJob job = doc.getVLFaxJob();
	    if (destination.getVLStatusNum() >= 0)
		destination.setVLStatusNum(StatusValues.VLStatusNum_Converting);
	    if (doc.getVLDocNum() == StatusValues.VLDocNum_CoverPage) {
		// For the cover page, the destination's name fills both ToName and Attention, From is left
		// empty, and the date comes from this machine as month/day/year.
		mergeParameters = new Properties();
		mergeParameters.setProperty("From", "");
		mergeParameters.setProperty("Subject", job.getSubject() == null ? "" : job.getSubject());
		mergeParameters.setProperty("Note", job.getNotes() == null ? "" : job.getNotes());
		mergeParameters.setProperty("ToFax", destination.getFaxNumber());
		mergeParameters.setProperty("ToName", destination.getName());
		mergeParameters.setProperty("Attention", destination.getName());
		mergeParameters.setProperty("Date", new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
	    }
	    VLFaxOutboundDocument outboundDocument = new VLFaxOutboundDocument();
	    outboundDocument.setVLDocument(doc);
	    outboundDocument.setVLDocNum(StatusValues.VLDocNum_OutboundFaxDocument);
	    // The start and end times come from the database clock, each read through a session of its
	    // own.
	    outboundDocument.setStartConversion(FaxQueueManager.getCurrentTimeStamp());
	    convert(doc, outboundDocument, session);
	    Date end = FaxQueueManager.getCurrentTimeStamp();
	    outboundDocument.setEndConversion(end);
	    outboundDocument.setLastMod(end);
	    session.save(outboundDocument);
	    destination.getOutboundDocuments().add(outboundDocument);
	    // Compares the documents this destination has converted with all of its job's documents.
	    // With job documents 10 and 11, finishing 11 after 10 makes all true and the destination
	    // Converted, while finishing only 10 leaves it Converting.
	    Set<Integer> converted = new HashSet<Integer>();
	    for (VLFaxOutboundDocument done : destination.getOutboundDocuments())
		converted.add(done.getVLDocument().getVLDocumentID());
	    boolean all = true;
	    for (VLDocument jobDoc : job.getDocuments())
		all &= converted.contains(jobDoc.getVLDocumentID());
	    if (all) {
		destination.setVLStatusNum(StatusValues.VLStatusNum_Converted);
		// The next attempt is set to now, so the destination is due at once.
		destination.setNextAttempt(end);
	    }
	    destination.setLastMod(end);
	    tx.commit();
	    FaxQueueManager.logger.logDetail(String.format("Converted document %d for destination %d: %d page(s).",
		    doc.getVLDocumentID(), destination.getVLFaxOutboundDestinationID(), outboundDocument.getPages()));
	    // Completed work is reported only after the commit, so any reported conversion is already
	    // stored.
	    childScheduler.putCompletedWork(work);
	    childScheduler.removeFromScheduledWork(work);
	} catch (Exception e) {
	    tx.rollback();
	    FaxQueueManager.logger.logDetail("Conversion of document " + work.id + " failed: " + e.getMessage(), "red");
	    if (doc != null) {
		// The failure is written in a second transaction on the same session, after the rollback.
		// When the document could not be read, nothing is recorded and only error work is
		// reported.
		Transaction failed = session.beginTransaction();
		doc.setVLStatusNum(-1);
		session.update(doc);
		ProcessOutboundFax.recordAttempt(session, destination, false, e.getMessage());
		// Not sent again: the destination cannot be sent without this document.
		destination.setVLStatusNum(-1);
		failed.commit();
	    }
	    childScheduler.putErrorWork(work);
	} finally {
	    session.close();
	}
    }
    
    private VLFaxOutboundDocument convert(VLDocument doc, VLFaxOutboundDocument outboundDocument, Session session) throws Exception{
	ConversionRequest request = new ConversionRequest();
	LexFile inputFile = null;
	LexFile outputFile = null;
	LexFile mergedFile = null;
	try{
	    inputFile = LexFile.createTempFile("Fax_PreMerge_" + doc.getVLFaxJob().getVLFaxJobID() + "_", "_"
		    + doc.getFilename(), new LexFile(LexiCom.userDir.getCanonicalPath() + LexFile.separator + "temp"
		    	+ LexFile.separator));
		    // The output name drops the last extension and adds .tif: report.pdf gives
		    // _report.tif, and a name without a dot keeps all of its text.
		    int indexDot = doc.getFilename().lastIndexOf(".");
		    if (indexDot == -1)
			indexDot = doc.getFilename().length();
		    outputFile = LexFile.createTempFile(
		    	"Fax_PostConversion_" + doc.getVLFaxJob().getVLFaxJobID() + "_", "_"
		    		+ doc.getFilename().substring(0, indexDot) + ".tif",
		    	new LexFile(LexiCom.userDir.getCanonicalPath() + LexFile.separator + "temp" + LexFile.separator));
		    OutputStream outputStream = LexIO.getFileOutputStream(inputFile);
		    BufferedInputStream blobStream = new BufferedInputStream(doc.getDocBlob().getBinaryStream());
		    byte[] buffer = new byte[1024];
		    int len = 0;
		    // Copies the blob to the temp input file in 1024 byte reads; both streams are closed
		    // even when the copy fails.
		    try {
			while ((len = blobStream.read(buffer)) > 0) {
			    outputStream.write(buffer, 0, len);
			}
		    } finally {
			blobStream.close();
			outputStream.close();
		    }
		    // A cover page is merged with the destination's values before it is converted.
		    mergedFile = mergeParameters == null ? inputFile
			    : merge(inputFile, mergeParameters, doc.getVLFaxJob().getVLFaxJobID());
	 
	    long result = request.doConvert(mergedFile.getCanonicalPath(), outputFile.getCanonicalPath(),
	    	Integer.toString(doc.getVLFaxJob().getResolution()), 90,
	    	((FaxHost) LexiCom.activeXMLproxy.getFaxHost()).getFaxService().getLogger(), new Object(), null);
	    // Any result other than 0 ends the conversion as a failure.
	    if (result != 0) {
		throw new Exception("Error converting document for VLDocumentID=" + doc.getVLDocumentID());
	    }
	    // The blob is read from the converted file, and the page count from the request's result
	    // event.
	    outboundDocument.setDocBlob(Hibernate.createBlob(LexIO.getFileInputStream(outputFile)));
	    outboundDocument.setPages(request.getResultEvent().pageCount);
	    return outboundDocument;
	}catch(Exception e){
	    // Logged here and rethrown, so run records the failure.
	    FaxQueueManager.logger.logDetail("Error converting document for VLDocumentID=" + doc.getVLDocumentID());
	    throw e;
	}

    }

    private LexFile merge(LexFile doc, Properties parameters, int jobID) throws IOException {
	System.out.println("In merge");
	String docName = doc.getName();
	// Keeps the text after the underscore that follows the temp name's random number, which is the
	// original filename, for example "Fax_PreMerge_12_345_a_b.pdf" gives "a_b.pdf".
	docName = docName.substring(docName.indexOf("_", ("Fax_PreMerge_" + jobID + "_").length()) + 1);
	LexFile outputFile = LexFile.createTempFile("Fax_PostMerge_" + jobID + "_", "_" + docName, new LexFile(
		LexiCom.userDir.getCanonicalPath() + LexFile.separator + "temp" + LexFile.separator));
	MergeRequest merge = new MergeRequest();
	MergeResult result = merge.doMerge(doc.getCanonicalPath(), outputFile.getCanonicalPath(), parameters);
	// A failed merge throws with the merge's message, and run then records that message on the
	// destination.
	if (result.code != MergeResult.MERGE_SUCCESS) {
	    throw new IOException("Error in merge, " + result.errorMessage);
	}
		return outputFile;
    }
}
