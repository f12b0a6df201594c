package com.ixlavio.lexicom.beans;

import com.ixlavio.lexicom.external.ILexiComIncoming;

/**
 * A file being received: the file in the inbox, or a stream that an incoming handler opened for
 * it.
 */
public class LexiComIncoming {

	protected java.io.OutputStream stream;
	protected LexFile file;
	protected String transferID;
	protected ILexiComIncoming incoming;

	/**
	 * The file is kept beside the stream so the inbox name stays known.
	 */
	public LexiComIncoming(java.io.OutputStream stream, LexFile file) {
		this.stream = stream;
		this.file = file;
	}

	public LexiComIncoming(LexFile file) {
		this.file = file;
	}

	/**
	 * Neither constructor sets it, so it is null unless set from within the package or a subclass.
	 */
	public ILexiComIncoming getIncoming() {
		return incoming;
	}

	public LexFile getLexFile() {
		return file;
	}

	public String getTransferID() {
		return transferID;
	}

	public void setTransferID(String transferID) {
		this.transferID = transferID;
	}
}
