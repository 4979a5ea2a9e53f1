/*
 * Command-line entry point: converts the MFS file named by the first argument into IDL beside it,
 * always with auto-convert on.
 */
package com.zallador.entirex.ims.extractor;

import java.io.IOException;

public class MFSExtractor {
  private final MFSData mfsd;
  
  public MFSExtractor(String inputFile, String outputFile) throws IOException {
    mfsd = new MFSData(inputFile, new MFStoIDL(outputFile));
  }
  
  private void process() {
    mfsd.ProcessSrc(true);
  }
  
  public static void main(String[] args) throws IOException
  {
    if( args.length == 0 ) 
    {
      System.err.println("Filename missing");
    } 
    else
    {
      // The output path is the input path plus ".idl", so orders.mfs becomes orders.mfs.idl.
      MFSExtractor ex = new MFSExtractor(args[0], args[0] + ".idl");
      ex.process();
    }
  }
}
