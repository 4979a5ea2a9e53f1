/*
 * Command-line tool that parses an IDL file into libraries and merges them into an XML repository
 * document. Options are read first, then the repository is loaded through RPCRepository and its
 * 'sagidl' node is located. The IDL is then read with Scanner and Parser. Each parsed library is
 * matched by name against the element children of that node; a match is replaced only with -r, and
 * a library with no match is appended. The merged document is then written out.
 */
package com.zallador.entirex.corba.rpc;

import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.text.ParseException;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** IDLImport tool.
* This class implements the import of IDL definitions in the CORBA repository
*/
public class IDLImport {

  /** Main method is main entry point
  */
  public static void main (String args[]) {
  
    // parameters
    String          idlFileName;
    String          xmlFileName;
    String          outFileName;
    boolean         replaceLibrary;
    String          defaultModuleName;
    boolean         keepCaseIDL;
    
    FileReader      reader = null;
    Scanner         scanner;
    Parser          parser;
    Vector          idlLibraries;
    Document        doc1;
    Node            rep;
    Node            lib;
    
    IDLLibrary      idlLib;
    
    try {
      // default parameters
      idlFileName       = null;
      xmlFileName       = Configuration.getRepositoryName();
      outFileName       = null;
      replaceLibrary    = false;
      defaultModuleName = Configuration.getDefaultModuleName();
      keepCaseIDL       = false;
      // -m, -o and -x take the next argument through ++i, so that value is never read as the IDL
      // file name; a trailing option with no value throws an exception that the outer catch
      // reports.
      for (int i = 0; i < args.length; i++) {
        if (args[i].charAt(0) == '-') {
          switch (args[i].charAt(1)) {
          
          case 'm':
            defaultModuleName = args[++i];
            break;

            case 'k':
                keepCaseIDL = true;
                break;
          
          case 'o':
            outFileName = args[++i];
            break;
          
          case 'x':
            xmlFileName = args[++i];
            break;
          
          case 'r':
            replaceLibrary = true;
            break;
          
          default:
            System.err.println("unknown option '" + args[i] + "', skipping");
            break;
          }
        } else {
          // Only the first non-option argument is used; any later ones are ignored.
          if (idlFileName == null) {
            idlFileName = args[i];
          }
        }
      }
    
      if (idlFileName == null) {
        System.err.println("Missing IDL file name");
        usage();
        return;
      }
      // Without -o, the result overwrites the repository file itself.
      if (outFileName == null || outFileName.equals("")) {
        outFileName = xmlFileName;
      }
      // xmlFileName must be a URL such as file:/repo.xml; a plain path makes new URL throw, which
      // the outer catch reports. An unreadable file is passed on to parseFile as null.
      File isFile = new File((new URL(xmlFileName)).getFile());
      if (!isFile.canRead()){
          xmlFileName = null;
      }
      // XML import file
      doc1 = RPCRepository.parseFile(xmlFileName);
      // Exit status 2 means the repository could not be loaded.
      if (doc1 == null) {
        System.exit(2);
      }
      // search the "sagidl" root element in the repository
      if ((rep = RPCRepository.getIDLNode(doc1)) == null) {
        System.err.println("invalid repository file. 'sagidl' node not found");
        return;
      }

        // open input IDL file
        reader      = new FileReader(idlFileName);
        scanner     = new Scanner(reader);
        parser      = new Parser(scanner, new MsgOut(), false);
        idlLibraries = null;

      // process input file
        try {
            // A parse error prints its message and returns before anything is written.
            idlLibraries = parser.parse();
        } catch (ParseException pe) {
            System.err.println(pe.getMessage());
            return;
        }

      // search the library we are about to import 
      // the library need not to have been previously defined
      for (int i = 0; i < idlLibraries.size(); ++i) {

        idlLib = (IDLLibrary) idlLibraries.elementAt(i);
        lib = rep.getFirstChild();
        // Non-element children such as whitespace text are skipped, and names compare ignoring
        // case, so library "Calc" matches name="CALC".
        while ((lib != null)
               && ((lib.getNodeType() != Node.ELEMENT_NODE)
                   || (idlLib.getLibName().compareToIgnoreCase(((Element)lib).getAttribute("name")) != 0))) {
          lib = lib.getNextSibling();
        }
        // An existing library stays untouched unless -r was given; replaceChild keeps its position
        // in the repository.
        if (lib != null) {
      
          // check whether or not we must replace the library
          if (replaceLibrary) {
      
           Node newnode = idl2xml.toXML(doc1, idlLib, defaultModuleName, keepCaseIDL);

           rep.replaceChild (newnode, lib);
      
          }
      
        } else {
      
          // insert the library
          Node newnode = idl2xml.toXML(doc1, idlLib, defaultModuleName, keepCaseIDL);
          // New libraries go after all existing children.
          rep.appendChild(newnode);
        }

      }
    
      // write xml file
      RPCRepository.WriteXmlFile(outFileName, doc1);
    
    } catch (Exception e) {
        // Any failure before WriteXmlFile leaves the output file unwritten.
        System.err.println("ERROR: " + e);
        e.printStackTrace(System.out);
    }
  }

  private static void usage () {

    System.err.println("Usage: IDLImport options <idl filename>");
    System.err.println("options are");
    System.err.println("\t-x < file name>   : specify the current XML file name");
    System.err.println("\t-o < file name>   : specify the generated XML file name, default is standard output");
    System.err.println("\t-r               : replace existing library by the new imported one");
    System.err.println("\t-m <module name> : specify CORBA module name");
    System.err.println("\t-k               : keep IDL identifiers case");
  }
}
