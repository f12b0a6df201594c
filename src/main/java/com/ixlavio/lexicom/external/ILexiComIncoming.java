package com.ixlavio.lexicom.external;

import com.ixlavio.lexicom.beans.LexFile;

import java.util.Properties;

/**
 * A handler that the embedding program gives to take incoming files itself.
 */
public interface ILexiComIncoming {

	/**
	 * Opens the stream that an incoming file is written to, or gives null to let it go to the
	 * inbox.
	 *
	 * @param source Host and mailbox (and action) the file comes from
	 * @param mailbox Host and mailbox the file goes to
	 * @param file The file in the inbox
	 * @param transferID Transfer id, when known
	 * @param parms Parameters of the transfer
	 */
	java.io.OutputStream open(String[] source, String[] mailbox, LexFile file, String transferID, Properties parms)
			throws Exception;
}
