package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps between the RPC value tree and the XML tree (IDS).
 */

abstract class Mapping {
	/**
	 * Either XML or SOAP traffic.
	 */
	static final int MAPPING_TYPE_XML  = 0;
	static final int MAPPING_TYPE_SOAP = 1;
	
	/**
	 * Following constants are for internal use only.
	 */
    static final int MAPPING_TYPE_XML_AXIOM       = 2;
    static final int MAPPING_TYPE_SOAP11_AXIOM    = 3;
    static final int MAPPING_TYPE_SOAP12_AXIOM    = 4;

	// first character of map names that address children by position
	static final char C_QUESTIONMARK = '?';

	/**
	 * Old marshalling: set for protocol versions below 2000. If set, newly
	 * created value nodes are linked to their previous and next nodes.
	 */
	boolean oldMarshalling=false;

	/**
	 * IDNodes active for this mapping.
	 */
	Map<String, Object> idNodes = null;

	/**
	 * Identifies what type of mapping is currently active. To be set by subclasses.
	 */
	protected int mappingType;
	int getMappingType() {return mappingType;}
	void setMappingType(int mappingType) {this.mappingType = mappingType;}

	/**
	 * Loaded XML runtime repository
	 */
	XMLRuntimeRepository xmlRuntimeRepository=null;

	/**
	 * Context information needed for mapping
	 */
	ContextInfo contextInfo=null;

	/**
	 * Program context is extracted from above context information
	 */
	ProgramContext programContext=null;

	/**
	 * XML Value Tree
	 */
	XMLValueElement xmlValueNode = null;

	/**
	 * OM Value elements
	 */
	org.apache.axiom.om.OMElement omValueRoot = null;

	/**
	 * RPC Value Tree
	 */
	RPCValueNode rpcValueNode = null;

	/**
	 * Map Tree
	 */
	MapNode mnRoot = null;

	/**
	 * RPC Type Tree
	 */
	RPCType rpcTypeRoot = null;

	/**
	 * Applied map rule 
	 */
	protected MapRule mapRule = null;
	
	/**
	* XML type tree is used to create "holes" or undefined types. On marshal
	* both types and values are filled at the same time, there are no "holes".
	 */
	protected XMLTypeElement xmlTypeRoot = null;

	/**
	 * The automatic indexes are stored here.
	 */
	protected IndexStack indexStack=null;

	/**
	 * Standard constructor.
	 * @param xmlRuntimeRepository Loaded XML runtime repository
	 * @param contextInfo Context information
	 */
	Mapping(XMLRuntimeRepository xmlRuntimeRepository, ContextInfo contextInfo) {
		this.xmlRuntimeRepository = xmlRuntimeRepository;
		this.contextInfo = contextInfo;
		programContext = contextInfo.getProgramContext();
	}

	/**
	 * Reset class variables. This method must be called for reuse purposes.
	 */
	void reset() {
		oldMarshalling = false;
		idNodes = null;
		xmlRuntimeRepository = null;
		contextInfo = null;
		programContext = null;
		xmlValueNode = null;
		omValueRoot = null;
		rpcValueNode = null;
		mnRoot = null;
		rpcTypeRoot = null;
		mapRule = null;
		xmlTypeRoot = null;
		indexStack = null;
	}
	
	/**
	 * Get XML root element from program context.
	 */
	void initRoot() {
		if(contextInfo.isFaultDocument()) {
			xmlTypeRoot = contextInfo.getFaultContext().getXmlRoot();
		} else {
			xmlTypeRoot = contextInfo.getProgramContext().getXmlTreeToXml();
		}
	}

	/**
	 * Maps from RPC values to IDS. Called from mapToInternalDataStructure.
	 * @param rpctree RPC value tree to be mapped to IDS
	 * @exception XMLException
	 */
	private void startMappingToIDS(RPCValueNode rpctree) throws XMLException {
		indexStack = new IndexStack();
		MapNode mnCurrent = null;

		/* Check for errors */
		boolean errorFlag = contextInfo.getErrorFlag();

		if (errorFlag) {
			// The error flag selects the fault map tree here, while mapToInternalDataStructure
			// picks the matching fault XML type root using the same flag.
			mnRoot = contextInfo.getFaultContext().getMapRoot();
		} else {
			mnRoot = programContext.getMapTreeToXml();
		}

		String sLibraryName, sProgramName;

		/* SOAP Fault */
		if (contextInfo.isFaultDocument()) {
			/* Faults do not have IDL information */
			String faultId = contextInfo.getFaultId();
			// The fault id has the form "library{program". For example, "soap11{default" gives
			// library "soap11" and program "default". Without a '{', indexOf returns -1 and
			// substring throws.
			int pos = faultId.indexOf('{');

			sLibraryName = faultId.substring(0, pos);
			sProgramName = faultId.substring(pos + 1);
		} else {
			sLibraryName = contextInfo.getLibraryName();
			sProgramName = contextInfo.getProgramName();
		}

		/* Gateway */
		if (rpctree == null) {
			RPCTypeScalar rpcRoot = new RPCTypeScalar("root", 0);
			RPCTypeLibrary rpcLib = (
				RPCTypeLibrary)rpcRoot.addChild(new RPCTypeLibrary(sLibraryName));
			RPCTypeProgram rpcPrg = (
				RPCTypeProgram)rpcLib.addChild(new RPCTypeProgram(sProgramName));

			rpctree = rpcRoot.createValueNode();
			RPCValueNode vn = (RPCValueNode)rpctree.addChild(rpcLib.createValueNode());
			vn.addChild(rpcPrg.createValueNode());
		}

		/* Set root as current because there can be attached maps */
		mnCurrent = mnRoot;

		rpcValueNode = (RPCValueNode)rpctree.getChild(0);
		if (rpcValueNode == null) {
			if (XMLRuntimeTrace.bTraceOn) {
				Trace.checkpoint(Trace.CP1, 5,
						2, 29,
						"RPC tree: Missing library");
			}
			throw new XMLException(26);
		}

		// For a normal call, the library and program are looked up by name in the map tree. A
		// fault map tree is walked by position, because its names come from the fault id.
		if (!errorFlag) {
			mnCurrent = (MapNode)mnCurrent.getChild(sLibraryName);
			if (mnCurrent == null) {
				if (XMLRuntimeTrace.bTraceOn) {
					Trace.checkpoint(Trace.CP1, 5,
							2, 29,
							"Map tree: Missing library");
				}
				throw new XMLException(26);
			}
		} else {
			mnCurrent = (MapNode)mnCurrent.getChild(0);
			if (mnCurrent == null) {
				if (XMLRuntimeTrace.bTraceOn) {
					Trace.checkpoint(Trace.CP1, 5,
							2, 29,
							"Map tree (fault): Missing library");
				}
				throw new XMLException(26);
			}
		}

		rpcValueNode = (RPCValueNode)rpcValueNode.getChild(0);
		if (rpcValueNode == null) {
			if (XMLRuntimeTrace.bTraceOn) {
				Trace.checkpoint(Trace.CP1, 5,
						2, 29,
						"RPC tree: Missing program");
			}
			throw new XMLException(26);
		}

		if (!errorFlag) {
			mnCurrent = (MapNode)mnCurrent.getChild(sProgramName);
			if (mnCurrent == null) {
				if (XMLRuntimeTrace.bTraceOn) {
					Trace.checkpoint(Trace.CP1, 5,
							2, 29,
							"Map tree: Missing program");
				}
				throw new XMLException(26);
			}
		} else {
			mnCurrent = (MapNode)mnCurrent.getChild(0);
			if (mnCurrent == null) {
				if (XMLRuntimeTrace.bTraceOn) {
					Trace.checkpoint(Trace.CP1, 5,
							2, 29,
							"Map tree (fault): Missing program");
				}
				throw new XMLException(26);
			}
		}

		ArrayList<MapNode> arrayList = mnCurrent.getAttached();

		// When the program node has attached targets, its value is written. A null value is
		// written as an empty string so the target elements still appear.
		if (!arrayList.isEmpty()) {
			String sValueString = rpcValueNode.getValue();

			if (sValueString != null) {
				setToIDS(arrayList, sValueString);
			} else {
				setToIDS(arrayList, "");
			}
		}

		mapChildsToIDS(mnCurrent, rpcValueNode);
	}


