/*
 * Writes the Java source of a Tamino server extension class whose functions forward an XML
 * document to an EntireX server through an XML RPC service, then compiles it. generate regenerates
 * only when the properties or IDL timestamp is at least that of the existing .java file. It writes
 * the class header and initBroker, then one function for each RPC program of each library whose
 * inherited mapping pTM is valid, picked by SXS type: 1 MapIn, 2 MapOut, 3 Query, 4 Delete. It
 * ends with an event function. Each function handler writes its parts in a fixed order through the
 * shared source writer and pTM: signature and initBroker call, request document, invokeXML call
 * with exception check, then type-specific result handling.
 */
package com.zallador.entirex.wrapper;

import com.zallador.entirex.xml.me.Part;
import com.zallador.entirex.xml.me.TaminoMappingPart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Generates a Tamino Server Extension calling an EntireX Server.
 */
public class GenerateTaminoSxs extends GenerateXML {

  static final short IN = 0;
  static final short OUT = 1;

  /**
   * Put before each mapping part name to form the XML attribute name written or searched for, e.g.
   * part nodeInfo becomes ino:nodeInfo.
   */
  static final String inoPrefix = "ino:";

  private static final String GENERATED_SXS_NAME_SUFFIX = "SXS";

  public GenerateTaminoSxs(MessageWriter out, String IDLfile, String XMLfile)
  throws FileNotFoundException, ParseException {
    super(out, IDLfile, XMLfile);

  } // GenerateTaminoSxs


  /**
   * Generate the call to the Entire Server.
   */
  private void genCall() throws IOException {

    // The emitted call replaces the request held in result with the reply, so all extraction code
    // emitted afterwards parses the reply.
    source.write("\t\t// Call EntireX XML Adapter\n");
    source.write("\t\tresult = service.invokeXML(result);\n");

    Part pitem = null;
    String inoName = "";

    // Only an output part named exceptionText that has an IDL mapping produces code; all other
    // output parts are skipped here.
    Vector v = pTM.getTaminoMappingParts('O');

    for (int i = 0; i < v.size(); i++) {
      pitem = (TaminoMappingPart)v.elementAt(i);
      inoName = inoPrefix + pitem.getName();
      if (pitem.getName().equals("exceptionText") && pitem.getIDLMapping() != null) {
        source.write("\t\t// throw Exception if mapped and text is not blank\n");
        // Emitted code takes the text between the first two double quotes after ino:exceptionText,
        // e.g. ino:exceptionText="Bad id" gives Bad id, and throws it as an Exception unless it is
        // empty.
        source.write("\t\ti1 = result.indexOf(\"" + inoName + "\");\n");
        source.write("\t\tif (i1 > 0) {\n");
        source.write("\t\t\ti1 = result.indexOf('\"', i1);\n");
        source.write("\t\t\ti2 = result.indexOf('\"', i1 + 1);\n");
        source.write("\t\t\tString exText = (result.substring(i1 + 1, i2));\n");
        source.write("\t\t\tif (exText != null && !(exText.equals(\"\"))) {\n");
        source.write("\t\t\t\tthrow new Exception(exText);\n");
        source.write("\t\t\t}\n\t\t}\n");
      } // if throw
    } // for

  } // genCall


