package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.beans.mailbean.EmailServerParams;
import com.ixlavio.lexicom.beans.mailbean.Mailer;

import javax.mail.MessagingException;

class ProcessInboundFax extends ProcessFaxWork {
	
	public static String fromAddress;
	
	/**
	 * The default sender is set only when no address has been assigned yet, so a value set before
	 * the first instance survives.
	 */
	public ProcessInboundFax(FaxWork work, ChildScheduler childScheduler) {
		super(work, childScheduler);
		
		if (fromAddress == null) {
			fromAddress = "DoNotReply@mailer.example";
		}
	}

	@Override
	public String getType() {
		return "InboundFax";
	}

	public void run() {

	}
	
	protected boolean sendEmail(String toAddress, String sendFiles, String faxNumber, String inboundCSID) throws MessagingException, Exception {
		Mailer mailer = new Mailer();
		EmailServerParams sp = new EmailServerParams("", null, null);

				
		// The subject names both ends of the call, for example "Fax from X to Y"; the first
		// argument is 60.
		return mailer.sendMail(60, toAddress, fromAddress, sp, "Fax from " + inboundCSID + " to " + faxNumber, null, null, sendFiles, null);
	}

}
