package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Stack;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 *  This class is the entry point for setting up XML and Java/RPC mappings.<br>
 *  During Setup an application must instantiate an XMLAdapter
 *  and register a complete XML/RPC mapping to the runtime environment
 *  using the method load().<br>
*/
public final class XMLRuntime { 

  private MapNode sources, targets; 
  private BaseNode types, rpcTypes, xmlTypes;
  private TypeNode typeNode;
  private ValueNode valueNode;
  private XMLRPCService xmlrpcService; 

  private final static int TRACELEVEL = 0;
  static boolean SIMULATE = false;  

  Parser saxParser = null;
  final static String SAX_PARSER = "com.jclark.xml.sax.Driver";

  private XMLMapEngine engine;
  private boolean engineInvalid;
  private boolean original;

  private static final boolean SIMULATE_MARSHALLING = false;

/** Constructor, the service is supplied later 
 * @exception XMLException e
 */
  XMLRuntime() throws XMLException { 
    this((XMLRPCService)null);
  }

/**
* Constructor
* Here you can supply the service upon construction.
* @param service the XML-RPC service
* @exception XMLException e
*/
  public XMLRuntime (XMLRPCService service) throws XMLException { 
    sources = new MapNode("sources");
    targets = new MapNode("targets");
    types = new BaseNodeImpl("types");
    rpcTypes = new BaseNodeImpl( "RPC" );
    xmlTypes = new BaseNodeImpl( "XML" );
    types.addChild( rpcTypes );
    types.addChild( xmlTypes );
    typeNode = null;
    valueNode = null;
    xmlrpcService = service;
    loadParser();
    this.engine = new XMLMapEngine(this, sources);
    this.engineInvalid = false;
    original = true;
  }

  /**
   * Copy constructor for getClone: the type and mapping trees are shared, not copied, while
   * typeNode, valueNode and the engine are per instance. original is false, so load() is refused
   * on a clone, because it would change trees the original and other clones also use.
   */
  private XMLRuntime (XMLRuntime xmlrt) { // clones an XMLRuntime, sharing its type and mapping trees
    sources = xmlrt.sources;
    targets = xmlrt.targets;
    types = xmlrt.types;
    rpcTypes = xmlrt.rpcTypes;
    xmlTypes = xmlrt.xmlTypes;
    typeNode = null;
    valueNode = null;
    xmlrpcService = xmlrt.xmlrpcService;
    saxParser = null;
    this.engine = new XMLMapEngine(this, sources);
    this.engineInvalid = xmlrt.engineInvalid;
    original = false;
  }

  /**
  * Method instantiates the adapter class with the given name.
  * If the class cannot be loaded or is no XMLAdapter an XMLException is thrown.
  * @param className the adapter class name
  * @exception XMLException "Adapter not available"
  * @see com.zallador.entirex.xml.rt.XMLException
  */
  public static XMLAdapter createAdapter (String className) throws XMLException {
    // Every failure, including a class that loads but is not an XMLAdapter, ends as code 5; the
    // catch below also turns the "invalid adapter" exception into "not available".
    if (className == null) throw new XMLException(5, "no adapter specified");
    try {
      Object obj = Class.forName(className).newInstance ();
      if (obj instanceof XMLAdapter) {
        return (XMLAdapter) obj;
      }
      throw new XMLException(5, className + " is an invalid adapter");
    }
    catch (Exception ex1) {
      throw new XMLException(5, "adapter " + className + " not available!");
    }
  }

