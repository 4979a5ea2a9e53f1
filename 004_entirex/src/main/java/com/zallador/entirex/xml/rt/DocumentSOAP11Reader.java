/*
 * Builds the XMLNode tree for a SOAP 1.1 or 1.2 request from the element events passed down by
 * DocumentReaderExt, including SOAP-encoded arrays. readNode classifies each element as a normal
 * node or an array head, creates its node under the current parent and pushes it onto xmlNodes. A
 * parallel arrayInfo stack holds one SOAPArrayInfo per level, or null for a normal node.
 * backToParent pops both stacks, including the extra head levels a multi-dimensional array added.
 * Position and offset attributes pad arrays with placeholder nodes, id and href attributes are
 * collected for references, and postProcessing checks the search status and validates the EntireX
 * header.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This class is required to read a SOAP 1.1/1.2 request.
 */
public class DocumentSOAP11Reader extends AbstractDocumentReader {

	

	// These constants enable to handle nodes inside an array
	static final int               NT_NORMAL       = 0; // normal node
	static final int               NT_ARRAY_HEAD   = 1; // special header node
	static final int               NT_ARRAY_ITEM   = 2; // child node

	/**
	 * Attribute names read by specialAttributes; the xml:space lookup also tries a
	 * namespace-qualified form.
	 */
	static final String            C_SOAP_XMLSPACE = "xml:space";
	static final String            C_SOAP_SPACE    = "space";
	static final String            C_SOAP_ID       = "id";
	static final String            C_SOAP_REF      = "href";
	static final String            C_XML_PRESERVE  = "preserve";

	/**
	 * Array state of the innermost open array head, or null when the current parent is a normal
	 * node; further dimensions are reached through partner.
	 */
	SOAPArrayInfo   lastArrayInfo  = null;
	/**
	 * Gets one entry per open level, pushed together with xmlNodes, so that index iLevel-1
	 * describes the current parent.
	 */
	ObjectStack     arrayInfo      = new ObjectStack();
	int             iLevel         = 0;
	int             lastNodeType   = NT_NORMAL;
	int             currNodeType   = NT_NORMAL;
	String          sArrayType     = null;
	String          sOffset        = null;
	/**
	 * Parsed value of sOffset, or 0 when the attribute is absent; it is copied into the next array
	 * head's SOAPArrayInfo.
	 */
	int             offset         = 0;

	

	/**
	 * Returns one level higher in the XML tree.
	 * <p>
	 * This method is invoked if an XML closing tag is read.
	 */
	@Override
	protected void backToParent() {

			// Closing a head also closes one extra level for every partner reachable from
			// lastArrayInfo; with one partner, two levels are popped from both stacks and from the
			// superclass.
			int    iDecCounter = 1;

			// Calculate the number of nodes which built want to be removed during the returning
			// to a deeper hierarchy.
			if (lastArrayInfo != null) {
					iDecCounter += getIncrementMaxCount();
			}
			iLevel -= iDecCounter;
			for(int i=0; i < iDecCounter; i++) {
					arrayInfo.remove();
			}
			// We invoke the superclass method to do some common node handling
			super.backToParent(iDecCounter);

			// The parent's arrayInfo entry decides whether the next sibling is read as an array
			// item; at depth 0 the previous values are left unchanged.
			if (iLevel > 0) {
					lastArrayInfo = (SOAPArrayInfo)arrayInfo.get(iLevel -1);
					if (lastArrayInfo != null) {
							lastNodeType = NT_ARRAY_HEAD;
					} else {
							lastNodeType = NT_NORMAL;
					}
			}
	}

