package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.beans.faxbean.FaxHost;
import com.ixlavio.lexicom.beans.faxbean.conversion.ConversionRequest;
import com.ixlavio.lexicom.beans.faxbean.conversion.MergeRequest;
import com.ixlavio.lexicom.beans.faxbean.conversion.MergeResult;
import com.ixlavio.lexicom.hibernate.tables.VLDocument;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDocument;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.hibernate.Hibernate;
import org.hibernate.Session;

public class ProcessConversion extends ProcessFaxWork implements Runnable {
    public ProcessConversion(FaxWork work, ChildScheduler childScheduler) {
	super(work, childScheduler);
    }

    public String getType() {
	return "Conversion";
    }

    public void run() {

    }
    
    /**
     * Copies the document blob to a temp file, converts it to TIFF, and stores the result and page
     * count on outboundDocument.
     */
    private VLFaxOutboundDocument convert(VLDocument doc, VLFaxOutboundDocument outboundDocument, Session session) throws Exception{
	ConversionRequest request = new ConversionRequest();
	LexFile inputFile = null;
	LexFile outputFile = null;
	LexFile mergedFile = null;
	try{
	    inputFile = LexFile.createTempFile("Fax_PreMerge_" + doc.getVLFaxJob().getVLFaxJobID() + "_", "_"
		    + doc.getFilename(), new LexFile(LexiCom.userDir.getCanonicalPath() + LexFile.separator + "temp"
		    	+ LexFile.separator));
		    // A filename without a dot uses the whole name as the base for the .tif name.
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
		    // Stops on a read of 0 as well as -1; a stream read into a non-empty buffer returns 0
		    // only at end.
		    while ((len = blobStream.read(buffer)) > 0) {
			outputStream.write(buffer, 0, len);
		    }
		    blobStream.close();
		    outputStream.close();
		    // Merge is skipped here, so the raw copied input is what gets converted.
		    mergedFile = inputFile;
	 
	    long result = request.doConvert(mergedFile.getCanonicalPath(), outputFile.getCanonicalPath(),
	    	Integer.toString(doc.getVLFaxJob().getResolution()), 90,
	    	((FaxHost) LexiCom.activeXMLproxy.getFaxHost()).getFaxService().getLogger(), new Object(), null);
	    // Any nonzero result from doConvert counts as failure.
	    if (result != 0) {
		throw new Exception("Error converting document for VLDocumentID=" + doc.getVLDocumentID());
	    }
	    outboundDocument.setDocBlob(Hibernate.createBlob(LexIO.getFileInputStream(outputFile)));
	    outboundDocument.setPages(request.getResultEvent().pageCount);
	    return outboundDocument;
	}catch(Exception e){
	    FaxQueueManager.logger.logDetail("Error converting document for VLDocumentID=" + doc.getVLDocumentID());
	    // The failure is logged, then rethrown so the caller decides what happens next.
	    throw e;
	}

    }

    private LexFile merge(LexFile doc, Properties parameters, int jobID) throws IOException {
	System.out.println("In merge");
	String docName = doc.getName();
	// Keeps the text after the last underscore, which is the original filename from the temp name,
	// for example "Fax_PreMerge_12_345_a.pdf" gives "a.pdf".
	docName = docName.substring(docName.lastIndexOf("_") + 1);
	LexFile outputFile = LexFile.createTempFile("Fax_PostMerge_" + jobID + "_", "_" + docName, new LexFile(
		LexiCom.userDir.getCanonicalPath() + LexFile.separator + "temp" + LexFile.separator));
	MergeRequest merge = new MergeRequest();
	MergeResult result = merge.doMerge(doc.getCanonicalPath(), outputFile.getCanonicalPath(), parameters);
	// A nonzero merge code becomes an IOException that carries the merge error message.
	if (result.code != 0) {
	    throw new IOException("Error in merge, " + result.errorMessage);
	}
		return outputFile;
    }
}
