/*
 * Adds an integer document type to the outgoing transfer item; each constructor passes its other
 * arguments to the matching superclass constructor and stores the type, which a setter can change
 * later.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.external.LexiComOutgoing;

import java.io.File;
import java.io.InputStream;

public class QueueOutgoing extends LexiComOutgoing {
	/**
	 * Any int is kept as given; no check ties it to the VLDocNum codes.
	 */
	private int docType;

	public QueueOutgoing(File file, int docType) {
		super(file);
		this.docType = docType;
	}

	public QueueOutgoing(File file, String contentType, int docType) {
		super(file, contentType);
		this.docType = docType;
	}

	public QueueOutgoing(InputStream is, int docType) {
		super(is);
		this.docType = docType;
	}

	public QueueOutgoing(InputStream is, String contentType, String destPath, long length, int docType) {
		super(is, contentType, destPath, length);
		this.docType = docType;
	}

	public QueueOutgoing(LexFile lf, boolean mayDelete, int docType) {
		super(lf, mayDelete);
		this.docType = docType;
	}
	
	public int getDocType() {
		return docType;
	}
	
	public void setDocType(int docType) {
		this.docType = docType;
	}
}