	/**
	* Maps from RPC values to IDS. More public form then startMappingToIDS.
	* @param rpctree Tree to be mapped to IDS
	* @return IDS
	 * @exception XMLException
	 */
	XMLValueElement mapToInternalDataStructure(RPCValueNode rpctree) throws XMLException {
		XMLTypeElement typeRoot=null;

		/* Check for errors */
		if (contextInfo.getErrorFlag()) {
			typeRoot = contextInfo.getFaultContext().getXmlRoot();
		} else {
			typeRoot = programContext.getXmlTreeToXml();
		}
		xmlValueNode=new XMLValueElement(typeRoot);

		startMappingToIDS(rpctree);

		return xmlValueNode;
	}

	/**
	* Maps from RPC values to OM. More public form then startMappingToIDS.
	* @param rpctree Tree to be mapped to IDS
	* @return OMElement
	 * @exception XMLException
	 */
	org.apache.axiom.om.OMElement mapToInternalDataStructureOM(RPCValueNode rpctree) throws XMLException {
		startMappingToIDS(rpctree);

		// The first child of the OM root is returned, so the root is only a wrapper. A subclass
		// fills omValueRoot during setToIDS.
		if (omValueRoot!=null) {
			omValueRoot = omValueRoot.getFirstElement();
		}
		return omValueRoot;
	}	
	
	/**
	 * Prepares the map root and the RPC value tree (library and program)
	 * before IDS is mapped into the RPC tree.
	*/
	void prepareFromInternalDataStructure() throws XMLException {
		RPCValueNode rpcValueNode1;
		RPCTypeStructure rpcTypeNode1, rpcTypeNode2;
		String sLibraryName;
		String sProgramName;

		/* Fault XML document ? */
		boolean faultFlag = contextInfo.isFaultDocument();

		// The fault context comes from the context info. Without one, a default is chosen by SOAP
		// version: 0 gives "xml", 1 gives "soap11", and any other value gives "soap12".
		if (faultFlag) {
			FaultContext faultContext = contextInfo.getFaultContext(xmlRuntimeRepository);
			if (faultContext==null) {
				int soapVersion = contextInfo.getSoapVersion();
				if (soapVersion==0) {
					faultContext = xmlRuntimeRepository.getFaultContext("xml{default");
				} else if (soapVersion==1) {
					faultContext = xmlRuntimeRepository.getFaultContext("soap11{default");
				} else {
					faultContext = xmlRuntimeRepository.getFaultContext("soap12{default");
				}
			}
			mnRoot = faultContext.getMapRoot();
		} else {
			mnRoot = programContext.getMapTreeFromXml();
		}

		// Without a map tree nothing can be mapped, so error 31 is raised before any RPC nodes are
		// built.
		if (mnRoot == null) {
			throw new XMLException(31);
		}

		sLibraryName = contextInfo.getLibraryName();
		sProgramName = contextInfo.getProgramName();

		rpcTypeRoot  = programContext.getRpcTree();
		rpcValueNode = rpcTypeRoot.createValueNode();

		/* Library */
		rpcTypeNode1 = (RPCTypeStructure)rpcTypeRoot.getChild(sLibraryName);
		// A library or program that is not found in the RPC type tree is created as an untyped
		// node, so the value tree always has these two levels.
		if (rpcTypeNode1 == null) {
			rpcTypeNode1 = new RPCTypeLibrary(sLibraryName);
		}
		rpcValueNode1 = (RPCValueNode) rpcValueNode.addChild(new RPCValueStructure(rpcTypeNode1));

		/* Program */
		rpcTypeNode2 = (RPCTypeStructure)rpcTypeNode1.getChild(sProgramName);
		if (rpcTypeNode2 == null) {
			rpcTypeNode2 = new RPCTypeProgram(sProgramName);
		}
		rpcValueNode1.addChild(new RPCValueStructure(rpcTypeNode2));
	}

	/**
	 * This routine must be called before OM can be mapped into IDS tree.
	 * Empty incremental programming api. API specific access XML tree nodes 
	 * must be activated in subclasses.
	 * @param omSourceNode	
	 */
	void prepareFromInternalDataStructure(org.apache.axiom.om.OMElement omSourceNode) {	}

	/**
	* Maps from IDS (XML or OM values) to the RPC value tree.
	* @param node root of IDS
	* @return RPC value tree
	 * @exception XMLException
	 */
	final RPCValueNode mapFromInternalDataStructure(XMLNode node) throws XMLException {
		indexStack = new IndexStack();
		prepareFromInternalDataStructure();
		mapChildsFromIDS(mnRoot, node);
		return rpcValueNode;
	}

