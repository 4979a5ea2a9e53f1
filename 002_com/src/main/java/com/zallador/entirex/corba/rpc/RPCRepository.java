/*
 * Loads an XML repository document from a URL, or builds an empty one whose root carries the
 * current version, and keeps the libraries read from it in one shared instance. Init(filename)
 * parses the document, creates a new instance and fills its library list from the element children
 * of the root node. Init() and find then give callers that instance and its libraries by name.
 * WriteXmlFile writes a document out with a pretty-printing writer.
 */
package com.zallador.entirex.corba.rpc;

import com.renredex.dom.DOM;
import com.zallador.entirex.aci.EntireXVersion;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class implements the RPC repository. The repository holds the
 * libraries read from the repository document.
 */
public class RPCRepository {
  /**
   * Shared instance returned by Init(); it stays null until Init(filename) succeeds, and each
   * successful call replaces it.
   */
  static private RPCRepository theRepository = null;

  static private final String RootNodeName = "EntireXCorbaGateway";

  private Vector m_Libraries = null;

  public static RPCRepository Init () {
    return theRepository;
  }

  /**
   * On a parse failure this returns null and keeps any earlier instance. A null or empty filename
   * yields an instance with no libraries, because parseFile then returns the empty document.
   */
  public static RPCRepository Init ( String filename ) {
    Document doc = parseFile(filename);
    if( doc != null ) {
      theRepository = new RPCRepository();
      theRepository.fromXML(doc);

      return theRepository;
    }

    return null;
  }

  static public void WriteXmlFile( String filename, Document doc )
    throws MalformedURLException {
    DOM dom = new DOM();
    dom.setWriter( new PrettyXmlWriter() );

    // The filename is read as a URL and only its path part is used, so file:/tmp/repo.xml writes
    // to /tmp/repo.xml.
    if( filename != null && !filename.equals("") )
      dom.writeDocument(doc, (new URL(filename)).getFile());
    else
      dom.writeDocument(doc,System.out);
  }

  public Enumeration elements () {
    return m_Libraries.elements();
  }

  static public Document emptyDocument() {
    StringBuffer buf = new StringBuffer();

    buf.append("<?xml version=\"1.0\"?>")
       .append("<").append( RootNodeName ).append(" Version= \"")
       .append( EntireXVersion.getVersion() ).append("\" ")
       .append( "xmlns=\"http://namespaces.zallador.com/entirex/corba/rpc\"")
       .append(">")
       .append("</").append( RootNodeName ).append(">");

    String xml = buf.toString();

    Document doc;
    try {
      DOM dom = new DOM();
      dom.setProperty("sax.driver","com.jclark.xml.sax.Driver");
      doc = dom.readDocument(new StringReader(xml));
    } catch( Throwable t ) {
      t.printStackTrace();
      doc = null;
    }

    return doc;
  }

  /**
   * Compares corba_name without regard to case and returns the first hit, so a search for "calc"
   * finds a library named "Calc". Returns null on no match or when no list was built.
   */
  public AST_Library find(String libraryName){
    if(m_Libraries == null) return null;

    AST_Library lib;
    for(int i=0; i < m_Libraries.size(); i++){
      lib = (AST_Library)m_Libraries.elementAt(i);
      if(lib.corba_name().compareToIgnoreCase(libraryName) == 0) return lib;
    }
    return null;
  }

  // ============================================================================
  // PROTECTED & PRIVATE *******************************************************
  // ============================================================================

  private RPCRepository () {}

  private void fromXML(Document doc) {
    m_Libraries = new Vector();
    Node sagidl = null;
    Node node;
    AST_Library astLib;

    sagidl = getIDLNode(doc);
    if( sagidl == null) {
      System.err.println("invalid repository file. 'sagidl' node not found");
      // The process ends with status 2 when the root element is missing.
      System.exit(2);
    }

    // Text and comment nodes are skipped, and so are libraries for which AST_Library.fromXML
    // returns null.
    for(node = sagidl.getFirstChild(); node != null; node = node.getNextSibling() ) {
      if( node.getNodeType() == Node.ELEMENT_NODE ) {
        astLib = AST_Library.fromXML(node);

        if(astLib != null) m_Libraries.addElement(astLib);
      }
    }
  }

  static public Node getIDLNode( Document doc ) {
    Node node;

    // Walks the document element and its siblings, and yields null when none is an element named
    // RootNodeName.
    for (node = doc.getDocumentElement(); node != null; node = node.getNextSibling()){
      if ((node.getNodeType() == Node.ELEMENT_NODE)
         && node.getNodeName().equals(RootNodeName) )
        break;
    }

    return node;
  }

  static public Document parseFile( String filename ) {
    if( filename == null || filename.equals("") )
      return emptyDocument();

    Document doc;
    try {
      DOM dom = new DOM();
      dom.setProperty("sax.driver","com.jclark.xml.sax.Driver");
      doc = dom.readDocument(new URL(filename));
    } catch( Throwable t ) {
      t.printStackTrace();

      doc = null;
    }

    return doc;
  }

}
