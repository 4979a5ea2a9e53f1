package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.XMLFileEncoding;
import com.zallador.entirex.trace.Trace;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPFault;
import org.apache.axiom.soap.SOAPFaultCode;
import org.apache.axiom.soap.SOAPFaultDetail;
import org.apache.axiom.soap.SOAPFaultNode;
import org.apache.axiom.soap.SOAPFaultReason;
import org.apache.axiom.soap.SOAPFaultRole;
import org.apache.axiom.soap.SOAPFaultSubCode;
import org.apache.axiom.soap.SOAPFaultText;
import org.apache.axiom.soap.SOAPFaultValue;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axiom.soap.impl.llom.SOAPEnvelopeImpl;

/**
 * <h3>AXIOM Writer Implementation</h3>
 * Document writer that creates an AXIOM object tree structure.
 */
public class DocumentAXIOMWriter extends DocumentSOAP11Writer
{
    /**
     * Result of writeAXIOM. It is the envelope for SOAP documents and for wrapped ones, and the
     * plain top element otherwise.
     */
    OMElement               root;

    /**
     * factory used to create the SOAP and OM elements
     */
    private SOAPFactory     factory;

    private SOAPEnvelope    envelope;

    private SOAPBody        body;

    private SOAPHeader      header;

    /**
     * true if a fault document is written
     */
    private boolean         isFault;
    
    /**
     * Creates the AXIOM tree of the current document.
     *
     * @throws XMLException
     */
    @Override
    protected void writeAXIOM() throws XMLException {
        if (XMLRuntimeTrace.bTraceOn) {
            Trace.enterMethod(Trace.M2, 5, 32, 104);
        }

        // Reset the state of a previous run
        root = null;
        envelope = null;
        body = null;
        header = null;

        isFault = contextInfo.isFaultDocument();

        // Get the encoding to be used for the output document (UTF-8,
        // ISO-8859-1 ...).
        sXmlDeclEncoding = getEncoding();
        // Falls back to the declared name when no Java charset is mapped for it.
        sJavaEncoding = XMLFileEncoding.lookUpEncoding(sXmlDeclEncoding);
        if (sJavaEncoding == null) {
            sJavaEncoding = sXmlDeclEncoding;
        }

        // Store the encoding in the contextInfo for further usage.
        documentHandler.getContextInfo().setDefaultEncoding(sXmlDeclEncoding);


        /* Create the document . . */

        // Wrapped documents are placed inside a Body tag, which needs an Envelope tag on top of it.
        int soapVer = contextInfo.getSoapVersion();

        // Server side, calls without a service, and services where getReliable() is 0 build the
        // tree from the value tree. Reliable client messages get only an empty default envelope.
        if (xmlRuntimeRepository.isServer() || contextInfo.getService() == null
                || contextInfo.getService().getReliable() == 0)
        {
            // Check the soap header for a transport acknowledgement.
            checkSOAPHeaderForTransportInformation();

            // Starts a new run with no namespaces in scope, so the first element declares
            // everything it uses.
            this.xmlNamespaceContainer.clear();

            if (contextInfo.isWrappedXml()) {
                // Wrapped documents are always built as SOAP 1.1.
                contextInfo.setSoapVersion(1);
                // Wrapped document.
                SOAPFactory soapFfactory = OMAbstractFactory.getSOAP11Factory();
                SOAPEnvelope soapEnvelope = soapFfactory.createSOAPEnvelope();
                SOAPBody soapBody = soapFfactory.createSOAPBody(soapEnvelope);
                // wrapper will generate current object as the child of the body.
                factory = soapFfactory;
                root = createOMMessage(xmlValueElementRoot, true);

                // Body will have only one level children of the body.
                soapBody.addChild(root);
                // root is the envelope, not the body child. The body was attached to this envelope
                // when it was created.
                root = soapEnvelope;

            } else {
                // A SOAP version above 1 selects the SOAP 1.2 factory; 1 and any lower value
                // select 1.1.
                factory = (soapVer > 1) ? OMAbstractFactory.getSOAP12Factory() : OMAbstractFactory.getSOAP11Factory();

                // create the Element startinf from the root node.
                root = createOMMessage(xmlValueElementRoot, false);
            }
        } else { // reliable client messages get a default envelope

            SOAPEnvelope env;

            // Create the document.
            if (soapVer > 1) {
                env = OMAbstractFactory.getSOAP12Factory().getDefaultEnvelope();
                root = env;
            } else {
                env = OMAbstractFactory.getSOAP11Factory().getDefaultEnvelope();
                root = env;
            }
        }

        // Release the references built while writing.
        envelope = null;
        body = null;
        header = null;

        if (XMLRuntimeTrace.bTraceOn) {
            Trace.leaveMethod(Trace.M2, 5, 32, 104);
        }
    }