  /**
   * Generates the Class Header
   */
  private void genClassHeader(String IDLfile, String XMLfile)
  throws IOException {

    writeCopyright(IDLfile, XMLfile);

    source.write("// Imports for this Tamino Server Extension\n");
    source.write("import java.util.*;\n");
    source.write("import com.zallador.entirex.aci.*;\n");
    source.write("import com.zallador.entirex.xml.rt.*;\n\n");
    source.write("/**\n ** Class " + className);
    source.write(" is the Tamino Server Extension for calling an EntireX Server for\n");
    source.write(" ** IDL file " + IDLfile + "\n");
    source.write(" ** and XML file " + XMLfile + ".\n");
    source.write(" **\n");
    source.write(" ** @author\t\tXML Wrapper, Software AG\n");
    source.write(" **/\n");
    source.write("public class ");
    source.write(className);
    // The generated class keeps broker, adapter and service as instance fields that initBroker
    // fills once.
    source.write(" extends com.zallador.ino.sxs.ASXJBase {\n\n");
    source.write("\tprivate boolean initBrokerDone = false;\n");
    source.write("\tprivate String userId = null;\n");
    source.write("\tprivate String password = null;\n");
    source.write("\tprivate Broker broker = null;\n");
    source.write("\tprivate " + classPrefix + "XmlAdapter adapter = null;\n");
    source.write("\tprivate XMLRPCService service = null;\n\n");

    source.write("\tpublic void ");
    source.write(className);
    source.write("() {\n");
    source.write("\t}\n\n");
    // Emitted escapeXml turns &, <, > and double quotes into entities so values fit inside a
    // double-quoted attribute, e.g. a<b"c becomes a&lt;b&quot;c; null stays null.
    source.write("\tprivate static String escapeXml(String s) {\n");
    source.write("\t\tif (s == null) {\n\t\t\treturn null;\n\t\t}\n");
    source.write("\t\tStringBuffer b = new StringBuffer();\n");
    source.write("\t\tfor (int k = 0; k < s.length(); k++) {\n");
    source.write("\t\t\tchar c = s.charAt(k);\n");
    source.write("\t\t\tif (c == '&') {\n\t\t\t\tb.append(\"&amp;\");\n");
    source.write("\t\t\t} else if (c == '<') {\n\t\t\t\tb.append(\"&lt;\");\n");
    source.write("\t\t\t} else if (c == '>') {\n\t\t\t\tb.append(\"&gt;\");\n");
    source.write("\t\t\t} else if (c == '\"') {\n\t\t\t\tb.append(\"&quot;\");\n");
    source.write("\t\t\t} else {\n\t\t\t\tb.append(c);\n\t\t\t}\n\t\t}\n");
    source.write("\t\treturn b.toString();\n\t}\n\n");
    return;
  } // genClassHeader()


  /**
   * Generate the XML String.
   */
  private void genEnhanceDoc(int fct)
  throws IOException {
    String typ = "";
    String partname = "";
    String xItem = "";
    Part pitem = null;
    boolean header = false;
    // ' ' for the first mapped parameter, '+' for the following ones
    char part = 32;

    Vector tv = pTM.getTaminoMappingParts('I');
    for (int i = 0; i < tv.size(); i++) {
      pitem = (TaminoMappingPart)tv.elementAt(i);
      partname = pitem.getName();
      if (pitem.getIDLMapping() != null) {
        header = true;
        source.write("\t\t// Incorporate Parameters into XML String\n");
        xItem = inoPrefix + pitem.getName();
        // The first mapped part emits plain assignment because header starts as null in generated
        // code, and null + text would yield "null..." there. For a first i4 part id the emitted
        // value at run time is ino:id ="5".
        source.write("\t\theader " + part + "= \" " + xItem);
        source.write(" =\\\"\" + ");
        // Wrapper class names are requested so numeric values use the static toString of Integer,
        // Double and so on; only String values go through escapeXml.
        typ = getFormatText(pitem.getFormat(), false);
        // nodeInfo is declared as byte[] by genFunctionHeader, so it is turned into a String
        // before escaping.
        if (pitem.getName().equals("nodeInfo")) {
          source.write("escapeXml(new String(nodeInfo))");
        } else {
          if (typ.equals("String")) {
            source.write("escapeXml(" + partname + ")");
          } else {
            source.write(typ + ".toString(" + partname + ")");
          }
        }
        source.write(" + \"\\\"\";\n");
        part = 43;
      }
    } // for loop
    source.write("\t\t// Incorporate RootTag into XML String\n");
    // For root Doc with header ino:id="5" the generated request is <?xml version="1.0" ?><Doc
    // ino:id="5"></Doc>, with MapIn data placed between the tags.
    source.write("\t\tresult = \"<?xml version=\\\"1.0\\\" ?><");
    source.write(pXMLInRoot.getName());
    // Without any mapped input part header stays null in generated code, so it is left out of the
    // root tag.
    if (header) {
      source.write("\" + header + \"");
    }
    source.write(">\" + ");
    // Only MapIn (1) sends the caller's data as element content; Query, Delete and MapOut send the
    // root element with attributes only.
    if (fct == 3 || fct == 4) {
    } else if (fct == 2) {
    } else if (fct == 1) {
      source.write("data + ");
    }
    source.write("\"</" + pXMLInRoot.getName() + ">\";\n");
  } // genEnhanceDoc