	/**
	 * Handle special attributes for SOAP nodes, e.g. href, id, space, and so on.
	 * @param atts - The attributes that has to be handled, e.g
	 */
	@Override
	protected void specialAttributes(Attributes atts) {

		if (atts != null) {

				// The first character of href is dropped, so "#a1" becomes the reference a1; an
				// empty href is ignored.
				String href = atts.getValue("",C_SOAP_REF);
				if (href != null) {
						if (href.length() > 0) {
								lastXMLNode.setReference(href.substring(1));
						}
				}
				// Save XMLNode with ATTRIBUTE 'id' into the map
				String id = atts.getValue("",C_SOAP_ID);
				// A repeated id replaces the earlier node in idNodes.
				if (id != null) {
						idNodes.put(id,lastXMLNode);
				}
				// Whitespace handling is inherited from the parent and then overridden by
				// xml:space: preserve sets 2, any other value sets 0, and a root without the
				// attribute gets 0.
				XMLNode parent = lastXMLNode.getParent();
				if (parent != null) {
						lastXMLNode.acceptWhitespaces(parent.acceptWhitespaces());
				}
				// getValue(String) looks up by qualified name, so the plain xml:space form and the
				// braced namespace form are tried in turn.
				String xmlspace = atts.getValue(C_SOAP_XMLSPACE);
				if (xmlspace == null) {
						xmlspace = atts.getValue("{http://www.w3.org/XML/1998/namespace}"+C_SOAP_SPACE);
				}
				if (xmlspace == null) {
						if (parent == null) {
								lastXMLNode.acceptWhitespaces(0);
						}
				} else {
						if (xmlspace.equals(C_XML_PRESERVE)) {
								lastXMLNode.acceptWhitespaces(2);
						} else {
								lastXMLNode.acceptWhitespaces(0);
						}
				}
		}
	}

