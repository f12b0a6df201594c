/*
 * Holds the input for one confirmation report: addresses, output file, display switches, job
 * totals and per-recipient results.
 */
package com.ixlavio.lexicom.beans.faxbean.confirmation;

import com.ixlavio.lexicom.beans.LexFile;

import java.util.Date;
import java.util.Vector;

public class ConfirmationInfo {
    public String FromAddress;
    public String ToAddress;
    public LexFile Output;
    public String HeaderText;
    public String Subject;
    public boolean ShowSummary;
    public boolean ShowDetail;
    public long JobNumber;
    /**
     * Not read by Confirmation, which counts the Recipients list instead.
     */
    public long RecipientCount;
    public long SuccessCount;
    public java.util.Date Submitted;
    public long TotalPages;
    public String Result;
    /**
     * Caps the detail table's rows.
     */
    public long MaxDetail;
    
    public class RecipInfo{
        public String Name;
        public String Address;
        public String Result;
        public int PagesSent;
        public int Attempts;
        public java.util.Date DateTime;
        public long ElapsedTime;        //in seconds...
    }
    
    public Vector<RecipInfo> Recipients = new Vector<RecipInfo>();
    
    /**
     * RecipInfo is an inner class, so instances must come from an existing ConfirmationInfo, as
     * this method provides.
     */
    public RecipInfo newRecip(){
        return new RecipInfo();
    }
}