  /**
   * Resolves a path that was pushed target-first in post(). The first loop walks the type tree
   * from rpcTypes until it reaches a program or document type; the second walks the value tree
   * with what is left of the stack. Returns null if the value path cannot be fully followed.
   */
  private ValueNode findValueNode (Stack stack, IndexStack indexStack) throws XMLException {
    MapNode mn = null;
    BaseNode bn = rpcTypes;
    boolean found = false;
    while ((bn != null) && (!stack.empty())) {
      mn = (MapNode) stack.pop();
      bn = mn.go(bn);
      if (bn == null) break;
      if (bn instanceof RPCTypeProgram) {
        typeNode = (RPCTypeProgram) bn;
        found = true;
        break;
      }
      if (bn instanceof XMLTypeDocument) {
        typeNode = (XMLTypeDocument) bn;
        found = true;
        break;
      }
    }
    if (!found) {
      throw new XMLException(4, "path cannot be resolved " + ((mn != null) ? mn.getName() : ""));
    }
    // The value node is kept across posts while the type is the same, so successive fields of one
    // document fill one value tree; a new one is created only when the resolved type changes.
    if ((valueNode == null) || (valueNode.getType() != typeNode)) {
      valueNode = typeNode.createValueNode();
    }
    int i = 0;
    bn = valueNode;
    while ((bn != null) && (!stack.empty())) {
      mn = (MapNode) stack.pop();
      // Iterator mappings take their indexes from indexStack in pop order, so indexStack must hold
      // one index for each iterator on the path, outermost first.
      if (mn instanceof ChildIteratorMapping) {
        int idx = indexStack.get(i++);
        ((ChildIteratorMapping)mn).setIndex(idx);
      }
      bn = mn.go(bn);
    }
    return stack.empty() && (bn != null) ? (ValueNode) bn : null;
  }

  /**
   * Gets a new clone
   */
  final XMLRuntime getClone () {
    return new XMLRuntime(this);
  }

/**
 * Converts a file name into a file URL.
 * @param fname the file name
*/
  private static String getFileURL (String fname) {
    if (fname.startsWith("file:")) return fname;
    File file = new File(fname);
    return "file:///" + file.getAbsolutePath();
  }

  static private String encoding = null;

  /**
   * Returns the standard XML encoding.
   */
  static public String getXMLStdEncoding () {
    // The result is cached in a static field after the first call, so later changes to
    // file.encoding are ignored. If file.encoding is null, null is returned and nothing is cached.
    if (encoding != null) return encoding;
    String str = System.getProperty("file.encoding");
    if (str == null) return null;
    str = str.toUpperCase();
    // Only these Windows code page prefixes are mapped to XML encoding names; any other value comes
    // back as the upper-cased property value.
    if (str.startsWith("CP1252")) str = "iso-8859-1";
    else if (str.startsWith("CP1250")) str = "windows-1250";
    else if (str.startsWith("CP1251")) str = "windows-1251";
    else if (str.startsWith("CP1253")) str = "iso-8859-7";
    else if (str.startsWith("CP1254")) str = "iso-8859-3";
    else if (str.startsWith("CP1255")) str = "iso-8859-8";
    else if (str.startsWith("CP1256")) str = "windows-1256";
    else if (str.startsWith("CP1257")) str = "iso-8859-4";
    encoding = str;
    return encoding;
  }


  private void invoke ( RPCValueProgram vnp ) throws BrokerException{
    if (xmlrpcService != null) xmlrpcService.invoke( vnp );
  }


