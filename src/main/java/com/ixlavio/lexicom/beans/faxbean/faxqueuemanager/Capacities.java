/*
 * Plain holder for three public integer capacity counts, one per kind.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

class Capacities {

	public int INBOUND_FAX, OUTBOUND_FAX, CONVERSION;
}
