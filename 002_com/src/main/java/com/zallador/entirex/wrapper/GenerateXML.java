/*
 * Serves as a base for generators that turn an IDL file and its IDL-to-XML mapping file into Java
 * source. The constructor records both names and derives the output directory from the IDL path.
 * It then loads a property file named after the IDL base name, loads the mapping, and throws
 * ParseException on any non-warning message. Subclasses then call setClassName, newSource,
 * writeCopyright, write through source, closeSource and compile, using getXMLRootNodes to fill the
 * shared input/output roots and Tamino mapping for each program.
 */
package com.zallador.entirex.wrapper;

import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.xml.me.CheckValidityEntry;
import com.zallador.entirex.xml.me.IDL;
import com.zallador.entirex.xml.me.TaminoMapping;
import com.zallador.entirex.xml.me.XMLMappingLoader;
import com.zallador.entirex.xml.me.XMLStructure;
import com.zallador.entirex.xml.me.XMLTreePart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Vector;

/**
 * Read the IDL file and the XML file and create the Java source code.
 * This class mainly contains common fields and methods used by the other(s).
 *
 **/
public class GenerateXML
{
  protected MessageWriter    out;
  protected String           sIDLFileName;
  protected String           sXMLFileName;
  protected String           directory;
  protected String           classPrefix;
  protected String           className;
  protected String           fileParent;
  protected String           outFileName;
  protected FileWriter       source;
  protected Vector           libs;
  protected PropertyFile     prop;
  protected File             fIDLfile;
  protected File             fXMLfile;

  /**
   * Null until getXMLRootNodes finds a mapping structure for the module and program.
   */
  protected XMLTreePart      pXMLInRoot      = null;
  protected XMLTreePart      pXMLOutRoot     = null;
  protected XMLStructure     pXMLStructure   = null;
  protected TaminoMapping    pTM             = null;


  /**
   * Constructs the XML generator.
   *
   *
   * @param      om
   *                    The MessageWriter used for output messages.
   * @param      sIDLFName
   *                    The name of the IDL file to use for generation.
   * @param      sXMLFName
   *                    The name of the XML file to use for generation.
   * @exception  java.io.FileNotFoundException
   *                    If IDL or XML file could not be found.
   * @exception  java.text.ParseException
   *                    If the input is not correct mapping file.
   **/
  public GenerateXML( MessageWriter om,
                      String        sIDLFName,
                      String        sXMLFName ) throws FileNotFoundException,
                                                       ParseException
  {
    out          = om;
    sIDLFileName = sIDLFName;
    sXMLFileName = sXMLFName;
    informGeneratorStarted();
    fIDLfile     = new File(sIDLFileName);
    directory    = fIDLfile.getParent();
    // getParent returns null for a bare file name, so fileParent becomes empty and prefixing it
    // leaves a relative path.
    if (directory == null)
    {
      directory  = "";
      fileParent = "";
    }
    else
    {
      fileParent = directory + File.separatorChar;
    }
    fXMLfile     = new File(sXMLFileName);
    // The IDL name must contain a dot: "orders.idl" gives "orders". With no dot, lastIndexOf
    // returns -1 and substring throws StringIndexOutOfBoundsException.
    prop         = new PropertyFile( sIDLFileName.substring(0, sIDLFileName.lastIndexOf('.')) );
    boolean oldStyle  = PropertyFile.getOldStyle();
    // Filled by loadXML with CheckValidityEntry messages, which isCorrectXMLInput then reports and
    // judges.
    Vector checkEntry = new Vector();
    new XMLMappingLoader(null,
                         fXMLfile,
                         sIDLFileName).loadXML(null, checkEntry, false, oldStyle, out);
    if (!isCorrectXMLInput(checkEntry))
    {
      throw new ParseException("Errors in the IDL-to-XML mapping file, abort!", 0);
    }
    libs         = IDL.getLibraries();
    pXMLInRoot   = null;
    pXMLOutRoot  = null;
  }


  protected void closeSource(String what) throws IOException
  {
    // Requires a preceding newSource; source is nulled afterwards, so writing again needs another
    // newSource.
    source.close();
    source = null;
    out.println(what + " " + outFileName + " written.");
  }


  protected void compile(String classString)
  {
    RunCommand.compile(classString, prop, directory, out);
  }


  /**
   * Escapes double quotes so the text can be placed in a Java string literal.
   **/
  protected String filter(String str)
  {
    int    counter;
    char   c;
    String result = "";

    for ( counter = 0;
          counter < str.length();
          counter++ )
    {
      c  = (char)str.charAt(counter);
      // Only double quotes are escaped, so a"b becomes a\"b; every other character, backslashes
      // included, is copied unchanged.
      if (c == '"')
      {
        result += "\\\"";
      }
      else
      {
        result += c;
      }
    }
    return result;
  }