    /**
     * creates an OMElement based on the data suppied by the XMLValueElement
     *
     * @param xmlValueCursor
     * @param isWrapped
     * @return OMElement
     */
    private OMElement createOMMessage(XMLValueElement xmlValueCursor, boolean isWrapped) 
    {
        Object o = null;
       
        // Elements marked for null value suppression yield null. Callers that add the result to a
        // parent must be able to take a null child.
        if (!xmlValueCursor.isNullValueSuppression()) 
        {
            XMLTypeElement xmlTypeCursor = xmlValueCursor.getType();


            XMLNamespaceName qName = xmlTypeCursor.xmlNamespaceName;

            boolean processChildren = true;
            String sTagName = qName.getLocalName();

            // Create the new element and add namespaces and attributes. Do this
            // before adding it to the parent element to avoid useless
            // re-allocations.

            if (isWrapped) {
                // In wrapped mode every tag is a plain element, including ones named Envelope or
                // Body.
                o = factory.createOMElement(sTagName, qName.getUri(), qName.getPrefix());
            } else {

                int soapVersion = contextInfo.getSoapVersion();

                // Start of an Envelope. The SOAP envelope namespace becomes the
                // namespace of the envelope itself, the others are declared on it.
                if (envelope == null && sTagName.equals("Envelope")) {
                    XMLNamespaceContainer elementNSContainer = xmlTypeCursor.getNamespaceContainer();
                    this.xmlNamespaceContainer.add(elementNSContainer);
                    Vector<XMLNamespace> v = this.xmlNamespaceContainer.getChangeList();

                    // determine the namespace for the default namespace.
                    String dns = soapVersion > 1 ? "http://www.w3.org/2003/05/soap-envelope"
                                                  : "http://schemas.xmlsoap.org/soap/envelope/";

                    int size = v.size();
                    OMNamespace ns = null;
                    for (int i = 0; i < size; i++) {
                        XMLNamespace xmlns = v.get(i);
                        String uri = xmlns.getUri();
                        // The SOAP 1.1 envelope URI is replaced by dns, so a 1.2 document keeps
                        // the same prefix but gets the 1.2 URI.
                        if (uri.equals("http://schemas.xmlsoap.org/soap/envelope/")) {
                            ns = factory.createOMNamespace(dns, xmlns.getPrefix());

                            // Remove the matched one. We will add it as the
                            // default namespace.
                            v.remove(i);
                            // Removing the entry shifts the later ones down, so the size is
                            // reduced and the loop stops at once.
                            size--;
                            break;
                        }
                    }

                    // ns stays null when no SOAP 1.1 envelope namespace is declared.
                    envelope = new SOAPEnvelopeImpl(ns, factory);

                    for (int i = 0; i < size; i++) {
                        XMLNamespace xmlns = v.get(i);
                        if (soapVersion == 2) {
                            // In SOAP 1.2 the SOAP 1.1 encoding namespace is dropped, but only
                            // when it uses the prefix SOAP-ENC.
                            if (!(xmlns.getUri().equals("http://schemas.xmlsoap.org/soap/encoding/") && xmlns.prefix
                                    .equals("SOAP-ENC"))) {
                                envelope.declareNamespace(xmlns.getUri(), xmlns.getPrefix());
                            }
                        } else {
                            envelope.declareNamespace(xmlns.getUri(), xmlns.getPrefix());
                        }
                    }

                    this.xmlNamespaceContainer.resetChangeList();
                    o = envelope;
                    // Create the Body.
                } else {
                if (body == null && sTagName.equals("Body")) {
                    // Relies on the Envelope having been processed earlier, so that envelope is
                    // not null and the body is created inside it.
                    body = factory.createSOAPBody(envelope);
                    o = body;
                    // Create the Header.
                } else {
                    if (header == null && sTagName.equals("Header")) {
                        // This local variable hides the header field, so the field stays null and
                        // a later Header tag is handled here again.
                        SOAPHeader header = factory.createSOAPHeader(envelope);
                        ArrayList<? extends BaseValueNodeImpl> v = xmlValueCursor.getChildren();
                        int iChildCount = v.size();

                        // create the header blocks
                        if (iChildCount > 0) {
                            XMLNamespaceContainer privatNamespaceContainer = (XMLNamespaceContainer) this.xmlNamespaceContainer.clone();
                            for (int i = 0; i < iChildCount; i++) {
                                writeHeaderBlocks(header, (XMLValueElement) v.get(i));
                                // Restores the namespaces in scope before each sibling, so
                                // declarations made inside one child do not stop the next child
                                // from declaring them.
                                this.xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
                            }
                        }

                        // Returns early. The header skips namespace, attribute and value handling,
                        // and its children are written only as header blocks.
                        return header;
                        // Create the Fault.
                    } else {
                        if (isFault && sTagName.equals("Fault")) {
                            // The fault is created inside body. Its children are written by
                            // writeFaultElements, so the generic child loop below is turned off.
                            SOAPFault fault = factory.createSOAPFault(body);
                            processChildren = false;
                            ArrayList<? extends BaseValueNodeImpl> v = xmlValueCursor.getChildren();
                            int iChildCount = v.size();

                            if (iChildCount > 0) {
                                boolean is12 = contextInfo.getSoapVersion() == 2;

                                XMLNamespaceContainer privatNamespaceContainer = (XMLNamespaceContainer) this.xmlNamespaceContainer.clone();
                                for (int i = 0; i < iChildCount; i++) {
                                    writeFaultElements(fault, (XMLValueElement) v.get(i), is12);
                                    this.xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
                                }
                            }
                            o = fault;
                        } else {
                            // other elements
                            o = factory.createOMElement(sTagName, qName.getUri(), qName.getPrefix());
                        }
                    }
                }
                }
            }

            // The envelope has already declared its namespaces.
            if (o != envelope)
                createNamespaces((OMElement) o, xmlTypeCursor);

            createAttributes((OMElement) o, xmlValueCursor);

            // Set the element value.
            setElementValue((OMElement) o, xmlValueCursor);

            if (processChildren) {
                ArrayList<? extends BaseValueNodeImpl> v = xmlValueCursor.getChildren();
                int iChildCount = v.size();
                OMElement child = null;

                if (iChildCount > 0) {
                    XMLNamespaceContainer privatNamespaceContainer = (XMLNamespaceContainer) this.xmlNamespaceContainer.clone();
                    for (int i = 0; i < iChildCount; i++) {
                        child = createOMMessage((XMLValueElement) v.get(i), isWrapped);
                        if (child != null) {
                            // The fault was already created inside the body by the factory. Adding
                            // it again would move or repeat it.
                            if (isFault && (o == body) && child.getLocalName().equals("Fault")) {
                                // child is already added to the fault
                            } else {
                                // Children created with the envelope as parent are already
                                // attached, so they are not added again.
                                if (o != envelope) { // do not attach envelope
                                                     // to anything
                                    ((OMElement) o).addChild(child);
                                }
                            }
                            this.xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
                        }
                    }
                }
            }
        }

        return (OMElement) o;
    }


