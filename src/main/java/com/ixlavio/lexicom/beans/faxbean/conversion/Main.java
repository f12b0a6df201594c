/*
 * Test driver: converts the file named on the command line to test.tif at high resolution,
 * blocking for the result, prints the code, then shuts the converter down.
 */
package com.ixlavio.lexicom.beans.faxbean.conversion;

//FOR TESTING ONLY
public class Main {

	public static void main(String[] args) {
		if (args.length == 0 ) {
		  System.out.println( "Usage: faxConvert <filename>");
		  System.out.println("   <filename> - file name to convert." );	  
		  System.exit(-1);
		}
		ConverterFactory.startConverter();
		ConversionRequest request = new ConversionRequest();
		long result = request.doConvert(args[0],
				"test.tif","high",60,null,null,null);
		System.out.println("doConvert() result: "+result);
		ConverterFactory.shutdownConverter();
	}

}
