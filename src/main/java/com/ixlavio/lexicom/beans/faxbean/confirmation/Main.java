/*
 * Runs one blocking confirmation with sample data for three recipients and prints the resulting
 * code.
 */
package com.ixlavio.lexicom.beans.faxbean.confirmation;

import com.ixlavio.lexicom.beans.LexFile;

import java.util.Date;

public class Main {
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        ConfirmationRequest request = new ConfirmationRequest();
        ConfirmationInfo info = new ConfirmationInfo();
        // The report file is written to a Windows path.
        info.Output = new LexFile("c:\\temp\\c.html");
        info.HeaderText = null;
        info.Subject = "Test Subject";
        info.ShowSummary = true;
        info.ShowDetail = true;
        info.RecipientCount = 3;
        info.SuccessCount = 2;
        info.Result = "Success";
        info.Submitted = new java.util.Date();
        // A MaxDetail of 5 is more than the 3 recipients, so all rows are shown under the plain
        // "Recipient Results" title.
        info.MaxDetail = 5;
        info.TotalPages = 2;
        // The "@" selects the email layout with seven detail columns.
        info.FromAddress = "fax@example.com";
        info.ToAddress = "user@example.com";
        
        ConfirmationInfo.RecipInfo r = info.newRecip();
        // Ten digits are shown as "(555) 555-0101".
        r.Address = "5555550101";
        r.Attempts = 1;
        r.DateTime = new Date();
        // 83 seconds is shown as "01:23".
        r.ElapsedTime = 83;
        r.Name = "Jane Sample";
        r.PagesSent = 2;
        r.Result = "Success";
        info.Recipients.add(r);
        
        r = info.newRecip();
        r.Address = "5555550102";
        r.Attempts = 3;
        r.DateTime = new Date();
        r.ElapsedTime = 241;
        r.Name = "Test Name";
        r.PagesSent = 0;
        r.Result = "No Answer";
        info.Recipients.add(r);
        
        r = info.newRecip();
        r.Address = "5555550103";
        r.Attempts = 1;
        r.DateTime = new Date();
        r.ElapsedTime = 78;
        r.Name = "Test Name 2";
        r.PagesSent = 2;
        r.Result = "Success";
        info.Recipients.add(r);
        
        // A null listener makes doConfirmation block, so the printed result is the event code, 0
        // or 1.
        System.out.println("doConfirmation() result: " + request.doConfirmation(info, null));
    }
}
