package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.util.ArrayList;

/**
 * This class represents a Mapping instance for a IDL to XML scenario
 */
class MappingXML extends Mapping {

	MappingXML(XMLRuntimeRepository runtimeRep, ContextInfo contextInfo) {
		super(runtimeRep, contextInfo);
		this.setMappingType(0);
	}

	@Override
	final void mapChildsFromIDS(MapNode mnSource, XMLNode sourceValue)
	 throws XMLException {
	 	// Starts from the document-wide xml:space setting.
	 	mapChildsFromIDS(mnSource, sourceValue,
	 		isXmlSpaceValuePreserve());
	}

	final void mapChildsFromIDS(MapNode mnSource, XMLNode sourceValue,
		boolean xmlspace)
	 throws XMLException {
		
		XMLException xmlException = null;		
		
		// number of childrens of mnSource
		int iMapChildren;
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.enterMethod(Trace.M2, 5, 2, 30, "mapChildsFromIDS", "");
		}

		// All the children nodes of mnSource
		ArrayList<? extends BaseNode> vcMapChildren = mnSource.getChildren();
		iMapChildren = vcMapChildren.size();

		for (int index = 0; index < iMapChildren; ++index) {

			// child of the mapping tree
			MapNode mnChild = (MapNode) vcMapChildren.get(index);
			switch (mnChild.getMapType()) {

				case MapNode.MT_ELEMENT : // simple or record
				case MapNode.MT_ELEMENT_OCCURS : // array
						XMLNode childValue;
						if (mnChild.getMapType() == MapNode.MT_ELEMENT) {
							childValue = sourceValue.getChild(mnChild.getName());
						} else {
							childValue = sourceValue.getChild(mnChild.getName(), mnChild.getUsedIndex());
						}

						if (childValue != null) {

							// The child's xml:space setting may replace the inherited one, and it
							// is passed down to its descendants.
							boolean elemXmlSpace = getXMLSpaceValue(childValue,xmlspace);

							ArrayList<MapNode> attached = mnChild.getAttached();										
							String sValue = childValue.getValue();

							// Control if there is a valid value
							if( (attached.size() > 0) && sValue != null) {

								sValue = XMLRuntimeMethods.transformValue(sValue, elemXmlSpace);
								// set map rule
								mapRule = mnChild.getMapRule();
								setFromIDS(attached, sValue);
							}

							mapChildsFromIDS( mnChild, childValue, elemXmlSpace);
						} 
					break;

				case MapNode.MT_ARRAY : // occurence

						int iCounter = 0;
						String mnName = mnChild.getName();
						int i = 0;

						boolean bFirstChar = (mnName.charAt(0) == '?'); 
						// Pushes a level for this occurrence. setToIDS reads it by depth, and it
						// is removed after the loop.
						indexStack.push(-1);
						// get all attached mapnodes
						ArrayList<MapNode> attached = mnChild.getAttached();										

						ArrayList<XMLNode> vChildren = null;
						if(bFirstChar) {
							iCounter = sourceValue.getChildCount();
							vChildren = sourceValue.getChildren();
						} else { 
							iCounter = sourceValue.getChildCount(mnName);
							vChildren = sourceValue.getChildren(mnName);
						} 
						
						if (iCounter > 0) {
							if(attached.size() > 0) {
								// set map rule
								mapRule = mnChild.getMapRule();
								// All matching children are handed to the attached nodes at once.
								// Each child is then mapped recursively below.
								setFromIDS(attached, vChildren, xmlspace);
							}

							for(i=0; i < iCounter; i++) {
								// The top of the stack holds the position of the child now being
								// mapped.
								indexStack.replaceTopElement(i);

								XMLNode node = vChildren.get(i);

								boolean elemXmlSpace = getXMLSpaceValue(node, xmlspace);

								mapChildsFromIDS( mnChild, node, elemXmlSpace);
							}
						}  

						indexStack.pop();
					break;

				case MapNode.MT_ATTRIBUTE : // attribute

					// What data type is the attribute? String only? What with -1 ??

						XMLAttributes sourceContainer = sourceValue.getAttributes();
						if(sourceContainer != null) {
							String name = mnChild.getInternalName();

							// namespace URI and local name are separated by an apostrophe
							int iPos = name.lastIndexOf(39);
							String uri, localname = "";
							if(iPos == -1) {
								uri = "";
								localname = name;
							} else {
								uri = name.substring(1, iPos);
								localname = name.substring(iPos + 1);
							}	

							String valueString = sourceContainer.getValue(uri, localname);
							if (valueString != null) { 
								mapRule = mnChild.getMapRule();
								setFromIDS(mnChild.getAttached(), valueString);
							}
						}
				
					break;

				case MapNode.MT_CONTEXT : // context
					// Context nodes carry nothing to read from the XML.
					break;

				default:
					// Ok. Then we have a serious error.
					
					xmlException = new XMLException(27);
					xmlException.addInformation("Reason", "Illegal map type");
					throw xmlException;
			}


		}
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.leaveMethod(Trace.M2, 5, 2, 30, "mapChildsFromIDS", "");
		}

		return;
	}

	@Override
	void setToIDS(ArrayList<MapNode> mapNodes, String value)
	 throws XMLException {
	 	
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.checkpoint(Trace.CP2, 5, 2, 95, "value=" + value);
		}

		int dim = -1;

		// Node in mapping tree
		MapNode mn = null;

		// XML Value Element
		XMLValueElement valueNode;
		// XML Type Element
		XMLTypeElement typeTreeWalker = null;

		// Fault documents are mapped against the fault type tree instead of the program's output
		// tree.
		if (contextInfo.isFaultDocument())
			typeTreeWalker = contextInfo.getFaultContext().getXmlRoot();
		else {
			typeTreeWalker = contextInfo.getProgramContext().getXmlTreeToXml();
		}

		// The value tree is created once and kept, so every later call fills the same tree.
		if (xmlValueNode == null)
			xmlValueNode = typeTreeWalker.createValueNode();

		XMLValueElement valueTreeWalker = xmlValueNode;
		int iChildren;
		
		// some predefines for faster access
		String mapName;
		int iMapType;
			
		// do all the nodes in the tree
		int iArrayList = mapNodes.size();
		for (int j = 0; j < iArrayList; ++j) {

			/*
			 * Walk the mappingtree to set the landingzone into right position
			 */

			iChildren = 0;

			mn = mapNodes.get(j);
			mapName = mn.getInternalName();
			iMapType = mn.getMapType();
		
			// Attributes belong to the current element, so the type walker does not descend for
			// them.
			if (iMapType != MapNode.MT_ATTRIBUTE) { 
			
				// A leading '?' marks anyType. It uses the type's first child and counts all value
				// children rather than those with this name.
				if (mapName.charAt(0) == '?') {
					// Node is anyType
					typeTreeWalker = (XMLTypeElement) typeTreeWalker.getChild(0);
					iChildren = valueTreeWalker.getChildCount();
				} else {
					// search right MapNode
					typeTreeWalker = (XMLTypeElement) typeTreeWalker.getChild(mapName);
					iChildren = valueTreeWalker.getChildCount(mapName);
				}

				if (typeTreeWalker == null) { 
					throw new XMLException(25);
				}
			}
		 
			// How shall we map this?
			switch (iMapType) {

				case MapNode.MT_ELEMENT : // simple or record

						// Simple (String) node. Let's try to find a valueNode with
						// this name
	
						valueNode =
							(XMLValueElement) valueTreeWalker.getChild(
								mapName);
						if (valueNode == null) {
	
							// Undefined Value node. Create one with specified
							// name
							valueNode = typeTreeWalker.createValueNode();
							valueTreeWalker.addChild(valueNode);
						}
						// Fine we found it.
						valueTreeWalker = valueNode;
	
					break;

				case MapNode.MT_ELEMENT_OCCURS : // array
				
						// Array. I have to deliver space for the exact number of
						// operations.
	
						// Try to allocate value array
						int iNodeCount = valueTreeWalker.getChildCount(mapName);
	
						int iUsedIndex = mn.getUsedIndex();
	
						// An existing node at the used index is reused. Otherwise empty nodes are
						// appended up to that index and the walker stays on the last one. For
						// example, with 2 existing nodes and used index 4, the nodes at 2, 3 and 4
						// are created and the walker lands on 4.
						if (iNodeCount - 1 >= iUsedIndex) {
	
							// Yeah. This dimension and all the relevant Nodes already exist.
	
							valueNode =
								(XMLValueElement) valueTreeWalker.getChild(
									mapName,
									iUsedIndex);
	
							valueTreeWalker = valueNode;						
						} else {
	
							// Even our specific mapNode doesn't exist yet.
	
							valueNode = null;
	
							if (iNodeCount == iUsedIndex) {
								valueNode = typeTreeWalker.createValueNode();
								valueTreeWalker.addChild(valueNode);
							} else {
								for (int nodeIndex = iNodeCount;
									nodeIndex <= iUsedIndex;
									++nodeIndex) {
									valueNode = typeTreeWalker.createValueNode();
									valueTreeWalker.addChild(valueNode);
								}
							}
							valueTreeWalker = valueNode;						
						}
					break;

				case MapNode.MT_ARRAY : // occurence
					// Occurence. See above. This time we have to calculate the
					// index
					// and read it out of the indexStack.
					int index = 0;
	
					try {
						// Each occurrence node on the path takes the next stack level, so the
						// second occurrence on the path reads indexStack level 1. A level the
						// stack lacks becomes XMLException 25.
						index = indexStack.get(++dim);
					} catch (Exception e) {
						throw new XMLException(25);
					}
	
					// Now I have the correct index
					boolean bFirstChar = mapName.charAt(0) == '?';
	
					mn.setIndex(index);
					// Pads the value children so that the index exists. With 1 child and index 3,
					// the nodes at 1, 2 and 3 are created.
					if (index >= iChildren) {
						for (int i = iChildren; i < index + 1; ++i) {
	
							valueNode = typeTreeWalker.createValueNode();
							valueTreeWalker.addChild(valueNode);						
						}
					}

					if (bFirstChar) {
						valueTreeWalker = (XMLValueElement) valueTreeWalker.getChild(index);
					} else {
						valueTreeWalker = (XMLValueElement) valueTreeWalker.getChild(mapName, index);
					}
						
					break;
					
				case MapNode.MT_ATTRIBUTE : // attribute
				
						String attrName = mn.getInternalName();
	
						AttributeContainer attTypeContainer = typeTreeWalker.getAttributes();
						if (attTypeContainer != null) {
	
							AttributeValueContainer attValueContainer = valueTreeWalker.getAttributes();
	
							Attribute existingAttribute = attTypeContainer.getAttribute(attrName);
							AttributeValue newAttribute = null;
	
							// does the attribute exist in this node?
							if (existingAttribute == null) {
	
								// No. -> error
								if (XMLRuntimeTrace.bTraceOn)
									Trace.checkpoint(Trace.CP1, 5, 2, 96, "Undefined target attribute: " + attrName);
	
								XMLException xmlException = new XMLException(27);
								xmlException.addInformation("Reason", "Undefined attribute");
								xmlException.addInformation("Attribute", attrName);
								throw xmlException;
	
							}
	
							// attribute exists
							newAttribute = existingAttribute.createValueNode(value);                                                                                
	
							if (attValueContainer == null) {
								attValueContainer = new AttributeValueContainer();
								valueTreeWalker.setAttributes(attValueContainer);
							}
							attValueContainer.addAttribute(newAttribute);   
						}    
					// Attribute and context nodes end the walk by returning. Any later map nodes
					// are not visited and setMappedValue is not reached. If the type has no
					// attribute container, nothing is stored.
					return;                                  

				case MapNode.MT_CONTEXT : // context
					contextInfo.setInfo(mapName, value);
					return;

				default:
	
					// Ok. Then we have a serious error.
					XMLException xmlException = new XMLException(27);
					xmlException.addInformation("Reason", "Serious problems in mapping");
					throw xmlException;
			}
		}

		// At last I can initialize the value in this valueNode

		if (value == null)
			value = "";

		if (valueTreeWalker != null) {
			valueTreeWalker.setMappedValue(value);
			if (XMLRuntimeTrace.bTraceOn) {
				String sTrace = valueTreeWalker.getName() + "=" + value;
				Trace.checkpoint(Trace.CP2, 5, 2, 96, sTrace);
			}
		}
		else
			throw new XMLException(31);

		return;

	}
	
}