	/**
	 * Reads an XML tag and decodes them into an internal XML tree structure.
	 * <p>
	 * The method processes arrays and common XML nodes. Array nodes are processed
	 * according to SOAP specification. Thus, a HEAD and CHILD node are produced.
	 * A CHILD node has to be processed like a normal XML element.
	 *
	 * @param uri - Namespace URI of the XML tag.
	 * @param localname - Name of the XML tag.
	 * @param qName - Not used.
	 * @param atts - Attributes related to the XML tag.
	 * @throws XMLException
	 */
	@Override
	protected void readNode(String uri, String localname, String qName, Attributes atts) throws XMLException {

		// Examine the XML tag prefix
		XMLNamespaceName xmlName = new XMLNamespaceName(localname,uri);

		// Reset for each element; setNodeInformation may raise it to NT_ARRAY_HEAD.
		currNodeType = NT_NORMAL;

		// Has the ProgramName to be searched
		if (searchingStatus == 0) {
				// The program search runs until checkProgram returns a status other than 0;
				// postProcessing later requires status 2.
				searchingStatus = dynRootTagHandler.checkProgram(xmlName.getInternalName(),atts);
		}
		// Some common node handling
		setNodeInformation(uri, localname, atts);

		// Is the last XMLTag an array and has this array a higher rank than 1
		if (lastArrayInfo != null) {
				// Inside an array, a pending offset first adds that many placeholder items; for
				// example, offset [2] makes items 0 and 1 placeholders. The offset is then zeroed,
				// so later siblings add none.
				int arrayOffset = lastArrayInfo.getOffset();
				for (int i=0; i < arrayOffset; i++) {
						new XMLNode(xmlName,lastXMLNode);
				}
				lastArrayInfo.setOffset(0);
		}
		nextXMLNode = checkPositionAttribute(xmlName,atts);
		if (nextXMLNode == null) {
				// For an item directly under an array head, increment is called on the head's
				// SOAPArrayInfo and then along its partners for as long as it returns true, and
				// iIncIndex counts the successes.
				if (lastNodeType == NT_ARRAY_HEAD) {
						int iIncIndex = 0;
						SOAPArrayInfo tmpArrayInfo = lastArrayInfo;
						boolean result = true;
						while(result && tmpArrayInfo != null) {
								result = tmpArrayInfo.increment();
								tmpArrayInfo = tmpArrayInfo.partner;
								if(result) {
										iIncIndex++;
								}
						}
						// If any increment succeeded, the top iIncIndex nodes of xmlNodes are
						// popped and rebuilt with the same names as fresh nested nodes, starting
						// from the node just below them, so the following items land in new nodes
						// for those dimensions.
						if (iIncIndex > 0) {
								XMLNode      n1;
								XMLNamespaceName[] xmlName1 = new XMLNamespaceName[iIncIndex];

								lastXMLNode = (XMLNode)xmlNodes.get(iLevel - iIncIndex-1);
								for (int i=1;i<=iIncIndex;i++) {
										n1 = (XMLNode)xmlNodes.get(iLevel - i);
										xmlName1[i-1] = n1.getXMLName();
										xmlNodes.remove(); // remove Node from Object-Stack
								}
								for (int i=0;i<iIncIndex;i++) {
										lastXMLNode = new XMLNode(xmlName1[i],lastXMLNode);
										xmlNodes.add(lastXMLNode);
								}
						}
				}
				if (currNodeType != NT_ARRAY_HEAD) {
						nextXMLNode = new XMLNode(xmlName,lastXMLNode);
				}
		}

		if (currNodeType == NT_ARRAY_HEAD) {

				SOAPArrayInfo soapArrayInfo = null;
				// Without an arrayType (the head was recognized by its name or an offset), there
				// is one head level with maximum -1.
				if (sArrayType == null) {
						// arrayType not available
						soapArrayInfo = new SOAPArrayInfo();
						soapArrayInfo.maximum = -1;
						soapArrayInfo.current = 0;
						soapArrayInfo.offset  = offset;
						nextXMLNode = new XMLNode(xmlName,lastXMLNode);
						nextXMLNode.setArrayHead(true);
						lastXMLNode = nextXMLNode;
						xmlNodes.add(nextXMLNode);
						arrayInfo.add(soapArrayInfo);

						lastArrayInfo = soapArrayInfo;
						iLevel++;
				} else {
						// An arrayType gives one head level per dimension, all with this element's
						// name. For example, "xsd:int[2,3]" builds an outer head with maximum 2
						// and a nested head with maximum 3, each SOAPArrayInfo after the first is
						// created from the previous one, and iLevel grows by 2.
						IntegerArray dim = analyseArrayType(sArrayType);
						int iCurrentLevelLength = dim.size();
						nextXMLNode = new XMLNode(xmlName,lastXMLNode);
						nextXMLNode.setArrayHead(true);

						soapArrayInfo     = new SOAPArrayInfo();
						soapArrayInfo.maximum = dim.get(0);
						soapArrayInfo.current = -1;
						soapArrayInfo.offset  = offset;
						lastXMLNode = nextXMLNode;
						xmlNodes.add(nextXMLNode);
						arrayInfo.add(soapArrayInfo);

						iLevel++;

						if (iCurrentLevelLength > 1) {
								for (int i=1;i<iCurrentLevelLength;i++) {
										SOAPArrayInfo newSoapArrayInfo = new SOAPArrayInfo(soapArrayInfo);
										newSoapArrayInfo.maximum = dim.get(i);
										newSoapArrayInfo.current = 0;

										nextXMLNode = new XMLNode(xmlName,lastXMLNode);
										nextXMLNode.setArrayHead(true);
										lastXMLNode = nextXMLNode;
										xmlNodes.add(nextXMLNode);
										arrayInfo.add(newSoapArrayInfo);
										soapArrayInfo = newSoapArrayInfo;

										iLevel++;
								}
								// The outermost and innermost heads start at current -1, and those
								// between them at 0.
								soapArrayInfo.current = -1;
						}
						lastArrayInfo = soapArrayInfo;
						lastNodeType = currNodeType;
				}
		} else {
				// The null arrayInfo entry keeps the two stacks aligned and marks this level as a
				// normal node.
				xmlNodes.add(nextXMLNode);
				arrayInfo.add(null);
				lastArrayInfo = null;
				lastXMLNode   = nextXMLNode;
				iLevel++;
		}
		sArrayType = null;
		// Attributes go on this element's last created node, which for a multi-dimensional head is
		// the innermost one.
		int iAtts = atts.getLength();
		if (iAtts > 0) {
				nextXMLNode.setAttributes(atts);
		}
		lastNodeType = currNodeType;
		specialAttributes(atts);
	}

