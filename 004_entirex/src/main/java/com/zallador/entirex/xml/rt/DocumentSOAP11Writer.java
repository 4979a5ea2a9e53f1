/*
 * Serializes a runtime value tree, XMLValueElement nodes typed by XMLTypeElement nodes, as a SOAP
 * 1.1 document, either as bytes to an OutputStream or through a StAX XMLStreamWriter. Before
 * writing, it completes the tree according to the null-value-suppression (NVS) settings of the
 * type tree. Both write entry points set up the encodings and short-circuit a reliable client
 * request into an empty envelope. Otherwise they record the SOAPAction from the header, optionally
 * trace the whole document as text, and then recurse through the tree. The inherited
 * xmlNamespaceContainer is shared state: each element merges its declarations, emits only the
 * change list, and each child is written against a restored clone. The two completeValueTree
 * overloads, one for value nodes and one for Axiom elements, pad children up to minOccurs,
 * recurse, suppress or remove nodes and attributes, and add xsi:nil or SOAP-ENC:position
 * attributes.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.XMLFileEncoding;
import com.zallador.entirex.trace.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.axiom.om.OMAttribute;

/**
 * This implementation of the DocumentWriter
 * interface uses an ValueNode-tree.
 */
public class DocumentSOAP11Writer extends AbstractDocumentWriter 
{

    /**
     * Shared SOAP 1.1 Axiom factory for every instance; the OMElement overload of
     * completeValueTree uses it to create filler elements, namespaces and the position and nil
     * attributes it adds.
     */
    private static org.apache.axiom.om.OMFactory omFactory = 
        org.apache.axiom.om.OMAbstractFactory.getSOAP11Factory();

    /**
     * The body is empty, so this writer produces output only through the two write methods below.
     */
    @Override
    protected void writeAXIOM() throws XMLException
    {
    }

	/**
	 * Version text written into every XML declaration this class emits, in the byte, trace and
	 * StAX paths alike.
	 */
	protected String sXmlDeclVersion = "1.0";
    /**
     * Null until a write entry point fills it from getEncoding(); it is then both the encoding
     * named in the XML declaration and the key used to look up sJavaEncoding.
     */
    protected String sXmlDeclEncoding = null;

    /**
	 * Create new DocumentSOAP11Writer.
	 */
	protected DocumentSOAP11Writer ()
	{
	}

	
    /**
     * Builds the whole document as text in sbTraceMessage and reports it as one trace checkpoint.
     * It follows the same tree walk, suppression test and namespace bookkeeping as
     * writeDocumentWithOutputStream, but formats values with formatValueToXml instead of the
     * encoding-aware conversion, so character references can differ from the real output. It
     * consumes the shared namespace change lists and rewrites arrayType attributes in place, so
     * callers clear xmlNamespaceContainer afterwards, and the real write then sees the already
     * shortened values.
     */
    private void traceWriteDocument()
    {
        Trace.enterMethod (Trace.M3, 5, 27, 47);
        sbTraceMessage = new StringBuilder ();
        sbTraceMessage.append("<?xml version=\""+sXmlDeclVersion+"\" encoding=\""+sXmlDeclEncoding+"\" ?> ");
        // DOCTYPE lines come from the parent of the root type: every child from index 1 upward
        // contributes one line with its default value and child 0 is skipped, so a parent with
        // three children yields two DOCTYPE lines, and one with a single child yields none.
        XMLTypeElement doctypeRoot = xmlValueElementRoot.getType();
        if (doctypeRoot != null)
        {
            doctypeRoot = (XMLTypeElement)doctypeRoot.getParent();
            if (doctypeRoot != null)
            {
                int iMax = doctypeRoot.getChildCount();
                if (iMax > 1)
                {
                    XMLTypeElement doctypeNode;
                    for (int i=1; i<iMax; i++)
                    {
                        doctypeNode = (XMLTypeElement)doctypeRoot.getChild(i);
                        sbTraceMessage.append("<!DOCTYPE " + doctypeNode.getDefaultValue() + " >");
                    }
                }
            }
        }
        // Starting from an empty container makes every namespace of the root element appear in the
        // first change list, so the root carries all its declarations.
        xmlNamespaceContainer.clear();
        traceWriteToDocument(xmlValueElementRoot);
        Trace.checkpoint (Trace.CP2, 5, 27, 47, "XML-OutString: ", sbTraceMessage.toString());
        Trace.leaveMethod (Trace.M3, 5, 27, 47);
    }

