/*
 * Creates directories below the path in the shared GenerateCorba.wp property entirex.wrapper.home,
 * so GenerateCorba.wp and GenerateCorba.trace must be set before either create is called. Both
 * variants create any missing parent directories, throw WizardException when creation fails, and
 * return the absolute path. Only the one-argument variant also stores that path under user.home.
 */
package com.zallador.entirex.wrapper;

import java.io.File;

/**
 * Creates the output directory.
 */
class Directory {

  /**
   * Constructs the directory helper.
   */
  public Directory() {
    GenerateCorba.trace.enter("Directory()");
    GenerateCorba.trace.leave("Directory()");
  }

  /**
  * Creates and returns the directory for the generated source
  */
  public String create(String dir) throws WizardException {

    GenerateCorba.trace.enter("create(" + dir + ")");
    File parentDir = new File( GenerateCorba.wp.getProperty("entirex.wrapper.home") );
    File newDir    = new File( parentDir, dir );

    // Because of short-circuiting, mkdirs runs only when the path does not exist; any existing
    // path, even a plain file, passes without error.
    if( (!newDir.exists()) && (!newDir.mkdirs()) ) {
      throw new WizardException( "Cannot create directory: " + newDir.getAbsolutePath() );
    } // if not exists

    // Overwrites user.home in the shared properties, so later reads of that key get the new
    // directory.
    GenerateCorba.wp.put( "user.home", newDir.getAbsolutePath() );
    GenerateCorba.trace.leave("create(" + newDir.getAbsolutePath() + ")");
    return newDir.getAbsolutePath();

  } // create


  /**
  * Creates and returns the directory for the generated source
  */
  public String create(String transportLayer, String transportLayerVendor, 
                       String lang, String projectName, String module)
  throws WizardException 
  {

    GenerateCorba.trace.enter("create(" + transportLayer+", "+transportLayerVendor+", "+lang+", "+projectName+", "+module+")");
    File parentDir = new File( GenerateCorba.wp.getProperty("entirex.wrapper.home") );
    // Vendor and language share one level joined by a dot: home /w with CORBA, SUN, JAVA, Bank,
    // common gives /w/CORBA/SUN.JAVA/Bank/common.
    File newDir    = new File( (GenerateCorba.wp.getProperty("entirex.wrapper.home") + 
                                File.separator +
                                transportLayer +
                                File.separator +
                                transportLayerVendor +
                                "." +
                                lang +
                                File.separator +
                                projectName +
                                File.separator +
                                module ) );

    if( (!newDir.exists()) && (!newDir.mkdirs()) ) {
      throw new WizardException( "Cannot create directory: " + newDir.getAbsolutePath() );
    } // if not exists


    GenerateCorba.trace.leave("create(" + newDir.getAbsolutePath() + ")");
    return newDir.getAbsolutePath();

  } // create

}

// EOF