  /**
   * Generates the Function Header
   */
  private void genFunctionHeader(int fct)
  throws IOException {
    String partname = "";
    Vector tv = null;
    String typ = "";
    Part pitem = null;
    boolean first = true;

    source.write("\n\t// The ");
    source.write(getSXSTypeText(pTM.getSXSType()));
    source.write("function\n");
    source.write("\tpublic void ");
    source.write(pTM.getSXSName());


    source.write("(");
    pitem = null;

    // Input parts come first, then output parts, all as method parameters; exceptionText is left
    // out. With input id of format i4, output name of any other format and type 2, the signature
    // becomes (int id, String name, java.lang.StringBuffer pData).
    for (int i = 0; i < 2; i++) {
      if (i == 0) {
        // Check InParam
        tv = pTM.getTaminoMappingParts('I');
      } else {
        // Check OutParams
        tv = pTM.getTaminoMappingParts('O');
      }
      for (int j = 0; j < tv.size(); j++) {
        pitem = (TaminoMappingPart)tv.elementAt(j);
        partname = pitem.getName();
        if (pitem.getName().equals("nodeInfo")) {
          typ = "byte[]";
        } else {
          typ = getFormatText(pitem.getFormat(), true);
        }
        if (!pitem.getName().equals("exceptionText")) {
          // A comma goes before every written parameter except the very first written one.
          if (!first) {
            source.write(", ");
          }
          first = false;
          source.write(typ + " " + partname);
        }
      } // loop items
    } // loop OutParam
    // The extra parameter gets a leading comma only when a mapped part came before it.
    if (fct == 1) {
      source.write((first ? "" : ", ") + "java.lang.String data");
    } else if (fct == 2) {
      source.write((first ? "" : ", ") + "java.lang.StringBuffer pData");
    } else if (fct == 3) {
      source.write((first ? "" : ", ") + "java.lang.StringBuffer pData");
    } else if (fct == 4) {}
    source.write(")\n\tthrows Exception {\n\n");
    // These locals are used by all later emitted code, and the initBroker call makes sure the
    // broker exists before invokeXML runs.
    source.write("\t\tint i1, i2;\n");
    source.write("\t\tString header = null;\n");
    source.write("\t\tString result = null;\n");
    source.write("\t\tinitBroker();\n\n");

    return;
  } // genFunctionHeader


  /**
   * Generates the Function Initializing the XML Service
   */
  private void genInitService()
  throws IOException {

    // Emitted initBroker does its setup only on the first call after initBrokerDone is cleared,
    // which the generated event function does.
    source.write("\tprivate void initBroker()\n\tthrows Exception {\n");
    source.write("\t\tif (! initBrokerDone) {\n");
    source.write("\t\t\tinitBrokerDone = true;\n");
    source.write("\t\t\t// Callback UserID\n");
    source.write("\t\t\tStringBuffer XMLBuf = new StringBuffer ();\n");
    // The SxsSystem lookups are emitted as comments, so the generated code always uses userId
    // guest and password null, which skips broker.logon.
    source.write("//\t\t\tif(SxsSystem(\"USERID\",XMLBuf) == 0) {\n");
    source.write("//\t\t\t\tuserId = XMLBuf.toString();\n//\t\t} else {\n");
    source.write("\t\t\t\tuserId = \"guest\";\n//\t\t}\n");
    source.write("\t\t\t// Callback Password\n");
    source.write("\t\t\tXMLBuf.delete(0,XMLBuf.length()+1);\n");
    source.write("//\t\t\tif(SxsSystem(\"PASSWORD\",XMLBuf) == 0) {\n");
    source.write("//\t\t\t\tpassword = XMLBuf.toString();\n//\t\t} else {\n");
    source.write("\t\t\t\tpassword = null;\n//\t\t}\n");
    source.write("\t\t\t//Initialize Broker and Adapter Object\n");
    source.write("\t\t\tadapter = new " + classPrefix +
                 "XmlAdapter();\n");
    // The broker ID comes from the generated adapter's info, so the adapter must be built first.
    source.write("\t\t\tbroker = new Broker(adapter.getAdapterInfo().getBrokerID(), userId);\n");
    source.write("\t\t\tif (password != null) {\n");
    source.write("\t\t\t\tbroker.logon(password);\n\t\t\t} // if\n");
    source.write("\t\t\tservice = new XMLRPCService(broker,adapter);\n");
    source.write("\t\t}");
    source.write("\n\t}");

  } // genInitService