    /**
     * Appends one element and, recursively, its subtree to sbTraceMessage: start tag, attributes,
     * namespace declarations, then either "/>" or text, children and the end tag.
     */
    private void traceWriteToDocument(XMLValueElement xmlValueCursor)
    {
        // A node flagged as null-value suppressed is skipped together with its whole subtree, so
        // nothing of it reaches the trace text.
        if (xmlValueCursor.isNullValueSuppression() == false)
        {
           int index = 0;

            XMLTypeElement xmlTypeElement = xmlValueCursor.getType();
            String sQName = xmlTypeElement.getPrefixName();
            sbTraceMessage.append('<').append(sQName);
            /*Write attributes*/
            AttributeValueContainer attributeValueContainer1 = xmlValueCursor.getAttributes();
            if (attributeValueContainer1 != null)
            {
               int iAttributes = attributeValueContainer1.getAttributeCount();

                for (index = 0;index < iAttributes;index++)
                {
                    AttributeValue valueAttribute = attributeValueContainer1.getAttribute(index);
                    sbTraceMessage.append(" ");
                    sbTraceMessage.append(valueAttribute.getType().getPrefixName());
                    sbTraceMessage.append("=\"");
                    String sAttValue = valueAttribute.getValue();
                    // The SOAP-ENC arrayType value is cut at its first "[V" and closed with "[]",
                    // so "xsd:int[V5]" becomes "xsd:int[]". The new value is stored back into the
                    // attribute node and persists for later writes; values without "[V" stay
                    // unchanged.
                    if (valueAttribute.getType().getInternalName().equals(XMLRuntimeConstants.SOAP_1_1_ENC_ARRAYTYPE))
                    {
                        int iAttPos = sAttValue.indexOf("[V");
                        if (iAttPos >= 0)
                        {
                            valueAttribute.setValue(sAttValue.substring(0,iAttPos)+"[]");
                        }
                    }
                    sbTraceMessage.append(XMLRuntimeMethods.formatValueToXml(valueAttribute)).append('"');
                } // next att
            }
            /*Write namespace declarations*/
            xmlNamespaceContainer.add(xmlTypeElement.getNamespaceContainer());
            // The element's declarations are merged into the shared container and only its change
            // list is emitted; resetting the list afterwards keeps the next element from declaring
            // the same entries again.
            Vector<XMLNamespace> namespaces = xmlNamespaceContainer.getChangeList(); 
            int iNamespaces = namespaces.size();
            for (index = 0;index < iNamespaces;index++)
            {
                XMLNamespace xmlnamespace = namespaces.get(index);
                sbTraceMessage.append(" xmlns");

                // An empty prefix yields a default declaration xmlns="uri"; any other prefix
                // yields xmlns:prefix="uri".
                if (!xmlnamespace.getPrefix().isEmpty())
                {
                    sbTraceMessage.append(':').append(xmlnamespace.getPrefix());
                }
                sbTraceMessage.append("=\"").append(xmlnamespace.getUri()).append('"');
            }
            xmlNamespaceContainer.resetChangeList();
            int iChildCount = xmlValueCursor.getChildCount();
            // Only an empty value with no child nodes at all gives a self-closing tag; a node
            // whose children are all suppressed still gets a start and an end tag with nothing
            // between them.
            if (xmlValueCursor.getValue().isEmpty() && iChildCount==0)
            {
                sbTraceMessage.append("/>");
            }
            else
            {
                sbTraceMessage.append('>').append(XMLRuntimeMethods.formatValueToXml(xmlValueCursor));
                XMLNamespaceContainer privatNamespaceContainer;
                if (iChildCount > 0)
                {
                    // The scope after this element's declarations is snapshotted once; restoring a
                    // clone of it after each child means a sibling never inherits declarations an
                    // earlier sibling added, so it declares them again itself.
                    privatNamespaceContainer = (XMLNamespaceContainer)xmlNamespaceContainer.clone();
                    for (index = 0;index < iChildCount;index++)
                    {
                        traceWriteToDocument((XMLValueElement)xmlValueCursor.getChild(index));
                        xmlNamespaceContainer = (XMLNamespaceContainer)privatNamespaceContainer.clone();
                    }
                }
                sbTraceMessage.append("</").append(sQName).append('>');
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.zallador.entirex.xml.rt.DocumentWriter#write(java.io.OutputStream)
     */
    @Override
    public void write(OutputStream os) throws XMLException 
	{
	    // The stream is held in a field only for this call so the recursive writer can reach it;
	    // the finally block drops the reference again.
	    outputStream = os;
	    sXmlDeclEncoding = getEncoding();
	    // lookUpEncoding maps the XML encoding name to a Java charset name; when it finds none,
	    // the XML name itself is used for getBytes, and an unsupported name then fails as
	    // UnsupportedEncodingException, which the catch below wraps.
	    sJavaEncoding = XMLFileEncoding.lookUpEncoding(sXmlDeclEncoding);
	    if (sJavaEncoding == null)
		{
	    	sJavaEncoding = sXmlDeclEncoding;
		}
	    // The XML encoding name becomes the default encoding in the handler's context info before
	    // any byte is written.
	    this.documentHandler.getContextInfo().setDefaultEncoding(this.sXmlDeclEncoding);
        try
        {
            // On a client whose service has a non-zero getReliable(), the value tree is ignored
            // entirely: only the declaration and an envelope with an empty Body are written.
            if (!this.xmlRuntimeRepository
                    .isServer() &&
                contextInfo.getService() != null &&
                contextInfo.getService().getReliable() != 0)
            {
                outputStream.write(("<?xml version=\"" + sXmlDeclVersion + "\" encoding=\"").getBytes(sJavaEncoding));
                outputStream.write(sXmlDeclEncoding.getBytes(sJavaEncoding));
                outputStream.write("\" ?>".getBytes(sJavaEncoding));
                outputStream.write(
                        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">".getBytes(
                                                                                                                   sJavaEncoding));
                outputStream.write( "<SOAP-ENV:Body /></SOAP-ENV:Envelope>".getBytes( sJavaEncoding));
            }
            else
            {
                // Clearing first lets the root declare all its namespaces regardless of what an
                // earlier call left behind. The SOAPAction check that follows must run before both
                // tracing and writing, because it marks the SOAPAction header entry as suppressed
                // so neither output contains it.
                xmlNamespaceContainer.clear();
                /**
                 * Check Header for SOAPAction.
                 */
                checkSOAPHeaderForTransportInformation();
                if (XMLRuntimeTrace.bTraceOn)
                {
                    traceWriteDocument();
                    // The trace walk has filled the container and consumed its change lists;
                    // clearing again lets the real write emit the same declarations.
                    xmlNamespaceContainer.clear();
                }
                // Without an envelope, the element written is the first child of the Body, found
                // under the root by its {namespace}local name, and no XML declaration or DOCTYPE
                // precedes it. This path expects the root to have such a Body with at least one
                // child.
                if (isWithoutEnvelope())
                {
                    // start write document without envelope
                    XMLValueElement dummy = (XMLValueElement)xmlValueElementRoot.getChild("{http://schemas.xmlsoap.org/soap/envelope/}Body");
                    dummy = (XMLValueElement)dummy.getChild(0);
                    writeDocumentWithOutputStream(dummy);
                }
                else
                {
                    // Full document: the declaration names the XML encoding, DOCTYPE lines follow
                    // as in the trace, then the root element tree; each piece is encoded
                    // separately with sJavaEncoding.
                    outputStream.write(("<?xml version=\"" + sXmlDeclVersion + "\" encoding=\"").getBytes(sJavaEncoding));
                    outputStream.write(sXmlDeclEncoding.getBytes(sJavaEncoding));
                    outputStream.write("\" ?>".getBytes(sJavaEncoding));
                    XMLTypeElement doctypeRoot = xmlValueElementRoot.getType();
                    if (doctypeRoot != null)
                    {
                        doctypeRoot = (XMLTypeElement)doctypeRoot.getParent();
                        if (doctypeRoot != null)
                        {
                            int iMax = doctypeRoot.getChildCount();
                            if (iMax > 1)
                            {
                                XMLTypeElement doctypeNode;
                                for (int i=1; i<iMax; i++)
                                {
                                    doctypeNode = (XMLTypeElement)doctypeRoot.getChild(i);
                                    outputStream.write(("<!DOCTYPE " + doctypeNode.getDefaultValue() + " >").getBytes(sJavaEncoding));
                                }
                            }
                        }
                    }
                    writeDocumentWithOutputStream(xmlValueElementRoot);
                }
            }
        }
        catch (IOException e)
        {
            // Every IOException, including an unsupported charset from getBytes, is wrapped into
            // XMLException with code 80 and the original as cause.
            XMLException ee = new XMLException(80, e);
            throw ee;
        }
        finally 
        {
            // Cleared on success and failure alike, so a later call cannot reach the caller's
            // stream through this field.
            outputStream = null;
        }
		if (XMLRuntimeTrace.bTraceOn)
		{
			Trace.leaveMethod (Trace.M2, 5, 32, 104);
		}
	}

	/**
	 * Byte-output counterpart of traceWriteToDocument: same walk, suppression test, arrayType
	 * rewrite and namespace scoping, but attribute and text values go through convertValueToXml
	 * with fCharRef and sJavaEncoding, and specialAttribute is called before an element's text.
	 * The start tag with its attributes is collected in a StringBuilder and written in one piece;
	 * namespace declarations follow as separate writes, so in the output they come after the
	 * attributes.
	 */
	private void writeDocumentWithOutputStream(XMLValueElement xmlValueCursor) 
		throws IOException, UnsupportedEncodingException
	{
		// Suppressed nodes write nothing, not even an empty tag, and their children are never
		// visited.
		if (xmlValueCursor.isNullValueSuppression() == false)
	    {
			XMLTypeElement xmlTypeCursor = xmlValueCursor.getType();
			int index = 0;

	        String sQName = xmlTypeCursor.getPrefixName();
	        StringBuilder tempString = new StringBuilder().append('<').append(sQName);
	        /* Write attributes */
	        AttributeValueContainer attributeValueContainer1 = xmlValueCursor.getAttributes();
	        if (attributeValueContainer1 != null)
		    {
	           	int iAttributes = attributeValueContainer1.getAttributeCount();
		        			
				for (index = 0; index < iAttributes; index++)
			    {
			    	AttributeValue valueAttribute = attributeValueContainer1.getAttribute(index);
			    	
               		tempString.append(' ').append(valueAttribute.getType().getPrefixName()).append("=\"");

               		if (valueAttribute.getType().getInternalName().equals(XMLRuntimeConstants.SOAP_1_1_ENC_ARRAYTYPE))
	                {
	                    String sAttValue = valueAttribute.getValue();
	                    int iAttPos = sAttValue.indexOf("[V");
	                    if (iAttPos >= 0)
	                    {
	                    	valueAttribute.setValue(sAttValue.substring(0,iAttPos)+"[]");
	                    }
	                }
                    // Each attribute value is converted with the writer's character-reference
                    // setting and the target encoding, then closed with a quote.
                    tempString.append(XMLRuntimeMethods.convertValueToXml(valueAttribute, fCharRef, sJavaEncoding)).append('"');
	            } // next att
		    }
        	/* Write start tag with its attributes */
        	outputStream.write(tempString.toString().getBytes(sJavaEncoding));

        	/* Write namespace declarations */
        	XMLNamespaceContainer elementNamespaceContainer = xmlValueCursor.getType().getNamespaceContainer();
            // Same bookkeeping as the trace walk: merge this type's declarations, write only the
            // change list, then reset it.
            xmlNamespaceContainer.add(elementNamespaceContainer);
            Vector<XMLNamespace> namespaces = xmlNamespaceContainer.getChangeList();
            int iNamespaces = namespaces.size();
            for (index = 0; index < iNamespaces; index++)
        	{
        	    XMLNamespace xmlnamespace = namespaces.get(index);
				outputStream.write(" xmlns".getBytes(sJavaEncoding));
				if (!xmlnamespace.getPrefix().equals(""))
				{
					outputStream.write((":" + xmlnamespace.getPrefix()).getBytes(sJavaEncoding));
				}
				outputStream.write(("=\"" + xmlnamespace.getUri() + "\"").getBytes(sJavaEncoding));
        	}
			xmlNamespaceContainer.resetChangeList();
        	int iChildCount = xmlValueCursor.getChildCount();
			// An empty value and no child nodes close the start tag as "/>"; anything else gets a
			// separate end tag, even when every child turns out to be suppressed.
			if (xmlValueCursor.getValue().equals("") && iChildCount==0)
			{
				outputStream.write("/>".getBytes(sJavaEncoding));
			}
			else
			{
				outputStream.write(">".getBytes(sJavaEncoding));
				// specialAttribute is called once per element that gets an end tag, after the
				// start tag is closed and before the converted text.
				specialAttribute(xmlValueCursor);
				outputStream.write(XMLRuntimeMethods.convertValueToXml(xmlValueCursor, fCharRef, sJavaEncoding).getBytes(sJavaEncoding));
				
				XMLNamespaceContainer privatNamespaceContainer;
		        if (iChildCount > 0)
		        {
					// Snapshot of the scope including this element's declarations; each child
					// starts from a fresh clone of it.
					privatNamespaceContainer = (XMLNamespaceContainer) xmlNamespaceContainer.clone();
					for (index = 0;index < iChildCount;index++)
		            {
						writeDocumentWithOutputStream((XMLValueElement)xmlValueCursor.getChild(index));
						xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
		            }
		        }
				outputStream.write(("</" + sQName + ">").getBytes(sJavaEncoding));
			}
	    }
	}
	
	/**
	 * Sets the SOAPAction feature of the context info from a header entry. Navigation uses the
	 * inherited cursor: getChild by name enters the Header, getChild(index) enters one entry, and
	 * each getParent steps back, so the calls must stay paired for the cursor to end at the
	 * envelope. A default of two quote characters is stored first and stays in effect when there
	 * is no Header or no SOAPAction entry; with several SOAPAction entries the last one wins.
	 */
	protected void checkSOAPHeaderForTransportInformation()
	{	
		if (XMLRuntimeTrace.bTraceOn)
		{
			Trace.enterMethod (Trace.M3, 5, 33, 105);
		}
		contextInfo.setFeature("SOAPAction", "\"\"");
        //Check for SOAPAction in Header
	    if (getChildrenCount("{http://schemas.xmlsoap.org/soap/envelope/}Header") > 0)
        {
	    	// The Header is entered only when at least one exists; the matching getParent after
	    	// the loop returns to the envelope.
	    	getChild("{http://schemas.xmlsoap.org/soap/envelope/}Header");
	    	int iHeaderEntries = getChildrenCount();	
	    	for ( int index = 0; index < iHeaderEntries; index++)
	    	{
	    		getChild(index);
	    		// Entries are matched by local name only, so a SOAPAction element in any namespace
	    		// counts.
	    		if (getLocalname().equals("SOAPAction"))
	    		{
			    	String sValue = getValue();
			    	if (sValue.length() > 0)
			    	{
        		       	// Quotes are added only when neither the first nor the last character is a
        		       	// quote: abc becomes "abc", while a value that starts or ends with a quote
        		       	// is stored unchanged. An empty value becomes two quote characters.
        		       	if (sValue.charAt(0) != '\"' && sValue.charAt(sValue.length()-1) != '\"')
        		       	{
        		       		sValue = '\"' + sValue + '\"';
        		       	}
			    	}
			    	else
			    	{
			    		sValue = "\"\"";
			    	}
					// After the value is stored, suppressable(true) on the current cursor entry
					// keeps the SOAPAction element out of the written document.
					contextInfo.setFeature("SOAPAction", sValue);
		            // Don't create or write SOAPAction element
	                suppressable(true);
	    		}
	    		// back to Header
	    		getParent();
	    	}
	    	// back to envelope
	    	getParent();
        }
		if (XMLRuntimeTrace.bTraceOn)
		{
			Trace.leaveMethod (Trace.M3, 5, 33, 105);
		}
	}

	/**
	 * Completes the data tree with all unknown, optional elements and attributes.
	 * Marks null-value-suppressed elements and attributes
	 * @param typeTreeNode the unmodified type definition tree node.
	 * @param valueTreeNode the data tree node, to be checked for null value suppression.
	 */
	@Override
	protected boolean completeValueTree(XMLTypeElement typeTreeNode, XMLValueElement valueTreeNode)
	{
		// Walks the type tree and the value tree together: pads missing value children, recurses
		// into each, sets suppression flags according to group or per-child settings, then
		// completes attributes and decides this node. The returned value tells the caller whether
		// this node may be treated as suppressible; the caller folds it into its own bChildrenNVS.
		int index = 0;
		int index2 = 0;
		int iTypeTreeNodeType = typeTreeNode.getNodeType();
		// The node counts as null only when its type has a non-zero suppression setting and
		// isNullValue2 reports its value as null.
		boolean bElementHasNullValue = typeTreeNode.getNullValueSuppression() != 0 ? true : false;
		if (bElementHasNullValue)
		{
			bElementHasNullValue = bElementHasNullValue && XMLRuntimeMethods.isNullValue2(valueTreeNode);
		}
		// Running insert position across all type children; it is correct only when existing value
		// children are already grouped in type-child order.
		int valueNodeCount = 0;
		/* Check if all children of current node are null-value suppressed,
		 * so that it can be determined whether this element can also be set suppressed
		 */
		boolean bChildrenNVS = true;
		// bChildrenNVS is the AND of every recursive result across all type children, so one
		// non-suppressible child keeps it false for the rest of the call; bNVSCorrection matters
		// only in the default branch.
		boolean bNVSCorrection = true;
		int groupElementCheck = -1;
		boolean isGroupNVS = false;
 		int iElementCount = typeTreeNode.getChildCount();
		// Only a type with node type 3 and at least one child asks for a group setting; values 5
		// and 7 select the two group branches and start with the group assumed suppressible, any
		// other value uses the default branch.
		if (iTypeTreeNodeType == 3 && iElementCount > 0)
		{
    		groupElementCheck = typeTreeNode.getNVSForGroupElements();
			if (groupElementCheck == 5 ||
				groupElementCheck == 7)
			{
				isGroupNVS = true;
			}
		}
		if (groupElementCheck == 5)
		{
			// Group setting 5: every type child is padded to at least one value node, minOccur 0
			// counting as 1, and its nodes are then completed from last to first.
			for (index = 0; index < iElementCount; index++)
    		{
    	        XMLTypeElement typeTreeNodeChild = (XMLTypeElement) typeTreeNode.getChild(index);
                String sInternalNameChild = typeTreeNodeChild.getInternalName();
		    	
				// Check if the number of value nodes for each child is appropriate
	        	// according to the minOccur of the type node,
                // otherwise add value nodes up to minOccurs
            	int iValueElementCount = valueTreeNode.getChildCount(sInternalNameChild);
    	        int iMinOcc = typeTreeNodeChild.getMinOccur();
				if (iMinOcc == 0)
				{
					iMinOcc = 1;
				}
                // Example: two A nodes and no B node, both with minOccur 0. A needs no filler and
                // moves the position to 2; B gets one filler at position 2, right after the A
                // nodes, and the position becomes 3.
                if (iValueElementCount < iMinOcc)
                {
                	valueNodeCount += iValueElementCount;
                	// Add necessary number of child value nodes to value tree
                	for (index2 = iValueElementCount; index2 < iMinOcc; index2++)
                	{
                		// valueNodeCount is the running insert position, so fillers land right
                		// after the existing nodes of this member type.
                		valueTreeNode.addChild(typeTreeNodeChild.createValueNode(), valueNodeCount);
                		valueNodeCount++;
                	}
                    iValueElementCount = iMinOcc;
                }
                else
                {
                    valueNodeCount += iValueElementCount;
                }
                ArrayList< ? extends BaseValueNodeImpl> vChildren = valueTreeNode.getChildren(sInternalNameChild);
                boolean bNVSOfChild = true;
				bNVSCorrection = true;

				// Because bChildrenNVS is accumulated over the whole group, the first
				// non-suppressible result ends the group state: that node and every node visited
				// later are unflagged, while nodes visited earlier stay flagged until the reset
				// below.
				for (index2 = iValueElementCount-1; index2 >= 0; index2--)
    			{
					XMLValueElement valueChild = (XMLValueElement)vChildren.get(index2);
					// Also complete value sub-tree belonging to each value-child node
					bNVSOfChild = completeValueTree(typeTreeNodeChild, valueChild);
					bChildrenNVS = bNVSOfChild && bChildrenNVS;
					if (isGroupNVS)
					{
						if (!bChildrenNVS)
						{
							isGroupNVS = false;
							/* On changing to false ensure, that there are no values, that have been set to NVS.
							 * Root cause: smart completion
							 */
							valueChild.setNullValueSuppression(false);
						}
						else
						{
							valueChild.setNullValueSuppression(true);
						}
					}
					else
					{
						valueChild.setNullValueSuppression(false);
					}
    			}
    		}
			// If any member was not suppressible, every value child is unflagged so the whole
			// group is written, and the element no longer counts as null, which also changes
			// attribute handling below.
			if (!isGroupNVS)
			{
				ArrayList< ? extends BaseValueNodeImpl> vChildren = valueTreeNode.getChildren();
				int max = valueTreeNode.getChildCount();
				for (int index3 = 0; index3 < max; index3++)
				{
					((XMLValueElement)vChildren.get(index3)).setNullValueSuppression(false);
				}
				bElementHasNullValue = false;
			}
		}
		else
		if (groupElementCheck == 7)
		{
			// Group setting 7 pads and recurses like setting 5, but only type children whose own
			// setting is 5 take part in the group decision; every other child node is flagged with
			// its own recursive result.
			for (index = 0; index < iElementCount; index++)
    		{
    	        XMLTypeElement typeTreeNodeChild = (XMLTypeElement) typeTreeNode.getChild(index);
                String sInternalNameChild = typeTreeNodeChild.getInternalName();
		    	
				// Check if the number of value nodes for each child is appropriate
	        	// according to the minOccur of the type node,
                // otherwise add value nodes up to minOccurs
            	int iValueElementCount = valueTreeNode.getChildCount(sInternalNameChild);
    	        int iMinOcc = typeTreeNodeChild.getMinOccur();
				if (iMinOcc == 0)
				{
					iMinOcc = 1;
				}
                if (iValueElementCount < iMinOcc)
                {
                	valueNodeCount += iValueElementCount;
                	// Add necessary number of child value nodes to value tree
                	for (index2 = iValueElementCount; index2 < iMinOcc; index2++)
                	{
                		valueTreeNode.addChild(typeTreeNodeChild.createValueNode(), valueNodeCount);
                		valueNodeCount++;
                	}
                    iValueElementCount = iMinOcc;
                }
                else
                {
                    valueNodeCount += iValueElementCount;
                }
                ArrayList< ? extends BaseValueNodeImpl> vChildren = valueTreeNode.getChildren(sInternalNameChild);
                boolean bNVSOfChild = true;
				bNVSCorrection = true;

				for (index2 = iValueElementCount-1; index2 >= 0; index2--)
    			{
					XMLValueElement valueChild = (XMLValueElement)vChildren.get(index2);
					// Also complete value sub-tree belonging to each value-child node
					bNVSOfChild = completeValueTree(typeTreeNodeChild, valueChild);
					bChildrenNVS = bNVSOfChild && bChildrenNVS;
					// For a member with setting 5 the test uses this node's own result rather than
					// the accumulated one, so a non-suppressible node of another member does not
					// end the group state.
					if (typeTreeNodeChild.getNullValueSuppression() == 5)
					{
						if (isGroupNVS)
						{
							if (!bNVSOfChild)
							{
								isGroupNVS = false;
								/* On changing to false ensure, that there are no values, that have been set to NVS.
								 * Root cause: smart completion
								 */
								valueChild.setNullValueSuppression(false);
							}
							else
							{
								valueChild.setNullValueSuppression(true);
							}
						}
						else
						{
							valueChild.setNullValueSuppression(false);
						}
					}
					else
					{
						valueChild.setNullValueSuppression(bNVSOfChild);
					}
    			}
    		}
			// When the group did not stay suppressible, only nodes whose type setting is 5 are
			// unflagged; other members keep the flag from their own result.
			if (!isGroupNVS)
			{
				ArrayList< ? extends BaseValueNodeImpl> vChildren = valueTreeNode.getChildren();
				int max = valueTreeNode.getChildCount();
				for (int index3 = 0; index3 < max; index3++)
				{
					XMLValueElement item = (XMLValueElement)vChildren.get(index3);
					if (item.getType().getNullValueSuppression() == 5)
					{
						item.setNullValueSuppression(false);
					}
				}
				bElementHasNullValue = false;
			}
		}
		else
		{
			// Default branch, for types without a group setting 5 or 7.
			for (index = 0; index < iElementCount; index++)
    		{
    		    XMLTypeElement typeTreeNodeChild = (XMLTypeElement) typeTreeNode.getChild(index);
                String sInternalNameChild = typeTreeNodeChild.getInternalName();

				// Check if the number of value nodes for each child is appropriate
	        	// according to the minOccur of the type node,
                // otherwise add value nodes up to minOccurs
            	int iValueElementCount = valueTreeNode.getChildCount(sInternalNameChild);
    	        int iMinOcc = typeTreeNodeChild.getMinOccur();
				/* SOAP-ENC:position attribute.
				 * Ensure that all nodes are added so that the logic can decide about suppression.
				 */
				if (iMinOcc == 0 && (typeTreeNodeChild.getChildCount() > 0 || typeTreeNodeChild.getDefaultValue() != null))
				{
					// An optional child is padded to one node only when its type has children or a
					// non-null default and maxOccur is 1; an optional scalar without a default, or
					// any optional repeating child, gets no filler.
					int iMaxOcc = typeTreeNodeChild.getMaxOccur();
					if (iMaxOcc == 1)
					{
						iMinOcc = 1;
					}
				}
                if (iValueElementCount < iMinOcc)
                {
                	// Existing nodes are counted first so fillers are inserted after them.
                	valueNodeCount += iValueElementCount;
                	/*
                	 * Add necessary number of child value nodes to value tree.
                	 */
                	for (index2 = iValueElementCount; index2 < iMinOcc; index2++)
                	{
                		valueTreeNode.addChild(typeTreeNodeChild.createValueNode(), valueNodeCount);
                		valueNodeCount++;
                	}
                    iValueElementCount = iMinOcc;
                }
                else
                {
                    valueNodeCount += iValueElementCount;
                }
                ArrayList< ? extends BaseValueNodeImpl> vChildren = valueTreeNode.getChildren(sInternalNameChild);
                boolean bNVSOfChild = true;
	            boolean bLastNVSOfChild = true;
				// Counts how often the result switches while walking backwards, starting from
				// "suppressible" and ignoring a switch at the last node; bLastNVSOfChild holds the
				// previous result.
				int iChangedNVSOfChild = 0;
				bNVSCorrection = true;

				for (index2 = iValueElementCount-1; index2 >= 0; index2--)
    			{
					XMLValueElement valueChild = (XMLValueElement)vChildren.get(index2);
					// Also complete value sub-tree belonging to each value-child node
					bNVSOfChild = completeValueTree(typeTreeNodeChild, valueChild);
					bChildrenNVS = bNVSOfChild && bChildrenNVS;
					int itypeTreeNodeChildNVS = typeTreeNodeChild.getNullValueSuppression();
		            if (itypeTreeNodeChildNVS == 3)
		            {
		            	// Setting 3 keeps only a trailing run of suppressible nodes suppressed:
		            	// once a node from the end is not suppressible, it and all earlier nodes
		            	// are unflagged. With results F, T, F, T at indexes 0 to 3, index 3 stays
		            	// flagged, index 2 ends the run, and indexes 0 to 2 are written.
		            	bNVSCorrection &= bNVSOfChild;
		            	if (!bNVSCorrection)
		            	{
		            		valueChild.setNullValueSuppression(false);
		            	}
		            }
		            else
		            if (itypeTreeNodeChildNVS == 2)
		            {
		            	// Example for setting 2 with results T, F, F, T at indexes 3 down to 0:
		            	// index 3 matches the start value, index 2 switches and counts 1, index 1
		            	// does not switch, index 0 switches and counts 2. A switch at index 3
		            	// itself would only update bLastNVSOfChild.
		            	if (bNVSOfChild != bLastNVSOfChild)
		            	{
		            		if (index2 != iValueElementCount-1)
		            		{
		            			iChangedNVSOfChild++;
		            		}
		            		bLastNVSOfChild = bNVSOfChild;
		            	}
		            }
    			}
	            // Position attributes are added only for setting 2, after at least one switch,
	            // when the XML is not wrapped and getSoapVersion() is non-zero.
	            if (typeTreeNodeChild.getNullValueSuppression() == 2 && iChangedNVSOfChild > 0 &&
	               	!contextInfo.isWrappedXml() && contextInfo.getSoapVersion() != 0)
	           	{
	            	// With exactly one counted switch and node 0 unflagged, the results form a
	            	// non-suppressible run from index 0 followed by suppressible ones, so
	            	// positions are omitted; otherwise every unflagged node gets SOAP-ENC:position
	            	// "[index]", such as "[1]" and "[2]" when only nodes 1 and 2 are written.
	            	if (iChangedNVSOfChild != 1 || ((XMLValueElement)vChildren.get(0)).isNullValueSuppression())
	            	{
	            		// set new position attributes for XMLValueElement(s), that are not null-suppressed
		            	for (index2 = 0; index2 <= iValueElementCount-1; index2++)
		            	{
		                	XMLValueElement xve = (XMLValueElement)vChildren.get(index2);
		                	if (!xve.isNullValueSuppression())
		                	{
		                		AttributeValueContainer avc = xve.getAttributes();
		                		if (avc == null)
		                		{
		                			avc = new AttributeValueContainer();
		                			xve.setAttributes(avc);
		                		}
		                		// The position attribute uses prefix SOAP-ENC in the SOAP encoding
		                		// namespace; a node without a container gets a new one first.
		                		avc.addAttribute(new AttributeValue(
		                			new Attribute(
		                				"SOAP-ENC",
		                				"http://schemas.xmlsoap.org/soap/encoding/",
		                				"position", null,
		                				0),
		                				"[" + index2 + "]"));
		                	}
		            	}
	            	}
	           	}
				
    		}
		}
		// The value node gets an attribute container whenever its type defines attributes, and
		// each type attribute is then created, kept or removed.
		AttributeContainer typeAttributes = typeTreeNode.getAttributes();
		if (typeAttributes != null)
		{
			AttributeValueContainer valueAttributes = valueTreeNode.getAttributes();
			if (valueAttributes == null) 
			{
				valueAttributes = new AttributeValueContainer();
				valueTreeNode.setAttributes(valueAttributes);
			}
			//Create all attributes
		    int iTypeAttributeCount = typeAttributes.getAttributeCount();
		    				
		    for (index = 0; index < iTypeAttributeCount; index++)
    	    {
		    	Attribute typeAtt = typeAttributes.getAttribute(index);
       	    	String sAttributeName = typeAtt.getInternalName();
       	    	int iAttNvs = typeAtt.getNullValueSuppression();
       	    	
       	    	AttributeValue valueAttribute = valueAttributes.getAttribute(sAttributeName);
       	    	if (valueAttribute == null)
       	    	{
       	    		// A missing attribute is left out only when all four hold: it has a
       	    		// suppression setting, the element is null, its default is empty and all
       	    		// children were suppressible; otherwise it is created.
       	    		if (iAttNvs != 0 && bElementHasNullValue && typeAtt.getDefaultValue().length() <= 0 && bChildrenNVS)
       	    		{
       	    			// Suppressed attribute of a null-valued element: not created
       	    		}
       	    		else
       	    		{
       	    			// Create all attributes, but do not set value yet (including default value)
       	    			AttributeValue newAttribute = typeAtt.createValueNode();
       	    			valueAttributes.addAttribute(newAttribute);
       	    		}
       	    	}
       	    	else
       	    	{
       	    		// An existing attribute is deleted when its setting is 1 and its value is
       	    		// null, or when its setting is 4 and the element is null; in the second case
       	    		// an element whose own setting is 5 keeps it and only its suppress count is
       	    		// raised.
       	    		if (iAttNvs == 1 &&
	    		           XMLRuntimeMethods.isNullValue(valueAttribute))
	       	    	{
	       	    		valueAttributes.deleteAttribute(sAttributeName);
	       	    	}
	       	    	else
		    		if (iAttNvs == 4 && bElementHasNullValue)
		    		{
		    			if (typeTreeNode.getNullValueSuppression() != 5)
		    			{
		    				valueAttributes.deleteAttribute(sAttributeName);
		    			}
		    			else
		    			{
		    				valueAttributes.incrementSuppressCount();
		    			}	
		    		}
		    	}
       	    }
		}
        // With a suppression setting, this node can be suppressible only when it is null itself
        // and all children were; with setting 0 the method always returns false.
        int iNvs = typeTreeNode.getNullValueSuppression();
        if (iNvs != 0)
        {
        	bChildrenNVS &= bElementHasNullValue;
        	
        	if (iNvs == 3)
        	{
				// Also set current value node to NVS
				if (bChildrenNVS)
				{
					// Setting 3: any attribute left on the node keeps it in the output and makes
					// the result false; otherwise the node is flagged suppressed.
					AttributeValueContainer localAtts = valueTreeNode.getAttributes();
					if (localAtts != null && localAtts.getAttributeCount() != 0)
					{
						bChildrenNVS = false;
					}
					else
					{
                    	valueTreeNode.setNullValueSuppression(true);
					}
				}
				else
				{
					bChildrenNVS = false;
				}
            }
        	else
    		if (iNvs == 1 || iNvs == 2)
    		{
				// Settings 1 and 2 act only when the node is suppressible and has no attributes;
				// what follows depends on the type's node type, 4, 3 or any other.
				if (bChildrenNVS && (valueTreeNode.getAttributes() == null || valueTreeNode.getAttributes().getAttributeCount() == 0))
				{
        			int iNodeType = typeTreeNode.getNodeType();
			    	// Node type 4 under a parent that exists and is not node type 3 can be written
			    	// with xsi:type and xsi:nil instead of vanishing; under a type-3 parent or
			    	// without a parent it is simply flagged suppressed.
			    	if (iNodeType == 4)
				    {
        				XMLTypeElement parent = (XMLTypeElement)typeTreeNode.getParent();
        				AttributeValueContainer avc = valueTreeNode.getAttributes();
						if (avc == null)
						{
							avc = new AttributeValueContainer();
							valueTreeNode.setAttributes(avc);
						}
        				if (parent != null && parent.getNodeType() != 3)
        				{
	        				AttributeContainer typeAttCon = typeTreeNode.getAttributes();
	        				if (typeAttCon != null)
							{
	        					Attribute typeAtt  = typeAttCon.getAttribute("arrayType");
	        					Attribute typeAtt2 = typeAttCon.getAttribute("{http://www.w3.org/2001/XMLSchema-instance}type");
								if (typeAtt != null)
								{
									// The xsi:type value is "xmm:arrayOf" plus the arrayType
									// default between the first colon and the first '['. For
									// "xsd:string[]", sPos is 4 and ePos 10, giving
									// "xmm:arrayOfstring"; "Item", with neither colon nor bracket,
									// gives "xmm:arrayOfItem".
									String value = typeAtt.getDefaultValue();
									if (value != null)
									{
										int vlen   = value.length();
										int sPos   = value.indexOf((int)':');
										int ePos   = value.indexOf((int)'[');
										
										if (sPos == -1) sPos = 0;				// no 'prefix:'
											  else      sPos += 1;
										
										if (ePos == -1) ePos = vlen;
								        value = "xmm:arrayOf" + value.substring(sPos, ePos);
								        if (typeAtt2 == null)
										{
											Attribute xsitypeAttribute = new Attribute(
											    "xsi",
											    "http://www.w3.org/2001/XMLSchema-instance",
											    "type",
												null,
								                0);
											avc.addAttribute(new AttributeValue(xsitypeAttribute, value));
										}
										else
										{
								        	avc.addAttribute(new AttributeValue(typeAtt2, value));
										}
					                   	// The xmm prefix used in that value is declared on the
					                   	// same element through an xmlns:xmm attribute.
					                   	Attribute xmmAttribute = new Attribute("xmlns", "", "xmm",
																			   null, 0);
					                   	avc.addAttribute(new AttributeValue(xmmAttribute, "http://namespace.zallador.com/entirex/xml/mapping"));
									}
								}
		        			}
	        				// The container was empty when this branch was entered, so it holds
	        				// attributes only if the arrayType block added xsi:type and xmlns:xmm;
	        				// then xsi:nil="true" is added and the node stays unflagged, otherwise
	        				// it is suppressed.
	        				if (avc.getAttributeCount() > 0)
							{
		                		Attribute nilAttribute = new Attribute(
		                		        "xsi",
		                		        "http://www.w3.org/2001/XMLSchema-instance",
		                		        "nil",
		                		        "true",
                                        0);
                           	avc.addAttribute(new AttributeValue(nilAttribute,"true"));
							}
							else
							{
                            	valueTreeNode.setNullValueSuppression(true);
							}
        				}
        				else
        				{
        					// Top level array tag: must always be taken, so can be set to NVS !
        					valueTreeNode.setNullValueSuppression(true);
        				}
        				// we dont want the tag 'arrayType'
        				avc.deleteAttribute("arrayType");
				    }
			    	else
					if (iNodeType == 3)
			    	{
			    		// Node type 3 with setting 1 and minOccur above 0 is written as nil. It
			    		// gets an xsi:type attribute, or, when the type defines none, an attribute
			    		// named after the type's local name in the xmm namespace plus an xmlns:xmm
			    		// declaration, and then xsi:nil="true". Other type-3 cases are suppressed.
			    		if (iNvs == 1 && typeTreeNode.getMinOccur() > 0)
			    		{
			    			AttributeValueContainer avc = valueTreeNode.getAttributes();
							if (avc == null)
							{
								avc = new AttributeValueContainer();
								valueTreeNode.setAttributes(avc);
							}
				    		Attribute typeAtt  = typeAttributes == null ? null : typeAttributes.getAttribute("{http://www.w3.org/2001/XMLSchema-instance}type");
				    		if (typeAtt == null)
				    		{
				    	   		typeAtt = new Attribute(
				    	   			"xmm",
				    	   			"http://namespace.zallador.com/entirex/xml/mapping",
				    	   			typeTreeNode.getLocalname(),
				    	   			null, 0);
						   		Attribute xmmAttribute = new Attribute("xmlns", "", "xmm",
		  																null, 0);
		              			avc.addAttribute(new AttributeValue(xmmAttribute, "http://namespace.zallador.com/entirex/xml/mapping"));
			    	    	}
                       		avc.addAttribute(new AttributeValue(typeAtt));
					   		Attribute nilAttribute = new Attribute(
					   		        "xsi",
					   		        "http://www.w3.org/2001/XMLSchema-instance",
					   		        "nil",
					   		        "true",
					   		        0);
                       		avc.addAttribute(new AttributeValue(nilAttribute,"true"));
			    		}
			    		else
			    		{
                    		valueTreeNode.setNullValueSuppression(true);
			    		}
                	}
			    	else
			    	{
	            		// Node types other than 3 and 4 are simply flagged suppressed.
	            		valueTreeNode.setNullValueSuppression(true);
	            	}
				}
				else
				{
					bChildrenNVS = false;
				}
            }
        }
        else
        /*
         * Mark each nillable element with empty value as nil,
         * if it has no child elements or all child elements are null-value suppressed
         */
        {
        	// Setting 0: an empty nillable node with no children, or only suppressible ones, gets
        	// xsi:nil="true"; while containingNillableElements is true, the OMElement overload
        	// keeps every existing attribute.
        	if (valueTreeNode.getValue().length() == 0 && (valueTreeNode.getChildCount() == 0 || bChildrenNVS))
        	{
				if (typeTreeNode.isNillable())
				{
					AttributeValueContainer avc = valueTreeNode.getAttributes();
					if (avc == null)
					{
						avc = new AttributeValueContainer();
						valueTreeNode.setAttributes(avc);
					}
					Attribute nilAttribute = new Attribute(
					                                       "xsi",
											               "http://www.w3.org/2001/XMLSchema-instance",
											               "nil",
											               "true",
											               0);
                    avc.addAttribute(new AttributeValue(nilAttribute,"true"));
                    containingNillableElements = true;
				}
        	}
        	// A node without a suppression setting is never suppressible for its parent, even when
        	// it was marked nil.
        	bChildrenNVS = false;
        }
		return bChildrenNVS;
    }
	
	/**
	 * Completes the data tree with all unknown, optional elements and attributes.
	 * Marks null-value-suppressed elements and attributes
	 * @param typeTreeNode the unmodified type definition tree node.
	 * @param omElement the data tree node (org.apache.axiom.om.OMElement), to be checked for null value suppression.
	 */
	@Override
	protected boolean completeValueTree(XMLTypeElement typeTreeNode, org.apache.axiom.om.OMElement omElement)
	{
		// Same completion for an Axiom element tree, but suppression detaches elements instead of
		// setting flags. Type children are handled from last to first. For each, a list holds the
		// existing elements of that name followed by fillers up to minOccur, with 0 counted as 1;
		// entries are completed recursively, suppressible ones dropped, and fillers spliced into
		// the element. omRemindFirstElement anchors the first element of the group handled last,
		// so fillers of an earlier type child without existing elements go before it, keeping type
		// order.
		boolean bChildrenNVS = true;
		boolean bNVSCorrection = true;
		int groupElementCheck = -1;
		boolean isGroupNVS = false;
		java.util.List<org.apache.axiom.om.OMElement> groupElementsToRemove = null;
		int index = 0;
		int index2 = 0;

		int iTypeTreeNodeType = typeTreeNode.getNodeType();
		int iTypeTreeNodeChildCount = typeTreeNode.getChildCount();
		boolean bElementHasNullValue = typeTreeNode.getNullValueSuppression() != 0 ? true : false;
		if (bElementHasNullValue)
		{
			// isNullValue3 decides nullness from both the type node and the element.
			bElementHasNullValue = bElementHasNullValue && XMLRuntimeMethods.isNullValue3(typeTreeNode, omElement);
		}
		if (iTypeTreeNodeType == 3)
		{
    		groupElementCheck = typeTreeNode.getNVSForGroupElements();
			if (groupElementCheck == 5 ||
				groupElementCheck == 7)
			{
				isGroupNVS = true;
				// The removal list exists only for group settings 5 and 7; the default branch
				// removes entries directly.
				groupElementsToRemove = new java.util.ArrayList<>();
			}
		}
		int iExistingElements = 0;
		org.apache.axiom.om.OMElement omRemindFirstElement = null;
		// list, lastVisit and nonAddedNodes describe the current type child only: list is empty at
		// the start of each pass, lastVisit is the number of list entries to complete, and
		// nonAddedNodes is positive while fillers still await placement.
		java.util.ArrayList<org.apache.axiom.om.OMElement> list = new java.util.ArrayList<>();
		int lastVisit = 0;
		int nonAddedNodes = 0;
		/*
		 * Iterate through all child-nodes of the type-tree and create corresponding dataTree-nodes.
		 */
		for (index = iTypeTreeNodeChildCount-1; index >= 0; index--)
		{
			XMLTypeElement typeTreeNodeChild = (XMLTypeElement)typeTreeNode.getChild(index);
			int iMinOcc = typeTreeNodeChild.getMinOccur();
			if (iMinOcc == 0)
			{
				iMinOcc = 1;
			}
			iExistingElements = 0;
			javax.xml.namespace.QName searchQName  = typeTreeNodeChild.getSearchQName();
			javax.xml.namespace.QName qname        = typeTreeNodeChild.getQNameWithPrefix();
			// getFirstChildWithName only tells whether any element of this name exists; the else
			// branch then collects all of them.
			org.apache.axiom.om.OMElement 	omElementChild 	 = omElement.getFirstChildWithName(searchQName);
			// null means: no entry with that name was found
			if (omElementChild == null)
			{
				/*
				 * Add min. number of new tags as nodes to list.
				 */
				org.apache.axiom.om.OMElement elem; 
				// No element of this name exists, so iMinOcc fillers are created, each with the
				// type's non-null default as text; a type child in the global namespace gets its
				// namespace URI with a null prefix, others the prefixed QName.
				for (int fillIndex = 0; fillIndex < iMinOcc; fillIndex++)
				{
					if (typeTreeNodeChild.isGlobalNamespace())
					{
						elem = omFactory.createOMElement(qname.getLocalPart(),
							omFactory.createOMNamespace(qname.getNamespaceURI(), null));
					}
					else{ 
						elem = omFactory.createOMElement(qname);
					}
					elem.setText(typeTreeNodeChild.getNonNullDefaultValue());
					list.add(0, elem);	
					lastVisit = iMinOcc;
					nonAddedNodes += iMinOcc;
				}	
			}
			else // omElementChild NOT null
			{
				omElementChild = null;
				java.util.Iterator<org.apache.axiom.om.OMElement>  iterator = omElement.getChildrenWithName(searchQName);
				org.apache.axiom.om.OMElement omNext;
				while (iterator.hasNext())
				{
					omNext = iterator.next();
					// Existing elements fill the front of the list in document order;
					// iExistingElements counts them, and list indexes below it are the entries
					// still attached to the DOM.
					list.add(iExistingElements, omNext);
					iExistingElements++;
				}
				// Fill list with new nodes up to min
				org.apache.axiom.om.OMElement elem;
				int fillIndex;
				// Fillers go after the existing ones, and fillIndex ends at the larger of the
				// existing count and iMinOcc, which becomes lastVisit. Example: one existing
				// element and minOccur 3 give two fillers, lastVisit 3 and nonAddedNodes raised by
				// 2.
				for (fillIndex = iExistingElements; fillIndex < iMinOcc; fillIndex++)
				{
					if (typeTreeNodeChild.isGlobalNamespace())
					{
						elem = omFactory.createOMElement(qname.getLocalPart(),
							omFactory.createOMNamespace(qname.getNamespaceURI(), null));
					}
					else{ 
						elem = omFactory.createOMElement(qname);
					}
					elem.setText(typeTreeNodeChild.getNonNullDefaultValue());
					list.add(iExistingElements, elem);	
				}
				lastVisit = fillIndex;
				nonAddedNodes += lastVisit-iExistingElements;
            } // elementchild != null
			boolean bNVSOfChild = true;
			// Group 5: while everything so far is suppressible, each entry is queued for removal,
			// and the first non-suppressible result ends the group state. Nothing leaves the list
			// here, so fillers are placed in the DOM first and only detached at the end if the
			// group stays suppressible.
			if (groupElementCheck == 5)
			{
				for (index2 = lastVisit-1; index2 >= 0; index2--)
				{
					org.apache.axiom.om.OMElement omCurrent = list.get(index2);
					// Also complete value sub-tree belonging to each value-child node
					bNVSOfChild = completeValueTree(typeTreeNodeChild, omCurrent);
					bChildrenNVS = bChildrenNVS && bNVSOfChild;
					if (isGroupNVS)
					{
						if (!bChildrenNVS)
						{
							isGroupNVS = false;
						}
						else
						{
							groupElementsToRemove.add(omCurrent);
						}
					}
				}
			}
			else
			if (groupElementCheck == 7)
			{
				// Group 7: members with type setting 5 decide the group state by their own result,
				// and any suppressible member with setting 1 is queued regardless of the group.
				for (index2 = lastVisit-1; index2 >= 0; index2--)
				{
					org.apache.axiom.om.OMElement omCurrent = list.get(index2);
					// Also complete value sub-tree belonging to each value-child node
					bNVSOfChild = completeValueTree(typeTreeNodeChild, omCurrent);
					bChildrenNVS = bChildrenNVS && bNVSOfChild;
					if (isGroupNVS)
					{
						if (typeTreeNodeChild.getNullValueSuppression() == 5)
						{
							if (!bNVSOfChild)
							{
								isGroupNVS = false;
							}
							else
							{
								groupElementsToRemove.add(omCurrent);
							}
						}
					}
					if (bNVSOfChild && typeTreeNodeChild.getNullValueSuppression() == 1)
					{
						groupElementsToRemove.add(omCurrent);
					}
				}
			}
			else
			{
				// Default branch: iMinOcc is reset to the real minOccur, without raising 0 to 1.
				// Removing an entry below iExistingElements also detaches it from the DOM and
				// lowers that count; fillers are just dropped from the list.
				bNVSCorrection = true;
	            boolean bLastNVSOfChild = true;
				boolean iNeedPositionAttribute = false;
				// to avoid unessessary traversal of list of nodes,
				// we store the index of the last node
				// that have an NVS attribute <> lastNVSOfChild.
				int nvsType = typeTreeNodeChild.getNullValueSuppression();
				// SOAP-ENC:position on forward navigation.
				boolean enablePositionAttribute = false;
				int lastElementWithPosition = 0;
				if (nvsType == 2)
				{
					// Positions for setting 2 need unwrapped XML and a non-zero SOAP version, as
					// in the value-tree overload.
					enablePositionAttribute = (!contextInfo.isWrappedXml() && contextInfo.getSoapVersion() != 0);
				}
				iMinOcc = typeTreeNodeChild.getMinOccur();
				for (index2 = lastVisit-1; index2 >= 0; index2--)
    			{
					org.apache.axiom.om.OMElement omCurrent = list.get(index2);
					// Also complete value sub-tree belonging to each value-child node
					bNVSOfChild = completeValueTree(typeTreeNodeChild, omCurrent);
					bChildrenNVS = bChildrenNVS && bNVSOfChild;
		            if (nvsType == 3)
		            {
		            	bNVSCorrection &= bNVSOfChild;
		            	// Setting 3 removes only a trailing run of suppressible entries and stops
		            	// below index minOccur. Example: minOccur 1 and three suppressible
		            	// entries: indexes 2 and 1 are removed, and index 0 is kept to satisfy
		            	// minOccur.
		            	if (bNVSCorrection && index2 < iMinOcc)
		            	{
		            		// If all elements up to Min are NVS, then dont set it.
		            		bNVSCorrection = false;
		            	}
		            	if (bNVSCorrection)
		            	{
							org.apache.axiom.om.OMElement omRemove = list.remove(index2);
							if (index2 < iExistingElements)
							{
								omRemove.detach();
								iExistingElements--;
							}
		            	}
		            }
		            else
		            if (nvsType == 2)
		            {
	            		if (enablePositionAttribute)
		            	{
	            			// Setting 2 removes every suppressible entry; once a gap has appeared,
	            			// every remaining non-suppressible entry gets SOAP-ENC:position with
	            			// its list index.
	            			if (iNeedPositionAttribute)
		            		{
		            			if (!bNVSOfChild)
		            			{
		                			omCurrent.addAttribute(omFactory.createOMAttribute("position",
		                				omFactory.createOMNamespace("http://schemas.xmlsoap.org/soap/encoding/","SOAP-ENC"),
		                				'[' + Integer.toString(index2) + ']'));
		            			}
		            		}
		            		else
		                	if (bLastNVSOfChild != bNVSOfChild)
		                	{
		                		// Walking backwards, the first non-suppressible entry after
		                		// suppressible ones records its index in lastElementWithPosition,
		                		// and the next switch back marks a gap, so entries from just above
		                		// it up to that index get positions. With results T, F, F, T at
		                		// indexes 3 down to 0: index 3 is removed, index 2 is recorded,
		                		// index 0 gives "[1]" and "[2]" and is removed. Indexes stay valid
		                		// because only higher ones were removed.
		                		if (bNVSOfChild)
		                		{
		                			iNeedPositionAttribute = true;
		                			// we have changed, so set new position attributes for those tags,
		                			// that are not null-suppressed and between last changed node
		                			// and current node
		                			org.apache.axiom.om.OMElement omLater;
		                			for (int laterIndex = index2 + 1; laterIndex <= lastElementWithPosition; laterIndex++)
		                			{
		                				omLater = list.get(laterIndex);
		        	                	omLater.addAttribute(omFactory.createOMAttribute("position",
		                	                					omFactory.createOMNamespace("http://schemas.xmlsoap.org/soap/encoding/","SOAP-ENC"),
		                	                					'[' + Integer.toString(laterIndex) + ']'));		                				
		                			}
		                		}
		                		else
		                		{
		                			// Index 0 doubles as "not recorded yet", so a first
		                			// non-suppressible entry at index 0 leaves nothing recorded.
		                			if (lastElementWithPosition == 0)
		                			{
		                				lastElementWithPosition = index2;
		                			}
		                		}
			                	bLastNVSOfChild = bNVSOfChild;
		                	}
		            	}
		            	if (bNVSOfChild)
		            	{
							org.apache.axiom.om.OMElement omRemove = list.remove(index2);
							if (index2 < iExistingElements)
							{
								omRemove.detach();
								iExistingElements--;
							}
		            	}
		            }
		            else
	                if (nvsType != 0)
	                {
	                	// Any other non-zero setting removes each suppressible entry; setting 0
	                	// keeps all entries.
	                	if (bNVSOfChild)
		            	{
       				    	org.apache.axiom.om.OMElement omRemove = list.remove(index2);
       				    	if (index2 < iExistingElements)
       				    	{
       				    		omRemove.detach();
       				    		iExistingElements--;
    				    	}
	                	}
	                }
	            } // next child
			}
			
			// With no fillers nothing needs inserting; the first remaining entry becomes the
			// anchor for earlier type children, and an emptied list leaves the previous anchor in
			// place.
			if (nonAddedNodes == 0)
			{
				int listsize = list.size();
				if (listsize > 0)
				{
					// Save last node
					omRemindFirstElement = list.get(0);
				}
				list.clear();
			}
			
			if (nonAddedNodes > 0)
			{	
				// place all nodes from List to DOM
				int listSize = list.size();
				// Existing elements present: fillers are inserted right after the last remaining
				// existing element in list order, and the first entry becomes the new anchor.
				if (iExistingElements > 0)
				{
					if (listSize > 0)
					{
						// Save last node (last DOM-existing child)
						omRemindFirstElement = list.get(iExistingElements - 1);
						// Add list elements from index iExistingElements
						org.apache.axiom.om.OMElement elem;
						for (int addIndex = iExistingElements; addIndex < listSize; addIndex++)
						{
							elem = list.get(addIndex);
							omRemindFirstElement.insertSiblingAfter(elem);
							omRemindFirstElement = elem;
						}
						// Save last node
						omRemindFirstElement = list.get(0);
					}
					list.clear();
					lastVisit = 0;
					nonAddedNodes = 0;
				}
				else
				{
					// No existing elements: fillers are inserted before the anchor from last to
					// first, so they keep their order and precede the later type child's elements;
					// without an anchor they are appended to the parent.
					if (omRemindFirstElement != null)
					{
						org.apache.axiom.om.OMElement elem;
						for (int addIndex = listSize-1; addIndex >= 0; addIndex--)
						{
							elem =list.get(addIndex);
							omRemindFirstElement.insertSiblingBefore(elem);
							omRemindFirstElement = elem;
						}
					}
					else
 					if (listSize > 0)
					{
						for (org.apache.axiom.om.OMElement elem:list)
						{
							omElement.addChild(elem);
						}
						// Save last node
						omRemindFirstElement = list.get(0);
					}
					list.clear();
					lastVisit = 0;
					nonAddedNodes = 0;
				}
			}

		} // next child
		// Queued group members are detached only now, last first, and only while still attached;
		// for setting 5 only when the whole group stayed suppressible.
		if (groupElementCheck == 5)
		{
			if (isGroupNVS && groupElementsToRemove != null && !groupElementsToRemove.isEmpty())
			{
				org.apache.axiom.om.OMElement omRemove;
				for (int initial = groupElementsToRemove.size() - 1; initial >= 0; initial--)
				{
					omRemove = groupElementsToRemove.get(initial);
					if (omRemove.getParent() != null)
					{
						omRemove.detach();
					}
				}
				groupElementsToRemove.clear();
			}
		}
		else
		if (groupElementCheck == 7)
		{
			if (groupElementsToRemove != null && !groupElementsToRemove.isEmpty())
			{
				org.apache.axiom.om.OMElement omRemove;
				XMLTypeElement child;
				int nvsChild;
				for (int initial = groupElementsToRemove.size() - 1; initial >= 0; initial--)
				{
					omRemove = groupElementsToRemove.get(initial);
					// The member's type is looked up by the element's QName text, which javax
					// QName renders as "{namespace}local"; members with setting 1 are always
					// detached, members with setting 5 only when the group stayed suppressible.
					child = (XMLTypeElement)typeTreeNode.getChild(omRemove.getQName().toString());
					nvsChild = child.getNullValueSuppression();
					if (nvsChild == 1 ||
						(isGroupNVS &&
						 nvsChild == 5))
					{
						if (omRemove.getParent() != null)
						{
							omRemove.detach();
						}
					}
				}
				groupElementsToRemove.clear();
			}
		}

		if (nonAddedNodes > 0)
		{
			int listsize = list.size();
			if (listsize > 0)
			{
				// Save last node
				omRemindFirstElement = list.get(0);
				omElement.addChild(omRemindFirstElement);
			}
			org.apache.axiom.om.OMElement omNext;
			for (int ii=1; ii < listsize; ii++)
			{
				omNext = list.get(ii);
				omRemindFirstElement.insertSiblingAfter(omNext);
				omRemindFirstElement = omNext;
			}
		}

		// mustExistAttributes counts attributes created here or, while containingNillableElements
		// is true, existing ones that must stay; any such attribute keeps a null element from
		// being suppressed.
		AttributeContainer typeAttributes = typeTreeNode.getAttributes();
		int mustExistAttributes = 0;
		if (typeAttributes != null)
		{
			int iTypeAttributeCount = typeAttributes.getAttributeCount();

			// Create all attributes
			for (index = 0; index < iTypeAttributeCount; index++)
			{
				Attribute typeAtt = typeAttributes.getAttribute(index);
				int iAttNvs = typeAtt.getNullValueSuppression();

				OMAttribute valueAttribute = omElement.getAttribute(typeAtt.getQName());
				if (valueAttribute == null)
				{
					// A missing attribute is created with its default value unless it has a
					// setting, the element is null, its default is empty and all children were
					// suppressible.
					if (iAttNvs == 0 ||
						!bElementHasNullValue || typeAtt.getDefaultValue().length() > 0 || !bChildrenNVS)
					{
						// Create a new attribute and add with default value
						omElement.addAttribute(omFactory.createOMAttribute(typeAtt.getLocalname(),
							omFactory.createOMNamespace(typeAtt.getUri(), typeAtt.getPrefix()),
							typeAtt.getDefaultValue()));
						mustExistAttributes++;
						// When the default value is a qualified name with a namespace, the prefix
						// before the first ':' is declared on the element, except for the XML
						// Schema namespace under the schema prefix. Example: default "tns:Code"
						// with a namespace URI declares xmlns:tns for that URI.
						if (typeAtt.getDefaultValueNamespace() != null)
						{
							String defaultValue = typeAtt.getDefaultValue();
							String prefixDefaultValue = defaultValue.substring(0,defaultValue.indexOf((int)':'));
							if (!(typeAtt.getDefaultValueNamespace().equals(getXmlSchemaNamespace()) && prefixDefaultValue.equals(getXmlSchemaPrefix())))
							{
								org.apache.axiom.om.OMNamespace defValNamespace = omFactory.createOMNamespace(typeAtt.getDefaultValueNamespace(), prefixDefaultValue);
								omElement.declareNamespace(defValNamespace);
							}
						}
					}
				}
				else // Attribute exists -> NVS means remove
				{
					if (containingNillableElements)
					{
						mustExistAttributes++;
					}
					else
					{
						// An existing attribute is removed when its setting is 1 and it is null,
						// or when its setting is 4, the element is null and the element's own
						// setting is not 5; any other case makes the element not suppressible.
						boolean isNullAttribute = XMLRuntimeMethods.isNullValue3(typeAtt, valueAttribute);
						if (iAttNvs == 1 && isNullAttribute)
						{
							omElement.removeAttribute(valueAttribute);
						}
						else
						if (iAttNvs == 4 && bElementHasNullValue)
						{
							if (typeTreeNode.getNullValueSuppression() != 5)
							{
								omElement.removeAttribute(valueAttribute);
							}
						}
						else
						{
							bChildrenNVS = false;
						}
					}
				}
			}
		}

        // With a setting, the result is true only when the element is null, all children were
        // suppressible and no attribute had to exist; the caller then removes the element. With
        // setting 0 the result is false.
        int iNvs = typeTreeNode.getNullValueSuppression();
        if (iNvs != 0)
        {
			if (bElementHasNullValue && bChildrenNVS)
			{
            	if (mustExistAttributes > 0)
            	{
            		// Element has null-value, but attributes must exist.
            		bChildrenNVS = false;
            	}
            }
            else
            {
				bChildrenNVS = false;
            }
        }
        else
        {
        	// Setting 0: empty text with no child elements, or only suppressible ones, on a
        	// nillable type adds xsi:nil="true" and sets containingNillableElements.
        	if (omElement.getText().length() == 0 && (omElement.getFirstElement() == null || bChildrenNVS))
        	{
				if (typeTreeNode.isNillable())
				{
                	org.apache.axiom.om.OMAttribute nilAttribute = omFactory.createOMAttribute(
                	        "nil",
                	        omFactory.createOMNamespace(
                	                "http://www.w3.org/2001/XMLSchema-instance", "xsi"),
                	                "true");
                	omElement.addAttribute(nilAttribute);
                    containingNillableElements = true;
				}
	    	}
        	bChildrenNVS = false;
        }
		return bChildrenNVS;
    }

    /**
     * Set only while write(XMLStreamWriter) runs so the recursive writer can reach it; that
     * method's finally block clears it.
     */
    private javax.xml.stream.XMLStreamWriter xmlStreamWriter = null;
    
    /**
	 * Writes the runtime tree to the given XMLStreamWriter.
	 *
	 */
	@Override
	protected void write(javax.xml.stream.XMLStreamWriter w) throws XMLException
	{
		// StAX counterpart of write(OutputStream): same encoding setup, reliable short cut,
		// SOAPAction check and optional trace, but the XML declaration is skipped when the
		// repository is a web service, there is no without-envelope path, and the writer is
		// flushed after the tree.
		if (XMLRuntimeTrace.bTraceOn)
		{
			Trace.enterMethod (Trace.M2, 5, 32, 104);
		}
		xmlStreamWriter = w;
        sXmlDeclEncoding = getEncoding();
	    sJavaEncoding = XMLFileEncoding.lookUpEncoding(sXmlDeclEncoding);
	    if (sJavaEncoding == null)
		{
	    	sJavaEncoding = sXmlDeclEncoding;
		}
	    this.documentHandler.getContextInfo().setDefaultEncoding(this.sXmlDeclEncoding);
        try
        {
            // Check if this is Reliable
            if(
                !this.xmlRuntimeRepository.isServer()
                && this.contextInfo.getService() != null
                && this.contextInfo.getService().getReliable() != 0 )
            {
                // writeStartDocument takes the encoding first and the version second.
                this.xmlStreamWriter.writeStartDocument(sXmlDeclEncoding, sXmlDeclVersion);
                this.xmlStreamWriter.writeStartElement("SOAP-ENV",
                        "Envelope",
                        "http://schemas.xmlsoap.org/soap/envelope/");
                // A prefixed writeStartElement binds no namespace in a non-repairing writer, so
                // SOAP-ENV is declared explicitly; the Body element inherits that declaration.
                this.xmlStreamWriter.writeNamespace( "SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/" );
                this.xmlStreamWriter.writeStartElement("SOAP-ENV",
                        "Body",
                        "http://schemas.xmlsoap.org/soap/envelope/");
                this.xmlStreamWriter.writeEndElement();
                this.xmlStreamWriter.writeEndElement();
                this.xmlStreamWriter.flush();            
            }
            else
            {
                xmlNamespaceContainer.clear();
                /**
                 * Check Header for SOAPAction.
                 */
                checkSOAPHeaderForTransportInformation();
                if (XMLRuntimeTrace.bTraceOn)
                {
                    traceWriteDocument();
                    xmlNamespaceContainer.clear();
                }
                if(!this.xmlRuntimeRepository.isWebService()){
                    xmlStreamWriter.writeStartDocument(sXmlDeclEncoding, sXmlDeclVersion);
                }
                XMLTypeElement doctypeRoot = xmlValueElementRoot.getType();
                if (doctypeRoot != null)
                {
                    doctypeRoot = (XMLTypeElement)doctypeRoot.getParent();
                    if (doctypeRoot != null)
                    {
                        int iMax = doctypeRoot.getChildCount();
                        if (iMax > 1)
                        {
                            XMLTypeElement doctypeNode;
                            for (int i=1; i<iMax; i++)
                            {
                                doctypeNode = (XMLTypeElement)doctypeRoot.getChild(i);
                                // Each DOCTYPE line goes to writeDTD as complete text, one per
                                // parent child from index 1, as in the byte path.
                                xmlStreamWriter.writeDTD("<!DOCTYPE " + doctypeNode.getDefaultValue() + " >");
                            }
                        }
                    }
                }
                writeDocumentWithXMLStreamWriter(xmlValueElementRoot);
                xmlStreamWriter.flush();
            }
        }
        catch (javax.xml.stream.XMLStreamException e)
        {
            // All three exception kinds are wrapped into XMLException with code 80 and the
            // original as cause.
            XMLException ee = new XMLException(80, e);
            throw ee;
        }
        catch (UnsupportedEncodingException e)
        {
            XMLException ee = new XMLException(80, e);
            throw ee;
        }
        catch (IOException e)
        {
            XMLException ee = new XMLException(80, e);
            throw ee;
        }
        finally 
        {
            xmlStreamWriter = null;
    		if (XMLRuntimeTrace.bTraceOn)
    		{
    			Trace.leaveMethod (Trace.M2, 5, 32, 104);
    		}
        }
	}

    
	/**
	 * Writes the runtime tree to the current XMLStreamWriter.
	 *
	 * @param xmlValueCursor the value node to write
	 */
	private void writeDocumentWithXMLStreamWriter(XMLValueElement xmlValueCursor) 
		throws IOException, UnsupportedEncodingException, javax.xml.stream.XMLStreamException
	{
		// Writes one element and its subtree as StAX events. Unlike the byte path, namespace
		// declarations come right after the start element and before the attributes, as StAX
		// requires them before any content; attributes are written by URI and local name, values
		// use formatValueToXml, and specialAttribute is not called. A suppressed node writes
		// nothing.
		if (xmlValueCursor.isNullValueSuppression() == false)
	    {
			XMLTypeElement xmlTypeCursor = xmlValueCursor.getType();
			int index = 0;

	        // Write the start element tag
	        xmlStreamWriter.writeStartElement(xmlTypeCursor.getPrefix(),xmlTypeCursor.getLocalname(),xmlTypeCursor.getUri());
	        
        	// Write namespace declarations
        	XMLNamespaceContainer elementNamespaceContainer = xmlValueCursor.getType().getNamespaceContainer();
        	xmlNamespaceContainer.add(elementNamespaceContainer);
			Vector<XMLNamespace> namespaces = xmlNamespaceContainer.getChangeList();
			int iNamespaces = namespaces.size();
			for (index = 0; index < iNamespaces; index++)
        	{
        		XMLNamespace xmlnamespace = namespaces.get(index);
		        // StAX treats an empty prefix as a default namespace declaration.
		        xmlStreamWriter.writeNamespace(xmlnamespace.getPrefix(),xmlnamespace.getUri());
    		}
			xmlNamespaceContainer.resetChangeList();
        	
	        /* Write attributes */
		    AttributeValueContainer attributeValueContainer1 = xmlValueCursor.getAttributes();
		    if (attributeValueContainer1 != null)
		    {
           		int iAttributes = attributeValueContainer1.getAttributeCount();
		    			
		    	for (index = 0; index < iAttributes; index++)
		       	{
		    	    AttributeValue valueAttribute = attributeValueContainer1.getAttribute(index);
		       		
		       		if (valueAttribute.getType().getInternalName().equals(XMLRuntimeConstants.SOAP_1_1_ENC_ARRAYTYPE))
			    	{
		       			String sAttValue = valueAttribute.getValue();
		       			int iAttPos = sAttValue.indexOf("[V");
		       			if (iAttPos >= 0)
		       			{
		       				valueAttribute.setValue(sAttValue.substring(0,iAttPos)+"[]");
		       			}
		       		}
		       		
		       		try {
		    	        // A failing attribute is reported by printing its stack trace, and the
		    	        // loop goes on, so the element is written without that attribute.
		    	        xmlStreamWriter.writeAttribute(valueAttribute.getType().getUri(), valueAttribute.getType().getLocalname(), XMLRuntimeMethods.formatValueToXml(valueAttribute));
		       		}
		       		catch (Exception e) {
		       			e.printStackTrace();
		       		}
		       	} // next att
		    }
        	
        	// Text is written before the children; a null result writes no text.
        	String value = XMLRuntimeMethods.formatValueToXml(xmlValueCursor);
			if (value != null)
			{
			    xmlStreamWriter.writeCharacters(value);
			}
        	ArrayList< ? extends BaseValueNodeImpl> vChildren = xmlValueCursor.getChildren();
        	int iChildCount = vChildren.size();
			// An empty value with no children adds nothing more, but the element is still closed
			// by writeEndElement below.
			if (xmlValueCursor.getValue().equals("") && iChildCount==0)
			{
				// Empty element: nothing more to write
			}
			else if (iChildCount>0)
			{
				XMLNamespaceContainer privatNamespaceContainer;
				// Same scoping as the byte path: each child starts from a clone of this element's
				// namespace scope.
				privatNamespaceContainer = (XMLNamespaceContainer) xmlNamespaceContainer.clone();
				for (index = 0;index < iChildCount;index++)
				{
					writeDocumentWithXMLStreamWriter((XMLValueElement)vChildren.get(index));
					xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
				}
			}
			// Every element that was not suppressed is closed here, empty ones included.
			xmlStreamWriter.writeEndElement();
	    }
	}
}