  ValueNode invokeXML ( Reader r ) throws IOException, XMLException, BrokerException{
    // Passing no writer skips writeDocument; the result is the valueNode that the engine filled
    // through post() during parsing.
    invokeXML(r, null); // the engine (filter) fills valueNode
    return valueNode;   
  }

/* 
 * Reads input, maps values to instantiate a java object and invokes a remote/local method.
 * Return values are mapped back into the general format and written to the output.
 */
  public void invokeXML ( Reader inx, Writer outx ) 
    throws IOException, XMLException, BrokerException {
    // load() sets engineInvalid after adding mappings, so the engine re-reads the map tree before
    // the first parse that follows.
    if (engineInvalid) { // the engine is invalid reparse the map-tree
      engine.reload();
      engineInvalid = false;
    }
    if (saxParser == null) loadParser();
    LineNumberReader inxReader = new LineNumberReader(inx, 4096);
    // Resets per-request state so writeDocument does not emit a document for the previous request
    // when this input resolves no type.
    engine.reset();
    typeNode = null;
    valueNode = null;
    try {
      saxParser.setDocumentHandler(engine);
      InputSource is = new InputSource(inxReader);
      saxParser.parse(is);
    }
    catch (SAXException ex) {
      int lineNo = inxReader.getLineNumber();
      // Exceptions thrown from the document handler reach this point wrapped in a SAXException;
      // broker and mapping errors are unwrapped so callers see their original type. Anything else
      // becomes code 3 with the reader's line number.
      if (ex.getException() != null) {
        Exception excep = ex.getException();
        if (excep instanceof BrokerException) throw (BrokerException) excep;
        if (excep instanceof XMLException) throw (XMLException) excep;
      }
      throw new XMLException( 3, ex.toString() + " ( in line " + lineNo + ")");
    }

    if (outx != null) {       // output parameter
      writeDocument(outx);
    }
  }


/* 
 * Reads input, maps values to instantiate a java object and invokes a remote/local method.
 * Return values are mapped back into the general format and written to a String.
 */
  public String invokeXML ( String inx ) throws XMLException,  BrokerException {
    try {
      StringWriter sw = new StringWriter();
      invokeXML(new StringReader(inx), sw);
      return sw.toString();	 
    } catch ( IOException ex ) {
      throw new XMLException(1, ex.toString());
    }
  }


/**
 * Method the complete description of the runtime is loaded using this method. 
 * @param adapter the adapter supplying types and mappings
 * @exception XMLException e
 * @see com.zallador.entirex.xml.rt.XMLAdapter
 * @see com.zallador.entirex.xml.rt.XMLException 
*/
  public void load (XMLAdapter adapter) throws XMLException {
    // Clones share trees with the original, so only the original may register types and mappings.
    if (!original) throw new XMLException(1,
                            "runtime cannot load additional adapters");

    ChildContainer obj = adapter.getRPCTypeRoot();
    if (obj != null) {
      // A root that is itself a TypeNode is registered directly; otherwise only its direct
      // TypeNode children are registered and other children are skipped.
      if (!(obj instanceof TypeNode)) {
        BaseNode node;
        for (int i = 0; i < obj.getChildCount(); ++i)
          if ((node = obj.getChild(i)) instanceof TypeNode)
          registerRpcType ((TypeNode)node);
      } else registerRpcType ((TypeNode)obj);
    }

    if ((obj = adapter.getXMLTypeRoot()) != null) {
      if (!(obj instanceof TypeNode)) {
        BaseNode node;
        for (int i = 0; i < obj.getChildCount(); ++i)
          if ((node = obj.getChild(i)) instanceof TypeNode) 
                 registerXmlType (node);
      }
      else{
        registerXmlType ((TypeNode) obj);
      }
    }

    // Marked before the mappings are added, so even a partial load makes the next invokeXML
    // rebuild the engine.
    engineInvalid = true;    
    MapEntries entries = adapter.getInMappings();
    if (entries != null) {
      for (int i = 0; i < entries.getEntryCount(); ++i) {
        MapEntries.MapEntry me = entries.getEntry(i);
        this.registerMapping(me.getFrom(), me.getTo());
      }
    }
    entries = adapter.getOutMappings();
    if (entries != null) {
      for (int i = 0; i < entries.getEntryCount(); ++i) {
        MapEntries.MapEntry me = entries.getEntry(i);
        this.registerMapping(me.getFrom(), me.getTo());
      }
    }  
  }


  private void loadParser() 
    throws XMLException{
    try {
      Class c = Class.forName(SAX_PARSER);
      saxParser = (Parser) c.newInstance();
      // Every external entity resolves to empty input, so DTDs and other external references in a
      // request are never fetched.
      saxParser.setEntityResolver(new EntityResolver() {
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });
    }
    catch (Exception ex1) {
      throw new XMLException(1, 
          "SAX Parser cannot be loaded! (" + ex1 + ")");
    }
  }


  private static void mapValues (ValueNode tg, ValueNode src,
                         MapNode mappingRoot) throws XMLException {
    new MapValues(tg, src, mappingRoot);
  }