	final RPCValueNode mapFromInternalDataStructure(org.apache.axiom.om.OMElement node) throws XMLException {
		indexStack = new IndexStack();
		prepareFromInternalDataStructure();
		prepareFromInternalDataStructure(node);
		// For OM input, mapping starts at the first child of the map root, not at the root.
		mapChildsFromIDS((MapNode) mnRoot.getChild(0), node);
		return rpcValueNode;
	}
		
	/**
	* Maps the children of a node from the RPC value tree to IDS.
	* @param mnSource MapNode
	* @param sourceValue RPCValueNode
	* @exception XMLException
	*/
    final void mapChildsToIDS(MapNode mnSource, RPCValueNode sourceValue) throws XMLException {
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.enterMethod(Trace.M2, 5,
					2, 30,
					"mapChildsTOIDS", "");
		}
		int iIter;
		int iMapChildren = mnSource.getChildCount();
		ArrayList<? extends BaseNode> vcMapChildren = mnSource.getChildren();

		for (iIter = 0; iIter < iMapChildren; ++iIter) {
			MapNode mnChild = (MapNode)vcMapChildren.get(iIter);
			String mnName = mnChild.getName();

			switch (mnChild.getMapType()) {
				case MapNode.MT_ELEMENT:
					RPCValueNode childValue = (RPCValueNode)sourceValue.getChild(mnName);

					if (childValue != null) {
						ArrayList<MapNode> arrayList = mnChild.getAttached();
						String sValue = childValue.getValue();
						// A node with attached targets and a value is written as a leaf. Otherwise
						// it is treated as a structure and its children are mapped recursively.
						if (!arrayList.isEmpty() && sValue != null) {
							try {
								setToIDS(arrayList, sValue);
							} catch(Exception e) {
							    // A runtime failure from setToIDS is wrapped, so callers only ever
							    // see XMLException.
							    if (e instanceof XMLException)
							        throw (XMLException)e;
							    else
							        throw new XMLException(e);
							}
						} else {
							mapChildsToIDS(mnChild, childValue);
						}
					}
				break;

				case MapNode.MT_ARRAY: {
					int iCounter=0;
					int i=0;
					RPCValueNode childvalue;

					// A name starting with '?' addresses children by position regardless of name.
					// Any other name counts and fetches only children of that name.
					boolean bFirstChar = mnName.charAt(0) == C_QUESTIONMARK;
					// A new index level is pushed for this repeating group. Each iteration
					// overwrites the top with the current position, and the level is popped after
					// the loop, so nested groups see their own index.
					indexStack.push(-1);

					if (bFirstChar) {
						iCounter = sourceValue.getChildCount();
					} else {
						iCounter = sourceValue.getChildCount(mnName);
					}
					ArrayList<MapNode> arrayList = mnChild.getAttached();

					for (i = 0; i < iCounter; i++) {
						indexStack.replaceTopElement(i);

						if (bFirstChar) {
							childvalue = (RPCValueNode)sourceValue.getChild(i);
						} else {
							childvalue = (RPCValueNode)sourceValue.getChild(
									mnName, i);
						}

						// A value is written only when the node has attached targets and a
						// non-null value. Children are mapped in either case.
						if(!arrayList.isEmpty()) {
							String valueString = childvalue.getValue();
							if(valueString!=null) {
								setToIDS(arrayList,valueString);
							}
						}

						mapChildsToIDS(mnChild, childvalue);
					}
					indexStack.pop();
					break;
				}

				case MapNode.MT_CONTEXT:
					ArrayList<MapNode> arrayList = mnChild.getAttached();
					String sValue = contextInfo.getInfo(mnName);

					if (!arrayList.isEmpty() && sValue != null) {
						try {
							setToIDS(arrayList, sValue);
						} catch(Exception e) {
						    if (e instanceof XMLException)
						        throw (XMLException)e;
						    else
						        throw new XMLException(e);
						}
					}
				break;

				default:
					XMLException xmlexception = new XMLException(27);
					xmlexception.addInformation("Reason",
							"Illegal map type");
					throw xmlexception;
			}
		}