	/**
	 * Parses an offset such as "[3]" into 3 by reading from the second character up to the first
	 * ']'; a comma (a multi-dimensional offset) or a negative value raises error 6.
	 */
	static int analyseOffset(String sOffset) throws XMLException {

			int    result = 0;

			int    iPos=sOffset.indexOf(']');
			sOffset = sOffset.substring(1,iPos);
			if (sOffset.indexOf(',')!= -1)
			{
					XMLException xmlexception = new XMLException(6);
					xmlexception.addInformation("Reason","Not supported: Multidimensional Offset");
					throw xmlexception;
			}
			result = Integer.parseInt(sOffset);
			if (result<0)
			{
					XMLException xmlexception = new XMLException(6);
					xmlexception.addInformation("Reason","Not supported: Negativ Offset");
					throw xmlexception;
			}
			return result;
	}
 	 /**
 	  * Parses a position such as "[1,2]" into 1, 2 by taking the text after the last '[' without
 	  * its final character and splitting it at commas. An empty index or a missing '[' raises
 	  * error 6, and a null value raises error 87.
 	  */
 	 static IntegerArray analysePositionAttribute(String sPosition) throws XMLException {

			IntegerArray result = new IntegerArray();

			if (sPosition != null) {
					int    iPos=sPosition.lastIndexOf('[');
					int    len = sPosition.length();
					int    iIndex;
					if (iPos > -1) {
							sPosition = sPosition.substring(iPos+1,len-1);

							ArrayList<String> nums = new ArrayList<String>();
							String   number;
							iPos = sPosition.indexOf(',');
							while (iPos != -1) {
									number = sPosition.substring(0,iPos);
									nums.add(number);
									sPosition = sPosition.substring(iPos+1);
									iPos = sPosition.indexOf(',');
							}
							nums.add(sPosition);

							int    max=nums.size();
							for (int i=0;i<max;i++) {
									number = nums.get(i);
									String sIndex = number.trim();
									if (sIndex.length() > 0) {
											iIndex = Integer.parseInt(sIndex);
											result.add(iIndex);
									} else {
											XMLException xmlexception = new XMLException(6);
											xmlexception.addInformation("Reason","Illegal Syntax of Attribute 'position'");
											throw xmlexception;
									}
							}
					} else {
							XMLException xmlexception = new XMLException(6);
							xmlexception.addInformation("Reason","Illegal Syntax of Attribute 'position'");
							throw xmlexception;
					}
			}
			else {
					XMLException xmlexception = new XMLException(87);
					xmlexception.addInformation("Reason","Invalid Validation of Attribute.");
					throw xmlexception;
			}
			return result;
	}

	/**
	 * Parses an arrayType such as "xsd:int[,4]" into -1, 4, where -1 marks a dynamic dimension.
	 * Only the last bracket group counts, a value without '[' raises error 120, and null yields an
	 * empty list.
	 */
	static IntegerArray analyseArrayType(String sArrayType) throws XMLException {

			IntegerArray result = new IntegerArray();

			if (sArrayType != null)
			{
					int    iPos=sArrayType.lastIndexOf('['); 
					int    len = sArrayType.length();
					int    iIndex;
					if (iPos > -1)
					{
							sArrayType = sArrayType.substring(iPos+1,len-1);

							ArrayList<String> nums = new ArrayList<String>();
							String   number;
							iPos = sArrayType.indexOf(',');
							while (iPos != -1) {
									number = sArrayType.substring(0,iPos);
									nums.add(number);
									sArrayType = sArrayType.substring(iPos+1);
									iPos = sArrayType.indexOf(',');
							}
							nums.add(sArrayType);

							int    max=nums.size();
							for (int i=0;i<max;i++) {
									number = nums.get(i);
									String sIndex = number.trim();
									if (sIndex.length() > 0) {
											iIndex = Integer.parseInt(sIndex);
											result.add(iIndex);
									} else {
											result.add(-1); // dynamic array
									}
							}
					}
					else
					{
						  throw new XMLException(120);
					}
			}
			return result;
	}