    /**
     * @param fault 
     * @param xmlValueCursor 
     * @param is12 
     */
    private void writeFaultElements(SOAPFault fault, XMLValueElement xmlValueCursor, boolean is12) {

        XMLTypeElement xmlTypeCursor = xmlValueCursor.getType();

        XMLNamespaceName qName = xmlTypeCursor.xmlNamespaceName;
        String sTagName = qName.getLocalName();


        if (is12) {

            if (sTagName.equals("Code")) {
                // we have a fault code
                SOAPFaultCode code = factory.createSOAPFaultCode(fault);
                // false marks the top Code element, so its Value and Subcode children are created
                // under a SOAPFaultCode.
                writeSOAP12FaultCodes(code, xmlValueCursor, false);
            } else if (sTagName.equals("Reason")) {

                SOAPFaultReason reason = factory.createSOAPFaultReason(fault);
                ArrayList<? extends BaseValueNodeImpl> v = xmlValueCursor.getChildren();
                int iChildCount = v.size();

                // create the reason texts
                if (iChildCount > 0) {
                    XMLNamespaceContainer privatNamespaceContainer = (XMLNamespaceContainer) this.xmlNamespaceContainer.clone();
                    for (int i = 0; i < iChildCount; i++) {
                        XMLValueElement child = (XMLValueElement) v.get(i);
                        SOAPFaultText text = factory.createSOAPFaultText(reason);
                        setElementValue(text, child);

                        // add the language attribute to the text..
                        int attrCount = 0;
                        AttributeValueContainer attrVC = child.getAttributes();
                        if (attrVC != null) {
                            // get number of attributes
                            attrCount = attrVC.getAttributeCount();
                        }

                        for (int j = 0; j < attrCount; j++) {
                            AttributeValue attrValue = attrVC.getAttribute(j);
                            Attribute attr = attrValue.getType();
                            String attrName = attr.getLocalname();
                            // Only the local name is checked, so any attribute named lang,
                            // whatever its namespace, becomes the text's language.
                            if (attrName.equals("lang")) {
                                // Set the language attribute
                                text.setLang(XMLRuntimeMethods.convertValueToXml(attrValue, fCharRef, sJavaEncoding));
                            } else {
                                // add any other attribute as it is
                                OMAttribute oAttr = factory.createOMAttribute(attrName, factory.createOMNamespace(attr.getUri(),
                                        attr.getPrefix()), XMLRuntimeMethods.convertValueToXml(attrValue, fCharRef, sJavaEncoding));
                                text.addAttribute(oAttr);
                            }
                        }

                        this.xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
                    }
                }
            } else if (sTagName.equals("Node")) {
                SOAPFaultNode node = factory.createSOAPFaultNode(fault);
                setElementValue(node, xmlValueCursor);
            } else if (sTagName.equals("Role")) {
                SOAPFaultRole role = factory.createSOAPFaultRole(fault);
                setElementValue(role, xmlValueCursor);
            } else if (sTagName.equals("Detail")) {

                SOAPFaultDetail detail = factory.createSOAPFaultDetail(fault);
                ArrayList<? extends BaseValueNodeImpl> v = xmlValueCursor.getChildren();
                int iChildCount = v.size();

                // create the detail entries
                if (iChildCount > 0) {
                    XMLNamespaceContainer privatNamespaceContainer = (XMLNamespaceContainer) this.xmlNamespaceContainer.clone();
                    for (int i = 0; i < iChildCount; i++) {
                        // Detail entries are built in wrapped mode, so tags inside them such as
                        // Body or Fault stay plain elements.
                        OMElement child = createOMMessage((XMLValueElement) v.get(i), true);
                        if (child != null) {
                            detail.addDetailEntry(child);
                        }
                        this.xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
                    }
                }
            } else {
                // not a SOAP 1.2 fault element
                createOMMessage(xmlValueCursor, false);
            }
        } else {
            // we have SOAP 1.1 elements to create
            if (sTagName.equals("faultcode")) {
                // SOAP 1.1 fault texts come from contextInfo and not from the value tree. When a
                // value is null the element is created empty.
                String value = contextInfo.getInfo("faultcode");
                SOAPFaultCode code = factory.createSOAPFaultCode(fault);

                if(value != null) {
                    code.setText(value);
                }
            } else if (sTagName.equals("faultstring")) {
                String value = contextInfo.getInfo("faultstring");
                SOAPFaultReason reason = factory.createSOAPFaultReason(fault);
                if(value != null) {
                    reason.setText(value);
                }
            } else if (sTagName.equals("faultactor")) {
                String value = contextInfo.getInfo("faultactor");
                SOAPFaultRole role = factory.createSOAPFaultRole(fault);
                if(value != null) {
                    role.setRoleValue(value);
                }
            } else if (sTagName.equals("detail")) {

                String value = contextInfo.getInfo("detail");
                SOAPFaultDetail detail = factory.createSOAPFaultDetail(fault);
                if(value != null) {
                    detail.setText(value);
                }

                ArrayList<? extends BaseValueNodeImpl> v = xmlValueCursor.getChildren();
                int iChildCount = v.size();
                // process the detail element children
                if (iChildCount > 0) {
                    XMLNamespaceContainer privatNamespaceContainer = (XMLNamespaceContainer) this.xmlNamespaceContainer.clone();
                    for (int i = 0; i < iChildCount; i++) {
                        OMElement child = createOMMessage((XMLValueElement) v.get(i), true);
                        if (child != null) {
                            detail.addDetailEntry(child);
                        }
                        this.xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
                    }
                }
            } else {
                // any other element is added to the fault as it is
                OMElement element = createOMMessage(xmlValueCursor, false);
                // A null result, from a suppressed element, is not added.
                if (element != null) {
                    fault.addChild(element);
                }
            }
        }

    }

