/*
 * Moves data between a SOAP 1.2 document held as an Axiom element tree and an internal RPC value
 * tree, in both directions. For reading, prepareFromInternalDataStructure first collects
 * id-carrying body entries into idNodes; mapChildsFromIDS then walks the map-node tree
 * recursively, resolves href references through that map and hands element text to the setFromIDS
 * overloads. Those overloads place each value in the value tree at positions read from the shared
 * indexStack. For writing, setToIDS follows one map-node path through the XML type tree, creates
 * envelope, header, body, fault or plain elements under omValueRoot as needed, and stores the
 * value as text, attribute or context info. Map nodes that name the SOAP 1.1 envelope namespace
 * are redirected to the SOAP 1.2 one on both paths, and the inner ArrayInfo steps indexStack
 * through the dimensions of a flattened multi-dimensional array.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMContainer;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.impl.llom.OMAttributeImpl;
import org.apache.axiom.om.impl.llom.OMElementImpl;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.impl.llom.SOAPEnvelopeImpl;

/**
 * Concrete Class for handling all SOAP 1.2 related Mapping.
 * Uses Axiom as the backend for all internal Data. 
 */
public class MappingSOAP12Axiom extends Mapping {

    /**
     * Factory used for every element, namespace, envelope, header, body and fault built in this
     * class. It is assigned only by init, which runs in the constructor, so initRoot, setToIDS and
     * both getItem overloads depend on the constructor having finished.
     */
    private SOAPFactory    omFactory       = null;
    
	/**
	 * The superclass constructor runs first, then the mapping type is recorded and the SOAP 1.2
	 * factory is created, so the factory exists before any mapping call on the finished object.
	 */
	MappingSOAP12Axiom  (XMLRuntimeRepository repository, ContextInfo context) {
		super(repository, context);
	    setMappingType(4);
		init();
	}

    /**
     * Creates the SOAP 1.2 model factory if it does not exist yet.
     * BEWARE: It is Soap 1.2 all the way, so no Soap 1.1 compatibility here.
     */
    private void init() {

        // init is called only from the constructor, so in practice this check always finds the
        // field unset and creates the factory.
        if (omFactory == null) {
            omFactory = OMAbstractFactory.getSOAP12Factory();
        }

    }  
    
    /*
     * (non-Javadoc)
     * @see com.zallador.entirex.xml.rt.Mapping#initRoot()
     */
    @Override
    void initRoot() {
    	// The superclass step runs first. The root value element is then built from xmlTypeRoot's
    	// local name, URI and prefix, which gives setToIDS an empty parent element to grow the
    	// document under.
    	super.initRoot();
    	omValueRoot = new OMElementImpl(xmlTypeRoot.getLocalname(), 
    			omFactory.createOMNamespace(xmlTypeRoot.getUri(), xmlTypeRoot.getPrefix()),
    			omFactory); 
    }
    
    
	/**
	 * Entry point for one map node on the read path. It takes the element's effective xml:space
	 * setting, starting from the configured default and overridden by the element's own attribute.
	 * If the node has attached targets and the element has text, the text is normalised and
	 * stored. The three-argument overload then recurses into the children with that same xml:space
	 * value.
	 */
	@Override
	final void mapChildsFromIDS(MapNode mnSource, OMElement sourceValue) throws XMLException {
		ArrayList<MapNode> arrayList = mnSource.getAttached();

		String sValue = sourceValue.getText();		
		boolean elemXmlSpace = getXmlSpaceValue(sourceValue,isXmlSpaceValuePreserve());
		// An empty attached list means this map node feeds no internal field, so only its children
		// are of interest. Null text is skipped rather than stored.
		if ((arrayList.isEmpty()) == false && (sValue != null)) {			
			sValue = XMLRuntimeMethods.transformValue(sValue, elemXmlSpace);			
			// The map rule is kept as shared state and read back through getMapRule by the
			// value-setting code, so it has to be set right before each setFromIDS call.
			setMapRule(mnSource.getMapRule());
			setFromIDS(arrayList, sValue);
		}
		// Recursion happens whether or not a value was stored, so nested map nodes are still
		// processed when the parent carries no value of its own.
		mapChildsFromIDS(mnSource, sourceValue,elemXmlSpace);
	}

	/**
	 * Maps the children of the given source element.
	 *
	 * @param mnSource the mn source
	 * @param sourceValue the source value
	 * @param xmlspace the inherited xml:space setting
	 * @throws XMLException 
	 */
	final void mapChildsFromIDS(MapNode mnSource, OMElement sourceValue,boolean xmlspace) throws XMLException {
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.enterMethod(Trace.M2, 5, 2,
			  29, "mapChildsFromIDS", "");
		}
		// Each map child is handled by its map type. Plain elements take the first child with a
		// matching name. Indexed elements take the occurrence at the node's used index. Arrays
		// take every matching child and step indexStack. Attribute nodes read an attribute of the
		// current element. One type is ignored, and any other type fails with error 27.
		ArrayList<? extends BaseNode> vcMapChildren = mnSource.getChildren();
		int iMapChildren = vcMapChildren.size();
		for (int index = 0; index < iMapChildren; index++) {
			MapNode mnChild = (MapNode) vcMapChildren.get(index);
			QName qname;
			switch (mnChild.getMapType()) {
				case MapNode.MT_ELEMENT:
					qname = mnChild.getQName();
					// Replace the SOAP 1.1 envelope namespace with the SOAP 1.2 one
					if (qname.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/envelope/")) {
						qname = new QName("http://www.w3.org/2003/05/soap-envelope",qname.getLocalPart(), "soapenv");
					}
					
					// Only the first child with this name is considered. Repeated elements are
					// reached through the indexed and array cases.
					OMElement child = sourceValue.getFirstChildWithName(qname);
					if (child != null) {
						/* Only if the name is known, can we perform the search */
						String href = child.getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_2_REF);
						if (href != null) {
							/* If this attribute exists, then the actual child is in another place
							 * find it ...
							 */
							child = (OMElement) idNodes.get(href.substring(1));
							if (child == null) {
								/* This needs to be an error */
								throw new XMLException(130);
							}
						}
					}

					// When no matching child exists, the whole subtree of this map node is skipped
					// without error.
					if (child != null) {
						boolean elemXmlSpace = getXmlSpaceValue(child,xmlspace);
						ArrayList<MapNode> arrayList = mnChild.getAttached();
						String sValue = null;
						if (arrayList.isEmpty() == false) {
							// In a fault document whose last attached target is the "detail"
							// context node, the inner markup of the element is kept instead of its
							// text. Only the text between the first '>' and the last '<' of the
							// serialised element is used, so "<detail><a>1</a></detail>" yields
							// "<a>1</a>".
							if(contextInfo.isFaultDocument()) {
								MapNode lastInList = arrayList.get(arrayList.size() - 1);
								if (lastInList.getMapType() == MapNode.MT_CONTEXT && 
										lastInList.getInternalName().equals("detail")) {
									sValue = child.toString();
									int valStart = sValue.indexOf('>') + 1; 
									int valEnd =  sValue.lastIndexOf('<');
									
									// A self-closing element such as "<detail/>" has its first '>'
									// after its only '<' (start 9, end 0), so the start is not
									// below the end and the value becomes the empty string.
									if (valStart < valEnd) {
										sValue = sValue.substring(valStart, valEnd);
									} else {
										sValue = "";
									}
									
								} else {
									sValue = child.getText();
								}
							} else {
								sValue = child.getText();
							}
						}

						// sValue stays null when the attached list is empty, so no map rule is set
						// and nothing is stored for this node.
						if (sValue != null) {
							sValue = XMLRuntimeMethods.transformValue(sValue, elemXmlSpace);
							setMapRule(mnChild.getMapRule());
							setFromIDS(arrayList, sValue);
						}

						// The child's effective xml:space is passed down, so descendants inherit
						// it unless they override it themselves.
						mapChildsFromIDS(mnChild, child,elemXmlSpace);
					}
					break;
				case 2:
					// For a non-negative used index, getItem always returns an element. If the
					// document has fewer occurrences than needed, it appends empty ones to
					// sourceValue. Only a negative index yields null here.
					child = getItem(sourceValue, mnChild.getQName(), mnChild.getUsedIndex());
					if (child != null) {
						/* Only if the name is known, can we perform the search */
						String href = child.getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_2_REF);
						if (href != null) {
							/* If this attribute exists, then the actual child is in another place
							 * find it ...
							 */
							child = (OMElement) idNodes.get(href.substring(1));
							if (child == null) {
								/* This needs to be an error */
								throw new XMLException(130);
							}
						}
					}

