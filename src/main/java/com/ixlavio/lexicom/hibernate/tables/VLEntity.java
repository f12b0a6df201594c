package com.ixlavio.lexicom.hibernate.tables;

/**
 * A fax user: the number (DID) faxes reach them at, and their e-mail address.
 */
public class VLEntity {

	private int VLEntityID;
	/**
	 * Kept as text, so leading zeros of the number are kept.
	 */
	private String DID;
	private String email;

	public int getVLEntityID() { return VLEntityID; }
	public void setVLEntityID(int VLEntityID) { this.VLEntityID = VLEntityID; }
	public String getDID() { return DID; }
	public void setDID(String DID) { this.DID = DID; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
}