    // this writes subcodes with value as children
    // Element Code = element(Code, QName) { Value, Subcode? }
    /**
     * @param code
     * @param xmlValueCursor
     * @param isSubCode
     */
    private void writeSOAP12FaultCodes(OMElement code, XMLValueElement xmlValueCursor, boolean isSubCode) {

        ArrayList<? extends BaseValueNodeImpl> v = xmlValueCursor.getChildren();
        int iChildCount = v.size();

        // create any subcodes in this code tag.
        if (iChildCount > 0) {

            XMLNamespaceContainer privatNamespaceContainer = (XMLNamespaceContainer) this.xmlNamespaceContainer.clone();
            for (int i = 0; i < iChildCount; i++) {

                // child of code could be value or subcode
                XMLValueElement child = (XMLValueElement) v.get(i);

                XMLTypeElement childTypeCursor = child.getType();

                XMLNamespaceName childQName = childTypeCursor.xmlNamespaceName;
                String childName = childQName.getLocalName();

                if (childName.equals("Value")) {
                    SOAPFaultValue value = null;
                    // The cast must match how the code was created: SOAPFaultSubCode for nested
                    // levels and SOAPFaultCode for the top level.
                    if (isSubCode)
                        value = factory.createSOAPFaultValue((SOAPFaultSubCode) code);
                    else
                        value = factory.createSOAPFaultValue((SOAPFaultCode) code);

                    setElementValue(value, child);
                } else if (childName.equals("Subcode")) {
                    SOAPFaultSubCode subCode;
                    if (isSubCode) {
                        subCode = factory.createSOAPFaultSubCode((SOAPFaultSubCode) code);
                    } else {
                        subCode = factory.createSOAPFaultSubCode((SOAPFaultCode) code);
                    }

                    // Subcodes nest to any depth, each level holding its own Value and optional
                    // Subcode.
                    writeSOAP12FaultCodes(subCode, child, true);
                }

                this.xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
            }
        }
    }