					if (child != null) {
						boolean elemXmlSpace = getXmlSpaceValue(child,xmlspace);
						ArrayList<MapNode> arrayList = mnChild.getAttached();
						// Unlike the plain element case, the fault-detail handling does not apply
						// here. The text is stored only when there are attached targets and the
						// text is not null.
						String sValue = child.getText();
						if ((arrayList.isEmpty()) == false && (sValue != null)) {
							sValue = XMLRuntimeMethods.transformValue(sValue, elemXmlSpace);
							setMapRule(mnChild.getMapRule());
							setFromIDS(arrayList, sValue);
						}

						mapChildsFromIDS(mnChild, child,elemXmlSpace);
					}
					break;
				case 3:
				    String mnName = mnChild.getName();
					// A map name starting with '?' matches any child element regardless of its
					// name.
					boolean bFirstChar = (mnName.charAt(0) == '?');
					ArrayList<MapNode> arrayList = mnChild.getAttached();
					// The arrayType attribute of the parent element decides whether the children
					// form a flattened multi-dimensional array.
					ArrayInfo arrayInfo = new ArrayInfo(sourceValue);
					/* Used to search all the children with the given name */
					Iterator omElementIterator = null;
					if (bFirstChar) {
						omElementIterator = sourceValue.getChildElements();
					} else {
						omElementIterator = sourceValue.getChildrenWithName(mnChild.getQName());
						// An array head may hold items whose names differ from the map node's
						// QName, for example arrayOf items. When nothing matches by name, all
						// child elements are taken instead.
						if ((omElementIterator.hasNext() == false) && (arrayInfo.isArrayHead())) {
							omElementIterator = sourceValue.getChildElements();
						}
					}
					// If no items are found, nothing is pushed onto indexStack and no value or
					// child mapping happens for this array.
					if (omElementIterator.hasNext()) {/* The tag for this array exists */
						// For a flattened array, the map-node chain is followed down through first
						// children, one level per extra dimension, to the innermost map node. For
						// "[5 4]" (maxIndexSize 2) that is a single step. A chain that is too
						// short fails with error 25.
						if (arrayInfo.mustUseArrayInfo()) {
							/* Get last node */
							for (int c = 1; c < arrayInfo.maxIndexSize; c++) {
								mnChild = (MapNode) mnChild.getChild(0);
								if (mnChild == null) throw new XMLException(25);
							}
							mnName = mnChild.getName();
							arrayList = mnChild.getAttached();
							/* Be aware the Array will be flatten out 
							 * therefore the current position is taken from
							 * ArrayInfo.
							 */
							arrayInfo.initIndex(indexStack);
						} else {
							/* Tag exists therefore the index is 0 */
    						indexStack.push(0);
					    }
					
					    /* This forces a serialization of the Iterator in case it is a non multiref Document */
						ArrayList<OMElement> omElementList = new ArrayList<OMElement>();
						while (omElementIterator.hasNext()) {
							OMElement current = (OMElement) omElementIterator.next();
							if (current != null) {
								/* Only if the name is known, can we perform the search */
								String href = current.getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_2_REF);
								if (href != null) {
									/* If this attribute exists, then the actual child is in another place
									 * find it ...
									 */
									current = (OMElement) idNodes.get(href.substring(1));
									if (current == null) {
										/* This needs to be an error */
										throw new XMLException(130);
									}
								}
							}
							// A null entry is still added, so list positions keep matching the
							// item positions in the document.
							omElementList.add(current);
						}
						omElementIterator = omElementList.iterator();
						
                        if (arrayList.isEmpty() == false) {
							/* We have mapped value */
							setMapRule(mnChild.getMapRule());
							// The flattened overload moves through several index levels per item.
							// The plain overload treats the items as one dimension.
							if (arrayInfo.mustUseArrayInfo())
								setFromIDS(arrayList, omElementIterator, arrayInfo,xmlspace);
							else
								setFromIDS(arrayList, omElementIterator,xmlspace);
						}
						int max = omElementList.size();
						int ix;

