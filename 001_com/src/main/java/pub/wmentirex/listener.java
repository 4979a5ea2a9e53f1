/*
 * Generates artifacts for the "WmEntireX" adapter from server namespace nodes: IDL files, flow
 * services, document types, and IDL for an existing service. Each service reads its inputs from
 * the pipeline and resolves the given name to an adapter service, listener node or connection
 * node. It then takes IDL metadata from that node's properties and hands it to CreateAssets,
 * IDLMetadata or EntirexExtractor. Failures caught in these services are written as text to
 * "result" rather than thrown. createDocumentTypes shares processConnection for listener and
 * connection nodes, while putDocDataToPipeline separately lifts a published document's fields to
 * the pipeline's top level.
 */
package pub.wmentirex;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.idl.IDLMetadata;
import com.zallador.entirex.wmadapter.CreateAssets;
import com.zallador.entirex.wmadapter.EntirexExtractor;
import com.zallador.entirex.wmadapter.FileCreator;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSType;
import com.wm.pkg.art.ns.AdapterServiceNode;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public class listener
{

  // ---( internal utility methods )---

  // ---( server methods )---





  public static void createIDL (IData pipeline)
  {
	// --- <<IS-START(createIDL)>> ---
    IDataCursor pipelineCursor = pipeline.getCursor();
    IDataCursor c;
		    					
	// Both "filename" and "input" are required; when either is null or empty, a message is set in
	// place of an exception.
	String filename = IDataUtil.getString(pipelineCursor, "filename");
			
	String inputService = IDataUtil.getString(pipelineCursor, "input");
	// Stays the result whenever no metadata is found, for example for a node of another type or
	// another adapter.
	String res = inputService + " not found or of wrong type";
	
	if (filename == null || filename.isEmpty())
		res = "No filename specified"; 
	else if (inputService == null || inputService.isEmpty())
		res = "No input specified";
	else {			
		NSName nameNSName = NSName.create(inputService);
				
		// When getService returns null, the name is looked up again as a plain namespace node in
		// the else branch.
		BaseService bs = Namespace.getService(nameNSName);
	
		String metaData = null;
		String functionName = null;
		Properties serviceNames = new Properties();
		String connDataName = null;
		try {			
			if (bs != null) {
				
				// It is a WmEntireX Adapter Service
				if (bs instanceof AdapterServiceNode) {
					AdapterServiceNode adpNode = (AdapterServiceNode)bs;
					if ("WmEntireX".equals(adpNode.getAdapterTypeName())) {
						c = adpNode.getAsData().getCursor();						
						// For a "WmEntireX" adapter service, the metadata and function name are
						// nested in IRTNODE_PROPERTIES, then templateProperties.
						IData irtNodeProperties = IDataUtil.getIData(c, "IRTNODE_PROPERTIES");											
						c.destroy();
																
						c = irtNodeProperties.getCursor();
						IData templateProps = IDataUtil.getIData(c, "templateProperties");						
						c.destroy();
						
						c = templateProps.getCursor();
						metaData = IDataUtil.getString(c, "metaData");
						functionName = IDataUtil.getString(c, "functionName");						
					} 
				}								
			}
			else {
				// No BaseService found, so look up the namespace node
				// (AdapterRuntimeListener or ConnectionData)
				NSNode node = Namespace.current().getNode(nameNSName);
				if (node != null) {
					NSType nodeType = node.getNodeTypeObj();
					if ("AdapterRuntimeListener".equals(nodeType.getType())) {
						c = node.getAsData().getCursor();										
						String nodeProperty = IDataUtil.getString(c, "IRTNODE_PROPERTY");						
						c.destroy();
						
						// The listener's IRTNODE_PROPERTY string is decoded by
						// supportinfo.stringToIDataNodeProperties into a document holding the
						// connection node name, the adapter type and the listener properties.
						c = supportinfo.stringToIDataNodeProperties(nodeProperty).getCursor();
						
						connDataName = IDataUtil.getString(c, "connDataNodeName");
						String adapterTypeName = IDataUtil.getString(c, "adapterTypeName");						

						IData listenerProperties = IDataUtil.getIData(c, "listenerProperties");
						c.destroy();
						if ("WmEntireX".equals(adapterTypeName)) {

							IData inp = IDataFactory.create();
						    IDataCursor cursor = inp.getCursor();
						    IDataUtil.put(cursor, "name", connDataName);
						    cursor.destroy();
						    IData result = IDataFactory.create();
						    // The connection node is fetched by name through the wm.server.ns
						    // getNode service, and only a ConnectionDataNode result supplies
						    // metaData from its "propertyFile" property.
						    cursor = Service.doInvoke("wm.server.ns", "getNode", inp).getCursor();
						    Object oOut = IDataUtil.get(cursor, "node");
						    cursor.destroy();
						    							    
						    if (oOut instanceof ConnectionDataNode) {
						    	ConnectionDataNode connDataNode = (ConnectionDataNode)oOut;
						    	c = connDataNode.getConnectionProperties().getCursor();
						    	metaData = IDataUtil.getString(c, "propertyFile");
								c.destroy();
						    }
							
						    c = listenerProperties.getCursor();
						    String serviceNameString = IDataUtil.getString(c, "serviceNames");
						    // Program names and service names are space-separated lists paired by
						    // position: "P1 P2 P3" with "a:s1 a:s2" maps P1 and P2 to " // IS
						    // service ..." texts, and P3 is skipped because it has no service.
						    String[] listenerServiceProps = IDataUtil.getString(c, "programNames").split(" ");
						    String[] listenerServices = serviceNameString.split(" ");		
	        
						    for (int i = 0; i < listenerServiceProps.length; i++)
	        	 	    		if (i<listenerServices.length)
	        	 	    			serviceNames.put(listenerServiceProps[i], " // IS service "+listenerServices[i]);
						    c.destroy();
						}
					}	
					else if ("ConnectionData".equals(nodeType.getType())) {
						ConnectionDataNode connDataNode = (ConnectionDataNode)node;
				    	c = connDataNode.getConnectionProperties().getCursor();
				    	metaData = IDataUtil.getString(c, "propertyFile");
						c.destroy();
					}
				}
			}
						
			// Without metaData no file is written and the default message stays in res.
			if (metaData != null) {
				try {									
					// FileCreator gets the name and the ".idl" extension; the file name it reports
					// is used in the success message.
					FileCreator idlFile = new FileCreator(filename, ".idl");																	
						PrintStream out = idlFile.getPrintStream();
						
						
						// Comment
						String isHost = "";
						String isPort = "";
						// Host and port are used only for the header; if the lookup fails, the
						// host slot holds the exception text and the port stays empty.
						try {						
							
							IData isAdminInput = IDataFactory.create();							
						    						    
						    IData isAdminOutput = Service.doInvoke("wm.server.admin", "getServerHost", isAdminInput);
						    
						    IDataCursor aCursor = isAdminOutput.getCursor();
						    isHost = IDataUtil.getString(aCursor, "serverHost");
						    isPort = IDataUtil.getString(aCursor, "serverPort");
						    aCursor.destroy();
						    
				    	} catch (Exception e) {
				    		isHost = e.toString();
				    	}

						out.println("/* Created from " + inputService + " on Integration Server " + isHost+":"+isPort + " by " + EntireXVersion.getVersionString());
						out.println("/* on "+ new Date());
						out.println();

						// IDL
						IDLMetadata.createIDL(out, metaData, functionName, serviceNames);
						out.flush();
						out.close();													
						res = "IDL file "+idlFile.getFileName()+" created";						
				}
				catch (IllegalArgumentException e) {
					// An IllegalArgumentException from file creation or IDL generation is reported
					// by message only; other exceptions reach the outer catch, which also dumps
					// the stack trace.
					res = "Error: " + e.getMessage();
				}															
			}																		
		} catch (Exception e) {			
			Dump.printStackTrace(e);
			res = "Error: "+e.toString();
		}																	
	}
	
	IDataUtil.put(pipelineCursor, "result", res);
	pipelineCursor.destroy();
		    					                                                                                                                                                                                              			
					
	// --- <<IS-END>> ---

  }




  public static void createFlow (IData pipeline)
  {
	// --- <<IS-START(createFlow)>> ---
    IDataCursor pipelineCursor = pipeline.getCursor();
    IDataCursor c;
    
    // "listener" is required, and "packageName" is optional.
    String inputService = IDataUtil.getString(pipelineCursor, "listener");
    String res;
	
    String packageName = IDataUtil.getString(pipelineCursor, "packageName");
    
	if (inputService == null || inputService.isEmpty())
		res = "No listener specified"; 
	else {
		NSName nameNSName = NSName.create(inputService);
		
		NSNode ns = Namespace.current().getNode(nameNSName);
		
		if (ns != null){
			
			String connDataName = null;								
			
			// Default result for a node that is not a listener or whose adapter type is not
			// "WmEntireX".
			res = inputService + " is not an EntireX Listener";
							
			NSType nodeType = ns.getNodeTypeObj();
			if ("AdapterRuntimeListener".equals(nodeType.getType())) {
				c = ns.getAsData().getCursor();										
				String nodeProperty = IDataUtil.getString(c, "IRTNODE_PROPERTY");						
				c.destroy();
				
				try {
					c = supportinfo.stringToIDataNodeProperties(nodeProperty).getCursor();
				} catch (InvalidDatatypeException | IOException e) {
					// A decoding failure is rethrown unchecked, so it leaves the service instead
					// of being written to "result".
					throw new IllegalArgumentException(e);
				}
				
				connDataName = IDataUtil.getString(c, "connDataNodeName");
				String adapterTypeName = IDataUtil.getString(c, "adapterTypeName");						

				IData listenerProperties = IDataUtil.getIData(c, "listenerProperties");
				c.destroy();
				if ("WmEntireX".equals(adapterTypeName)) {
								
					// An empty packageName means the listener's own package; a named package must
					// exist, or only a message is returned.
					if (packageName == null || packageName.isEmpty())					
						packageName = ns.getPackage().getName();

					if (PackageManager.getPackage(packageName) == null)
					 	res = "Package "+packageName+" does not exist";
					else {																								
					    
					    c = listenerProperties.getCursor();

					    try {					    	
		    				IDLMetadata idl;
		    				
		    				idl = CreateAssets.getMetaDataFromConnection(connDataName);
		    				
		    				// A connection whose factory type name ends in
		    				// EntireXReliableListenerConnectionFactory counts as reliable, and
		    				// that flag is passed on to createFlows.
		    				boolean isReliable = CreateAssets.getConnectionObject(connDataName).getConnectionFactoryTypeName().endsWith("EntireXReliableListenerConnectionFactory");
		    				
		    				// The cursor on listenerProperties is handed to CreateAssets to build
		    				// the program-to-service map, and it is destroyed only after the try
		    				// block.
		    				Map<String,String> serviceNames = CreateAssets.createServiceNamesMapFromListenerProperties(c);
		        
		    				int docTypes = CreateAssets.createFlows(idl, packageName, isReliable, nameNSName, serviceNames);
		    				
		    				res = "Flows created in package "+packageName+": "+docTypes;
		    																	    		    				
			    	   	} catch (Exception e) {
			    	   		Dump.printStackTrace(e);
			    	   		res = "Error: "+e.toString();
			    	   	}
					    c.destroy();
					}
					
					
				}
			}					
		} else
			res = inputService + " not found";
	}
	

	IDataUtil.put(pipelineCursor, "result", res);
	pipelineCursor.destroy();        
                              			
	// --- <<IS-END>> ---

  }




  public static void createDocumentTypes (IData pipeline)
  {
	// --- <<IS-START(createDocumentTypes)>> ---
    IDataCursor pipelineCursor = pipeline.getCursor();
    IDataCursor c;
	String inputService = IDataUtil.getString(pipelineCursor, "input");
	String namespace = IDataUtil.getString(pipelineCursor, "namespace");
	String packageName = IDataUtil.getString(pipelineCursor, "packageName");
		
	String res;
	// Inputs are checked in this order and the first failure wins: input, packageName, package
	// existence, namespace present, then no ':' in namespace.
	if (inputService == null || inputService.isEmpty())
		res = "No input specified";
	else if (packageName == null || packageName.isEmpty())
		res = "No packageName specified";
	else if (PackageManager.getPackage(packageName) == null)
		res = "Package "+packageName+" does not exist";
	else if (namespace == null || namespace.isEmpty())
		res = "No namespace specified";
	else if (namespace.contains(":"))
		res = "Invalid namespace (should not contain ':')";
	else {
		NSName nameNSName = NSName.create(inputService);
		NSNode ns = Namespace.current().getNode(nameNSName);
		
		if (ns == null) {
			// A name not found in the namespace is tried as an IDL file path when it ends in
			// ".idl", for example "calc.idl", and a null function name is passed to
			// createDocTypes.
			if (inputService.endsWith(".idl"))
				try {					
					IDLMetadata idl = new IDLMetadata(inputService, null);
					int docTypes = CreateAssets.createDocTypes(idl, null, packageName, namespace);
					res = "Document Types created: "+docTypes;
				} catch (Exception e) {
					Dump.printStackTrace(e);
					res = "Error: "+e.toString();
				}
			else
				res = inputService + " not found";																					
		} else {
			String functionName = null;

			// Default result for a node that is neither a listener, a connection node nor an
			// adapter service.
			res = inputService + " is of wrong type";
							
			NSType nodeType = ns.getNodeTypeObj();
			if ("AdapterRuntimeListener".equals(nodeType.getType())) {
				c = ns.getAsData().getCursor();										
				String nodeProperty = IDataUtil.getString(c, "IRTNODE_PROPERTY");						
				c.destroy();
				
				try {
					c = supportinfo.stringToIDataNodeProperties(nodeProperty).getCursor();
				} catch (InvalidDatatypeException | IOException e) {
					throw new IllegalArgumentException(e);
				}
				
				String connDataName = IDataUtil.getString(c, "connDataNodeName");
				String adapterTypeName = IDataUtil.getString(c, "adapterTypeName");						

				c.destroy();
				if ("WmEntireX".equals(adapterTypeName)) {
					// For a listener, the document types come from its connection node, so it
					// takes the same path as a connection input.
					res = processConnection(connDataName, packageName, namespace);
				}
				else
					res = inputService + " is not an EntireX Listener";
			}
			else if ("ConnectionData".equals(nodeType.getType()))
				res = processConnection(inputService, packageName, namespace);		
			else if (ns instanceof AdapterServiceNode) {
				// A non-"WmEntireX" adapter service keeps the wrong-type message; errors here are
				// reported through getMessage rather than toString.
				try {
					AdapterServiceNode adpNode = (AdapterServiceNode)ns;
					if ("WmEntireX".equals(adpNode.getAdapterTypeName())) {
						c = adpNode.getAsData().getCursor();						
						IData irtNodeProperties = IDataUtil.getIData(c, "IRTNODE_PROPERTIES");											
						c.destroy();
																
						c = irtNodeProperties.getCursor();
						IData templateProps = IDataUtil.getIData(c, "templateProperties");						
						c.destroy();
						
						c = templateProps.getCursor();
						IDLMetadata idl = new IDLMetadata(IDataUtil.getString(c, "metaData"), null);
						functionName = IDataUtil.getString(c, "functionName");
						int docTypes = CreateAssets.createDocTypes(idl, functionName, packageName, namespace);
						res = "Document Types created: "+docTypes;
					} 
				} catch (Exception e) {
					Dump.printStackTrace(e);
					res = "Error: "+e.getMessage();
				}
			}																	
		}
	}
	

	IDataUtil.put(pipelineCursor, "result", res);
	pipelineCursor.destroy();        
                              			
	// --- <<IS-END>> ---

  }




  public static void generateIDLfromService (IData pipeline)
  {
	// --- <<IS-START(generateIDLfromService)>> ---
    IDataCursor c = pipeline.getCursor();
    String res = "";
    try {
	    String serviceName = IDataUtil.getString(c, "serviceName");		
		String filename = IDataUtil.getString(c, "filename");
		
		String library = IDataUtil.getString(c, "libraryName");
		String stringType = IDataUtil.getString(c, "stringType");		
		String language = IDataUtil.getString(c, "language");
	
		// The result of createIdlForService is written as "result"; a failure is written there as
		// an "Error:" text.
		IDataUtil.put(c, "result", (new EntirexExtractor()).createIdlForService(serviceName, filename, library, stringType, language));;
		c.destroy();
    }    
	catch (listenerParseException e) {
		Dump.printStackTrace(e);
		IDataUtil.put(c, "result", "Error: "+e.toString());
		c.destroy();
	}    
	// --- <<IS-END>> ---

  }




  public static final void putDocDataToPipeline (IData pipeline)
  {
	// --- <<IS-START(putDocDataToPipeline)>> ---
    IDataCursor cursor = pipeline.getCursor();
    // Scans top-level pipeline entries for the first IData value whose key ends in
    // "PublishDocument", for example "orderPublishDocument".
    while (cursor.hasMoreData()) {
    	cursor.next();
    	if (cursor.getValue() instanceof IData && cursor.getKey().endsWith("PublishDocument")) {
	    	IDataCursor docCursor = ((IData)cursor.getValue()).getCursor();
	    	while (docCursor.hasMoreData()) {
	    	    docCursor.next();
	    	    // Each field of that document is put at the pipeline's top level, replacing any
	    	    // entry with the same key; the document entry itself is not removed.
	    	    IDataUtil.put(cursor, docCursor.getKey(), docCursor.getValue());
	    	}
	    	docCursor.destroy();
	    	// Only the first matching document is copied.
	    	break;
    	}
    }
    cursor.destroy();
	// --- <<IS-END>> ---

  }

  // --- <<IS-START-SHARED>> ---
  
  private static String processConnection(String connDataName, String packageName, String namespace) {
		String res;
		try {			
			// A reliable listener connection is refused with a message; otherwise the metadata is
			// read from the connection, and document types are created with a null function name
			// and counted in the returned text.
			boolean isReliable = CreateAssets.getConnectionObject(connDataName).getConnectionFactoryTypeName().endsWith("EntireXReliableListenerConnectionFactory");
			if (isReliable)
				res = "Generate Document Types for Reliable Listeners or Reliable Listener Connections not possible";
			else {					
				IDLMetadata idl = CreateAssets.getMetaDataFromConnection(connDataName);
    		
				int docTypes = CreateAssets.createDocTypes(idl, null, packageName, namespace);
				res = "Document Types created: "+docTypes;
			}		    						    		    				
		} catch (Exception e) {
			Dump.printStackTrace(e);
			res = "Error: "+e.getMessage();
		}
		return res;
  }
  
  // --- <<IS-END-SHARED>> ---
}
