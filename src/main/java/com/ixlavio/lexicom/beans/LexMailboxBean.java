package com.ixlavio.lexicom.beans;

/**
 * A mailbox of a host, with its inbox, outbox and sentbox folders under the home folder.
 */
public class LexMailboxBean extends LexBean {

	/**
	 * Each folder name ends with the separator, so a file name can be appended to it directly.
	 */
	protected String inbox = "inbox" + LexFile.separator;
	protected String outbox = "outbox" + LexFile.separator;
	protected String sentbox = "sentbox" + LexFile.separator;

	public LexMailboxBean() {
	}

	public String getInbox() { return inbox; }
	public String getOutbox() { return outbox; }
	public String getSentbox() { return sentbox; }
}