						// The value pass advanced the per-dimension counters through nextIndex, so
						// they are reset to zero before the child pass. Each item then advances
						// them again in the same order.
						if (arrayInfo.mustUseArrayInfo()) {
							/* And now for the children. */
							/* If the Array is flatten out with SOAP1.1 style then do this */
							arrayInfo.resetIndex(indexStack);
							for (ix = 0; ix < max; ix++) {
								OMElement current = omElementList.get(ix);
								boolean elemXmlSpace = getXmlSpaceValue(current,xmlspace);
								mapChildsFromIDS(mnChild, current,elemXmlSpace);
								arrayInfo.nextIndex(indexStack);
							}
							// clearIndex pops exactly the slots initIndex pushed, which leaves
							// indexStack as it was before this array.
							arrayInfo.clearIndex(indexStack);
						} else { 
						    /* If the array is NOT flatten out, then this style is needed */
							for (ix = 0; ix < max; ix++) {
								OMElement current = omElementList.get(ix);
								boolean elemXmlSpace = getXmlSpaceValue(current,xmlspace);
								// The top stack slot becomes the item's position, so nested
								// setFromIDS calls see 0, 1, 2 and so on for this array dimension.
								indexStack.replaceTopElement(ix);
								mapChildsFromIDS(mnChild, current,elemXmlSpace);
							}
							// This pop balances the push of 0 made when the array was found.
							indexStack.pop();
						}						

					}
					break;
				case 4:
					// The attribute is read from the current element, not from a child. If it is
					// missing, nothing is stored.
					String valueString = sourceValue.getAttributeValue(mnChild.getQName());
					if (valueString != null) {
						setMapRule(mnChild.getMapRule());
						setFromIDS(mnChild.getAttached(), valueString);
					}
					break;
				// Nodes of this type map nothing, and their children are not visited.
				case 8:
					//do nothing
				    break;
			default:
			    // Any map type without a case here is treated as an error rather than ignored.
			    XMLException xmlexception = new XMLException(27);
				xmlexception.addInformation("Reason", "Illegal map type");
				throw xmlexception;
			}
		}
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.leaveMethod(Trace.M2, 5, 2,
			  96, "mapChildsFromIDS", "");
		}
	}

	/**
	 * Returns the inherited setting unless the element carries its own xml:space attribute. A
	 * value of "preserve" gives true, and any other value, such as "default", gives false.
	 */
	private boolean getXmlSpaceValue(OMElement subelement,boolean xmlspace){
		boolean elemXmlSpace = xmlspace;
		String xmlSpaceValue = subelement.getAttributeValue(XMLRuntimeConstants.QN_XMLSPACE);
		if (xmlSpaceValue != null) {
			if (xmlSpaceValue.equals("preserve"))
				elemXmlSpace = true;
			else
				elemXmlSpace = false;
		}
		return elemXmlSpace;
	}
	/**
	 * Sets the values of the given elements into the internal data structure.
	 *
	 * @param arrayList the array list
	 * @param vChildren the v children
	 * @param xmlspace the inherited xml:space setting
	 * @throws XMLException the xML exception
	 */
	void setFromIDS(ArrayList<MapNode> arrayList, Iterator<OMElement> vChildren,boolean xmlspace) throws XMLException {
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.enterMethod(Trace.M2, 5, 2,
			  96);
		}
		// Walks the RPC type tree and the RPC value tree side by side from their roots along every
		// attached map node except the last. Value nodes are created where missing, and array
		// levels are positioned from indexStack in the order they occur. The last map node then
		// gives the element type, and each iterated element's text becomes the mapped value of the
		// next child of the reached value node.
		RPCType typeTreeWalker = rpcTypeRoot;
		RPCValueNode valueTreeWalker = rpcValueNode;
		int j = 0;
		// dim counts the array levels passed so far. Its first increment makes it 0, so the first
		// array level reads indexStack slot 0.
		int dim = -1;
		int i = 0;
		MapNode mn = null;
		String mapName;
		int iArrayList = arrayList.size();
		int iChildren = 0;
		boolean bFirstChar;
		RPCValueNode valueNode;
        RPCValueNode lastChild = null;
		RPCValueNode previousParent;
        RPCValueNode valueTreeWalkerOld = null;
      
		// The last map node is excluded here because it describes the items themselves and is
		// handled after the loop.
		for (j = 0; j < iArrayList - 1; j++) {
			// The parent is remembered before stepping down so oldMarshalling can link a new node
			// to its counterpart under the parent's previous node.
			valueTreeWalkerOld = valueTreeWalker;
			mn = arrayList.get(j);
			if (XMLRuntimeTrace.bTraceOn) {
				Trace.parameter(Trace.MP2, 5, 2,
				  95, "mapnode", mn.getInternalName());
			}
			mapName = mn.getInternalName();
			iChildren = 0;
			bFirstChar = (mapName.charAt(0) == '?');
			// For a '?' name, the type is the first type child and the count covers all value
			// children. Otherwise both are looked up by name.
			if (bFirstChar) {
				typeTreeWalker = (RPCType) typeTreeWalker.getChild(0);
				iChildren = valueTreeWalker.getChildCount();
			} else {
				/* If mapping for the root Node, we need to replace the
				 * forbidden characters ...
				 */
				if (j < 2) {
					mapName = XMLRuntimeConstants.replaceSpecialChars(mapName);
				}
				typeTreeWalker = (RPCType) typeTreeWalker.getChild(mapName);
				iChildren = valueTreeWalker.getChildCount(mapName);
			}
			// A map node with no matching type child cannot be mapped and fails with error 25.
			if (typeTreeWalker == null) {
				throw new XMLException(25);
			}
			switch (mn.getMapType()) {
				case MapNode.MT_ELEMENT :
					// An existing value child with this name is reused, so several values under
					// the same path share one node.
					valueNode = (RPCValueNode) valueTreeWalker.getChild(mapName);
					if (valueNode == null) {
						valueNode = typeTreeWalker.createValueNode();
						// With oldMarshalling, the new node is chained after the same-named child
						// of the node returned by previousNode on the parent. Nodes for the same
						// field across repetitions then form a linked sequence.
						if (oldMarshalling) {
						  previousParent = (RPCValueNode) valueTreeWalkerOld.previousNode();
						  if (previousParent != null) {
							  RPCValueNode previousValueNode = (RPCValueNode)previousParent.getChild(mapName);
							  if (previousValueNode != null) {
								previousValueNode.nextElement(valueNode);
								valueNode.previousNode(previousValueNode);
							  }
							}
						}
						valueTreeWalker.addChild(valueNode);
					}
					valueTreeWalker = valueNode;
					break;
				case MapNode.MT_ARRAY :
					int ix = 0;
					dim++;
					// The index for this array level comes from indexStack. A missing slot or a
					// non-Integer entry is reported as error 25.
					try {
						ix = ((Integer) indexStack.get(dim)).intValue();
					} catch (Exception e) {
						throw new XMLException(25);
					}
					mn.setIndex(ix);
					 /* Has the index grown, or is it the first time it is accessed. But only generate any nodes,
				      * if we have anything to generate at all. If we want to generate a child we expect that the
				      *  chidlren have already been generated.
				 	*/
					if (ix >= iChildren) {
					    if (oldMarshalling) {
                            // The chain starts after the current last child. If there is none, it
                            // starts after the last matching child of the parent's previous node,
                            // so numbering continues across repetitions.
                            if (iChildren>0) {
                                   if (bFirstChar) {
                                        lastChild = (RPCValueNode) valueTreeWalker.getChild(iChildren-1);
                                    } else {
                                        lastChild = (RPCValueNode) valueTreeWalker.getChild(mapName,iChildren-1);
                                    }
                             } else {
                                   previousParent = (RPCValueNode) valueTreeWalker.previousNode();
                                   if (previousParent != null) {
                                       ArrayList<? extends BaseValueNodeImpl> v = previousParent.getChildren();
                                       if (bFirstChar) {
                                            v = previousParent.getChildren();
                                       } else {
                                           v = previousParent.getChildren(mapName);
                                       }
                                       int vSize = v.size();
                                       if (vSize>0) {
                                           lastChild = (RPCValueNode) v.get(vSize-1);
                                       }
                                   }
                              }
					      }
					      for (i = iChildren; i < ix + 1; i++) {
                                valueNode = typeTreeWalker.createValueNode();
                                if (oldMarshalling) {
                                    if (lastChild != null) {
                                        lastChild.nextElement(valueNode);
                                        valueNode.previousNode(lastChild);
                                    }
                                    lastChild = valueNode;
                                } 
                                valueTreeWalker.addChild(valueNode);
                          }
                    }
				    // The walker moves to position ix, counted among all children for a '?' name
				    // or among same-named children otherwise.
				    if (bFirstChar) {
                            valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(ix);
				    } else {
				        valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(mapName,ix);
					}

					break;
				}
		}
		// A null walker, for example when a lookup returned no child, ends the mapping with error
		// 31.
		if (valueTreeWalker != null) {
			mn = arrayList.get(iArrayList - 1);
			// The item node uses getName rather than the internal name, and no special-character
			// replacement is applied to it.
			mapName = mn.getName();
			iChildren = 0;
			bFirstChar = (mapName.charAt(0) == '?');
			if (bFirstChar) {
				typeTreeWalker = (RPCType) typeTreeWalker.getChild(0);
				iChildren = valueTreeWalker.getChildCount();
			} else {
				typeTreeWalker = (RPCType) typeTreeWalker.getChild(mapName);
				iChildren = valueTreeWalker.getChildCount(mapName);
			}
			if (typeTreeWalker == null) {
				throw new XMLException(25);
			}
			
			 // With existing items, the chain for newly created ones starts after the last
			 // existing item.
			 if (iChildren > 0) {
			      if (oldMarshalling) {
                       if (bFirstChar) {
                            lastChild = (RPCValueNode) valueTreeWalker.getChild(iChildren-1);
                        } else {
                            lastChild = (RPCValueNode) valueTreeWalker.getChild(mapName,iChildren-1);
                        }
                   }
			 }
			 // Nodes are created only once i passes the existing count. Existing children are
			 // overwritten in order, so 2 existing children and 3 items give two overwrites and
			 // one new node.
			 i = 0;
			 while (vChildren.hasNext()) {
				if (i >= iChildren) {
					valueNode = typeTreeWalker.createValueNode();
					if (oldMarshalling) {
                        // The first node of an empty list is linked after the last matching child
                        // of the parent's previous node, and later nodes are linked after the one
                        // before them.
                        if (i == 0) {
                            previousParent = (RPCValueNode) valueTreeWalker.previousNode();
                            if (previousParent != null) {
                                ArrayList<? extends BaseValueNodeImpl> previousVector = null;
                                RPCValueNode previousValueNode = null;
                                if (bFirstChar) {
                                    previousVector = previousParent.getChildren();
                                } else {
                                    previousVector = previousParent.getChildren(mapName);
                                }
                                int vSize = previousVector.size();
                                if (vSize>0) {
                                    previousValueNode = (RPCValueNode)previousVector.get(vSize-1);
                                    if (previousValueNode != null) {
                                        previousValueNode.nextElement(valueNode);
                                        valueNode.previousNode(previousValueNode); 
                                    }
                                }
                            }
                            lastChild = valueNode;
                        } else {
                            lastChild.nextElement(valueNode);
                            valueNode.previousNode(lastChild); 
                            lastChild = valueNode;
                        }
				    } 
					valueTreeWalker.addChild(valueNode);
				}
				// Each item keeps its own xml:space override. The text is normalised first and
				// then converted by the current map rule, if one is set.
				OMElement currentOM =  vChildren.next();
				String xmlValue = currentOM.getText();
				boolean elemXmlSpace = getXmlSpaceValue(currentOM,xmlspace);				
				xmlValue = XMLRuntimeMethods.transformValue(xmlValue,elemXmlSpace);

				if (getMapRule() != null) {
					xmlValue = getMapRule().convertXmlValue(xmlValue);
				}
				((RPCValueNode) valueTreeWalker.getChild(i++)).setMappedValue(xmlValue);

				if (XMLRuntimeTrace.bTraceOn) {
					String sTrace = valueTreeWalker.getName() + "=" + xmlValue;
					Trace.checkpoint(Trace.CP2, 5, 2,
					  96, sTrace);
				}
			}
		} else {
			throw new XMLException(31);
		}
	}

	/**
	 * Sets the values of the given elements of a flattened array into the internal data structure.
	 *
	 * @param arrayList the array list
	 * @param vChildren the v children
	 * @param arrayInfo the array info
	 * @param xmlspace the inherited xml:space setting
	 * @throws XMLException the xML exception
	 */
	void setFromIDS(ArrayList<MapNode> arrayList, Iterator<OMElement> vChildren, ArrayInfo arrayInfo,boolean xmlspace)
		throws XMLException {
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.enterMethod(Trace.M2, 5, 2,
			  96);
		}
		// Same tree walk as the plain overload, but the last maxIndexSize attached map nodes
		// belong to the array's dimensions and are walked again for each item. That way each item
		// lands at the position that indexStack holds for it.
		RPCType typeTreeWalker = rpcTypeRoot;
		RPCValueNode valueTreeWalker = rpcValueNode;
		int j = 0;
		int dim = -1;
		int saveDim;
		int i = 0;
		MapNode mn = null;
		String mapName;
		int iArrayList = arrayList.size();
		int iChildren = 0;
		boolean bFirstChar;
        RPCValueNode valueNode;
        RPCValueNode lastChild = null;
        RPCValueNode previousParent;
        RPCValueNode valueTreeWalkerOld = null;
      
     
		// Only the map nodes in front of the dimension nodes are walked once. The rest are walked
		// per item below.
		iArrayList = iArrayList - arrayInfo.maxIndexSize;
		for (j = 0; j < iArrayList; j++) {
			valueTreeWalkerOld = valueTreeWalker;
			mn = arrayList.get(j);
			if (XMLRuntimeTrace.bTraceOn) {
				Trace.parameter(Trace.MP2, 5, 2,
				  96, "mapnode", mn.getInternalName());
			}
			mapName = mn.getInternalName();
			iChildren = 0;
			bFirstChar = (mapName.charAt(0) == '?');
			if (bFirstChar) {
				typeTreeWalker = (RPCType) typeTreeWalker.getChild(0);
				iChildren = valueTreeWalker.getChildCount();
			} else {
				/* If mapping for the root Node, we need to replace the
				 * forbidden characters ...
				 */
				if (j < 2) {
					mapName = XMLRuntimeConstants.replaceSpecialChars(mapName);
				}
				typeTreeWalker = (RPCType) typeTreeWalker.getChild(mapName);
				iChildren = valueTreeWalker.getChildCount(mapName);
			}
			if (typeTreeWalker == null) {
				throw new XMLException(25);
			}
			switch (mn.getMapType()) {
				case MapNode.MT_ELEMENT :
					valueNode = (RPCValueNode) valueTreeWalker.getChild(mapName);
					if (valueNode == null) {
						valueNode = typeTreeWalker.createValueNode();
						if (oldMarshalling) {
						  previousParent = (RPCValueNode) valueTreeWalkerOld.previousNode();
						  if (previousParent != null) {
							  RPCValueNode previousValueNode = (RPCValueNode)previousParent.getChild(mapName);
							  if (previousValueNode != null) {
								previousValueNode.nextElement(valueNode);
								valueNode.previousNode(previousValueNode);
							  }
							}
						}
						valueTreeWalker.addChild(valueNode);
					}
					valueTreeWalker = valueNode;
					break;
				case MapNode.MT_ARRAY :
					int ix = 0;
					dim++;
					try {
						ix = ((Integer) indexStack.get(dim)).intValue();
					} catch (Exception e) {
						throw new XMLException(25);
					}
					mn.setIndex(ix);
					/* Has the index grown, or is it the first time it is accessed. */
					if (ix >= iChildren) {
					    if (oldMarshalling) {
                            if (iChildren>0) {
                                   if (bFirstChar) {
                                        lastChild = (RPCValueNode) valueTreeWalker.getChild(iChildren-1);
                                    } else {
                                        lastChild = (RPCValueNode) valueTreeWalker.getChild(mapName,iChildren-1);
                                    }
                             } else {
                                   previousParent = (RPCValueNode) valueTreeWalker.previousNode();
                                   if (previousParent != null) {
                                       ArrayList<? extends BaseValueNodeImpl> v = previousParent.getChildren();
                                       if (bFirstChar) {
                                            v = previousParent.getChildren();
                                       } else {
                                           v = previousParent.getChildren(mapName);
                                       }
                                       int vSize = v.size();
                                       if (vSize>0) {
                                           lastChild = (RPCValueNode) v.get(vSize-1);
                                       }
                                   }
                              }
					      }

					    for (i = iChildren; i < ix + 1; i++) {
                                valueNode = typeTreeWalker.createValueNode();
                                if (oldMarshalling) {
                                    if (lastChild != null) {
                                        lastChild.nextElement(valueNode);
                                        valueNode.previousNode(lastChild);
                                    }
                                    lastChild = valueNode;
                                } 
                                valueTreeWalker.addChild(valueNode);
                        }
                    }

					if (bFirstChar) {
						valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(ix);
					} else {
						valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(mapName, ix);
					}
					break;
			}
		}
		/* Before we save the walker positions */
		saveDim = dim;
		RPCValueNode valueTreeWalkerRoot = valueTreeWalker;
		RPCType typeTreeWalkerRoot = typeTreeWalker;
		while (vChildren.hasNext()) {
			// dim is reset so the dimension slots are read from the same stack positions for each
			// item. nextIndex has already advanced the values stored in them.
			dim = saveDim;
			valueTreeWalker = valueTreeWalkerRoot;
			typeTreeWalker = typeTreeWalkerRoot;
			OMElement currentOM = vChildren.next();
			// This descends through the outer dimension levels using the current indexStack
			// values, creating value nodes where a position does not exist yet.
			for (j = iArrayList; j < iArrayList + arrayInfo.maxIndexSize - 1; j++) {
				mn = arrayList.get(j);
				if (XMLRuntimeTrace.bTraceOn) {
					Trace.parameter(Trace.MP2, 5, 2,
					  95, "mapnode", mn.getInternalName());
				}
				mapName = mn.getInternalName();
				iChildren = 0;
				bFirstChar = (mapName.charAt(0) == '?');
				if (bFirstChar) {
					typeTreeWalker = (RPCType) typeTreeWalker.getChild(0);
					iChildren = valueTreeWalker.getChildCount();
				} else {
					typeTreeWalker = (RPCType) typeTreeWalker.getChild(mapName);
					iChildren = valueTreeWalker.getChildCount(mapName);
				}
				if (typeTreeWalker == null) {
					throw new XMLException(25);
				}
				int ix = 0;
				dim++;
				try {
					ix = ((Integer) indexStack.get(dim)).intValue();
				} catch (Exception e) {
					throw new XMLException(25);
				}
				mn.setIndex(ix);
				if (ix >= iChildren) {
    				if (oldMarshalling) {
                        if (iChildren>0) {
                               if (bFirstChar) {
                                    lastChild = (RPCValueNode) valueTreeWalker.getChild(iChildren-1);
                                } else {
                                    lastChild = (RPCValueNode) valueTreeWalker.getChild(mapName,iChildren-1);
                                }
                         } else {
                               previousParent = (RPCValueNode) valueTreeWalker.previousNode();
                               if (previousParent != null) {
                                   ArrayList<? extends BaseValueNodeImpl> v = previousParent.getChildren();
                                   if (bFirstChar) {
                                        v = previousParent.getChildren();
                                   } else {
                                       v = previousParent.getChildren(mapName);
                                   }
                                   int vSize = v.size();
                                   if (vSize>0) {
                                       lastChild = (RPCValueNode) v.get(vSize-1);
                                   }
                               }
                          }
					}

                    for (i = iChildren; i < ix + 1; i++) {
                            valueNode = typeTreeWalker.createValueNode();
                            if (oldMarshalling) {
                                if (lastChild != null) {
                                    lastChild.nextElement(valueNode);
                                    valueNode.previousNode(lastChild);
                                }
                                lastChild = valueNode;
                            } 
                            valueTreeWalker.addChild(valueNode);
                    }
                }
				if (bFirstChar) {
					valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(ix);
				} else {
					valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(mapName, ix);
				}
			}
			if (valueTreeWalker != null) {
				mn = arrayList.get(iArrayList);
				mapName = mn.getName();
				iChildren = 0;
				bFirstChar = (mapName.charAt(0) == '?');
				if (bFirstChar) {
					typeTreeWalker = (RPCType) typeTreeWalker.getChild(0);
					iChildren = valueTreeWalker.getChildCount();
				} else {
					typeTreeWalker = (RPCType) typeTreeWalker.getChild(mapName);
					iChildren = valueTreeWalker.getChildCount(mapName);
				}
				if (typeTreeWalker == null) {
					throw new XMLException(25);
				}
				if (iChildren > 0) {
   				    if (oldMarshalling) {
                           if (bFirstChar) {
                                lastChild = (RPCValueNode) valueTreeWalker.getChild(
                                        iChildren - 1);
                            } else { 
                                lastChild = (RPCValueNode) valueTreeWalker.getChild(mapName,
                                        iChildren - 1);
                            }
                   }
				}
				i = 0;
				// A stack slot beyond dim holds the innermost index. It becomes the starting
				// position, that many value nodes are appended first, and iChildren is set to it
				// so the loop below creates a node for each item.
				if (indexStack.size() > (dim + 1)) {
					i = ((Integer) indexStack.get(1 + dim)).intValue();
					for (int ii = 0; ii < i; ii++) {
						valueNode = typeTreeWalker.createValueNode();
						if (oldMarshalling) {
						  if (i == 0) {
						      previousParent = (RPCValueNode) valueTreeWalker.previousNode();
						      if (previousParent != null) {
						          ArrayList<? extends BaseValueNodeImpl> previousVector = null;
						          RPCValueNode previousValueNode = null;
						          if (bFirstChar) {
						              previousVector = previousParent.getChildren();
						          } else {
						              previousVector = previousParent.getChildren(mapName);
						          }
						          int vSize = previousVector.size();
						          if (vSize>0) {
						              previousValueNode = (RPCValueNode)previousVector.get(vSize-1);
						              if (previousValueNode != null) {
						                  previousValueNode.nextElement(valueNode);
						                  valueNode.previousNode(previousValueNode); 
						              }
						          }
						      }
						      lastChild = valueNode;
						  } else {
						      lastChild.nextElement(valueNode);
						      valueNode.previousNode(lastChild); 
						      lastChild = valueNode;
						  }
						} 
						valueTreeWalker.addChild(valueNode);
					}
					iChildren = i;
				}
                int lastIndex = 0;
 				// Items are consumed until the innermost dimension's size is reached or the
 				// iterator is exhausted. Each item advances indexStack with nextIndex, so for "[3
 				// 2]" two items fill one row before the outer loop starts the next row one outer
 				// index further on.
 				while  (currentOM != null) {
 				     if (i >= iChildren) {
                        valueNode = typeTreeWalker.createValueNode();
                        if (oldMarshalling) {
                          if (i == 0) {
                              previousParent = (RPCValueNode) valueTreeWalker.previousNode();
                              if (previousParent != null) {
                                  ArrayList<? extends BaseValueNodeImpl> previousVector = null;
                                  RPCValueNode previousValueNode = null;
                                  if (bFirstChar) {
                                      previousVector = previousParent.getChildren();
                                  } else {
                                      previousVector = previousParent.getChildren(mapName);
                                  }
                                  int vSize = previousVector.size();
                                  if (vSize>0) {
                                      previousValueNode = (RPCValueNode)previousVector.get(vSize-1);
                                      if (previousValueNode != null) {
                                          previousValueNode.nextElement(valueNode);
                                          valueNode.previousNode(previousValueNode); 
                                      }
                                  }
                              }
                              lastChild = valueNode;
                          } else {
                              lastChild.nextElement(valueNode);
                              valueNode.previousNode(lastChild); 
                              lastChild = valueNode;
                          }
                        } 
                        valueTreeWalker.addChild(valueNode);
                     }
					String xmlValue = currentOM.getText();
					boolean elemXmlSpace = getXmlSpaceValue(currentOM,xmlspace);
					xmlValue = XMLRuntimeMethods.transformValue(xmlValue,elemXmlSpace);

					if (getMapRule() != null) {
						xmlValue = getMapRule().convertXmlValue(xmlValue);
					}
					((RPCValueNode) valueTreeWalker.getChild(i++)).setMappedValue(xmlValue);

					if (XMLRuntimeTrace.bTraceOn) {
						String sTrace = valueTreeWalker.getName() + "=" + xmlValue;
						Trace.checkpoint(Trace.CP2, 5, 2,
						  96, sTrace);
					}
					arrayInfo.nextIndex(indexStack);
					lastIndex++;
					// A size of -1 (from "*" or an empty entry) never stops the row, so all
					// remaining items go into it.
					if (arrayInfo.maxIndex[arrayInfo.maxIndexSize-1] != -1
							&& lastIndex >= arrayInfo.maxIndex[arrayInfo.maxIndexSize-1]) {
						currentOM = null;
					} else {
						if (vChildren.hasNext()) {
							currentOM = vChildren.next();
						} else {
						    currentOM = null;
						}	
					}	
				}	
			} else {
				throw new XMLException(31);
			}
		}
	}

	/**
	 * XMLRPC Method.
	 * Sets the toIDS Part of the Data Structure.
	 * 
	 * @param mapNodes
	 *            the map nodes
	 * @param value
	 *            the value
	 * @throws XMLException
	 *             the xML exception
	 */
	@Override
	void setToIDS(ArrayList<MapNode> mapNodes, String value) throws XMLException {

		// The value is traced before any formatting, so the trace shows what the caller passed in.
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.checkpoint(Trace.CP2, 5, 2,
			  95, "value="+value);
		}

		// Follows one map-node path from xmlTypeRoot and omValueRoot, finding or creating an
		// element at each step, and writes the value as the text of the element reached at the
		// end. Attribute and context nodes return early, so no text is written for them and any
		// map nodes after them are not processed.
		int dim = -1;
		MapNode mn = null;
		String mapName;
		
		XMLTypeElement typeTreeWalker = xmlTypeRoot;
		Object valueTreeWalker = omValueRoot;
		int iArrayList = mapNodes.size();
		for (int j = 0; j < iArrayList; j++) {
			mn = mapNodes.get(j);
			mapName = mn.getInternalName();
			int iMapType = mn.getMapType();
			
			// Attribute nodes keep the type walker on the owning element, whose type lists the
			// attributes.
			if (iMapType != MapNode.MT_ATTRIBUTE) {
			    if (mapName.charAt(0) == '?') {
    				typeTreeWalker = (XMLTypeElement) typeTreeWalker.getChild(0);
    			} else {
    				typeTreeWalker = (XMLTypeElement) typeTreeWalker.getChild(mapName);
    			}
    			if (typeTreeWalker == null) {
    				throw new XMLException(25);
    			}
			}
			
            // qname, with its prefix, is used to create elements. searchQName is used to find
            // existing ones.
            QName qname =  typeTreeWalker.getQNameWithPrefix();
			QName searchQName = typeTreeWalker.getSearchQName();

            // Replace the SOAP 1.1 envelope namespace with the SOAP 1.2 one
			if (qname.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/envelope/")) {
				qname = new QName("http://www.w3.org/2003/05/soap-envelope", mn.getLocalName(), "soapenv");
				searchQName =  new QName("http://www.w3.org/2003/05/soap-envelope", mn.getLocalName());
			}

			Object valueNode;
			AttributeContainer attTypeContainer;
		    switch (mn.getMapType()) {
			case MapNode.MT_ELEMENT:
			    // Reusing an existing child lets consecutive calls for fields under the same path
			    // share one element instead of duplicating it.
			    valueNode = ((OMElement) valueTreeWalker).getFirstChildWithName(searchQName);
				if (valueNode == null) {
                    String localName = qname.getLocalPart();
                    // Only the first two levels can be the envelope or one of its direct children,
                    // so SOAP-specific construction is used only there.
                    if (j < 2) {
                    	 // The envelope always uses the SOAP 1.2 namespace URI with the mapped
                    	 // prefix. Header and Body are created at the same time, so later Header
                    	 // or Body map nodes find them through the lookup above instead of
                    	 // creating new ones.
                    	 if ("Envelope".equals(localName)) {
                    		String prefix = qname.getPrefix();
                    		OMNamespace ns = omFactory.createOMNamespace("http://www.w3.org/2003/05/soap-envelope", prefix);
                    		valueNode = new SOAPEnvelopeImpl(ns,omFactory);
                    		((OMElement) valueTreeWalker).addChild((OMNode) valueNode);
                    		omFactory.createSOAPHeader((SOAPEnvelope) valueNode);
                    		omFactory.createSOAPBody((SOAPEnvelope) valueNode);
            		    } else if ("Header".equals(localName) && valueTreeWalker instanceof SOAPEnvelope)  {
             				SOAPEnvelope env = (SOAPEnvelope)valueTreeWalker;
             				valueNode = omFactory.createSOAPHeader(env);
	     				} else if ("Body".equals(localName) && valueTreeWalker instanceof SOAPEnvelope) {
             				SOAPEnvelope env = (SOAPEnvelope)valueTreeWalker;
             				valueNode = omFactory.createSOAPBody(env);
	     				} else if (contextInfo.isFaultDocument() && "Fault".equals(localName)){
             				SOAPEnvelope env = (SOAPEnvelope)valueTreeWalker;
	     					valueNode = omFactory.createSOAPFault();
	     					env.addChild((OMNode)valueNode);
             			} else {
                            // A type with a global namespace gets its URI with no prefix. Other
                            // types get the prefixed qname.
                            if (typeTreeWalker.isGlobalNamespace()) {
           					     valueNode = omFactory.createOMElement(qname.getLocalPart(),
        							omFactory.createOMNamespace(typeTreeWalker.getUri(),null), (OMContainer)valueTreeWalker);
                            } else {
            					valueNode = omFactory.createOMElement(qname, (OMContainer)valueTreeWalker);
               			    }
            				((OMElement) valueTreeWalker).addChild((OMNode) valueNode);
                    	 }
                    } else {
                        if (typeTreeWalker.isGlobalNamespace()) {
	                        valueNode = omFactory.createOMElement(qname.getLocalPart(),
								omFactory.createOMNamespace(typeTreeWalker.getUri(),null), (OMContainer)valueTreeWalker);
                        } else {
	     					valueNode = omFactory.createOMElement(qname, (OMContainer)valueTreeWalker);
                        }
        				((OMElement) valueTreeWalker).addChild((OMNode) valueNode);
                    }
				}
				valueTreeWalker = valueNode;
				break;
			case MapNode.MT_ELEMENT_OCCURS:
				// Occurs elements are found by their used index. getItem appends empty elements
				// until that occurrence exists.
				int usedIndex = mn.getUsedIndex();
				valueTreeWalker = getItem((OMElement) valueTreeWalker, searchQName, usedIndex, typeTreeWalker);
				break;
			case MapNode.MT_ARRAY:
				int ix = 0;
				try {
					// dim is incremented before the read, so the first array level on the path
					// uses indexStack slot 0. A failed read is reported as error 25.
					ix = ((Integer) indexStack.get(++dim)).intValue();
				} catch (Exception e) {
					throw new XMLException(25);
				}
				mn.setIndex(ix);
				valueTreeWalker = getItem((OMElement) valueTreeWalker, searchQName, ix, typeTreeWalker);
				break;
			case MapNode.MT_ATTRIBUTE:
				// Without attribute type information the value is silently dropped. Otherwise it
				// is formatted for the attribute's type, and the attribute is created with that
				// type's URI and prefix or overwritten if already present.
				attTypeContainer = typeTreeWalker.getAttributes();
				if (attTypeContainer != null) {
					OMAttribute attribute = ((OMElement) valueTreeWalker).getAttribute(qname);
					value = XMLRuntimeMethods.formatValueToXml(attTypeContainer.getAttribute(mn.getQName().toString()), value);
					if (attribute == null) {
						Attribute type = attTypeContainer.getAttribute(mn.getInternalName());
						attribute = new OMAttributeImpl(mn.getLocalName(), omFactory.createOMNamespace(type.getUri(), type.getPrefix()) , value, omFactory );
						((OMElement) valueTreeWalker).addAttribute(attribute);
					} else {
						attribute.setAttributeValue(value);
					}
				}
				return;
			case MapNode.MT_CONTEXT: // FaultDetail
				// Context values such as fault detail are stored in contextInfo under the map name
				// instead of in the document.
				contextInfo.setInfo(mapName, value);
				return;
            default: 
                XMLException xmlexception = new XMLException(27);
				xmlexception.addInformation("Reason", "Serious problems in mapping");
				throw xmlexception;
			}
		}
		
		// The value is formatted according to the type of the last element on the path before it
		// becomes that element's text.
		value = XMLRuntimeMethods.formatValueToXml(typeTreeWalker, value);
			
		// A null walker, which getItem returns for a negative index, ends the mapping with error
		// 31.
		if (valueTreeWalker != null) {
			((OMElement) valueTreeWalker).setText(value);
			if (XMLRuntimeTrace.bTraceOn) {
                String sTrace = ((OMElement)valueTreeWalker).getLocalName() + "=" + value;
                Trace.checkpoint(Trace.CP2, 5, 2,
                  96, sTrace);
			}
		} else {
			throw new XMLException(31);
		}
	}

	/**
	 * The node must be a SOAPEnvelope, or the cast throws ClassCastException. The id map is built
	 * first so that mapChildsFromIDS can resolve references. For SOAP 1.2 fault documents, mnRoot
	 * is replaced by the map root of the repository's fault context under that key, so the mapping
	 * follows the fault layout.
	 */
	@Override
	void prepareFromInternalDataStructure (OMElement node) {
		seachIdNodes((SOAPEnvelope)node);
		/* Get The MapNode for FaultDocuments.
		 * This could also contain a detail child which is used by IDS 
		 */
		if (contextInfo.isFaultDocument()) { 
			if (contextInfo.getSoapVersion() == 2) {
				FaultContext faultContext = xmlRuntimeRepository.getFaultContext("soap12{default");
				mnRoot = faultContext.getMapRoot();
			}
		}
	}

	/**
	 * Gets the item.
	 *
	 * @param parent the parent
	 * @param qname the qname
	 * @param iIndex the index
	 * @return the item
	 */
	private OMElement getItem(OMElement parent, QName qname, int iIndex) {
		// Returns the child with this name at position iIndex, counted from 0, and appends empty
		// elements when there are too few. With 2 existing children (current ends at 1) and iIndex
		// 3, two elements are added and the second one is returned. A negative iIndex never enters
		// the loop and returns null.
		Iterator<OMElement> omElementIterator = parent.getChildrenWithName(qname);
		int current = -1;
		OMElement result = null;
		while (iIndex > current) {
			if (omElementIterator.hasNext()) {
				current++;
				if (iIndex == current) {
					result = omElementIterator.next();
				} else {
					omElementIterator.next();
				}
			} else {
				OMElement valueNode = null;
				for (int j = current; j < iIndex; j++) {
					valueNode = new OMElementImpl(qname, parent, omFactory);
					parent.addChild(valueNode);
				}
				result = valueNode;
				break;
			}
		}
		return result;
	}

	/**
	 * Gets the item.
	 *
	 * @param parent the parent node
	 * @param searchqname the searchqname
	 * @param index the index
	 * @param xmlte the xmlte
	 * @return the item
	 */
	private OMElement getItem(OMElement parent, QName searchqname, int index, XMLTypeElement xmlte) {
		// Same search and padding as the three-argument overload, but new elements follow the
		// type's namespace rule. A global namespace gives the URI without a prefix, and otherwise
		// the prefixed QName is used. With no children and index 0, the loop runs once (j from -1)
		// and returns the single new element.
		Iterator<OMElement> omElementIterator = parent.getChildrenWithName(searchqname);
		int current = -1;
		OMElement result = null;
		while (index > current) {
			if (omElementIterator.hasNext()) {
				current++;
				if (index == current) {
					result = omElementIterator.next();
				} else {
					omElementIterator.next();
				}
			} else {
				OMElement valueNode = null;
				/* We do not already have the sufficient number of values
				 * in our DataStructure.
				 */
				for (int j = current; j < index; j++) {
                    if (xmlte.isGlobalNamespace()) {
                    	valueNode = omFactory.createOMElement(xmlte.getLocalname(),
									omFactory.createOMNamespace(xmlte.getUri(), null),
									parent);
					} else {
						valueNode = omFactory.createOMElement(xmlte.getQNameWithPrefix(), parent);
                    }
					parent.addChild(valueNode);
				}
				result = valueNode;
				break;
			}
		}
		return result;
	}

	/**
	 * Collects the first level body elements carrying an id attribute.
	 */
	void seachIdNodes(SOAPEnvelope envelope) {
		 // The map is created on first use and only added to afterwards, so entries from earlier
		 // envelopes stay. A repeated id keeps the element found last.
		 if (idNodes == null)
			    idNodes = new HashMap<>();

			  if (envelope != null) {
				  SOAPBody body = envelope.getBody();
				  if (body != null) {
					  // Only direct children of the Body are scanned, matching multiref entries
					  // placed at body level. Deeper elements with ids are not collected.
					  Iterator<OMElement> firstLevelElements = (Iterator<OMElement>)body.getChildElements();
					  while (firstLevelElements.hasNext()) {
						  OMElement omNext = firstLevelElements.next();
						  String id = omNext.getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_1_ID);
						  if (id !=null) {
							  idNodes.put(id,omNext);
						  }
					  }
				  }
			  }
	  }
	
	/**
	 * Describes one array element taken from its arrayType attribute. It also keeps per-dimension
	 * counters mirrored into indexStack starting at the stack size recorded by initIndex.
	 */
	final class ArrayInfo {
        /**
         * True when the node is treated as an array container, which can hold items with varying
         * names.
         */
        boolean isArrayHead = false;
        /**
         * True only for two or more dimensions, which is when items are spread over several index
         * levels.
         */
        boolean flattenArray = false;
        /**
         * Stack size before initIndex pushed the dimension slots. It is the base offset for every
         * put.
         */
        int stackSize = 0;
        int maxIndexSize = 0;
        /**
         * Declared size per dimension, with -1 for an unbounded dimension.
         */
        int[] maxIndex;
        int[] currentIndex;

        ArrayInfo(OMElement node) throws XMLException {
            analyse(node);
        }

        void analyse(OMElement node) throws XMLException {
            // The arrayType attribute is looked up under the SOAP 1.1 encoding name.
            String arrayType = node.getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_1_ARRAYTYPE);
            // Arraytype could be like: ns1:arrayOfint[5 4] --> isFlattenArray=true;
            //                               [*] --> isArrayHead = true;
            //                      framework constructed: myns:arrayType2 --> isArrayHead = true;
            //                      Actual Document: <ns1:arrayType3 xsi:type="tns8:SOAPArray"> --> isArrayHead = true;
            //                                       <ns1:arrayOf xsi:type="xsd:int">1</ns1:arrayOf>
            //                                       <ns2:arrayOf xsi:type="xsd:string">test1</ns2:arrayOf>
            //                      framework created for IDS: ns1:arrayOf  --> isArrayHead = true
            //
            if (arrayType == null) {
                // Without the attribute, the node counts as an array head only by its name.
                // maxIndexSize stays 0 and the array is not flattened.
                if (node.getLocalName().startsWith("arrayType")) { //$NON-NLS-1$
                    isArrayHead = true;
                } else if (node.getQName().equals(XMLRuntimeConstants.QN_SOAP_1_1_ARRAYOF)) {
                    isArrayHead = true;
                }
            } else {
                isArrayHead = true;
                // The text between the last '[' and the final character is taken, so
                // "ns1:arrayOfint[5 4]" gives "5 4". A value with no '[' fails with error 120.
                int iPos = arrayType.lastIndexOf('[');
                int len = arrayType.length();
                if (iPos > -1) {
                    arrayType = arrayType.substring(iPos + 1, len - 1);
                } else {
                    throw new XMLException(120);
                }
                ArrayList<String> nums = new ArrayList<String>();
                // The text is split on single spaces, so "5 4" gives "5" and "4". Two spaces in a
                // row produce an empty entry, which becomes -1 below.
                for (iPos = arrayType.indexOf(' '); iPos != -1; iPos = arrayType.indexOf(' ')) {
                    String number = arrayType.substring(0, iPos);
                    nums.add(number);
                    arrayType = arrayType.substring(iPos + 1);
                }
                nums.add(arrayType);
                maxIndexSize = nums.size();
                maxIndex = new int[maxIndexSize];
               
                for (int i = 0; i < maxIndexSize; i++) {
                    String sIndex = nums.get(i).trim();
                    // An empty entry or "*" marks an unbounded dimension. Any other entry that is
                    // not a number makes parseInt throw NumberFormatException.
                    if (sIndex.length() <= 0 || sIndex.equals("*")) { //$NON-NLS-1$
                        maxIndex[i] = -1;
                    } else {
                        maxIndex[i] = Integer.parseInt(sIndex);
                    }
                }
                // "[5]" yields one dimension and is not flattened. "[5 4]" yields two and is
                // flattened.
                flattenArray = (maxIndexSize > 1);
            }
        }

        /**
         * Must run before resetIndex or nextIndex, because it allocates currentIndex and records
         * the base offset. It pushes one zero slot per dimension.
         */
        void initIndex(IndexStack indexes) {
            stackSize = indexes.size();
            currentIndex = new int[maxIndexSize];
            for (int i = 0; i < maxIndexSize; i++) {
                currentIndex[i] = 0;
            }
            for (int i = 0; i < maxIndexSize; i++) {
                 indexes.push(currentIndex[i]);
            }
        }

        /**
         * Writes zeros into the slots pushed by initIndex, which must still be on the stack.
         */
        void resetIndex(IndexStack indexes) {
            for (int i = 0; i < maxIndexSize; i++) {
                currentIndex[i] = 0;
            }
            for (int i = 0; i < maxIndexSize; i++) {
                indexes.put(stackSize + i, currentIndex[i]);
            }
        }

        /**
         * Advances the counters like an odometer, innermost dimension first. With maxIndex {3,2}
         * and current {0,1}, the inner counter reaches 2, wraps to 0 and carries, giving {1,0}. A
         * -1 size is never matched, so that dimension keeps counting and never carries. When the
         * outermost counter reaches its size it wraps to 0 and the carrying stops.
         */
        void nextIndex(IndexStack indexes) {
            for (int indexLevel = maxIndexSize - 1; indexLevel >= 0; indexLevel--) {
                currentIndex[indexLevel]++;
                indexes.put(stackSize + indexLevel, currentIndex[indexLevel]);
                if (currentIndex[indexLevel] == maxIndex[indexLevel]) {
                    currentIndex[indexLevel] = 0;
                    indexes.put(stackSize + indexLevel, currentIndex[indexLevel]);
                } else {
                    break;
                }
            }
        }

        /**
         * Pops exactly one slot per dimension, undoing initIndex.
         */
        void clearIndex(IndexStack indexes) {
            for (int i = 0; i < maxIndexSize; i++) {
                indexes.pop();
            }
        }

        /**
         * Flattened arrays need the per-dimension index handling, so this returns the same flag as
         * isFlattenArray.
         */
        boolean mustUseArrayInfo() {
            return flattenArray;
        }

        boolean isFlattenArray() {
            return flattenArray;
        }

        boolean isArrayHead() {
            return isArrayHead;
        }

        void setArrayHead() {
            isArrayHead = true;
        }
    }
}
