/*
 * Builds the XMLNode tree for a plain XML document. Each element becomes a node under the current
 * one, named by its qualified name and namespace URI, and stays current until backToParent pops
 * exactly one level. specialAttributes only sets the whitespace mode from the parent and
 * xml:space. postProcessing requires search status 2 and validates the children of an EntireX
 * element below the document's first node.
 */
package com.zallador.entirex.xml.rt;

import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class DocumentXMLReader extends AbstractDocumentReader {
    
    static final String C_SOAP_XMLSPACE = "xml:space";
    static final String C_SOAP_SPACE    = "space";

    static final String C_XML_PRESERVE  = "preserve";


    /**
     * Transitions the stack pointer to the parent node
     */
    @Override
    protected void backToParent() {
        super.backToParent(1);
    }

    /**
     * Checks for a attribute xml:space on the current node
     */
    @Override
    protected void specialAttributes(Attributes atts) {
        // The parent's mode is inherited first; xml:space="preserve" gives 2, any other value 0,
        // and a root without the attribute gets 0.
        XMLNode parent = lastXMLNode.getParent();
        if (parent != null) {
            lastXMLNode.acceptWhitespaces(parent.acceptWhitespaces());
        }

        if (atts != null) {
            String xmlspace = atts.getValue(C_SOAP_XMLSPACE); 
            if(xmlspace == null) {
                xmlspace = atts.getValue("http://www.w3.org/XML/1998/namespace", C_SOAP_SPACE); 
            }
            if (xmlspace != null) {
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

    @Override
    protected void readNode(String uri, String localname, String qName, Attributes atts) throws XMLException {

        // The name uses qName, so a namespace prefix becomes part of the node name.
        XMLNamespaceName xmlName = new XMLNamespaceName(qName, uri);

        if(searchingStatus == 0) {
            searchingStatus = dynRootTagHandler.checkProgram(xmlName.getInternalName(), atts);        
            if(XMLRuntimeTrace.bTraceOn) {
                if(searchingStatus == 2) {
                }
            }
        }


        // The new node is pushed and made current, so following elements nest under it until
        // backToParent.
        nextXMLNode = new XMLNode(xmlName, lastXMLNode);
        xmlNodes.add(nextXMLNode);
        int iAtts = atts.getLength();
        if (iAtts > 0) {
            nextXMLNode.setAttributes(atts);
        }

        lastXMLNode = nextXMLNode;
    }

    @Override
    protected void postProcessing() throws XMLException  {
        // Any status other than 2 fails with XMLException 77 without setting a fault actor.
        if(searchingStatus != 2) {
            throw new XMLException(77);
        }

        XMLNode exxHeader = getResult().getChild(0);
        if(exxHeader != null) {
            exxHeader = exxHeader.getChild2("{urn:com.zallador.entirex.xml.rt}EntireX");
            if(exxHeader != null) {
                ArrayList<XMLNode> headers = exxHeader.getChildren();
                if(headers != null) {
                    validateHeaders(headers);
                }
            }
        }
    }

    @Override
    protected Map<String, XMLNode> getIDNodes() {
        return idNodes;    
    }

}