  /**
   * Generates the Library Class. It handles the compile to class file test.
   */
  public void generate(MessageWriter out) {
    this.out = out;
    long classTS;
    boolean good = false;
    IDLLibrary theEntry = null;
    RPCProgram rp = null;

    // Get the latest timestamp
    long lastFileTS = Math.max(prop.getTS(), fIDLfile.lastModified());

    try {
      setClassName( fXMLfile, GENERATED_SXS_NAME_SUFFIX );
      // lastModified returns 0 for a missing file, so a missing .java file always counts as
      // outdated.
      classTS = new File(fileParent + className + "." + "java").lastModified();

      // The comparison is >=, so equal timestamps also cause regeneration.
      if ( lastFileTS >= classTS) {
        // Output file is outdated
        // Generate Class Header
        newSource( fileParent + className );
        genClassHeader( sIDLFileName, sXMLFileName );
        // init Entire Service
        genInitService();

        for (Enumeration e = libs.elements(); e.hasMoreElements();) {
          theEntry = (IDLLibrary)e.nextElement();
          theEntry.getLibName();
          rp = (RPCProgram)theEntry.getFirst();
          while (rp != null) {
            // The mapping tested next is the inherited pTM; a program whose pTM is null or not
            // valid gets no function.
            getXMLRootNodes(theEntry.getLibName(), rp);

            // Process Rootnodes
            if (pTM != null && pTM.isValid()) {
              // good decides the final message and whether source is closed in the finally block.
              good = true;
              int fct = pTM.getSXSType();
              if (fct == 1) {
                handleMapInFunction();
              } else if (fct == 2) {
                handleMapOutFunction();
              } else if (fct == 3) {
                handleQueryFunction();
              } else if (fct == 4) {
                handleDeleteFunction();
              } // if
              // Close Function
              source.write("\t} // method\n");
            }
            rp = (RPCProgram)theEntry.getNext();
          } // while
        } // for
        // Clearing pTM makes handleEventFunction name the event method JavaEvent rather than reuse
        // the last function's SXS name.
        pTM = null;
        handleEventFunction();
        // The class closing brace is written once, after all libraries.
        source.write("\t} // method\n");
        source.write("} // class\n");
        closeSource("Tamino Server Extension");
        // Compiles only after closeSource has written the complete class file.
        compile(outFileName);
      } else {
        this.out.println("Client is up to date");
      }
    } catch (IOException ex) {
      // The IOException is reported through the MessageWriter and not rethrown, so the caller
      // cannot see the failure.
      this.out.println("IO Exception on file " + outFileName + ": " + ex);
    } finally {
      // source is closed only when at least one function was generated; otherwise only the
      // no-extension message is printed.
      if (good) {
        this.out.println("Generation of Tamino Server Extension completed.");
        this.out.flush();
        try {
          if (source != null) {
            source.close();
          }
        } catch (IOException e) {
        }
      } else {
        this.out.println("No Tamino Server Extension is defined in XML Mapping File.");
        this.out.flush();
      }
    } // try
  } // generate


  /**
   * Converts XML Data Types into Adapter Types
   */
  private String getFormatText(String fmt, boolean sgnType) {
    // fmt must not be null. i1, i2, i4, f4 and f8 map to primitives when sgnType is true
    // (parameter types) and to wrapper classes otherwise; any other format becomes String.
    String text = null;

    if (sgnType) {
      if (fmt.equals("i1")) {
        text = "byte";
      } else if (fmt.equals("i2")) {
        text = "short";
      } else if (fmt.equals("i4")) {
        text = "int";
      } else if (fmt.equals("f4")) {
        text = "float";
      } else if (fmt.equals("f8")) {
        text = "double";
      } else {
        text = "String";
      }
    } else { // !SgnType
      if (fmt.equals("i1")) {
        text = "Byte";
      } else if (fmt.equals("i2")) {
        text = "Short";
      } else if (fmt.equals("i4")) {
        text = "Integer";
      } else if (fmt.equals("f4")) {
        text = "Float";
      } else if (fmt.equals("f8")) {
        text = "Double";
      } else {
        text = "String";
      } // if
    } // if sgnTyp
    return text;
  } // getFormatText


  /**
   * Returns the name of the Server Extension function type
   */
  private String getSXSTypeText(int fmt) {
    // Returns null for any value outside 1 to 5.
    String text = null;

    if (fmt == 1) {
      text = "MapIn";
    } else if (fmt == 2) {
      text = "MapOut";
    } else if (fmt == 3) {
      text = "Query";
    } else if (fmt == 4) {
      text = "Delete";
    } else if (fmt == 5) {
      text = "Event";
    } // if

    return text;
  } // getSXSTypeText


  /**
   * Handle the Delete Function Overhead
   */
  private void handleDeleteFunction()
  throws IOException {

    // Delete adds no extra parameter and no result handling beyond the exception check in genCall.
    genFunctionHeader(4);
    genEnhanceDoc(4);
    genCall();
    return;
  }