	/**
	 * Resolves a SOAP-encoding position attribute to the array item node it addresses, creating
	 * placeholders up to that item, or returns null when the element has no position.
	 */
	private XMLNode checkPositionAttribute(XMLNamespaceName xmlName, Attributes atts) throws XMLException {

			XMLNode result = null;
			String sPosition = null;

			if (atts != null) {
					sPosition = atts.getValue("http://schemas.xmlsoap.org/soap/encoding/","position");
			}
			if (sPosition != null) {
					// Positions are accepted only while the parent has no items yet or its array
					// already uses positions; otherwise error 120 is raised.
					if ((lastArrayInfo == null) && (lastXMLNode.getChildCount()>0)) {
							throw new XMLException(120);
					}
					int iPosition = lastXMLNode.getChildCount();
					if (iPosition > 0) {
							if (lastArrayInfo.usePosition == false) {
									throw new XMLException(120);
							}
					}
					lastArrayInfo.usePosition = true;

					IntegerArray position = null;
					try {
							position = analysePositionAttribute(sPosition);
					} catch(XMLException xxe) {
							XMLException xee = new XMLException(120);
							xee.addInformation("IllegalPosition",sPosition);
							throw xee;
					}
					int cPosition = 0;
					if (position != null) {
							cPosition = position.size();
					}
					// A position with n indices needs at least n-1 partners beyond lastArrayInfo.
					SOAPArrayInfo tmpArrayInfo = lastArrayInfo;
					for (int i=1;i<cPosition;i++) {
							tmpArrayInfo = tmpArrayInfo.partner;
							if (tmpArrayInfo == null) {
									XMLException xee = new XMLException(120);
									xee.addInformation("InvalidPositionFormat",sPosition);
									throw xee;
							}
					}
					// For a single index with 2 existing items (arrCount 1) and position [3],
					// nodes at indices 2 and 3 are created and the last one is returned; an index
					// that already exists returns that child.
					if (cPosition == 1) {
							int iPosIndex = position.get(0);
							int arrCount  = lastXMLNode.getChildCount()-1;
							if (arrCount < iPosIndex)
							{
									for (int i=arrCount;i<iPosIndex;i++)
									{
											result = new XMLNode(xmlName,lastXMLNode);
											lastArrayInfo.increment();
									}
							} else {
									result = lastXMLNode.getChild(iPosIndex);
							}
					} else {
							// For several indices, the walk starts at the node cPosition levels
							// down the stack and uses its first child's name for placeholders. For
							// each dimension it adds children up to the target index, steps into
							// the last one added and replaces that stack entry; any exception is
							// reported as error 120.
							int startLevel  = iLevel - cPosition;
							int startIndex  = startLevel - 1;
							XMLNode xmlNodeDummy;
							try {
									xmlNodeDummy = null;
									XMLNode currentNode = (XMLNode)xmlNodes.get(startIndex);
									XMLNode templateNode = currentNode.getChild(0);

									for (int i=0; i<cPosition; i++) {
											lastArrayInfo = (SOAPArrayInfo)arrayInfo.get(startIndex+i);
											int targetIndex  = position.get(i);
											int currentIndex = currentNode.getChildCount();
											for (int j=currentIndex;j<targetIndex;j++) {
													xmlNodeDummy = new XMLNode(templateNode.getXMLName(),currentNode);
													lastArrayInfo.increment();
											}
											currentNode = xmlNodeDummy;
											xmlNodes.replace(startLevel+i,currentNode);
									}
							} catch (Exception xee) {
									XMLException xxe = new XMLException(120);
									throw xxe;
							}
							result = xmlNodeDummy;
							lastArrayInfo = null;
							iLevel++;
					}
			} else {
					// Once an array uses positions, an item without a position is rejected with
					// error 120.
					if ((lastArrayInfo != null) && (lastArrayInfo.usePosition)) {
							throw new XMLException(120);
					}
			}
			return result;
	}

	/**
	 * Reads the SOAP-encoding offset attribute into sOffset and offset; setNodeInformation then
	 * makes any element that carries it an array head.
	 */
	private void checkOffsetAttribute(Attributes atts) throws XMLException {

			if (atts != null) {
					sOffset = atts.getValue("http://schemas.xmlsoap.org/soap/encoding/","offset");
			} else {
					sOffset = null;
			}
			offset = analyseOffsetValue(sOffset);
	}

	/**
	 * Wraps analyseOffset: a null value gives 0, and any XMLException is rethrown as error 120.
	 */
	static int analyseOffsetValue(String sOffset) throws XMLException
	{
			int    iOffset = 0;

			if (sOffset != null)
			{
					try
					{
							iOffset = analyseOffset(sOffset);
					}
					catch(XMLException xxe)
					{
							if (XMLRuntimeTrace.bTraceOn)
							{
									Trace.checkpoint(Trace.M2,5,33,118,"Error: Invalid Offset = "+iOffset);
							}
							XMLException xmlE = new XMLException(120);
							xmlE.addInformation("Reason","Error: Invalid Offset = "+iOffset);
							throw xmlE;
					}
					if (XMLRuntimeTrace.bTraceOn)
					{
							Trace.checkpoint(Trace.M2,5,33,118,"Offset = "+iOffset);
					}
					if (iOffset < 0)
					{
							if (XMLRuntimeTrace.bTraceOn)
							{
									Trace.checkpoint(Trace.M2,5,33,118,"Error: Invalid Offset = "+iOffset);
							}
							XMLException xmlE = new XMLException(120);
							xmlE.addInformation("Reason","Error: Invalid Offset = "+iOffset);
							throw xmlE;
					}
			}
			return iOffset;

	}

