package com.zallador.entirex.wrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Class <code>PropertyFile</code> is responsible for loading the
 * global aspects of the EntireX wrapper properties.
 * The global properties pertain to information used for building
 * and composing a wrapper.  Information entailed covers the
 * compiler, interpreter and whether the classes generated
 * are public.
 * The same class is used for recording the properties belonging
 * to a particular wrapper, such as the broker, the server and
 * the package name to be used for an RPC Client.
 * USAGE:<br>
 * &nbsp;&nbsp;To retrieve the global property information
 * the static method:<br>
 * &nbsp;&nbsp;&nbsp;&nbsp; PropertyFile.getGlobals() should be used.<br>
 * &nbsp;&nbsp;The constructor requires passing the path name of the IDL;
 * its properties are saved to a '.properties' file next to it.
 */
class PropertyFile extends Properties
{
  private static final String VERSION = "5.2.1";
  public final static String HOME = System.getProperty("entirex.home", "");
  private static final String EXX_PROP = "entirex.properties";

  private boolean global = false; // Global properties

  // Static reference is retained for all global properties
  private static PropertyFile globalProps = null;
  private File propFile = null;

  // Storage of the properties is required for any populated property
  private String broker = "localhost";
  private String server = "RPC/SRV1/CALLNAT";
  private boolean compression = true;
  private String packageName = ""; // RPC Client specific
  private boolean ispublic = true;
  private long testerTS = 0;

  // Global
  private static String javacompiler = "";
  private static String javainterpreter = "";
  private static boolean oldStyle = false;

  public final static int MAX_MRU = 4;
  private static String[] mrus = new String[MAX_MRU];

  private String version = VERSION;
  private String pathname = null;
  private String xmlFile = "";

  /**
   * Private Constructor for <code>PropertyFile</code>.
   * To be used for loading of global properties.
   */
  private PropertyFile()
  {
    global = true;
    // Clearing the MRU entries first keeps them empty strings, never null, when no global file can
    // be read.
    for (int i = 0; i < MAX_MRU; ++i)
      mrus[i] = "";
    String path = null;

    // Grab properties from our installation directory.
    if (HOME.equals(""))
    {
         // may be blank
         if ((new File(File.separator, "tmp")).isDirectory())
           path = File.separator + "tmp";
         else if ((new File(File.separator, "temp")).isDirectory())
           path = File.separator + "temp";
         else
           path = ".";
    }
    else
        path = HOME + File.separatorChar + "etc";
    if (path != null)
    {
      propFile = new File(path + File.separatorChar + EXX_PROP);
      readProps();
    }
  }

  /**
   * Constructor for <code>PropertyFile</code>.
   * The path name of the IDL should be supplied for which
   * properties belonging to the generation of classes are
   * to be persisted.
   * The global information is used as default.
   * @param IDLPathName The source IDL.
   */
  PropertyFile(String IDLPathName)
  {
    // The global defaults are loaded once and then shared by every per-IDL instance.
    if (globalProps == null)
      globalProps = new PropertyFile();

    broker = globalProps.broker;
    server = globalProps.server;
    compression = globalProps.compression;
    ispublic = globalProps.ispublic;

    pathname = IDLPathName;
    // Per-IDL settings live beside the IDL in a file named after it plus ".properties".
    propFile = new File(pathname + ".properties");
    readProps();

    if (xmlFile.equals(""))
       xmlFile = pathname + ".xml";
    // The constructor always writes the file back, so it is created or refreshed with defaults on
    // first use.
    write();
  }

  /**
   * Retrieve the broker to be used.
   * Fetch the broker to be used for rebuilding a wrapper from XML.
   * @return String The broker.
   */
  public String getBroker()
  {
    return broker;
  }

  /**
   * Get the compiler being used.
   * @return String The compiler.
   */
  public static String getCompiler()
  {
    return javacompiler;
  }

  /**
   * Indicate which compression should be used.
   * @return boolean compression true/false.
   */
  public boolean getCompression()
  {
    return compression;
  }

  /**
   * Retrieve global properties.
   * Fetch global properties from cache or retrieve existing from disk,
   * or if none is present then create a new default ones.
   * @return PropertyFile  the global properties.
   */
  public static PropertyFile getGlobals()
  {
    if (globalProps == null)
       globalProps = new PropertyFile();
    return globalProps;
  }

  /**
   * Get the Java interpreter being used.
   * To facilitate the building of wrappers persist and retrieve
   * the interpreter used to execute Java classes.
   * @return Java interpreter.
   */
  public static String getInterpreter()
  {
    return javainterpreter;
  }

