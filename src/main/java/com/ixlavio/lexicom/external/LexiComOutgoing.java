package com.ixlavio.lexicom.external;

import com.ixlavio.lexicom.beans.LexFile;

import java.io.File;
import java.io.InputStream;

/**
 * A file to send: a file on disk or a stream, with its content type and disposition.
 */
public class LexiComOutgoing {

	protected LexFile file;
	protected InputStream stream;
	protected String contentType;
	protected String contentDisposition;
	protected String filename;
	/**
	 * -1 means the length of the stream is not known.
	 */
	protected long length = -1;
	protected boolean mayDelete = true;
	protected LexFile copy;
	protected String externalID;
	protected String transferID;

	public LexiComOutgoing(File file) {
		// A plain File is wrapped, so the file field is always a LexFile.
		this.file = file instanceof LexFile ? (LexFile) file : new LexFile(file);
		// The name sent is the file's own name, not its path.
		this.filename = file.getName();
	}

	public LexiComOutgoing(File file, String contentType) {
		this(file);
		this.contentType = contentType;
	}

	public LexiComOutgoing(InputStream is) {
		this.stream = is;
	}

	/**
	 * @param destPath Name of the file the stream holds
	 * @param length Length of the stream, or -1 when not known
	 */
	public LexiComOutgoing(InputStream is, String contentType, String destPath, long length) {
		// No file is set, so isFile is false and getLength gives the length passed here.
		this(is);
		this.contentType = contentType;
		this.filename = destPath;
		this.length = length;
	}

	/**
	 * @param mayDelete Whether a -DEL command may delete the file after sending
	 */
	public LexiComOutgoing(LexFile lf, boolean mayDelete) {
		this(lf);
		this.mayDelete = mayDelete;
	}

	public String getContentDisposition() { return contentDisposition; }
	public String getContentType() { return contentType; }
	public String getFilename() { return filename; }
	/**
	 * A file's length is read from disk on each call, so a file changed after construction reports
	 * its new size.
	 */
	public long getLength() { return file != null ? file.length() : length; }
	public LexFile getLexFile() { return file; }
	public InputStream getStream() { return stream; }
	public boolean isFile() { return file != null; }
	public boolean isStream() { return stream != null; }
	public void setCopy(LexFile copy) { this.copy = copy; }
	public String getExternalID() { return externalID; }
	public void setTransferID(String transferID) { this.transferID = transferID; }
}
