/*
 * Builds the XMLNode tree for a SOAP 1.2 document. readNode receives each element's namespace,
 * names and SAX attributes, and treats an element with SOAP-encoding itemType/arraySize as an
 * array head. For a plain element it pushes one level; for an array head it pushes one level per
 * arraySize dimension. It keeps a parallel arrayInfo stack (null for plain levels) and the iLevel
 * counter in step with xmlNodes, and backToParent pops the same number of levels again.
 * specialAttributes, called at the end of readNode, records ref/id links and whitespace handling;
 * postProcessing checks the program search status and validates the EntireX header entries.
 */
package com.zallador.entirex.xml.rt;

import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class DocumentSOAP12Reader extends AbstractDocumentReader {

    /**
     * Node kinds for currNodeType and lastNodeType: readNode marks an element carrying itemType as
     * NT_ARRAY_HEAD and every other element as NT_NORMAL.
     */
    static final int NT_NORMAL     = 0;
    static final int NT_ARRAY_HEAD = 1;
    static final int NT_ARRAY_ITEM = 2;

    /**
     * Array bookkeeping of the innermost open level, or null when that level is a plain element;
     * readNode uses it to continue the dimension counters when the next element is an array item.
     */
    SOAPArrayInfo lastArrayInfo = null;
    /**
     * One entry per pushed level, null for plain levels, so arrayInfo.get(iLevel - 1) is the info
     * of the current top level.
     */
    ObjectStack arrayInfo = new ObjectStack();
    /**
     * Number of levels pushed by readNode and not yet popped; it indexes both arrayInfo and
     * xmlNodes.
     */
    int iLevel = 0;
    int lastNodeType = NT_NORMAL;
    int currNodeType = NT_NORMAL;

    /**
     * Raw itemType and arraySize values of the element being read, set by setNodeInformation.
     */
    String sArrayType = null;
    String sArraySize = null;

    static final String C_SOAP_XMLSPACE = "xml:space";
    static final String C_SOAP_SPACE    = "space";

    static final String C_SOAP_ID       = "id";
    static final String C_SOAP_REF      = "ref";

    static final String C_XML_PRESERVE  = "preserve";


    /**
     * Handles transition of stack pointer to parent. Needed for SOAP 1.2.
     */
    @Override
    protected void backToParent() {
        // Pops one level for a plain element; for an array head it also pops one extra level per
        // info reachable through partner from lastArrayInfo, matching the extra dimension nodes
        // readNode pushed for that head.
        int iDecCounter = 1;

        if (lastArrayInfo != null) {
            iDecCounter += getIncrementMaxCount();
        }

        // iLevel, arrayInfo and the base node stack must shrink by the same count, or later
        // get(iLevel - 1) lookups hit the wrong level.
        iLevel -= iDecCounter;

        for (int i = 0; i < iDecCounter; i++) {
            arrayInfo.remove();
        }

        super.backToParent(iDecCounter);

        // Restores the array state of the level now on top, so an element after a finished array
        // item is again treated as an item of the enclosing head; at iLevel 0 nothing is restored.
        if (iLevel > 0) {
            lastArrayInfo = (SOAPArrayInfo) arrayInfo.get(iLevel - 1);
            if (lastArrayInfo != null) {
                lastNodeType = NT_ARRAY_HEAD;
            }
            else {
                lastNodeType = NT_NORMAL;
            }
        }
    }


    /**
     * Handles the ref="#anyID" and the id="anyID" attributes.
     */
    @Override
    protected void specialAttributes(Attributes atts) {

        if (atts != null) {
            // A non-empty ref has its first character dropped, so "#a1" becomes the reference
            // "a1".
            String href = atts.getValue("",C_SOAP_REF); 

            if (href != null && href.length() > 0) {
                // most probably the href will have the '#' sign in front.
                // Strip it and use the remaining as ID.
                lastXMLNode.setReference(href.substring(1));
            }

            String id = atts.getValue("",C_SOAP_ID); 

            // The id is stored with Map.put, so a repeated id replaces the node stored earlier.
            if (id != null) {
                // remember the node by its id for later resolving references
                idNodes.put(id, lastXMLNode);
            }
        }

        // The parent's whitespace mode is inherited first, so a child without xml:space keeps it.
        XMLNode parent = lastXMLNode.getParent();
        if (parent != null) {
            lastXMLNode.acceptWhitespaces(parent.acceptWhitespaces());
        }

        if (atts != null) {
            // xml:space is looked up by qualified name first, then by the XML namespace URI with
            // local name space.
            String xmlspace = atts.getValue(C_SOAP_XMLSPACE); 
            if(xmlspace == null) 
                xmlspace = atts.getValue("http://www.w3.org/XML/1998/namespace", C_SOAP_SPACE); 
            if (xmlspace != null) {
                // preserve gives mode 2 and any other value mode 0; a root element without
                // xml:space also gets mode 0.
                if (xmlspace.equals(C_XML_PRESERVE)) {
                    lastXMLNode.acceptWhitespaces(2);
                }
                else {
                    lastXMLNode.acceptWhitespaces(0);
                }
            }
            else {
                if (parent == null) {
                    lastXMLNode.acceptWhitespaces(0);
                }
            }
        }
    }


    /**
     * Handles the arrayItemRef and array repeats
     */
    @Override
    protected void readNode(String uri, String localname, String qName, 
                            Attributes atts ) throws XMLException {

        // The node name is the local name plus namespace URI, so prefixes do not affect matching.
        XMLNamespaceName xmlName = new XMLNamespaceName(localname,uri);
        XMLNode childNode = null;

        currNodeType = NT_NORMAL;

        // Each element is offered to checkProgram only while the status is still 0; postProcessing
        // later requires status 2.
        if (searchingStatus == 0) {
            searchingStatus = dynRootTagHandler.checkProgram(xmlName
                                                             .getInternalName(), atts);
        }

        setNodeInformation(uri, localname, atts);

        // A node already pending in nextXMLNode is used as is; only when none is pending is the
        // position adjusted and a node created here.
        if (nextXMLNode == null) {

            // The parent level is an array head, so this element starts an item. Counters are
            // incremented along the partner chain until one returns false, and incIndex counts the
            // successful increments.
            if (lastNodeType == NT_ARRAY_HEAD) {
                int incIndex = 0;
                SOAPArrayInfo parentArrayInfo = lastArrayInfo;
                boolean result = true;

                while (result && (parentArrayInfo != null)) {
                    result = parentArrayInfo.increment();
                    parentArrayInfo = parentArrayInfo.partner;
                    if (result) {
                        incIndex++;
                    }
                }

                // The incIndex topmost dimension nodes are replaced by new nodes with the same
                // names under the node beneath them, so the next item hangs under fresh dimension
                // nodes.
                if (incIndex > 0) {
                    XMLNamespaceName[] childNames = new XMLNamespaceName[incIndex];
                    // With iLevel 3 and incIndex 1, entry 1 is the base, and entry 2 is removed
                    // and rebuilt.
                    lastXMLNode = (XMLNode) xmlNodes.get(iLevel - incIndex - 1);

                    for (int j = 1; j <= incIndex; j++) {
                        childNode = (XMLNode) xmlNodes.get(iLevel - j);
                        childNames[j - 1] = childNode.getXMLName();
                        xmlNodes.remove();
                    }

                    for (int j = 0; j < incIndex; j++) {
                        lastXMLNode = new XMLNode(childNames[j], lastXMLNode);
                        xmlNodes.add(lastXMLNode);
                    }
                }
            }

            if (currNodeType != NT_ARRAY_HEAD) {
                nextXMLNode = new XMLNode(xmlName, lastXMLNode);
            }
        }

        if (currNodeType == NT_ARRAY_HEAD) {
            SOAPArrayInfo soapArrayInfo = null;

            // One node and one SOAPArrayInfo are pushed per dimension. For arraySize "[2 3]", dims
            // is {2, 3}, giving a level with maximum 2, then a level with maximum 3 created from
            // it. iLevel rises by 2 and lastArrayInfo ends on the second level.
            if ((sArrayType != null) && (sArraySize != null)) {
                IntegerArray dims = analyseArrayType(sArraySize);
                int iCurrentLevelLength = dims.size();

                nextXMLNode = new XMLNode(xmlName, lastXMLNode);

                soapArrayInfo = new SOAPArrayInfo();
                soapArrayInfo.maximum = dims.get(0);
                soapArrayInfo.current = -1;
                lastXMLNode = nextXMLNode;
                xmlNodes.add(nextXMLNode);
                arrayInfo.add(soapArrayInfo);
                iLevel++;

                // Middle dimensions start at current 0, while the innermost is reset to -1 after
                // the loop, as for a single-dimension head.
                if (iCurrentLevelLength > 1) {
                    for (int i = 1; i < iCurrentLevelLength; i++) {
                        soapArrayInfo = new SOAPArrayInfo(soapArrayInfo);
                        soapArrayInfo.maximum = dims.get(i);
                        soapArrayInfo.current = 0;
                        nextXMLNode = new XMLNode(xmlName, lastXMLNode);
                        lastXMLNode = nextXMLNode;
                        xmlNodes.add(nextXMLNode);
                        arrayInfo.add(soapArrayInfo);
                        iLevel++;
                    }
                    soapArrayInfo.current = -1;
                }

                lastArrayInfo = soapArrayInfo;
                lastNodeType = currNodeType;
            }
            else {
                soapArrayInfo = new SOAPArrayInfo();
                soapArrayInfo.maximum = -1;
                soapArrayInfo.current = 0;
                nextXMLNode = new XMLNode(xmlName, lastXMLNode);
                lastXMLNode = nextXMLNode;
                lastArrayInfo = soapArrayInfo;
                xmlNodes.add(nextXMLNode);
                arrayInfo.add(soapArrayInfo);
                iLevel++;
            }
        }
        else {
            // A null array info is pushed for a plain element so arrayInfo stays aligned with the
            // node levels.
            xmlNodes.add(nextXMLNode);
            arrayInfo.add(null);
            lastArrayInfo = null;
            lastXMLNode = nextXMLNode;
            iLevel++;
        }

        // sArraySize needs no reset here because setNodeInformation overwrites both values for
        // each element.
        sArrayType = null;

        int iAtts = atts.getLength();

        if (iAtts > 0) {
            nextXMLNode.setAttributes(atts);
        }

        // The next child element sees NT_ARRAY_HEAD here only if this element was an array head.
        lastNodeType = currNodeType;

        // Runs after lastXMLNode has moved to the new node, so ref, id and xml:space apply to this
        // element.
        specialAttributes(atts);
    }


    /**
     * Analyze the array size of a node.
     * @param arrayTypeText The SOAP 1.2 attribute arraySize.
     */
    protected IntegerArray analyseArrayType(String arrayTypeText) throws XMLException {
        // A null text yields an empty result. Otherwise the text after the last '[' is split at
        // single spaces, dropping the final character. "[2 3]" gives {2, 3} and "[* 4]" gives {-1,
        // 4}, and a non-numeric entry makes Integer.parseInt throw.
        IntegerArray result = new IntegerArray();

        if (arrayTypeText != null) {
            int iPos = arrayTypeText.lastIndexOf('[');
            int len = arrayTypeText.length();

            if (iPos > -1) {
                arrayTypeText = arrayTypeText.substring(iPos + 1, len - 1);

                ArrayList<String> ar = new ArrayList<String>();

                iPos = arrayTypeText.indexOf(' ');
                while (iPos != -1) {
                    String word = arrayTypeText.substring(0, iPos);
                    ar.add(word);
                    arrayTypeText = arrayTypeText.substring(iPos + 1);
                    iPos = arrayTypeText.indexOf(' ');
                }
                ar.add(arrayTypeText);

                int max = ar.size();

                for (int i = 0; i < max; i++) {
                    String sIndex = ar.get(i).trim();
                    if (sIndex.equals("*")) {
                        result.add(-1);
                    }
                    else {
                        result.add(Integer.parseInt(sIndex));
                    }
                }
            }
            else {
                // Text without '[' is rejected with XMLException 120.
                throw new XMLException(120);
            }
        }

        return result;
    }


    /**
     * Actualize the information about the current node.
     * @param uri The namespace of the current node
     * @param localname The local name of the node
     * @param atts The attributes of the node (including namespace declarations)
     */
    private void setNodeInformation(String uri, String localname, 
                                    Attributes atts) {
        // Only itemType decides whether the element is an array head; arraySize is read alongside
        // it.
        sArrayType = atts.getValue("http://www.w3.org/2003/05/soap-encoding","itemType");
        sArraySize = atts.getValue("http://www.w3.org/2003/05/soap-encoding","arraySize");

        if (sArrayType != null) {
            currNodeType = NT_ARRAY_HEAD;
        }
    }


    /**
     * Increment the first-non increment counter of the array - but succesive.
     */
    private int getIncrementCount() {
        // Increments lastArrayInfo, then each partner in turn while the previous increment
        // returned true. Only partner increments are counted, so a false from lastArrayInfo itself
        // returns 0; lastArrayInfo must be non-null.
        SOAPArrayInfo helperArrayInfo = lastArrayInfo;

        boolean incResult = helperArrayInfo.increment();
        int incCounter = 0;
        while (incResult) {
            if ( (helperArrayInfo = helperArrayInfo.partner) != null) {
                incResult = helperArrayInfo.increment();
                incCounter++;
            }
            else {
                incResult = false;
            }
        }

        return incCounter;
    }


    /**
     * Counts the number of SOAPArrayInfo objects from the last one.
     * Used for setting the stack pointer backward.
     */
    private int getIncrementMaxCount() {
        // Counts only the partners behind lastArrayInfo, not lastArrayInfo itself; a null
        // lastArrayInfo gives 0.
        int incCounter = 0;
        SOAPArrayInfo helperArrayInfo = lastArrayInfo;

        if (helperArrayInfo != null) {
            helperArrayInfo = helperArrayInfo.partner;
            while (helperArrayInfo != null) {
                incCounter++;
                helperArrayInfo = helperArrayInfo.partner;
            }
        }

        return incCounter;
    }


    protected void checkSOAPHeaderForTransportInformation() {
    }


    @Override
    protected Map<String, XMLNode> getIDNodes() {
        return idNodes;    
    }


    @Override
    protected void postProcessing() throws XMLException {
        // Any status other than 2 is reported as a client fault with XMLException 77.
        if(searchingStatus != 2) {
            contextInfo.setFeature("faultactor", "Client");
            throw new XMLException(77);
        }

        XMLNode env = getResult().getChild2("{http://www.w3.org/2003/05/soap-envelope}Envelope");
        if(env != null) {
            XMLNode exxHeader = null;
            
            // Wrapped XML carries the EntireX element in the SOAP Body, otherwise in the SOAP
            // Header; if any step on that path is absent, nothing is validated.
            if(contextInfo.isWrappedXml()) {
                XMLNode body = env.getChild2("{http://www.w3.org/2003/05/soap-envelope}Body");
                if(body != null) {
                    exxHeader = body.getChild2("{urn:com.zallador.entirex.xml.rt}EntireX");
                }
            }
            else {
                XMLNode header = env.getChild2("{http://www.w3.org/2003/05/soap-envelope}Header");
                if(header != null) {
                    exxHeader = header.getChild2("{urn:com.zallador.entirex.xml.rt}EntireX");
                }
            }
            
            if(exxHeader != null) {
                ArrayList<XMLNode> headers = exxHeader.getChildren();
                if(headers != null) {
                    validateHeaders(headers);
                }
            } 
        }
    }
}