  protected void getXMLRootNodes(String moduleName, RPCProgram pRPC)
  {
     pXMLInRoot    = null;
     pXMLOutRoot   = null;
     pTM           = null;
     // A negative index means no mapping exists: both roots and pTM stay null, while pXMLStructure
     // keeps whatever it held before.
     int StructNum = XMLStructure.getStructureIndex( moduleName, pRPC );
     if (StructNum >= 0)
     {
       pXMLStructure = XMLStructure.getStructure(StructNum);
       // 'I' selects the input tree and 'O' the output tree of the same structure.
       pXMLInRoot    = XMLStructure.getRoot('I', StructNum);
       pXMLOutRoot   = XMLStructure.getRoot('O', StructNum);
       pTM           = pXMLStructure.getTaminoMapping();
     }
  }


  protected void informGeneratorStarted()
  {
    out.println( "Processing IDL file " + sIDLFileName + " ..." );
    out.println( "Processing XML file " + sXMLFileName + " ..." );

  }


  protected boolean isCorrectXMLInput( Vector errorMsgs )
  {
    int                  i;
    CheckValidityEntry   cve;
    boolean              correct = true;
    
    for (i = 0; i < errorMsgs.size(); i++)
    {
      cve = (CheckValidityEntry)errorMsgs.elementAt(i);
      // Each message is printed with a 1-based number, followed by the tree path when one is
      // attached.
      out.print( "(" + String.valueOf(i+1) + ")  " + cve.getMessage() );
      // Messages beginning "(W)" are warnings and leave the result true; any other message makes
      // it false. A message shorter than three characters makes substring throw.
      if (!cve.getMessage().substring(0, 3).equals("(W)"))
      {
        correct = false;
      }
      if (cve.getXMLTreePart() != null)
      {
        out.print( ": " + cve.getXMLTreePart().getFullPath() );
      }
      out.println("");
    }
    return correct;
  }


  protected void newSource( String basis )
    throws IOException
  {
    // Deletes the old compiled class and the old source for the same basis before a new writer is
    // opened on basis.java.
    new File(basis + "." + "class").delete();
    outFileName = basis + "." + "java";
    File www    = new File(outFileName);
    www.delete();
    source = null;
    source = new FileWriter(www);
  }


  /**
   * Derives a Java class name from the file name and appends the suffix.
   **/
  protected void setClassName(File f, String suffix)
  {
    int    idx;
    String constructorName = f.getName();

    idx = constructorName.lastIndexOf('.');
    // A leading dot, as in ".idl", leaves no base name, so "My" is used instead.
    if (idx == 0)
    {
      constructorName = "My";
    }
    else if (idx > 0)
    {
      constructorName = constructorName.substring(0, idx);
    }
    int     length    = constructorName.length();
    if (length > 0)
    {
      // A name such as "1abc" that cannot start an identifier becomes "My1abc".
      if (!Character.isJavaIdentifierStart(constructorName.charAt(0)))
      {
        constructorName = "My" + constructorName;
        length = constructorName.length();
      }
    }
    className     = "";
    char    c;
    boolean first = true;
    // Invalid characters are dropped, and the next kept character is upper-cased. For "my-order"
    // with suffix "Client", 'm' becomes 'M', '-' is dropped, and 'o' becomes 'O', giving
    // classPrefix "MyOrder" and className "MyOrderClient".
    for (idx = 0; idx < length; idx++)
    {
      c = constructorName.charAt(idx);
      if (first)
      {
        c = Character.toUpperCase(c);
        first = false;
      }
      if (idx == 0 && Character.isJavaIdentifierStart(c) ||
          idx > 0  && Character.isJavaIdentifierPart(c))
      {
        className = className + c;
      }
      else
      {
        first = true;
      }
    }
    // If every character was dropped, for example in an empty name, "My" is used so the class name
    // is never empty.
    if (className.length() < 1)
    {
      className = "My";
    }
    classPrefix = className;
    className += suffix;
  }


  protected void writeCopyright( String sIdl,
                                 String sXml ) throws IOException
  {
    // Writes the fixed generated-file header with the two input names and the EntireX version. A
    // package statement follows only when the property file supplies a non-empty package name.
    String packageName = prop.getPackageName();
    source.write( "/*\n" );
    source.write( " *  Copyright (c) 2000 EXAMPLE VENDOR, All Rights Reserved.\n" );
    source.write( " */\n\n" );
    source.write( "/**\n" );
    source.write( " ** Please do NOT modify this file.\n" );
    source.write( " ** This file was generated by the EntireX Java/CORBA/XML Wrapper\n" );
    source.write( " ** from the IDL file " ); source.write(sIdl + "\n");
    source.write( " ** and the XML file " ); source.write(sXml);  source.write( ".\n" );
    source.write( " **\n" );
    source.write( " ** @author\t\tExample Vendor\n" );
    source.write( " ** @version\t"); source.write(EntireXVersion.getVersion());
    source.write( ", $Revision: 2 $\n" );
    source.write( " **/\n\n" );
    if (packageName.length() > 0)
    {
      source.write( "package " );
      source.write( packageName );
      source.write( ";\n\n" );
    }
  }
}