  /**
    * Return MRU list.
    */
  public static String[] getMrus() { return mrus; }

  /**
   * Indicate whether the old XML format is to be employed.
   * @return boolean  Old style flag to indicate state.
   */
  public static boolean getOldStyle()
  {
    return oldStyle;
  }

  /**
   * Get the package name for an RPC Client.
   * @return String packagename.
   */
  public String getPackageName()
  {
    return packageName;
  }

  /**
   * Get the visibility attribute.
   * @return boolean publicinterface.
   */
  public boolean getPublic()
  {
    return ispublic;
  }

  /**
   * Get the srver to be used.
   * To facilitate the building of wrappers persist and retrieve
   * the server used to execute the Java classes.
   * @return String Java server.
   */
  public String getServer()
  {
    return server;
  }

  /**
   * Gain the time stamp.
   * Get the last modification time of the property file.
   * @return long  The timestamp to be used.
   */
  public long getTS()
  {
    // A missing file gives a timestamp of 0.
    return propFile.lastModified();
  }

  public long getTesterTS()
  {
    return testerTS;
  }

  /**
   * Get the filename of the XML file associated with the client.
   * @return String  xml filename to be used.
   */
  public String getXmlFile()
  {
    if (xmlFile.equals(""))
       xmlFile = pathname + ".xml";
    return xmlFile;
  }

  /**
   * Load an old style EntireX Wrapper property file
   * and convert it to new format.
   */
  private void migratePropertyFile()
  {
    // If we have a pathname, then attempt to load an old style
    // property file, then map its content onto the new format.

    if (pathname == null)
       return;
    FileInputStream inputStream = null;
    try
    {
      inputStream = new FileInputStream(pathname + ".ejw");
      // The old format stores each string as a length byte followed by its bytes; a length of -1
      // at end of file throws and leaves the defaults in place.
      int versionLength = inputStream.read();
      if (versionLength < 0)
        throw new IOException("Unexpected end of file");
      byte[] versionBytes = new byte[versionLength];
      inputStream.read(versionBytes);
      String version = new String(versionBytes);
      int classLoaderTSLength = inputStream.read();
      if (classLoaderTSLength < 0)
        throw new IOException("Unexpected end of file");
      byte[] classLoaderTSBytes = new byte[classLoaderTSLength];
      inputStream.read(classLoaderTSBytes);
      String classLoaderTS = new String(classLoaderTSBytes);
      // Four bytes between the second string and the compression flag are skipped unread.
      inputStream.skip(4);
      if (version.equals("EJW 4.2.1.0"))
      {
        // Read compression flag
        compression = (inputStream.read() != (int)' ');
      }
      // In the older formats the second string holds broker@server and is split at the first '@'.
      if (version.equals("EJW 4.2.1.0") || version.equals("EJW 4.1.1.0"))
      {
        String brokerAndServer = classLoaderTS;
        int atPosition = brokerAndServer.indexOf('@');
        if (atPosition != (-1))
        {
          broker = brokerAndServer.substring(0, atPosition);
          server = brokerAndServer.substring(atPosition + 1, brokerAndServer.length());
        }
      }
      inputStream.close();
      inputStream = null;
    } catch (IOException ioe) {
    }
    finally {
      // Any I/O error or file not found is ignored.  The values
      // will be whatever they were already defaulted to.
      try
      {
        if (inputStream != null)
        {
          // While this throw is not likely, in order to make
          // the compiler happy we must handle it.
          inputStream.close();
        }
      } catch (IOException e) {}
    }
  }

