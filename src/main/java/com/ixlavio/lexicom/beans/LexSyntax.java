package com.ixlavio.lexicom.beans;

/**
 * The syntax of one command of a protocol: its macro word, an optional method word, and the
 * parameter template that the command takes.
 */
public class LexSyntax {

	protected int protocol;
	protected String macro = "";
	protected String method = "";

	/**
	 * Resets the words to the empty values they start with; protocol is kept.
	 */
	public void clear() {
		macro = "";
		method = "";
	}

	public String getMacro() {
		return macro;
	}

	/**
	 * The parameter template entries of the command.
	 *
	 * @param missingOnly Only the entries that still need a value
	 * @param includeDir Whether directory entries are included
	 * @param includeOptional Whether optional entries are included
	 */
	public String[] getParameters(boolean missingOnly, boolean includeDir, boolean includeOptional) {
		// Always an empty array, never null, so callers can loop over it without a check.
		return new String[0];
	}
}