    /**
     * @param header 
     * @param xmlValueCursor 
     */
    private void writeHeaderBlocks(SOAPHeader header, XMLValueElement xmlValueCursor) {
        XMLTypeElement xmlTypeCursor = xmlValueCursor.getType();

        XMLNamespaceName qName = xmlTypeCursor.xmlNamespaceName;
        String sTagName = qName.getLocalName();
        OMNamespace ns = factory.createOMNamespace(qName.getUri(), qName.getPrefix());

        // The header block takes the tag's name and namespace. Its children are built as normal,
        // not wrapped, elements.
        SOAPHeaderBlock hBlock = header.addHeaderBlock(sTagName, ns);

        ArrayList<? extends BaseValueNodeImpl> v = xmlValueCursor.getChildren();
        int iChildCount = v.size();

        // create any child nodes in this header block.
        if (iChildCount > 0) {
            XMLNamespaceContainer privatNamespaceContainer = (XMLNamespaceContainer) this.xmlNamespaceContainer.clone();
            for (int i = 0; i < iChildCount; i++) {
                OMElement child = createOMMessage((XMLValueElement) v.get(i), false);
                if (child != null) {
                    hBlock.addChild(child);
                }
                this.xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
            }
        }

    }

    /**
     * 
     * @param element
     * @param xmlValueCursor
     */
    private void setElementValue(OMElement element, XMLValueElement xmlValueCursor) {

        // If there is a value with this element write it now.
        String value = xmlValueCursor.getValue();
        if (value != null) {
            // The null check uses the raw value, but the text written is the formatted one.
            element.setText(XMLRuntimeMethods.formatValueToXml(xmlValueCursor));
        }
    }

