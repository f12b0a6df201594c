/*
 * Wraps native fax routines for printing, RTF merging, process control, conversion monitoring,
 * printer setup and environment settings. The constructor loads three DLLs from VLFax/bin under
 * the user directory, so an instance must exist before any call. Each public method forwards its
 * arguments to a synchronized native instance method and returns the long it gives back, so calls
 * through one instance run one at a time.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexFile;

import java.io.IOException;

/**
 * Native fax helper methods loaded from the VLFax DLLs
 */
public class NativeFaxUtils {
    private synchronized native long nShellPrint(String filename) 
        throws  UnsatisfiedLinkError;
    private synchronized native long nRTFMerge(String iFileName, String oFileName, int NoTagDisp, char delTag, String[] Values);
    private synchronized native long nIsProcessRunning(String filename);
    private synchronized native long nKillProcess(String filename);
    private synchronized native long nKillProcess2(long processID);
    private synchronized native long nGetConversionStatus();
    private synchronized native long nStartConversionMonitor();
    private synchronized native long nStopConversionMonitor();
    private synchronized native long nGetConversionCount();
    private synchronized native long nSetPrinterProperty(String server, String name, String value);
    private synchronized native long nCheckPrinter(long makeDefault, String rootPath);
    private synchronized native long nAppendToPath(String path);
    private synchronized native long nPurgeSpooler();
    private synchronized native long nSetEnvironmentVariable(String name, String value);
    
    // rtfMerge NoTagDisp constants
    public static final int NOTAGDISP_LEAVE_TAG = 0;
    public static final int NOTAGDISP_BLANK_FILL = 1;
    public static final int NOTAGDISP_REMOVE_TAG = 2;

    /**
     * If the canonical path can't be resolved, VLFaxBin stays empty and System.load gets a bare
     * file name; since System.load needs an absolute path, the constructor then fails with
     * UnsatisfiedLinkError.
     */
    public NativeFaxUtils() {
        
      // Load the fax printer DLLs
        String VLFaxBin = "";
        
        try  
        {
          VLFaxBin = LexiCom.userDir.getCanonicalPath()+LexFile.separator+"VLFax"+LexFile.separator+"bin"+LexFile.separator;
        } catch (IOException e) {
          System.out.println("NativeFaxUtils Exception:");
          e.printStackTrace();
        }
        // The two printer DLLs are loaded before faxutils.dll, in this order.
        System.load( VLFaxBin+"BlackIceDEVMODE.dll" );
        System.load( VLFaxBin+"blicectr.dll" );    
        
      // Load the faxutils DLL
      System.load( VLFaxBin+"faxutils.dll" );    
    }


    public long shellPrint( String filename ) {
        return( nShellPrint( filename ) );
    } 

    /**
     * NoTagDisp takes one of the NOTAGDISP constants above, from 0 (leave tag) to 2 (remove tag).
     */
    public long rtfMerge(String iFileName, String oFileName, int NoTagDisp, char delTag, String[] Values) {
        return( nRTFMerge( iFileName, oFileName, NoTagDisp, delTag, Values ) );
    } 

    public long killProcess( String filename ) {
        return( nKillProcess( filename ) );
    }
      
    public long killProcess2( long pid ) {
        return( nKillProcess2( pid ) );
    }

    public long isProcessRunning( String filename ) {
        return( nIsProcessRunning( filename ) );
    }

    /**
     * The printer name is passed as the native method's server argument.
     */
    public long setPrinterProperty(String printername, String keyname, String valuename) {
        return( nSetPrinterProperty( printername, keyname, valuename ) );
    }

    public long getConversionStatus() {
        return( nGetConversionStatus() );
    }
    
    public long getConversionCount() {
        return( nGetConversionCount() );
    }

    public long startConversionMonitor() {
        return( nStartConversionMonitor() );
    }
    
    public long stopConversionMonitor() {
        return( nStopConversionMonitor() );
    }
    
    /**
     * The flag becomes 1 or 0 for the native call, and the root passed is the VLFax folder with a
     * trailing separator, not its bin folder. For example, true becomes nCheckPrinter(1,
     * "<userDir>/VLFax/"). If the path can't be resolved, 1 is returned without calling native
     * code.
     */
    public long checkPrinter( boolean makeDefault ) {
        long ldefault = 0;
        if (makeDefault)
        {
          ldefault = 1;
        }

        String VLFaxRoot = "";
        try  
        {
          VLFaxRoot = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax" + LexFile.separator;
        } catch (IOException e) {
          System.out.println("NativeFaxUtils Exception:");
          e.printStackTrace();
          return 1;
        }

        return( nCheckPrinter( ldefault , VLFaxRoot ) );
    }

    public long purgeSpooler() {
        return( nPurgeSpooler() );
    }

    public long appendToPath( String path ) {
        return( nAppendToPath( path ) );
    }

    public long setEnvironmentVariable(String name, String value) {
        return( nSetEnvironmentVariable( name, value ) );
    }
}