  void post (MapNode atpath, String value, IndexStack indexStack) 
    throws XMLException, BrokerException {
      Stack stack = new Stack();
      BaseNode bn = atpath;
      // Pushes the ancestors of atpath up to the child of targets, so the top-level mapping ends
      // up on top of the stack for findValueNode.
      while (bn != null) {
        stack.push (bn);
        if (bn.getParent() == targets) break;
        bn = bn.getParent();
      }
      ValueNode vnode;
      if ((vnode = findValueNode(stack, indexStack)) != null) {
        // Reaching a program value triggers the RPC call before the value is set, so the call
        // happens whenever a path ends at the program node itself.
        if (vnode.getType() instanceof RPCTypeProgram) {
          if (SIMULATE) simulateCall(vnode);
           else invoke( (RPCValueProgram) vnode );
        }
        vnode.setValue(value);
      } else{
        throw new XMLException(4, "cannot find an attached object: " + atpath.getName());
      }
  }


  private static void randValues(ValueNode vn){
    TypeNode tn = vn.getType();
    if ((vn.getValue() != null) && (tn instanceof RPCTypeScalar)) { 
      vn.setValue("*"+vn.getValue()+"*");
    }
    else if (tn instanceof RPCTypeInt) {
          vn.setValue(String.valueOf(Rand.nextInt()));
    }
    else if (tn instanceof RPCTypeFloat) {
          vn.setValue(String.valueOf(Rand.nextFloat()));
    }
    else if (tn instanceof RPCTypeNumber) {
          vn.setValue(String.valueOf(Rand.nextInt()));
    }
    else if (tn instanceof RPCTypeScalar) {
          vn.setValue (Rand.nextString());
    } 
    else if (tn instanceof RPCTypeStructure) {
      for (int i = 0; i < vn.getChildCount(); ++i) {
        ValueNode vnode = (ValueNode) vn.getChild(i);
        randValues(vnode);
      }
    }
    else if (tn instanceof RPCTypeArray) {
      int max = vn.getChildCount();
      // An empty array is filled for 10 elements; this relies on getChild creating elements on
      // demand.
      if (max < 1) max = 10;
      for (int i = 0; i < max; ++i) {
        ValueNode vnode = (ValueNode) vn.getChild(i);
        randValues(vnode);
      }
    }
  }


  private void registerMapping( String from, String to ) throws XMLException
  {
    MapNode rm = MapNode.addPath( sources, from );
    if ( rm == null ) return;
    MapNode tm = MapNode.addPath( targets, to );
    if ( tm == null ) return;
    // A source path can be attached to only one target; a second mapping for the same source fails
    // with code 4.
    if ( rm.getAttached() != null )
    throw new XMLException(4,
        "an item "+ rm.getName() +" is still mapped to another target");
    rm.attach( tm );
  }


  private void registerRpcType( TypeNode tn ){
    rpcTypes.addChild( tn );
  }


  private void registerXmlType( BaseNode tn ){
    xmlTypes.addChild( tn );
  }


   /**
    * Sets the xmlrpc service
    */
  final void setXMLRPCService( XMLRPCService svc ){
    xmlrpcService = svc;
  }


  private static void simulateCall( ValueNode parent ){
    for (int i = 0; i < parent.getChildCount(); ++i) {
      ValueNode vn = (ValueNode) parent.getChild(i);
      // Only parameters marked direct-out get simulated values; input parameters keep their
      // values.
      if (vn.getType() instanceof RPCType && ((RPCType) vn.getType()).isDirectOut()) {
        randValues(vn);
			}
    }
  }


  private void writeDocument (Writer writer) 
                 throws XMLException, IOException {
    if (typeNode == null) return;
    MapNode spath = (MapNode)OnBaseNode.findNodeByNames(sources, rpcTypes, typeNode);
    // No output is produced when the type has no source mapping or maps to the sources root
    // itself.
    if ((spath == sources) || (spath == null)) return;
    if (spath.getAttached() == null)
       throw new XMLException(4, "nothing attached");
    XMLTypeElement te = (XMLTypeElement) OnBaseNode.findNodeByNames(xmlTypes, targets, spath.getAttached());
    if (te == null) throw new XMLException(4, "cannot find attached type");
    
    XMLValueElement value = (XMLValueElement)te.createValueNode(), root = value;
    // build the enclosing elements up to the document root
    while (true) {
      XMLValueElement parent = root.createParent();
      if ((parent == null) || (parent.getType() == xmlTypes)) break;
      root = parent;
    }
    mapValues(value, valueNode, spath);
    root.writeDocument (writer);
  }


}