  /**
   * Read the properties into cache.
   * Retrieve the properties from the loaded property file.
   */
  private void readProps()
  {
    FileInputStream inputStream = null;
    try
    {
      inputStream = new FileInputStream(propFile);
      load(new BufferedInputStream(inputStream));
      inputStream.close();
      inputStream = null;

      // Values are read only after a successful load, so any I/O failure leaves the defaults
      // untouched.
      version = getProperty("entirex.wrapper.version", VERSION);
      // Read global properties, if this is the global instance.
      if (global)
      {
        javacompiler =
          getProperty(
            "entirex.wrapper.java.compiler", "");
        javainterpreter =
          getProperty(
            "entirex.wrapper.java.interpreter", "");
        oldStyle =
          getProperty("entirex.wrapper.java.oldstyle", "").equals("true");
        for (int i = 0; i < MAX_MRU; ++i)
          mrus[i] = getProperty("entirex.wizard.mru" + i, "");
      }
      else
      {
        packageName =
          getProperty(
            "entirex.wrapper.java.package", "");
        xmlFile =
          getProperty(
            "entirex.wrapper.java.xmlFileName", "");
        // A non-numeric timestamp throws NumberFormatException, which these catch blocks do not
        // handle.
        testerTS = Long.parseLong(getProperty("entirex.wrapper.java.ts.tester", "0"));
      }

      // Read properties required generally for both global and per-xml operation
      broker =
        getProperty(
            "entirex.wrapper.broker", "localhost");
      server =
        getProperty(
          "entirex.wrapper.server", "RPC/SRV1/CALLNAT");
      compression =
        getProperty(
          "entirex.wrapper.rpc.compression", "true").equals("true");
      ispublic =
        getProperty(
          "entirex.wrapper.java.public", "true").equals("true");
    } catch (FileNotFoundException fnfe) {
      // Migration logic
      if (!global)
        migratePropertyFile();
    }
    catch (IOException ioe) {
      // Ignore and use all default values
    } finally {
      try
      {
        if (inputStream != null)
        {
          // While this throw is not likely, in order to make
          // the compiler happy we must handle it.  Plus even
          // if an exception is thrown, we've already got
          // what we need.
          inputStream.close();
        }
      } catch (IOException e) {}
    }
  }

  /**
   * Provide the broker to be used.
   * Set the broker to be used for rebuilding an XML interface.
   * @param b  The broker to set.
   */
  public void setBroker(String b)
  {
    broker = b;
  }

  /**
   * Establish the compiler being used.
   * @param c The compiler to set.
   */
  public static void setCompiler(String c)
  {
    javacompiler = c;
  }

  /**
   * Set the compression attribute.
   * Specify whether compression is to be used or not.
   * @param c  The compression attribute.
   */
  public void setCompression(boolean c)
  {
    compression = c;
  }

  /**
   * Set the Java interpreter to be used.
   * @param i The Java interpreter.
   */
  public static void setInterpreter(String i)
  {
    javainterpreter = i;
  }

  /**
   * Set MRU list.
   */
  public static void setMrus(String[] _mrus) { mrus = _mrus; }

  /**
   * Specify use of old import style for XML wrappers.
   * @param o Old style flag to be used.
   */
  public static void setOldStyle(boolean o)
  {
    oldStyle = o;
  }

  /**
   * Set the package to be used.
   * @param pn The packagename.
   */
  public void setPackageName(String pn)
  {
    packageName = pn;
  }

  /**
   * Set the visibility of the interface.
   * @param p  The public character of the interface.
   */
  public void setPublic(boolean p)
  {
    ispublic = p;
  }

  /**
   * Specify SRVR name to be used.
   * Establish the server to be used for a XML oriented wrapper.
   * @param s  The server to set.
   */
  public void setServer(String s)
  {
    server = s;
  }

  /**
   * Set the tester time stamp.
   * @param t  long The timestamp to set.
   */
  public void setTesterTS(long t)
  {
    testerTS = t;
  }

  /**
   * Set the filename for the XML IDL file.
   * @param x  The XML filename to be used.
   */
  public void setXmlFile(String x)
  {
    xmlFile = x;
  }

  /**
   * Write these properties to file. 
   */
  public void write()
  {
    // Properties are put before saving, so any loaded keys not listed here are written back
    // unchanged.
    put("entirex.wrapper.broker", broker);
    put("entirex.wrapper.server", server);
    put("entirex.wrapper.rpc.compression", (compression ? "true" : "false"));
    put("entirex.wrapper.java.public", (ispublic ? "true" : "false"));
    put("entirex.wrapper.version", version);
    if (global)
    {
      put("entirex.wrapper.java.compiler", javacompiler);
      put("entirex.wrapper.java.interpreter", javainterpreter);
      // Global settings go only into the global file and per-IDL settings only into per-IDL files.
      put("entirex.wrapper.java.oldstyle", (oldStyle ? "true" : "false"));
      for (int i = 0; i < MAX_MRU; ++i)
        put("entirex.wizard.mru" + i, mrus[i]);
    }
    else
    {
      put("entirex.wrapper.java.package", packageName); // Client only
      put("entirex.wrapper.java.xmlFileName", xmlFile);
      put("entirex.wrapper.java.ts.tester", Long.toString(testerTS));
    }
    try
    {
      FileOutputStream fileOutputStream =
        new FileOutputStream(propFile);
      save(fileOutputStream, "EntireX Java RPC Wrapper settings");
      // If save throws, this close is skipped.
      fileOutputStream.close();
      fileOutputStream = null;
    } catch (IOException e) {
        // Cannot save to property file; report it and carry on.
        System.err.println("Failed to write property file: " + e);
    }
  }
}
