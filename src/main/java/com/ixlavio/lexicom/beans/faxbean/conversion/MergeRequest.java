/*
 * Merges fax cover properties into a template file through NativeFaxUtils.rtfMerge and wraps its
 * return code in a MergeResult.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.faxbean.FaxHost;
import com.ixlavio.lexicom.beans.faxbean.Logger;
import com.ixlavio.lexicom.beans.faxbean.NativeFaxUtils;

import java.io.IOException;
import java.util.Properties;

public class MergeRequest {

	private LexFile tempDir;
	private Logger logger = ((FaxHost)LexiCom.activeXMLproxy.getFaxHost()).getFaxService().getLogger();
	
	
	public MergeRequest() {
		try
		{
			// The temp directory falls back to an empty path when the user directory cannot be
			// resolved.
			tempDir = new LexFile(LexiCom.userDir.getCanonicalPath()+LexFile.separator+
								"VLFax"+LexFile.separator+"temp"+LexFile.separator);
		}
		catch (IOException e)
		{
			tempDir = new LexFile("");
		}  
	}
	
	public MergeResult doMerge(String fileIn, String fileOut, Properties props) {

		// Each entry is key=value; a missing property becomes the text null, and tonamefax joins
		// two fields, e.g. ToName X and ToFax 100 give "tonamefax=X - 100".
		String[] keyVals = {"from="+props.getProperty("From"),
				"subject="+props.getProperty("Subject"),
				"note="+props.getProperty("Note"),
				"tofax="+props.getProperty("ToFax"),
				"toname="+props.getProperty("ToName"),
				"tonamefax="+props.getProperty("ToName")+" - "+props.getProperty("ToFax"),								
				"attention="+props.getProperty("Attention"),
				"date="+props.getProperty("Date")};
		
		NativeFaxUtils nfu = new NativeFaxUtils();
		// Passes '%' as the tag character with the NOTAGDISP_REMOVE_TAG mode; the long result is
		// narrowed to int for MergeResult.
		long rc = nfu.rtfMerge(fileIn, fileOut, NativeFaxUtils.NOTAGDISP_REMOVE_TAG, '%', keyVals);		
		
		return new MergeResult((int)rc, fileIn, fileOut);
	}
	
	
}
