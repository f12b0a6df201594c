/*
 * Generates test data for the fax database. Constructing it writes one fax job with an unconverted
 * document, read from a fixed local file, and five destinations, then closes the session factory
 * whatever the outcome. Each insert method opens a transaction on the current session and reads
 * the database time through the named query GetDateTime. It then saves the job, document and
 * destinations and commits. run() separately builds random batches of job INSERT statements and
 * only prints them to standard output. main only calls the constructor, so running the class
 * performs the single insert.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.hibernate.tables.VLDocument;
import com.ixlavio.lexicom.hibernate.tables.VLFaxJob;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDestination;
import com.ixlavio.lexicom.hibernate.tables.VLFaxOutboundDocument;
import com.ixlavio.lexicom.hibernate.utils.HibernateUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

class CreateDataInTable extends Thread {
    public int  INSERT_DELAY    = 10000;
    public boolean RUNNING      = true; // run() keeps looping while true

    public CreateDataInTable()
    {
        HibernateUtil.initializeFaxDB();
        try {
            // Five destinations share the one document. Any failure is printed and the constructor
            // returns, but the finally block still closes the session factory, so no further
            // sessions can be opened from it afterwards.
            createDataInVLDocument("C:\\Documents and Settings\\jdoe\\My Documents\\NetBeansProjects\\LexiCom\\sample.bat", 5);
        } catch (HibernateException h) {
            System.out.println("Caught Hibernate Exception:");
            h.printStackTrace();
            return;
        } catch (Exception ex) {
            System.out.println("Caught Exception:");
            ex.printStackTrace();
            return;
        } finally {
            // close session factory
            HibernateUtil.getSessionFactory().close();
        }
    }

    public void run() {
        // continually build and print batches of random job inserts
        int job_id = 0;
        // Loops until RUNNING is set false from another thread. Each pass only prints a statement,
        // and nothing is sent to the database.
        while (RUNNING) {
            // (Math.random() * 1000) is truncated to 0..999, so % 15 + 1 gives 1 to 15 jobs per
            // batch.
            int random_jobs = (int) (Math.random() * 1000) % 15 + 1;
            // A roll of 0..99 maps to priority 0 for 0..20 (21 values), 1 for 21..60 (40 values)
            // and 2 for 61..99 (39 values), so for example 45 gives priority 1.
            int random_priority = (int) (Math.random() * 1000) % 100;
            if (random_priority <= 20) {
                random_priority = 0;
            } else if (random_priority <= 60) {
                random_priority = 1;
            } else {
                random_priority = 2;
            }
            String sql = "INSERT INTO Job (JobId, Status, PriorityNum, RequestorId, RetryNum, Subject, SubmittedDate, ScheduledStartDate, LastModDate) VALUES ";
            // Every job in one batch shares the batch's priority, and the subject is "Hello"
            // followed by the job's index within the batch.
            for (int job = 0; job < random_jobs; job++) {
                sql += "(" + (job_id++) + "," + 0 + "," + random_priority + "," + 1
                        + "," + 1 + "," + "\"Hello" + job + "\""
                        + ",now(),now(),now()" + "), ";
            }
            // Each tuple ends with "), ", so cutting at the last comma drops the trailing
            // separator: "(0,...), (1,...), " becomes "(0,...), (1,...);".
            sql = sql.substring(0, sql.lastIndexOf("," )) + ";";
            System.out.println(sql);
        }
    }

   /**
    * Prints the ID of each document whose left join to outbound documents finds no match, inside a
    * transaction on the current session.
    */
   private void checkSQLQuery() throws HibernateException, IOException
   {
       // list documents that have no converted outbound documents
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        session.beginTransaction();
        session.createQuery("select oDoc from VLDocument as oDoc, VLFaxOutboundDocument as cDoc where oDoc.VLDocumentID = cDoc.VLDocument.VLDocumentID");
        Query q = session.createQuery("select oDoc from VLDocument as oDoc left join oDoc.outboundDocuments as cDoc where cDoc.VLDocument.VLDocumentID is NULL");
        // Each q.list() call runs the query again, so an empty result returns before the list is
        // fetched for the loop.
        if (q.list() == null || q.list().size() == 0)
        {
            return;
        }
        List<VLDocument> docs = q.list();
        for (VLDocument doc : docs) {
            System.out.println("VLDocument: " +doc.getVLDocumentID());
        }
   }

    // create a job with an already converted document sent to several destinations
    public void insertOutboundFaxJob(int numberOfRecipients, int delayStartJobSeconds, String faxFile) throws HibernateException, Exception
    {
        // Unlike createDataInVLDocument, this sets the document ID to 1 and its status to 1. It
        // also adds one converted VLFaxOutboundDocument holding the same file bytes, linked to
        // every destination created below.
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        session.beginTransaction();
        // If GetDateTime returns no row, every timestamp set below stays null.
        Query q = session.getNamedQuery("GetDateTime");
        Date currentTimeStamp = null;
        if (q.list() != null && q.list().size() != 0)
            currentTimeStamp = (Date) q.list().get(0);

        VLFaxJob job = new VLFaxJob();
        // The job is saved before its fields are set, and Hibernate's dirty checking writes the
        // later setter calls when the transaction commits.
        session.save(job);
        VLDocument doc = new VLDocument();
        doc.setDescription("fax file");
        doc.setDocBlob(Hibernate.createBlob(LexIO.getFileInputStream(new LexFile(faxFile))));
        doc.setFilename(faxFile);
        doc.setLastMod(currentTimeStamp);
        doc.setVLDocumentID(1);
        doc.setVLFaxJob(job);
        doc.setVLStatusNum(1);
        session.save(doc);
        job.setVLPriorityNum(1);
        job.setRequestorVLEntityID(100);
        job.setVLConfirmationRequestedNum(3);
        job.setVLStatusNum(4);
        job.setResolution(5);
        job.setSubject("subject");
        job.setNotes("notes");
        job.setVLSerial("serial");
        Set<VLFaxOutboundDestination> destinations = new HashSet<VLFaxOutboundDestination>();
        VLFaxOutboundDocument convertedDoc = new VLFaxOutboundDocument();
        convertedDoc.setDocBlob(Hibernate.createBlob(LexIO.getFileInputStream(new LexFile(faxFile))));
        convertedDoc.setEndConversion(currentTimeStamp);
        convertedDoc.setLastMod(currentTimeStamp);
        // This is the same set object the loop fills, so the converted document ends up linked to
        // all numberOfRecipients destinations.
        convertedDoc.setOutboundDestinations(destinations);
        convertedDoc.setPages(1);
        convertedDoc.setStartConversion(currentTimeStamp);
        convertedDoc.setVLDocNum(1);
        convertedDoc.setVLDocument(doc);
        Set<VLFaxOutboundDocument> convertedDocuments= new HashSet<VLFaxOutboundDocument>();
        convertedDocuments.add(convertedDoc);
        session.save(convertedDoc);
        // With numberOfRecipients zero or negative, no destination is created and the job gets an
        // empty set.
        for (int i = 0; i < numberOfRecipients; i++)
        {
            VLFaxOutboundDestination destination = new VLFaxOutboundDestination();
            destination.setEncoding(0);
            destination.setFaxNumber("1234");
            destination.setLastMod(currentTimeStamp);
            destination.setMaxSpeed(100);
            destination.setMinSpeed(0);
            destination.setName("jordan");
            destination.setNextAttempt(currentTimeStamp);
            destination.setOutboundDocuments(convertedDocuments);
            destination.setRemoteCSID("remotecsid");
            destination.setResolution(1);
            destination.setVLFaxJob(job);
            destination.setVLStatusNum(1);
            destinations.add(destination);
            session.save(destination);
        }
        job.setOutboundDestinations(destinations);
        job.setSubmitted(currentTimeStamp);
        job.setScheduledStart(currentTimeStamp);
        job.setLastMod(currentTimeStamp);
        session.getTransaction().commit();
    }


    private void createDataInVLDocument(String faxFile, int numberOfRecipients) throws HibernateException, Exception
    {
        // create a job with an unconverted document and several destinations
        Session session = HibernateUtil.getSessionFactory().getCurrentSession();
        session.beginTransaction();
        Query q = session.getNamedQuery("GetDateTime");
        Date currentTimeStamp = null;
        if (q.list() != null && q.list().size() != 0)
            currentTimeStamp = (Date) q.list().get(0);

        VLFaxJob job = new VLFaxJob();
        session.save(job);
        // The document gets status 0, no explicit ID and no converted copy. That is the shape
        // FaxPollConversion looks for: a non-negative status and no converted document for a
        // destination.
        VLDocument doc = new VLDocument();
        doc.setDescription("fax file");
        doc.setDocBlob(Hibernate.createBlob(LexIO.getFileInputStream(new LexFile(faxFile))));
        doc.setFilename(faxFile);
        doc.setLastMod(currentTimeStamp);
        doc.setVLFaxJob(job);
        doc.setVLStatusNum(0);
        session.save(doc);
        job.setVLPriorityNum(1);
        job.setRequestorVLEntityID(100);
        job.setVLConfirmationRequestedNum(3);
        job.setVLStatusNum(4);
        job.setResolution(5);
        job.setSubject("subject");
        job.setNotes("notes");
        job.setVLSerial("serial");
        Set<VLFaxOutboundDestination> destinations = new HashSet<VLFaxOutboundDestination>();
        // Each destination carries the same test values, and none is linked to an outbound
        // document here.
        for (int i = 0; i < numberOfRecipients; i++)
        {
            VLFaxOutboundDestination destination = new VLFaxOutboundDestination();
            destination.setEncoding(0);
            destination.setFaxNumber("1234");
            destination.setLastMod(currentTimeStamp);
            destination.setMaxSpeed(100);
            destination.setMinSpeed(0);
            destination.setName("jordan");
            destination.setNextAttempt(currentTimeStamp);
            destination.setRemoteCSID("remotecsid");
            destination.setResolution(1);
            destination.setVLFaxJob(job);
            destination.setVLStatusNum(1);
            destinations.add(destination);
            session.save(destination);
        }
        job.setOutboundDestinations(destinations);
        job.setSubmitted(currentTimeStamp);
        job.setScheduledStart(currentTimeStamp);
        job.setLastMod(currentTimeStamp);
        session.getTransaction().commit();
    }


    public static void main(String[] args) {
        // Running the class performs only the constructor's single insert, and main never starts
        // run().
        new CreateDataInTable();
    }
}