	/**
	 * An element is an array head when it has a SOAP-encoding arrayType attribute, its local name
	 * starts with arrayType, it is ArrayOf in the SOAP-encoding namespace, or it carries an
	 * offset; with null attributes it stays normal.
	 */
	private void setNodeInformation(String uri, String localname, Attributes atts) throws XMLException {

			if (atts != null)
			{
					sArrayType = atts.getValue("http://schemas.xmlsoap.org/soap/encoding/","arrayType");
					if (sArrayType != null)
					{
							currNodeType = NT_ARRAY_HEAD;
					}
					else
					{
							if (localname.startsWith("arrayType"))
							{
									currNodeType = NT_ARRAY_HEAD;
							}
							else
							{
									if (localname.equals("ArrayOf") && uri.equals("http://schemas.xmlsoap.org/soap/encoding/"))
									{
											currNodeType = NT_ARRAY_HEAD;
									}
							}
					}
					checkOffsetAttribute(atts);
					if (sOffset != null)
					{
							currNodeType = NT_ARRAY_HEAD;
					}
			}
	}

  /**
   * Counts the partners beyond lastArrayInfo, which is the number of extra head levels that
   * backToParent pops.
   */
  private int getIncrementMaxCount() {

			int incCounter      = 0;
			SOAPArrayInfo helperArrayInfo = lastArrayInfo;

			if (helperArrayInfo != null)
			{
					helperArrayInfo = helperArrayInfo.partner;
					while (helperArrayInfo != null)
					{
							incCounter++;
							helperArrayInfo = helperArrayInfo.partner;
					}
			}
			return incCounter;
	}

	protected void checkSOAPHeaderForTransportInformation() {
	}

	/**
	 * Get the IDNodes of this DocumentReader.
	 * @return - The map which contains the references.
	 */
	@Override
	protected Map<String, XMLNode> getIDNodes() {
		// Filled by specialAttributes from id attributes, keyed by the id value.
		return idNodes;
	}

	/**
	 * Enable post processing within sub-class documents (currently the SOAPHeader needs processing).
	 * @throws XMLException
	 */
	@Override
	protected void postProcessing() throws XMLException {

		// Generate exception if SOAP-BODY not detected
		if (searchingStatus != 2)
		{
				contextInfo.setFeature("faultactor","Client");
				throw new XMLException(77);
		}

		// extract Header

		XMLNode env = getResult().getChild2("{http://schemas.xmlsoap.org/soap/envelope/}Envelope");
	  // The SOAP 1.1 envelope name also matches SOAP 1.2 requests, because DocumentReaderExt
	  // passes the envelope and its direct children on with that namespace.
	  if (env != null)
	  {
				XMLNode exxHeader = null;
				// For wrapped XML the EntireX element is looked up inside Body, otherwise inside
				// Header; its children are passed to validateHeaders.
				if (contextInfo.isWrappedXml())
				{
						XMLNode body = env.getChild2("{http://schemas.xmlsoap.org/soap/envelope/}Body");
						if (body != null)
						{
								exxHeader = body.getChild2("{urn:com.zallador.entirex.xml.rt}EntireX");
						}
				}
				else
				{
						XMLNode header = env.getChild2("{http://schemas.xmlsoap.org/soap/envelope/}Header");
						if (header != null)
						{
								exxHeader = header.getChild2("{urn:com.zallador.entirex.xml.rt}EntireX");
						}
				}

				if (exxHeader != null)
				{
						ArrayList<XMLNode> headers = exxHeader.getChildren();
						if (headers != null)
						{
								validateHeaders(headers);
						}
				}
		}
	}

	

}
