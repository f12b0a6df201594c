/*
 * Renders a fax job's results as an HTML report, writes it to a file and then emails it. run,
 * meant for a worker thread, calls _generateConfirmation, which opens the output file, sets the
 * address type from the sender, and copies the template up to its %contents% line. It then inserts
 * an optional header, a summary table and a per-recipient table, and copies the rest of the
 * template. Every line goes through _w into both the file and m_htmlString, so _sendEmail mails
 * the same HTML. A false send result or an Exception sets event code 1 before the listener is
 * notified.
 */
package com.ixlavio.lexicom.beans.faxbean.confirmation;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.beans.mailbean.EmailServerParams;
import com.ixlavio.lexicom.beans.mailbean.Mailer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Confirmation implements Runnable {
    /**
     * Chosen by _setAddressType from the sender address; it decides which columns and styles the
     * detail table gets.
     */
    enum AddressType {atUnknown, atEmail, atXerox};
    
    /**
     * Collects every line _w writes; _sendEmail uses it as the HTML body, so it is complete only
     * after generation finishes.
     */
    private String m_htmlString = "";
    private ConfirmationInfo m_info = null;
    private ConfirmationListener m_listener;
    private long m_jobID = -1;
    /**
     * Opened in _generateConfirmation; while it is null, _w drops lines from both the file and
     * m_htmlString.
     */
    private OutputStream output = null;
    /**
     * Its code stays 0 unless run sees a failure, and it is the object handed to the listener.
     */
    private ConfirmationEvent m_event = new ConfirmationEvent();
    private AddressType m_addressType;
    
    Confirmation(ConfirmationInfo info, ConfirmationListener listener){
        m_info = info;
        m_listener = listener;
    }
    
    Confirmation(long jobID, ConfirmationListener listener){
        m_jobID = jobID;
        m_listener = listener;
    }
    
    /**
     * Appends a newline and sends the line to both sinks; for example "<br>" becomes "<br>\n" in
     * the file and in m_htmlString. A write error is logged and the line is still kept for the
     * email. The bytes use the platform default charset.
     */
    protected void _w(String line){
        if(output != null){
            line += "\n";
            m_htmlString += line;
            try {
                output.write(line.getBytes());
            } 
            catch (IOException ex) {
                Logger.getLogger(Confirmation.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Escapes the five HTML-significant characters so that names, subjects and results cannot
     * alter the markup; for example, "A&B" becomes "A&amp;B". A null input gives null back, which
     * String.format then prints as "null".
     */
    private static String _htmlEncode(String text){
        if(text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for(int i = 0; i < text.length(); i++){
            char c = text.charAt(i);
            switch(c){
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    protected void _setAddressType(){
        m_addressType = AddressType.atUnknown;
        
        String lcAddr = m_info.FromAddress.toLowerCase();
        if(lcAddr.contains("service:printer:lpr"))
            m_addressType = AddressType.atXerox;
        else if(lcAddr.contains("@"))
            m_addressType = AddressType.atEmail;
    }
    
    /**
     * Email addresses pass through unchanged. For phone numbers, a leading "1" is dropped only
     * when the number is longer than 10 characters: "15555550101" becomes "5555550101" and then
     * "(555) 555-0101". "5550101" becomes "555-0101". Any other length is returned as is, and
     * characters are not checked for digits.
     */
    protected String _formatAddress(String addr){
        String result = "";
        
        if(addr == null)
            return "Bad Address";
        else if(addr.contains("@"))
            return addr;
        
        //Strip leading "1" from US phone numbers...
        if( addr.startsWith("1") && 
            addr.length() > 10)
            addr = addr.substring(1);
        
        if(addr.length() == 10)
            result = String.format("(%s) %s-%s", addr.substring(0, 3), addr.substring(3, 6), addr.substring(6, 10));
        else if(addr.length() == 7)
            result = String.format("%s-%s", addr.substring(0, 3), addr.substring(3, 7));
        else
            result = addr;
        return result;
    }
    
    /**
     * Splits a count of seconds into fields, showing hours only when there are any: 83 gives m=1,
     * s=23, printed as "01:23"; 3725 gives h=1, leaving 125, so m=2, s=5, printed as "01:02:05".
     */
    String _calcTime(long ts){
        String result = "";
        long t = ts;
        long h, m, s;
        h = t / 3600;
        t -= h * 3600;
        m = t / 60;
        t -= m * 60;
        s = t;
        if(h > 0)
            result = String.format("%02d:%02d:%02d", h, m, s);
        else
            result = String.format("%02d:%02d", m, s);
        return result;
    }
    
    /**
     * The message is a "related" root holding one part, and that part holds an "alternative" of
     * plain text and HTML. addRecipients takes ToAddress as a string, so it may list several
     * addresses separated by commas. The boolean from Mailer.sendMail becomes the confirmation's
     * result.
     */
    protected boolean _sendEmail() throws MessagingException, Exception{
        Mailer mailer = new Mailer();
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);
        
        // Define message
        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(m_info.FromAddress));
        msg.addRecipients(Message.RecipientType.TO, m_info.ToAddress);
        // Recipients see the fixed prefix followed by the job subject, which is not HTML-encoded
        // here because the header is plain text.
        msg.setSubject("Example Fax Results - " + m_info.Subject);
        
        // Create a multi-part to combine the parts
        MimeMultipart multipartRoot = new MimeMultipart("related");
        MimeBodyPart contentRoot = new MimeBodyPart();
        MimeMultipart multipartAlt = new MimeMultipart("alternative");
        
        // Create the HTML text part 
        BodyPart messageBodyPart1 = new MimeBodyPart();
        // Uses the accumulated report, so this method must run after the template copy has
        // finished.
        messageBodyPart1.setContent(m_htmlString, "text/html");

        //Add the html part to the "alternative"
        multipartAlt.addBodyPart(messageBodyPart1);

        //Create a body part for the plain text version
        BodyPart messageBodyPart = new MimeBodyPart();
        // The plain-text alternative is a fixed string and holds none of the job details.
        String txt = "Confirmation Text.";
        messageBodyPart.setContent(txt, "text/plain");

        //Add the text part to the "alternative", ahead of the html part: the last part is the
        //one a client prefers
        multipartAlt.addBodyPart(messageBodyPart, 0);
        
        //Build the MimeBodyPart to hold the alternative, then add it to the root
        contentRoot.setContent(multipartAlt);
        multipartRoot.addBodyPart(contentRoot);

        // Set the complete MIME structure as the message content
        msg.setContent(multipartRoot);

        // Set the date header
        msg.setSentDate(new Date());
        
        // Setup server parameters
        EmailServerParams sp = new EmailServerParams("",null,null);
        
        //Send the message.
        return mailer.sendMail(60, sp, session, msg, new Mailer());
    }
    
    /**
     * The order matters: output must be open before the first _w, and the address type must be set
     * before the detail table picks its columns. The email goes out only after the finally block
     * has closed the file, and it sits outside the try, so a template or write failure skips
     * sending.
     */
    protected boolean _generateConfirmation() throws FileNotFoundException, IOException, MessagingException, Exception{
        if(m_info!=null)
            output = LexIO.getFileOutputStream(m_info.Output, false, true, false);
        
        _setAddressType();
        
        _w("<!------------------------------------------------->");
        _w("<!--           VLFax HTML Confirmation           -->");
        _w("<!--  Copyright (C) 2008 by Example Software     -->");
        _w("<!------------------------------------------------->");
        
        //Open the Template...
        //  This template..
        //    needs a %contents% tag where the rest of the detail will go
        String VLFaxRoot = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax\\";
        InputStream intemplate = LexIO.getFileInputStream(
                new LexFile(VLFaxRoot + "templates\\confirmation.html"), true, true, false);
        BufferedReader template = new BufferedReader(new InputStreamReader(intemplate));
        
        //Read the template up to the contents "tag"
        try{
            // The template needs a line that is exactly "%contents%", ignoring case. If the file
            // ends first, readLine returns null and the comparison throws a NullPointerException.
            // Any failure from here on fails the confirmation; the streams are closed either way.
            while(true){
                String line = template.readLine();
                if(line.equalsIgnoreCase("%contents%")) break;
                _w(line);
            }
        
        // HeaderText is written without encoding, so any markup it holds reaches the report as is;
        // null or empty skips the header block.
        if(m_info.HeaderText != null &&
                m_info.HeaderText.length() > 0){
            
            _w("<span class=\"pagetitle\">");
            _w("<center>");
            _w(m_info.HeaderText);
            _w("</center></span><br>");
        }
        
        // Four columns: each row holds two label/value pairs, matching the title colspan of 4.
        if(m_info.ShowSummary){
            _w("<table class=\"width100\" cellspacing=\"1\">");
            _w("  <tbody>");

            _w("    <tr>");
        
            String titlePrefix = "";
            String titleMiddle1 = "";
            String titleMiddle2 = "";
            String titleColspan = "4";

            _w(String.format("    <td class=\"form-title\" colspan=\"%s\">%sResult Summary %s %s</td>", titleColspan, titlePrefix, titleMiddle1, titleMiddle2));

            _w("    </tr>");
            _w("    <tr class=\"row-1\">");
        
            // A JobNumber of 0 is shown as "N/A" rather than as a number.
            String id = "N/A";
            if(m_info.JobNumber != 0)
                id = String.format("%d", m_info.JobNumber);
        
            _w(String.format("    <td class=\"category\">Job ID </td> <td>%s </td>", id));
            // "hh" with "a" gives a 12-hour clock with AM/PM.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a"); 
            _w(String.format("    <td class=\"category\">Submitted </td> <td>%s </td>", dateFormat.format(m_info.Submitted)));

            _w("    </tr>");
            _w("    <tr class=\"row-2\">");

            _w(String.format("    <td class=\"category\">Subject </td> <td>%s </td>", _htmlEncode(m_info.Subject)));
            // The count comes from the Recipients list size, not from the RecipientCount field.
            _w(String.format("    <td class=\"category\">Recipients </td> <td>%d </td>", m_info.Recipients.size()));

            _w("    </tr>");
            _w("    <tr class=\"row-1\">");

            _w(String.format("    <td class=\"category\">Total Pages </td> <td>%s </td>", m_info.TotalPages));
            _w(String.format("    <td class=\"category\">Successful </td> <td>%d </td>", m_info.SuccessCount));

            _w("    </tr>");
        
            _w("  </tbody>");
            _w("</table>");  
            _w("<br>");
        }

        if(m_info.ShowDetail){
            
            String titlePrefix = "";
            String titleMiddle1 = "";
            String titleMiddle2 = "";
            
            String sattr = "";
            
            // 7 counts Name, Number/Address, Result, Pages Sent, Attempts, Date/Time and Elapsed
            // Time; other senders drop the middle three, which leaves 4.
            int cols = 7;   //Default number of columns for proper title spanning.
            if(m_addressType == AddressType.atXerox)
                sattr = "style=\"text-align: left;\"";
            if(m_addressType != AddressType.atEmail)
                cols = 4;
            
            _w("<table class=\"width100\" cellspacing=\"1\">");
            _w("  <tbody>");

            _w("    <tr>");

            // When more recipients exist than MaxDetail, the title says "First N": with 8
            // recipients and MaxDetail 5, it reads "First 5 Recipient Results".
            if(m_info.Recipients.size() <= m_info.MaxDetail)
                _w(String.format("    <td class=\"form-title\" colspan=\"%d\">%sRecipient Results %s %s</td>", cols, titlePrefix, titleMiddle1, titleMiddle2));
            else
                _w(String.format("    <td class=\"form-title\" colspan=\"%d\">%sFirst %d Recipient Results %s %s</td>", cols, titlePrefix, m_info.MaxDetail, titleMiddle1, titleMiddle2));

            _w("    </tr>");
            _w("    <tr class=\"row-category\">");

            _w(String.format("       <td %s>Name </td>", sattr));
            _w(String.format("       <td %s>Number/ Address </td>", sattr));
            _w(String.format("       <td %s>Result </td>", sattr));
            // Only email senders get the pages, attempts and date columns, in the header and in
            // every row.
            if(m_addressType == AddressType.atEmail){
                _w("       <td>Pages Sent </td>");
                _w(String.format("       <td %s>Attempts </td>", sattr));
                _w("       <td>Date/ Time </td>");
            }
            _w(String.format("       <td %s>Elapsed Time </td>", sattr));

            _w("    </tr>");

            int r = 1;
            // Rows shown are the smaller of the list size and MaxDetail; 3 recipients with
            // MaxDetail 5 gives 3 rows.
            long dmax = m_info.Recipients.size();
            if(dmax > m_info.MaxDetail)
                dmax = m_info.MaxDetail;
            for(long i = 0; i < dmax; i++){
                ConfirmationInfo.RecipInfo rec = m_info.Recipients.elementAt((int)i);

                String rclass;
                // Only a result equal to "success", in any case, is styled green-class "success";
                // everything else, including "No Answer", gets "fail". A null Result throws.
                if(rec.Result.equalsIgnoreCase("success"))
                    rclass = "success";
                else
                    rclass = "fail";
            
                // r alternates 1, 2, 1, ... so that rows take the striped row-1 and row-2 styles.
                _w(String.format("    <tr class=\"row-%d\">", r));
                _w(String.format("       <td>%s </td>", _htmlEncode(rec.Name)));
                _w(String.format("       <td>%s </td>", _htmlEncode(_formatAddress(rec.Address))));
                _w(String.format("       <td class=\"%s\">%s </td>", rclass, _htmlEncode(rec.Result)));
                if(m_addressType == AddressType.atEmail){
                    _w(String.format("       <td>%d </td>", rec.PagesSent));
                    _w(String.format("       <td>%d </td>", rec.Attempts));
                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a"); 
                    _w(String.format("       <td>%s </td>", dateFormat.format(rec.DateTime)));
                }
                _w(String.format("       <td>%s </td>", _calcTime(rec.ElapsedTime)));
                _w("    </tr>");

                if(r == 2)
                    r = 1;
                else
                    r = 2;
            }
            
            _w("  </tbody>");
            _w("</table>");  
            _w("<br>");
        }

        //Copy the rest of the template...
        String line = template.readLine();
        // The %contents% line itself is never written; everything after it is copied until the end
        // of the template.
        while(line != null){
            _w(line);
            line = template.readLine();
        }
        } finally {
            intemplate.close();
            output.close();
        }
        
        return _sendEmail();
    }
    
    /**
     * The listener is notified after generation ends, whether it succeeded or failed with an
     * Exception.
     */
    public void run() {
        try{
            if(!_generateConfirmation())
                m_event.code = 1;
        }
        catch(Exception ex){
            m_event.code = 1;
        }
        m_listener.confirmationPerformed(m_event);
    }
}
