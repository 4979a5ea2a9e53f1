package com.zallador.entirex.wrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.Properties;

/**
 * This class generates Java/EntireX Client and CORBA/EntireX Dispatcher source code.
 */
public class GenerateCorba {

  /**
   * Defines the properties used by Wizard 
   */ 
  public static WizardProperties wp = null;

  /**
   * Trace used for generation of trace information
   */ 
  public static Trace trace = null;

  /**
   * The Messagewriter for displaying error messages
   */
  private static MessageWriter out = null; 


  /**
   * The constructor of the GenerateCorba class. The parameter <code>fileName</code>
   * defines the name of the IDL file
   *
   * @param fileName the name of the IDL file
   * @param outparam the MessageWriter
   * @param properties the properties used
   */
  public GenerateCorba(String fileName, MessageWriter outparam, Properties properties)
  throws WizardException {

    String targetDir = null;

    // The writer is static, so a second GenerateCorba replaces the writer used by the first.
    out = outparam;

    wp = new WizardProperties(properties);
    // wp and trace are static and are set here before any helper runs; Directory and other classes
    // read them through GenerateCorba.
    trace = new Trace(wp.getProperty("entirex.wrapper.tracefile"), wp.getProperty("entirex.wrapper.tracelevel"));
    
    // Information
    wp.showWizardProperties();
    wp.showProperties();
    trace.info("JAVA " + wp.getProperty("java.version").toString());

    trace.leave("GenerateCorba()" + fileName + ")");

    CORBAGenerator corbaGen  = null;

    try {

      out.println("CORBA Generation started.");

      // Create a proper sub-directory
      Directory projectDir = new Directory();
      // The first directory is home/CORBA, which becomes user.home; the IDL file and the default
      // EntireX.idl are expected there.
      targetDir = projectDir.create( getTargetTransportLayer() );

      // ----------------------------------------------------------------------
      // 2) Generate the CORBA IDL file
      // ----------------------------------------------------------------------

      trace.batch("Generate the CORBA IDL file on " + targetDir);

      // The IDL file is parsed here; a missing file or a syntax error surfaces as
      // FileNotFoundException or ParseException and is rethrown as WizardException.
      corbaGen = new CORBAGenerator(fileName, out);

      // Generate the IDL file, it is located in a sub-directory
      String idlFile = corbaGen.generateCORBAIDL(targetDir);

      // Create the output directory for the server stub
      String commonDir = projectDir.create( getTargetTransportLayer(), 
                                     getTargetTransportLayerVendor(), 
                                     getTargetLanguage(), 
                                     corbaGen.getProjectName(), 
                                     "common");

      // ----------------------------------------------------------------------
      // 4) Generate the CORBA Server stub
      // ----------------------------------------------------------------------

      trace.batch("generate the CORBA Server stub on " + commonDir + File.separator + corbaGen.getModuleName());

      // First the default EntireX IDL file is parsed to create the Java source code,
      // then the generated IDL file
      corbaGen.generateCORBASource( targetDir + File.separator + "EntireX.idl",
                                    commonDir,
                                    getTargetTransportLayerVendor(),
                                    getTargetLanguage());
      // EntireX.idl is processed before the generated IDL file, so types it defines exist before
      // the project IDL's sources are generated into the same common directory.
      corbaGen.generateCORBASource( idlFile, 
                                    commonDir,
                                    getTargetTransportLayerVendor(),
                                    getTargetLanguage());

      // ----------------------------------------------------------------------
      // 5) Compile the CORBA Server stub
      // ----------------------------------------------------------------------

      corbaGen.compileCORBASource( commonDir,
                                   corbaGen.getModuleName(),
                                   getTargetTransportLayerVendor(),
                                   getTargetLanguage());

      // ----------------------------------------------------------------------
      // 6) Generate the Entirex RPC Client(s) stub(s)
      // ----------------------------------------------------------------------
      trace.batch("Generate the Entirex RPC Client stub on " + commonDir);

      // The Entirex RPC Client ist generated to the directory in which the
      // server was generated
      corbaGen.generate(out, (short) 0, commonDir);

      // ----------------------------------------------------------------------
      // 7) Generate the RPC Agent
      // ----------------------------------------------------------------------

      targetDir = projectDir.create( getTargetTransportLayer(), getTargetTransportLayerVendor(), getTargetLanguage(), corbaGen.getProjectName(), "agent");
      // The agent gets its own module directory, home/CORBA/SUN.JAVA/project/agent, separate from
      // the shared common stubs.
      trace.batch("Generate the CORBA/Entirex Agent on " + targetDir);

      corbaGen.generateAgent(targetDir);

      // ----------------------------------------------------------------------
      // 8) Compile the RPC Agent
      // ----------------------------------------------------------------------

      corbaGen.compileAgent(targetDir,
                            getTargetTransportLayerVendor(),
                            getTargetLanguage());


      // ----------------------------------------------------------------------
      // 9) Generate the CORBA Client(s)
      // ----------------------------------------------------------------------
      targetDir = projectDir.create( getTargetTransportLayer(), getTargetTransportLayerVendor(), getTargetLanguage(), corbaGen.getProjectName(), "client");

      // Client output goes to .../project/client; each later create call only builds the
      // directory, it does not clean it.
      trace.batch("Generate the CORBA Client on " + targetDir);

      corbaGen.generateJavaClient(targetDir);

      trace.leave("GenerateCorba()");

      out.println("CORBA Generation finished.");

    } catch (FileNotFoundException fn) {

      // The cause is dropped here; only the IDL file name reaches the message.
      throw new WizardException("Failed to open file " + fileName + ": ");

    } catch (ParseException pe) {

      // The message takes the form file:offset: text, using the parser's error offset.
      throw new WizardException(fileName + ":" + pe.getErrorOffset() + ": " + pe.getMessage());

    } finally {
      // trace is static and may stay set from an earlier run, so it is closed on every path,
      // including failures.
      if(trace != null) {
        trace.close();
      }
    }
  } // GenerateCorba


  // -------------------------------------------------------------
  // Private methods
  // -------------------------------------------------------------

  /**
   * Returns always JAVA
   */
  private static String getTargetLanguage() {

    // The language, transport layer and vendor are fixed, so every output path falls under
    // CORBA/SUN.JAVA.
    return "JAVA";

  } //getTargetLanguage  

  /**
   * Returns always CORBA
   */
  private static String getTargetTransportLayer() {

    return "CORBA";

  } //getTargetTransportLayer  

  /**
   * Returns always SUN
   */
  private static String getTargetTransportLayerVendor() {

    return "SUN";

  } //getTargetTransportLayerVendor  



} // class GenerateCorba

// EOF