    /**
     * creates the namespaces for this OMElement
     *
     * @param element
     * @param xmlTypeCursor
     */
    private void createNamespaces(OMElement element, XMLTypeElement xmlTypeCursor) {

        // Only namespaces not yet in scope come back in the change list. After they are declared
        // the list is reset, so nested elements do not declare them again.
        XMLNamespaceContainer elementNSContainer = xmlTypeCursor.getNamespaceContainer();
        this.xmlNamespaceContainer.add(elementNSContainer);
        Vector<XMLNamespace> v = this.xmlNamespaceContainer.getChangeList();

        int iNamespaces = v.size();
        for (int i = 0; i < iNamespaces; i++) {
            XMLNamespace xmlns = v.get(i);
            element.declareNamespace(xmlns.getUri(), xmlns.getPrefix());
        }
        this.xmlNamespaceContainer.resetChangeList();
    }

    /**
     * create attributes to the corrensponding OM element
     *
     * @param element
     * @param xmlValueCursor
     */
    private void createAttributes(OMElement element, XMLValueElement xmlValueCursor) {

        // If there are attributes with this element, write them now.
        AttributeValueContainer attributeValueContainer = xmlValueCursor.getAttributes();
        if (attributeValueContainer != null) {
            int iAttributes = attributeValueContainer.getAttributeCount();

            // temp store for attribute value
            String sAttValue;
            int iAttPos;
            
            for (int i = 0; i < iAttributes; i++) {
                AttributeValue valueAttribute = attributeValueContainer.getAttribute(i);
                Attribute attr = valueAttribute.getType();
                OMAttribute oAttr;


                // arrayType: SOAP 1.1 serializes it as one attribute, SOAP 1.2 as the two
                // attributes itemType and arraySize.
                if (valueAttribute.getType().getInternalName().equals(XMLRuntimeConstants.SOAP_1_1_ENC_ARRAYTYPE)) {
                    sAttValue = valueAttribute.getValue();
                    if (contextInfo.getSoapVersion() == 1) {

                        // for 1.1, a variable dimension "[V..." is written as "[]"
                        iAttPos = sAttValue.indexOf("[V");
                        if (iAttPos >= 0) {
                            // This changes the stored value, so the value tree itself now holds
                            // "[]", for example "xsd:int[V3]" becomes "xsd:int[]".
                            valueAttribute.setValue(sAttValue.substring(0, iAttPos) + "[]");
                        }

                        oAttr = factory.createOMAttribute(attr.getLocalname(), factory.createOMNamespace(attr.getUri(),
                                attr.getPrefix()), XMLRuntimeMethods.convertValueToXml(valueAttribute, fCharRef, sJavaEncoding));

                    } else {
                        // soap 1.2 has itemType and arraySize as two attributes though in 1.1 these were once combined as arrayType.
                        iAttPos = sAttValue.indexOf('[');
                        // Expects a value like "type[size]"; for example "xsd:int[5]" gives
                        // itemType "xsd:int" and arraySize "5". indexOf returns -1 when the value
                        // has no '[', and substring then throws.
                        String sType = sAttValue.substring(0, iAttPos);
                        String sValue = sAttValue.substring(iAttPos + 1, sAttValue.length() - 1);

                        // a variable size is written as "*"
                        if (sValue.startsWith("V"))
                            sValue = "*";

                        oAttr = factory.createOMAttribute("itemType", factory.createOMNamespace(
                                                                                                "http://www.w3.org/2003/05/soap-encoding",
                                                                                                null), sType);
                        // itemType is added here and arraySize by the shared addAttribute after
                        // the branch.
                        element.addAttribute(oAttr);
                        oAttr = factory.createOMAttribute("arraySize", factory.createOMNamespace(
                                                                                                 "http://www.w3.org/2003/05/soap-encoding",
                                                                                                 null), sValue);

                    }

                } else
                    oAttr = factory.createOMAttribute(attr.getLocalname(), factory.createOMNamespace(attr.getUri(), attr
                            .getPrefix()), XMLRuntimeMethods.formatValueToXml(valueAttribute));
                element.addAttribute(oAttr);
            }
        }
    }

}