  /**
   * Handle the Event Function Overhead
   */
  private void handleEventFunction()
  throws IOException {

    // The emitted event method resets initBrokerDone so the next call rebuilds the broker, and it
    // logs off only when a password was set.
    source.write("\n\t// The Event function\n");
    source.write("\tpublic int ");
    if (pTM == null) {
      source.write("JavaEvent");
    } else {
      source.write(pTM.getSXSName());
    }
    source.write("(int event)");
    source.write("\n\tthrows Exception {\n");
    source.write("\t\tif (initBrokerDone) {\n");
    source.write("\t\t\tinitBrokerDone = false;\n");
    source.write("\t\t\tif (password != null) {\n");
    source.write("\t\t\t\tbroker.logoff();\n\t\t}\n\t}\n");
    // The method's closing brace is written by generate after this returns.
    source.write("\t\treturn 0;\n");

    return;
  }


  /**
   * Handle the Map-In Function Overhead
   */
  private void handleMapInFunction()
  throws IOException {

    genFunctionHeader(1);
    genEnhanceDoc(1);
    genCall();

    // Process Output Parameters
    // Assign nodeinfo to output params
    String inoName = "";
    Part pitem = null;
    Vector tv = pTM.getTaminoMappingParts('O');
    for (int i = 0; i < tv.size(); i++) {
      pitem = (TaminoMappingPart)tv.elementAt(i);
      inoName = inoPrefix + pitem.getName();
      if (pitem.getName().equals("nodeInfo") && pitem.getIDLMapping() != null) {
        source.write("\t\t// Assign additional info field\n");
        // Emitted code takes the first quoted value after <Tamino, e.g. <Tamino ino:nodeInfo="ab">
        // yields the bytes of ab. The guard skips the copy when no quoted pair follows or the
        // caller passed null.
        source.write("\t\ti1 = result.indexOf(\"<Tamino\");\n");
        source.write("\t\ti1 = result.indexOf('\"', i1);\n");
        source.write("\t\ti2 = result.indexOf('\"', i1 + 1);\n");
        // The bytes are copied into the caller's byte[] (at most its length), as a new array would
        // not reach the caller.
        source.write("\t\tif (i1 < i2 && i2 > 0 && " + pitem.getName() + " != null) {\n");
        source.write("\t\t\tbyte[] value = result.substring(i1 + 1, i2).getBytes();\n");
        source.write("\t\t\tSystem.arraycopy(value, 0, " + pitem.getName() + ", 0, Math.min(value.length, "
                     + pitem.getName() + ".length));\n");
        source.write("\t\t}\n");
      } // if nodeInfo
    } // for

    return;
  } // handleMapInFunction


  /**
   * Handle the MapOut Function Overhead
   */
  private void handleMapOutFunction()
  throws IOException {

    genFunctionHeader(2);
    // Emitted code empties the caller's buffer before the call; StringBuffer.delete clamps an end
    // past the length, so length()+1 is accepted.
    source.write("\t\tif (pData == null) {\n\t\t\tpData = new StringBuffer();\n\t\t} else {\n");
    source.write("\t\t\tpData.delete(0,pData.length() + 1);\n\t\t}\n");
    genEnhanceDoc(2);
    genCall();


    source.write("\t\t// Assign the result string to pData\n");
    // Emitted code extracts the text between the end of the <Tamino start tag and the last '<',
    // e.g. <Tamino x="1"><a/></Tamino> gives <a/>, and inserts it into pData.
    source.write("\t\ti1 = result.indexOf(\"<Tamino\");\n");
    source.write("\t\ti1 = result.indexOf('>', i1 + 1);\n");
    source.write("\t\ti2 = result.lastIndexOf('<');\n");
    source.write("\t\tpData.insert(0,result.substring(i1 + 1,i2));\n");

    return;
  } // handleMapOutFunction


  /**
   * Handle the Query Function Overhead
   */
  private void handleQueryFunction()
  throws IOException {

    genFunctionHeader(3);
    // Same buffer reset as MapOut, so pData holds only this call's result.
    source.write("\t\tif (pData == null) {\n\t\t\tpData = new StringBuffer();\n\t\t} else {\n");
    source.write("\t\t\tpData.delete(0,pData.length() + 1);\n\t\t}\n");
    genEnhanceDoc(3);
    genCall();

    // Assign the call result in the output parameter 
    source.write("\t\t// Assign the result string to pData\n");
    // Same reply extraction as MapOut: the content of the Tamino element goes into pData.
    source.write("\t\ti1 = result.indexOf(\"<Tamino\");\n");
    source.write("\t\ti1 = result.indexOf('>', i1 + 1);\n");
    source.write("\t\ti2 = result.lastIndexOf('<');\n");
    source.write("\t\tpData.insert(0,result.substring(i1 + 1,i2));\n");

    return;
  } // handleQueryFunction

} // GenerateTaminoSxs