		if (XMLRuntimeTrace.bTraceOn) {
			Trace.leaveMethod(Trace.M2, 5,
					2, 30,
					"mapChildsTOIDS", "");
		}
	}

	/**
	* Maps a fault to IDS.
	* @return Internal DS of XML doc
	* @exception XMLException
	*/
    XMLValueElement mapToInternalFaultDataStructure() throws XMLException {
		indexStack = new IndexStack();
		RPCValueNode rpctree = null;
		MapNode mnCurrent = null;
		String sLibraryName = null, sProgramName = null;
        XMLTypeElement typeRoot = null;
		String faultId = contextInfo.getFaultId();
		FaultContext faultContext = xmlRuntimeRepository.getFaultContext(faultId);
        ProgramContext pc = contextInfo.getProgramContext();

		// Without a registered fault context, the fault id is derived in this order: the
		// configured default format when there is no program context, then the program's first
		// fault id, then the SOAP version.
		if (faultContext==null) {
		    /* No program context: use the configured default fault document format */
			if (pc==null) {
			    // getUserProperty is dereferenced directly, so this property must be set when
			    // there is no program context.
			    if (UserSettings.getUserProperty("entirex.sdk.xml.runtime.defaultFaultDocumentFormat").equals("soap")) { 
				    faultId = "soap11{default";  
			    } else {
			        faultId = "xml{default";  
				}
			} else {
	            faultId = pc.getFirstFaultID(); 
	            sLibraryName = pc.getLibraryName();
	            sProgramName = pc.getProgramName();
			    if (faultId==null) {
                    int soapversion = contextInfo.getSoapVersion();					
					switch (soapversion) {
      					case 0:  faultId = "xml{default";
									      break;
					    case 1: faultId = "soap11{default"; 
									      break;
					    case 2: faultId = "soap12{default"; 
									      break;
				        // Reached only for SOAP versions other than 0, 1 and 2, so the inner
				        // soapversion == 1 test is never true there and "soap" always gives
				        // "soap12{default".
				        default: if (UserSettings.getUserProperty("entirex.sdk.xml.runtime.defaultFaultDocumentFormat").equals("soap")) { 
                                          if (soapversion==1) {
				                             faultId = "soap11{default"; 
                                          } else {
                                             faultId = "soap12{default"; 
                                          }
				                       } else {
	                                      faultId = "xml{default";  
				                       }
					}
                }			
			}
	        faultContext = xmlRuntimeRepository.getFaultContext(faultId);
		}
	    typeRoot=faultContext.getXmlRoot();
        mnRoot=faultContext.getMapRoot();
        xmlValueNode=new XMLValueElement(typeRoot);

	    // When the library and program names came from the program context they are kept.
	    // Otherwise they are taken from the fault id as in startMappingToIDS.
	    if (sLibraryName==null) {
			int pos = faultId.indexOf('{');

			sLibraryName = faultId.substring(0, pos);
			sProgramName = faultId.substring(pos + 1);
		} 

		// rpctree is always null here, so the library and program skeleton is always built.
		if (rpctree == null) {
			RPCTypeScalar rpcRoot = new RPCTypeScalar("root", 0);
			RPCTypeLibrary rpcLib = (
				RPCTypeLibrary)rpcRoot.addChild(new RPCTypeLibrary(sLibraryName));
			RPCTypeProgram rpcPrg = (
				RPCTypeProgram)rpcLib.addChild(new RPCTypeProgram(sProgramName));

			rpctree = rpcRoot.createValueNode();
			RPCValueNode vn = (RPCValueNode)rpctree.addChild(rpcLib.createValueNode());
			vn.addChild(rpcPrg.createValueNode());
		}

		mnCurrent = mnRoot;

		rpcValueNode = (RPCValueNode)rpctree.getChild(0);
		if (rpcValueNode == null) {
			throw new XMLException(25,
					"RPC Tree: Missing library");
		}

		mnCurrent = (MapNode)mnCurrent.getChild(0);
		if (mnCurrent == null) {
			throw new XMLException(25,
					"Map Tree: Missing library");
		}

		rpcValueNode = (RPCValueNode)rpcValueNode.getChild(0);
		if (rpcValueNode == null) {
			throw new XMLException(25,
					"RPC Tree: Missing program");
		}

		mnCurrent = (MapNode)mnCurrent.getChild(0);
		if (mnCurrent == null) {
			throw new XMLException(25,
					"Map Tree: Missing program");
		}

		ArrayList<MapNode> arrayList = mnCurrent.getAttached();

		if (!arrayList.isEmpty()) {
			String sValueString = rpcValueNode.getValue();

			if (sValueString != null) {
				setToIDS(arrayList, sValueString);
			}
		}

		mapChildsToFaultIDS(mnCurrent, rpcValueNode);
		return xmlValueNode;
	}

	/**
	* Maps the children of a fault to IDS.
	* @param mnSource MapNode
	* @param sourceValue RPCValueNode
	* @exception XMLException
	*/
    void mapChildsToFaultIDS(MapNode mnSource, RPCValueNode sourceValue) throws XMLException {
		int iIter;
		int iMapChildren = mnSource.getChildCount();
		ArrayList<?> vcMapChildren = mnSource.getChildren();

		for (iIter = 0; iIter < iMapChildren; ++iIter) {
			String sValue = null;
			MapNode mnChild = (MapNode)vcMapChildren.get(iIter);
			String mnName = mnChild.getName();

			switch (mnChild.getMapType()) {
				case MapNode.MT_CONTEXT:
					ArrayList<MapNode> arrayListOrig = mnChild.getAttached();

					if (mnName.equals("faultcode") || mnName.equals("faultstring") || mnName.equals("faultactor")) {
						/* SOAP elements */
						sValue=contextInfo.getInfo(mnName);

						if (!arrayListOrig.isEmpty() && sValue != null) {
							try {
								setToIDS(arrayListOrig, sValue);
							} catch(Exception e) {
							    if (e instanceof XMLException)
							        throw (XMLException)e;
							    else
							        throw new XMLException(e);
							}
						}

					} else if (mnName.equals("detail")) {
						/* SOAP element(s) */
						XMLException xmlException=contextInfo.getException();

						// A clone is used so the fixed EntireX detail path can be pushed and
						// popped without changing the attached list of the map node.
						ArrayList<MapNode> arrayList=(ArrayList<MapNode>)arrayListOrig.clone();

						arrayList.add(new MapNode(1, "{com.zallador.entirex.xml.rt}EntireX"));

						arrayList.add(new MapNode(1, "ErrorClass")); 
						if (xmlException!=null) {
   						   sValue=xmlException.getErrorClassAsString();
						} else {
   						   sValue=contextInfo.getInfo("errorclass");
						}
						// Each detail field pushes a leaf node, writes the value, and pops the
						// node again, so the list returns to the EntireX parent path each time.
						setToFaultIDS(arrayList, sValue);
						arrayList.remove(arrayList.size()-1);
						
						arrayList.add(new MapNode(1, "ErrorNumber"));
						if (xmlException!=null) {
   						   sValue=xmlException.getErrorNumberAsString();
						} else {
  						   sValue=contextInfo.getInfo("errornumber");
						}
						setToFaultIDS(arrayList,sValue);
						arrayList.remove(arrayList.size()-1);

						arrayList.add(new MapNode(1, "ErrorText"));
						if (xmlException!=null) {
   						   sValue=xmlException.getErrorText1();
						} else {
  						   sValue=contextInfo.getInfo("errortext");
						}					
						setToFaultIDS(arrayList,sValue);
						arrayList.remove(arrayList.size()-1);											

						/* SOAP elements */
						if (xmlException!=null) {
  							String[][] additionalInfo=xmlException.getAdditionalInfo();

						  if (additionalInfo!=null && additionalInfo.length>0) {
							  int max=additionalInfo.length;

							  for (int j=0;j<max;j++) {
								String key=additionalInfo[j][0];

   							    sValue=additionalInfo[j][1];

							    // Each additional info pair becomes a child element named by its
							    // key under EntireX.
							    arrayList.add(new MapNode(1, key));
                                setToFaultIDS(arrayList,sValue);
						        arrayList.remove(arrayList.size()-1);
							  }
							}

							sValue=xmlException.getStackTrace1();
							if (sValue!=null) {
							   arrayList.add(new MapNode(1, "StackTrace"));
							   setToFaultIDS(arrayList,sValue);
						   	   arrayList.remove(arrayList.size()-1);
							}
						   
							/* CausedBy */
							Exception e=xmlException.getException();

							if (e!=null) {
                                // The CausedBy node stays on the path, so the following fields and
                                // the final setToIDS are nested under CausedBy.
                                arrayList.add(new MapNode(1, "CausedBy"));
							    sValue=xmlException.getEntireXErrorClass();
								if (sValue!=null && sValue.length()>0) {
  								   arrayList.add(new MapNode(1, "ErrorClass"));					
						           setToFaultIDS(arrayList,sValue);
						           arrayList.remove(arrayList.size()-1);
								}

							    sValue=xmlException.getEntireXErrorCode();
								if (sValue!=null && sValue.length()>0) {
  								   arrayList.add(new MapNode(1, "ErrorNumber"));					
						           setToFaultIDS(arrayList,sValue);
						           arrayList.remove(arrayList.size()-1);
								}

								sValue=xmlException.getErrorText2();
								arrayList.add(new MapNode(1, "ErrorText"));					
								setToFaultIDS(arrayList,sValue);
								arrayList.remove(arrayList.size()-1);

   							   additionalInfo=xmlException.getAdditionalInfo2();
							   if (additionalInfo!=null && additionalInfo.length>0) {
								   int max=additionalInfo.length;

								   for (int j=0;j<max;j++) {
					   		        String key=additionalInfo[j][0];

   									sValue=additionalInfo[j][1];

					   		        arrayList.add(new MapNode(1, key));					
					                setToFaultIDS(arrayList,sValue);
				                	arrayList.remove(arrayList.size()-1);
								   }
							    }

								sValue=xmlException.getStackTrace2();
								if (sValue!=null) {
	   								arrayList.add(new MapNode(1, "StackTrace"));					
   							   		setToFaultIDS(arrayList,sValue);
   						   	   		arrayList.remove(arrayList.size()-1);
   								}
							}
						}

						// sValue holds the last detail value written. It is written once more
						// through setToIDS along the current path, which may still include
						// CausedBy.
						if (!arrayList.isEmpty() && sValue != null) {
							try {
								setToIDS(arrayList, sValue);
							} catch(Exception e) {
							    if (e instanceof XMLException)
							        throw (XMLException)e;
							    else
							        throw new XMLException(e);
							}
						}
					}
					break;

				default:
					XMLException xmlexception = new XMLException(27);
					xmlexception.addInformation("Reason","Illegal map type");
					throw xmlexception;
			}
		}
	}

	/**
	* Maps a fault child to IDS. Called by {@link #mapChildsToFaultIDS}.
	* @param arrayList Array of MapNode
	* @param value Value to be set
	* @exception XMLException
	*/
	void setToFaultIDS(ArrayList<MapNode> arrayList, String value) throws XMLException {
		MapNode mn = null;
		int iArrayList = arrayList.size();
		XMLTypeElement typeTreeWalker=null;

		// Without a value tree, a synthetic ROOT element is created as the start of the walk.
		if (xmlValueNode==null) {
			typeTreeWalker = new XMLTypeElement("ROOT");
			xmlValueNode=typeTreeWalker.createValueNode();			
		} else {
			typeTreeWalker=xmlValueNode.getType();
		}

		XMLValueElement valueTreeWalker = xmlValueNode;

		for (int j = 0; j < iArrayList; ++j) {
			mn = arrayList.get(j);
			if (XMLRuntimeTrace.bTraceOn) {
				Trace.parameter(Trace.MP2, 5,
						2, 95, "mapnode",
						mn.getInternalName());
			}

			String mapName = mn.getInternalName();

			int iMapType = mn.getMapType();
			
			// Attribute nodes (type 4) do not descend the type tree. For other nodes, a missing
			// element type is added on the fly. This is how fault structures get their types
			// without a schema.
			if (iMapType!=MapNode.MT_ATTRIBUTE) {
   			    XMLTypeElement typeTreeWalker1=(XMLTypeElement)typeTreeWalker.getChild(mapName);
				if (typeTreeWalker1!=null) {
					typeTreeWalker=typeTreeWalker1;
				} else {
					typeTreeWalker1=new XMLTypeElement(mn.getQName());
					typeTreeWalker=(XMLTypeElement)typeTreeWalker.addChild(typeTreeWalker1,true);
				}
				// Elements in the runtime namespace are given the prefix "exx".
				if (mn.getQName().getNamespaceURI()!=null && mn.getQName().getNamespaceURI().equals("com.zallador.entirex.xml.rt")) {
				  	typeTreeWalker.setPrefix("exx");
  		     	}
			}
			
			switch (mn.getMapType()) {
				case MapNode.MT_ELEMENT:
                    XMLValueElement valueNode=(XMLValueElement)valueTreeWalker.getChild(mapName);
                    if (valueNode==null) {
  						valueNode=typeTreeWalker.createValueNode();
					    valueTreeWalker.addChild(valueNode);
					}
					valueTreeWalker=valueNode;
					break;

				case MapNode.MT_ATTRIBUTE:
					String attr_name=mn.getInternalName();

					// set attribute values in Element nodes
				    AttributeContainer attTypeContainer = typeTreeWalker.getAttributes();
			    	
					// The attribute is set on the current element and the method returns at once,
					// so map nodes after an attribute are never processed. If the type has no such
					// attribute, a null entry is added.
					if (attTypeContainer!=null) {
					    AttributeValueContainer attValueContainer = valueTreeWalker.getAttributes();
   					    Attribute existingAttribute=attTypeContainer.getAttribute(attr_name);
 	    				AttributeValue newAttribute =null; 
 	    				
   					    if (existingAttribute!=null) {
   						    newAttribute = existingAttribute.createValueNode(value);
					    }
   					    
   					    if (attValueContainer==null) {
   						    attValueContainer=new AttributeValueContainer();
				     		valueTreeWalker.setAttributes(attValueContainer);
   					    }
   					    attValueContainer.addAttribute(newAttribute);
   					}
				    return;

				default:
    				XMLException xmlexception = new XMLException(27);
	    			xmlexception.addInformation("Reason", "Serious problems in mapping");
		    		throw xmlexception;
			}
		}
				
		// A null value is stored as an empty string, so the element is still emitted.
		if (value == null) {
			value = "";
		}

		if (valueTreeWalker != null) {
			valueTreeWalker.setMappedValue(value);
			if (XMLRuntimeTrace.bTraceOn) {
				String sTrace = valueTreeWalker.getName() + "=" + value;
				Trace.checkpoint(Trace.CP2, 5,
					2, 96, sTrace);
			}
		} else {
			throw new XMLException(31);
		}
	}

	/**
	 * Sets value in RPC tree at a given path
	 * @param arrayList Array of MapNode
	 * @param  iArrayList Max to set up map tree
	 * @param typeTreeWalker Type tree walker
	 * @param valueTreeWalker Value tree walker
	 * @return Value node tree walker
	 * @throws com.zallador.entirex.xml.rt.XMLException
	 */
	/*
	 * 
	 *   Logic: 
	 *  a) going down the tree walking down the map tree and scanning the nodes for elements on the way.
	 *     Reaching the leaf (iArrayList) the value is set in the value tree. Missing nodes in value tree are created from type tree.
	 *  b) Building the lacking nodes if there are holes in value tree. e.g. only ten of twenty/unbounded values are filled. 
	 *     No automatic creation of nodes. We create only nodes if they are used. 
	 * 
	 */
	final RPCValueNode setFrom(ArrayList<MapNode> arrayList, int iArrayList, RPCType typeTreeWalker, RPCValueNode valueTreeWalker) throws XMLException {
		int dim=-1;
		MapNode mn = null;
		RPCValueNode valueTreeWalkerOld = null;
		RPCValueNode lastChild = null;
				
		for (int j = 0; j < iArrayList; ++j) {
			valueTreeWalkerOld = valueTreeWalker;
			mn = arrayList.get(j);

			if (XMLRuntimeTrace.bTraceOn) {
				Trace.parameter(Trace.MP2, 5,
						2, 95, "mapnode",
						mn.getInternalName());
			}

			String mapName = mn.getInternalName();
			int iChildren=0;

			boolean bFirstChar = mapName.charAt(0) == C_QUESTIONMARK;

			if (bFirstChar) {
				typeTreeWalker = (RPCType)typeTreeWalker.getChild(0);
				iChildren = valueTreeWalker.getChildCount();
			} else if (xmlRuntimeRepository.isServer() && contextInfo.isFaultDocument() && j<2) {
				typeTreeWalker = (RPCType)typeTreeWalker.getChild(0);
				iChildren = valueTreeWalker.getChildCount();
				mapName = XMLRuntimeConstants.replaceSpecialChars(mapName);
			} else {
				// Only the library and program levels (j 0 and 1) have special characters replaced
				// before the lookup by name.
				if (j<2) {
					mapName = XMLRuntimeConstants.replaceSpecialChars(mapName);
				}
				typeTreeWalker = (RPCType)typeTreeWalker.getChild(mapName);
				iChildren=valueTreeWalker.getChildCount(mapName);					
			}
			
			// A type 8 map node has no RPC type. It returns null below, and the caller stores the
			// value in the context info.
			if ((typeTreeWalker == null) && (mn.getMapType()!=MapNode.MT_CONTEXT)) {
				throw new XMLException(25);
			}

			switch (mn.getMapType()) {
				/*
				 * If not found then create node as all nodes in mapping must be instantiated in full depth.
				 */
				case MapNode.MT_ELEMENT:
					RPCValueNode valueNode=(RPCValueNode)valueTreeWalker.getChild(mapName);
					if (valueNode==null) {
						valueNode=typeTreeWalker.createValueNode();
						// Under old marshalling, a newly created node is chained to the same-named
						// child of the parent's previous node, so sibling values stay linked
						// across repeats.
						if (oldMarshalling) {
						   RPCValueNode previousParent=(RPCValueNode)valueTreeWalkerOld.previousNode();
						   if (previousParent!=null) {
								RPCValueNode previousValueNode=(RPCValueNode)previousParent.getChild(mapName);
								if (previousValueNode!=null) {
									previousValueNode.nextElement(valueNode);
									valueNode.previousNode(previousValueNode);
								}
						   }
						}
						valueTreeWalker.addChild(valueNode);						
					}
					valueTreeWalker=valueNode;
				break;

				case MapNode.MT_ARRAY:
					int ix=0;
					// dim counts the type 3 nodes seen so far on this path. The n-th repeating
					// level reads the n-th entry of indexStack, which mapChildsFromIDS keeps
					// filled in subclasses.
					dim+=1;

					// A path that has more repeating levels than stored indexes is reported as
					// XMLException 25 rather than an index error.
					try {
						ix=indexStack.get(dim);    
					} catch (Exception e) {
   						throw new XMLException(25);					
					}
					mn.setIndex(ix);

					/*
					 * Add children if the index is beyond the existing children.
					 */
					
					if (ix>=iChildren) {
						// try to complete previous adjacent node for unbounded arrays ...
						if (oldMarshalling) {
						   if (iChildren>0) {
								if (bFirstChar) { 
									lastChild=(RPCValueNode)valueTreeWalker.getChild(iChildren-1);
 								} else {
									lastChild=(RPCValueNode)valueTreeWalker.getChild(mapName,iChildren-1);
								}
						   } else {
							    RPCValueNode previousParent=(RPCValueNode)valueTreeWalker.previousNode();
						   	    if (previousParent!=null) {
						   		    ArrayList<? extends BaseValueNodeImpl> v;
                                    if (bFirstChar) {
                                        v=previousParent.getChildren();   
                                    } else {
						   		        v=previousParent.getChildren(mapName);
                                    }
    						   		int vSize=v.size();
	    					   		if (vSize>0) {
									    lastChild=(RPCValueNode)v.get(vSize-1);
		  					   		}
	    				   		}			   				   	
						   }
						}
						// Create needed nodes due to automatic counter  if value tree is still incomplete
						for (int i=iChildren;i<ix+1;i++) {
							RPCValueNode valueNode1=typeTreeWalker.createValueNode();
							if (oldMarshalling) {
							   if (lastChild!=null) {
								   lastChild.nextElement(valueNode1);
								   valueNode1.previousNode(lastChild);
							   }
							   lastChild=valueNode1;
							}
							valueTreeWalker.addChild(valueNode1);
						}
					} 
					if (bFirstChar) {
						valueTreeWalker = (RPCValueNode)valueTreeWalker.getChild(ix);
					} else {
						valueTreeWalker = (RPCValueNode)valueTreeWalker.getChild(mapName,ix);
					}
				break;

				// Any later map nodes are ignored. setFromIDS then takes the name from the last
				// node of the list, and that node must be of type 8.
				case MapNode.MT_CONTEXT: // only mapped: no value node, caller stores the value as additional information
					return null;
			}
		}
		if (valueTreeWalker == null) {
			throw new XMLException(31);
		} 
		return valueTreeWalker;
	}	
	
	/**
	 * Maps a single element from IDS to RPC tree.
	 * @param arrayList Array of MapNode
	 * @param value Value from XML/SOAP
	 * @exception XMLException
	 */
	void setFromIDS(ArrayList<MapNode> arrayList, String value) throws XMLException {
		if (XMLRuntimeTrace.bTraceOn) {
   			Trace.enterMethod(Trace.M2, 5, 2, 96);
		}
 		RPCType typeTreeWalker=rpcTypeRoot;
 		RPCValueNode valueTreeWalker = rpcValueNode;
  	    // A null result means the path ended in an only-mapped node. The else branch checks this
  	    // and stores the value as context info.
  	    valueTreeWalker=setFrom(arrayList,arrayList.size(),typeTreeWalker,valueTreeWalker);
		
		if (value == null) {
			value = "";
		}

		if (valueTreeWalker != null) {
			// The map rule converts the value before it is stored. On failure, the node name and
			// the raw value are added to the exception for diagnosis.
			if(mapRule!=null) {
                try {
				    value=mapRule.convertXmlValue(value); 
		        } catch(XMLException e) {
					e.addInformation("Name", valueTreeWalker.getName());
					e.addInformation("Value", value);
					throw e;
				}				
			}
			valueTreeWalker.setMappedValue(value);
		} else {
			/* Additional information: stored in the context information */
			MapNode lastMapNode=arrayList.get(arrayList.size()-1);		
			if (lastMapNode.getMapType()!=MapNode.MT_CONTEXT) {
				throw new XMLException(31);
			}
			contextInfo.setInfo(lastMapNode.getInternalName(),value);
		}

		if (XMLRuntimeTrace.bTraceOn) {
		    if (valueTreeWalker != null) {
			   String sTrace = valueTreeWalker.getName() + "=" + value;
			   Trace.checkpoint(Trace.CP2, 5, 2, 96,
				           sTrace);
		    }
		}
	}

	/**
	 * Maps a repeating group from IDS to RPC tree.
	 * @param arrayList Array of MapNode
	 * @param vChildren XML Nodes to be added.
	 * @param xmlspace xml:space preserve
	 * @exception XMLException
	 */
	void setFromIDS(
		ArrayList<MapNode> arrayList,
		ArrayList<XMLNode> vChildren,
		boolean xmlspace)
		throws XMLException {
			
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.enterMethod(Trace.M2, 5,
					2, 96);
		}
				
		RPCValueNode valueTreeWalker = rpcValueNode;
		int lastIterator;
				
  		RPCType typeTreeWalker=rpcTypeRoot;
	
	    // Walks back to the last repeating (type 3) map node. setFrom walks only the path before
	    // it, and the group itself is filled from vChildren. If there is no type 3 node,
	    // lastIterator ends at -1.
	    for (lastIterator=arrayList.size()-1; lastIterator>=0;	--lastIterator) {
		    if (arrayList.get(lastIterator).getMapType()==MapNode.MT_ARRAY) break;
	    }		
        valueTreeWalker=setFrom(arrayList,lastIterator,typeTreeWalker,valueTreeWalker);
		if (valueTreeWalker==null) {
			throw new XMLException(31);
		}
		typeTreeWalker=valueTreeWalker.getType();
		
		String mapName = arrayList.get(lastIterator).getName();
		int iChildren=0;
		boolean bFirstChar = mapName.charAt(0) == C_QUESTIONMARK;
		
		if (bFirstChar) {
			typeTreeWalker=(RPCType)typeTreeWalker.getChild(0);
            iChildren=valueTreeWalker.getChildCount();			
		} else {
			 typeTreeWalker=(RPCType)typeTreeWalker.getChild(mapName);
             iChildren=valueTreeWalker.getChildCount(mapName);					
		}
		
		if (typeTreeWalker==null) {
			throw new XMLException(25);
		}

		int max = vChildren.size();

		/*
		 * Add the missing child nodes of the repeating group.
		 */
		RPCValueNode lastChild=null;
		// Only under old marshalling: the current last child of the group is remembered so the
		// nodes created below can be chained after it with next/previous links.
		if (iChildren>0 && oldMarshalling) { // try to reconstruct and compare with old marshalling behaviour
			if (bFirstChar) {
				lastChild=(RPCValueNode)valueTreeWalker.getChild(iChildren-1);
			} else {
				lastChild=(RPCValueNode)valueTreeWalker.getChild(mapName,iChildren-1);
			}
		}
		
		// Creates only the children that are still missing. For example, with 3 existing children
		// and 5 XML values, nodes 3 and 4 are created, and existing children are reused.
		for (int i=iChildren;i<max;i++) {
			RPCValueNode valueNode=typeTreeWalker.createValueNode();
			if (oldMarshalling) {
				// The first node of an empty group has no sibling to link to, so it is chained to
				// the last matching node under the parent's previous node instead.
				if (i==0) {
				   RPCValueNode previousParent=(RPCValueNode)valueTreeWalker.previousNode();
				   if (previousParent!=null) {
					   ArrayList<BaseValueNodeImpl> previousVector=null;
					   RPCValueNode previousValueNode=null;

					   if (bFirstChar) {
							previousVector=previousParent.getChildren();
						} else {
						    previousVector=previousParent.getChildren(mapName);
						}
						int vSize = previousVector.size();

						if (vSize>0) {
							previousValueNode=(RPCValueNode)previousVector.get(vSize-1);
							if (previousValueNode!=null) {
								previousValueNode.nextElement(valueNode);
								valueNode.previousNode(previousValueNode);
							}
						}
				   }
				   lastChild=valueNode;
				} else {
					// Old marshalling only. When i is above 0, lastChild is assigned by the branch
					// that ran for i == 0, or by the block before this loop when the group already
					// had children.
					lastChild.nextElement(valueNode);
					valueNode.previousNode(lastChild);
					lastChild=valueNode;
				}
			}
			valueTreeWalker.addChild(valueNode);
		}
		// finished adding based on arrays in IDS

		// now set the values
		for (int i2 = 0; i2 < max; ++i2) {
			XMLNode node = vChildren.get(i2);
	
			boolean elemXmlSpace = getXMLSpaceValue(node, xmlspace);
	
			String xmlValue = node.getValue();
			xmlValue = XMLRuntimeMethods.transformValue(xmlValue, elemXmlSpace);
			if(mapRule!=null) {
			  try {
				  xmlValue=mapRule.convertXmlValue(xmlValue);
			  } catch (XMLException e) {
				  e.addInformation("IDL parameter", valueTreeWalker.getName());
				  e.addInformation("Invalid value", xmlValue);
				  throw e;
			  }
			}
			
			// When the repeating node is the last map node, each group child is the leaf and takes
			// the value. Otherwise findLeaveNode walks the remaining path below the i2-th child.
			if (lastIterator==arrayList.size()-1) { // we are at the leaf
				((RPCValueNode)(bFirstChar ? valueTreeWalker.getChild(i2) : valueTreeWalker.getChild(mapName, i2))).setMappedValue(xmlValue);
			} else {				
				findLeaveNode((RPCValueNode)(bFirstChar ? valueTreeWalker.getChild(i2) : valueTreeWalker.getChild(mapName, i2)), arrayList,lastIterator+1, i2).setMappedValue(xmlValue);
			}
			if (XMLRuntimeTrace.bTraceOn) {
				String sTrace = valueTreeWalker.getName() + "=" + xmlValue;
				Trace.checkpoint(Trace.CP2, 5,
						2, 96, sTrace);
			}
		}
	}

	/**
	 * Walks down from a value node along the map path, creating missing nodes.
	 * @param valueNode Node as the start point
	 * @param arrayList Array of MapNode
	 * @param mapIndex Index to start iterating mapnodes from
	 * @param valueIndex Index of the child used for positional map names
	 * @return RPCValueNode
	 */
	private RPCValueNode findLeaveNode(RPCValueNode valueNode, List<MapNode> arrayList, int mapIndex, int valueIndex) throws XMLException {
		RPCValueNode startNode = valueNode;
		RPCValueNode result = valueNode;

		int mapListSize = arrayList.size();
		// Positional names take the child at valueIndex, and other names take the child with that
		// name. Missing nodes are created from the type, and a missing type raises error 25.
		for (int mapNodeIndex = mapIndex; mapNodeIndex < mapListSize; mapNodeIndex++) {
			String mapName = arrayList.get(mapNodeIndex).getName();
			boolean bFirstChar = mapName.charAt(0) == C_QUESTIONMARK;
			if (bFirstChar) {
				result = (RPCValueNode)startNode.getChild(valueIndex);
				if (result == null) {
					/* create missing node */
					RPCType typeNode = (RPCType)startNode.getType().getChild(0);
					if (typeNode == null) {
						throw new XMLException(25);
					}

					result = typeNode.createValueNode();
					if (oldMarshalling) {
						RPCValueNode previousParent = (RPCValueNode)startNode.previousNode();
						if (previousParent != null) {
							RPCValueNode previousValueNode = null;
							ArrayList<BaseValueNodeImpl> previousVector = previousParent.getChildren();
							int vSize = previousVector.size();
							if (vSize > 0) {
								previousValueNode = (RPCValueNode)previousVector.get(vSize-1);
								if (previousValueNode != null) {
									previousValueNode.nextElement(result);
									result.previousNode(previousValueNode);
								}
							}
						}
					}
					startNode.addChild(result);
				}
			} else {
				result = (RPCValueNode)startNode.getChild(mapName);
				if (result == null) {
					/* create missing node */
					RPCType typeNode = (RPCType)startNode.getType().getChild(mapName);
					if (typeNode == null) {
						throw new XMLException(25);
					}

					result = typeNode.createValueNode();
					if (oldMarshalling) {
						RPCValueNode previousParent = (RPCValueNode)startNode.previousNode();
						if (previousParent != null) {
							RPCValueNode previousValueNode = null;
							ArrayList<BaseValueNodeImpl> previousVector = previousParent.getChildren(mapName);
							int vSize = previousVector.size();
							if (vSize > 0) {
								previousValueNode = (RPCValueNode)previousVector.get(
									vSize-1);
								if (previousValueNode != null) {
									previousValueNode.nextElement(result);
									result.previousNode(previousValueNode);
								}
							}
						}
					}
					startNode.addChild(result);	        
				} 
			}
			startNode = result;
		}
		
		return startNode;
	}
	
	/**
	 * Sets the marshalling behavior of the runtime from the protocol version.
	 * @param version version
	 */
	void setProtocolVersion(int version) {
	    // Versions below 2000 switch to old marshalling. Higher versions leave the flag as it is,
	    // and only reset clears it.
	    if (version < 2000) {
    	   oldMarshalling = true;
    	}   
	}	

	/**
	 * Way to set IDNodes that are active for this mapping.
	 * @param idNodes idNodes
	 *
	 */
	void setIDNodes(Map<String, Object> idNodes) {
		this.idNodes = idNodes;
	}
	
	/**
	 * Way to set a mapRule applied to this mapping.
	 * @param mapRule mapRule
	 */
	void setMapRule(MapRule mapRule) {
		this.mapRule=mapRule;
	}
	
	/**
	 * Gets map rule.
	 * @return mapRule
	 */
	MapRule getMapRule() {
		return mapRule;
	}

	/**
	 * Empty incremental programming api on level, where XML and SOAP maps differ.
	 * XML tree / Value nodes differ from SOAP tree / value nodes.
	 * @param mnSource MapNode
	 * @param sourceValue XMLNode
	 * @exception XMLException
	 */
	void mapChildsFromIDS(MapNode mnSource, XMLNode sourceValue) throws XMLException { }

	void mapChildsFromIDS(MapNode mnSource, org.apache.axiom.om.OMElement sourceValue) throws XMLException {}
	
	/**
	 * Incremental programming api on level, where XML and SOAP maps differ.
	 * XML tree / Value nodes differ from SOAP tree / value nodes.
	 * @param arrayList ArrayList
	 * @param value Value from RPC tree
	 * @exception XMLException
	 */
	abstract void setToIDS(ArrayList<MapNode> arrayList, String value) throws XMLException;

	/**
	 * Used to read idnodes from mapping class.
	 */
	Map<String, Object> getIdNodes() {
		return idNodes;
	}
	
	/**
	 * This setter accepts only a HashMap, while setIDNodes accepts any Map. Both replace the same
	 * field.
	 */
	void setIdNodes(HashMap<String, Object> idNodes){
		this.idNodes=idNodes;
	}

	/**
	 * Gets xml space algorithm from specific value.
	 * @param node XML node
	 * @param oldxmlspace old value, so we have a default in case no xml space is set on single values.
	 * @return xml space algorithm
	 */
	static final boolean getXMLSpaceValue(XMLNode node, boolean oldxmlspace) {
		boolean xmlspace = oldxmlspace;
		String sxmlspace = null;

		XMLAttributes attributes = node.getAttributes();
		if (attributes != null) {
		  	// xml:space on the node overrides the inherited setting. "preserve" in any case gives
		  	// true, and any other value gives false.
		  	sxmlspace = attributes.getValue("http://www.w3.org/XML/1998/namespace", "xml:space");
		}
		if (sxmlspace != null) {
			if (sxmlspace.equalsIgnoreCase("preserve")) {
				xmlspace = true;
			} else {
				xmlspace = false;
			}
		}

		return xmlspace;
	}

	/**
	 * Checks whether the repository's xml space value is set to preserve.
	 * @return state
	 */
	final boolean isXmlSpaceValuePreserve() {
		// The constant comes first, so a null repository value gives false instead of an
		// exception.
		return "preserve".equals(xmlRuntimeRepository.getXmlSpaceValue());
	}
	
}
