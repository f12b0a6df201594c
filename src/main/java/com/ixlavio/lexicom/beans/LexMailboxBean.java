package com.ixlavio.lexicom.beans;

/**
 * A mailbox of a host, with its inbox, outbox and sentbox folders under the home folder.
 */
public class LexMailboxBean extends LexBean {

	protected String inbox = "inbox" + LexFile.separator;
	protected String outbox = "outbox" + LexFile.separator;
	protected String sentbox = "sentbox" + LexFile.separator;

	public LexMailboxBean() {
	}

	public String getInbox() { return inbox; }
	public void setInbox(String inbox) { this.inbox = inbox; }
	public String getOutbox() { return outbox; }
	public void setOutbox(String outbox) { this.outbox = outbox; }
	public String getSentbox() { return sentbox; }
	public void setSentbox(String sentbox) { this.sentbox = sentbox; }
}
