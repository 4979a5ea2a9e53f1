package com.zallador.entirex.xml.rt;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.xml.sax.Attributes;

/**
 * Structure to control Start and End tags during Mapping.
 * The processing is controlled by the normal structure of the XML schema information
 * that is saved in {@link com.zallador.entirex.xml.rt.XMLTypeElement} and
 * {@link com.zallador.entirex.xml.rt.XMLTypeElementExtension} information. During the parsing
 * process this information points to the node corresponding to the current position
 * inside the document that is currently being processed.
 *
 * @see com.zallador.entirex.xml.rt.XMLTypeElement
 * @see com.zallador.entirex.xml.rt.XMLTypeElementExtension
 */
public class RootTagHandler {
    int protocolID = 0;
    ArrayList<String> faultIDs   = null;
    FaultContext[] faultContexts = null;
    XMLTypeElement[] faultCursors = null;
    int iFaultTrees = 0;
    int[] validFaultTrees = null;
    int iValidFaultTrees = 0;
    boolean isRequest = true;
    XMLRuntimeRepository xmlRuntimeRepository;
    ContextInfo context;
    XMLTypeElementExtension normalTEReq = null;
    XMLTypeElementExtension lastNormalTEReq = null;
    XMLTypeElement normalTERsp = null;
    XMLTypeElement lastNormalTERsp = null;
    XMLProgramInfo programInfo = null;
    int ignoreLevel = 0;

    /**
     * Ignore level checked by {@link #deferredCheckProgram(String)}
     */
    private int deferredIgnoreLevel = 0;

    /**
     * Library and program found by {@link #checkSOAPAction(String)} or {@link #checkRequest(OMElement, boolean, boolean)}
     */
    String findExxLibrary = null;
    String findExxProgram = null;

    protected RootTagHandler() {
    }

    protected RootTagHandler(XMLRuntimeRepository rep, ContextInfo contextInfo) {
        init(contextInfo, rep);
    }

    /**
     * Set the protocol ID of the document.
     *
     * @param docProt  desired protocol ID
     */
    protected void setDocumentPrococol(int docProt) {
        protocolID = docProt;
    }

    /**
     * Initializes the handler before starting the document processing. It provides the normal and fault tree
     * structure associated with the program context of request or response, and sets the current parsing
     * positions there to the nodes representing the root nodes of the respective document.
     * If the context already holds a program context, a response is processed, otherwise a request.
     *
     * @param contextInfo the <code>ContextInfo</code> object
     * @param rep         the <code>XMLRuntimeRepository</code> of the mapping logic
     */
    protected final void init(ContextInfo contextInfo, XMLRuntimeRepository rep) {
        context = contextInfo;
        xmlRuntimeRepository = rep;
        if (contextInfo.getProgramContext() != null) {
            /* response */
            isRequest = false;
            setNormalTE(contextInfo.getProgramContext().getXmlTreeFromXml());
            faultIDs = contextInfo.getProgramContext().getFaultIDs();

            // One fault tree per fault ID, each with its own cursor starting at that tree's root;
            // a fault ID unknown to the repository makes getFaultContext return null and fails
            // here.
            int max = faultIDs.size();
            faultCursors = new XMLTypeElement[max];
            faultContexts = new FaultContext[max];

            for (int i = 0; i < max; i++) {
                faultContexts[i] = xmlRuntimeRepository.getFaultContext(faultIDs.get(i));
                faultCursors[i] = faultContexts[i].getXmlRoot();
            }
            iValidFaultTrees = max;
            iFaultTrees = max;
            // A value of -1 marks a fault tree whose cursor still follows the document; any other
            // value counts how many levels the document has left that tree.
            validFaultTrees = new int[iFaultTrees];
            for (int i = 0; i < iFaultTrees; i++) {
                validFaultTrees[i] = -1;
            }
        } else {
            /* request */
            isRequest = true;
            setNormalTE(xmlRuntimeRepository.getXmlTreeProgFromXml());
            // On the request side there are no fault trees, so the fault loops in checkProgram and
            // backToParentNode never run.
            faultCursors = null;
            iValidFaultTrees = 0;
            iFaultTrees = 0;
        } 
    }

    /**
     * Resolves the library and program from the given program mapping value using the current
     * program info and stores the resulting program context, library and program name at the
     * internal <code>ContextInfo</code> object.
     *
     * @param value the programID or URI from the program mapping to identify the program
     * @return 2 if the program was resolved, 1 otherwise
     * @throws XMLException XMLException(87) if no program info is available
     * @see ContextInfo
     * @see XMLRuntimeRepository
     */
    protected int deferredCheckProgram(String value) throws XMLException {
        int iStatus = 1;
        // While elements are being ignored, the program is not resolved and status 1 is returned
        // unchanged.
        if (deferredIgnoreLevel == 0) {
            if (programInfo == null) {
                throw new XMLException(87);
            }
            String sLibraryName = programInfo.getRPCLibraryName(value);
            String sProgramName = programInfo.getRPCProgramName(value);
            context.setProgramContext(xmlRuntimeRepository.getProgramContext(sLibraryName, sProgramName));
            context.setLibraryName(sLibraryName);
            context.setProgramName(sProgramName);
            iStatus = 2;
        }
        return iStatus;
    }

    /**
     * Advances the current position of the normal parse tree to the child with the given name and
     * looks for a {@link XMLProgramInfo} there. Depending on the kind of program mapping, the library
     * and program names are taken from the program info, optionally using the value of the program
     * mapping attribute. On the request side the program context is stored, on the response side the
     * names are checked against the original ones. Afterwards the fault trees are advanced as well;
     * a fault program mapping marks the document as fault document.
     *
     * @param internalName the name of the current start element
     * @param atts the <code>Attributes</code> object of the current start element
     * @return int the number of the next parse event: I.e. 0 normal event, 1 deferred parse, 2 program found,
     * @throws XMLException XMLException(77) if the response does not match the program, XMLException(87) for invalid program info
     */
    protected int checkProgram(String internalName, Attributes atts) throws XMLException {
        int result = 0; // Parsing event code

        // While ignoreLevel is non-zero the document is below an element unknown to the normal
        // tree, so only the depth is counted and the tree cursor stays put.
        if (ignoreLevel == 0) {
            /* advance to compute the new xml_type_element */
            if (isRequest) {
                // The previous node is kept so backToParentNode can restore the cursor once the
                // unknown subtree has been left.
                setLastNormalTE(normalTEReq);
                normalTEReq = normalTEReq.getChild(internalName);
            } else {
                setLastNormalTE(normalTERsp);
                normalTERsp = (XMLTypeElement) normalTERsp.getChild(internalName);
            }

            // An element without a tree node starts an ignored subtree of depth 1.
            if (isNull()) {
                ignoreLevel++;
                result = 0;
            } else {
                String sLibraryName = null;
                String sProgramName = null;
                programInfo = getXmlProgramInfo();
                if (programInfo != null) {
                    int iProgramMapping = programInfo.iKindOfProgramMapping; // kind_of_program_mapping on entity or element level

                    if (iProgramMapping == 1) {
                        sLibraryName = programInfo.getRPCLibraryName(null);
                        sProgramName = programInfo.getRPCProgramName(null);
                        result = 2;
                    } else if (iProgramMapping == 3) {
                        result = 1;
                    } else if (iProgramMapping == 2) {
                        String localname = null;
                        String uri = null;
                        String attributeName = programInfo.getAttributeName(); // Name of program mapping attribute

                        // The attribute name has the form 'uri'localname: for "'urn:x'prog", pos
                        // is 6, uri is "urn:x" and localname is "prog". Without a quote after the
                        // first character both stay null.
                        int pos = attributeName.lastIndexOf('\'');
                        if (pos > 0) {
                            uri = attributeName.substring(1, pos);
                            localname = attributeName.substring(pos + 1);
                        }
                        String value = atts.getValue(uri, localname);

                        // With mapping kind 2 the attribute only has to be present; its value is
                        // not used to pick the names.
                        if (value != null) {
                            sLibraryName = programInfo.getRPCLibraryName(null);
                            sProgramName = programInfo.getRPCProgramName(null);
                        }
                        // The result is 2 even if the attribute is absent, so the program context
                        // is then looked up with null library and program names.
                        result = 2;
                    } else if (iProgramMapping == 4) {
                        String localname = null;
                        String uri = null;
                        String attributeName = programInfo.getAttributeName(); // Name of program mapping attribute

                        int pos = attributeName.lastIndexOf('\'');
                        if (pos > 0) {
                            uri = attributeName.substring(1, pos);
                            localname = attributeName.substring(pos + 1);
                        }
                        String value = atts.getValue(uri, localname);

                        // With mapping kind 4 the attribute value itself selects the library and
                        // program.
                        if (value != null) {
                            sLibraryName = programInfo.getRPCLibraryName(value);
                            sProgramName = programInfo.getRPCProgramName(value);
                        }
                        result = 2;
                    } else {
                        throw new XMLException(87);
                    }
                }

                if (isRequest) {
                    if (result == 2) {
                        /* on the request document */
                        context.setProgramContext(xmlRuntimeRepository.getProgramContext(sLibraryName, sProgramName));
                        context.setLibraryName(sLibraryName);
                        context.setProgramName(sProgramName);
                    }
                } else {
                    // A response has to map to the same library and program as the request that
                    // produced it; any mismatch is rejected with error 77.
                    if (result == 2) {
                        /* on the response document */
                        if (!context.getLibraryOriginalName().equals(sLibraryName) ||
                                !context.getProgramOriginalName().equals(sProgramName)) {
                            XMLException e = new XMLException(77);
                            throw e;
                        }
                        context.setLibraryName(sLibraryName);
                        context.setProgramName(sProgramName);
                    }
                }
            }
        } else {
            ignoreLevel++;
        }

        /* fault program mappings are only allowed at the response side */
        if (!isRequest) {
            XMLTypeElement dummy = null;
            if (iValidFaultTrees > 0) {
                // Every fault tree is advanced in step with the document. A tree that has no child
                // for this element drops out, and its counter then tracks the depth so that
                // backToParentNode can bring it back.
                for (int i = 0; i < iFaultTrees; i++) {
                    if (validFaultTrees[i] == -1) {
                        dummy = (XMLTypeElement) faultCursors[i].getChild(internalName);
                        if (dummy != null) {
                            faultCursors[i] = dummy;
                            XMLProgramInfo pi = faultCursors[i].getXmlProgramInfo();
                            if (pi != null) {
                                // The first fault tree that reaches a program mapping of kind 1 or
                                // 2 makes this a fault document, and processing returns at once
                                // without checking the remaining trees.
                                if (pi.iKindOfProgramMapping == 1) {
                                    context.isFaultDocument(true);
                                    context.setFaultId(faultIDs.get(i));
                                    result = 2;
                                    return result;
                                } else if (pi.iKindOfProgramMapping == 2) {
                                    context.isFaultDocument(true);
                                    context.setFaultId(faultIDs.get(i));
                                    result = 2;
                                    return result;
                                } else {
                                    throw new XMLException(87);
                                }
                            }
                        } else {
                            validFaultTrees[i]++;
                        }
                    } else {
                        validFaultTrees[i]++;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sets the pointer to the current node after reaching an end tag to the node's parent node,
     * for the normal tree as well as for the fault trees.
     */
    protected void backToParentNode() {
        if (ignoreLevel == 0) {
            if (isRequest) {
                if (normalTEReq != null) {
                    normalTEReq = normalTEReq.getParent();
                } else {
                    normalTEReq = lastNormalTEReq;
                }
            } else {
                if (normalTERsp != null) {
                    normalTERsp = (XMLTypeElement) normalTERsp.getParent();
                } else {
                    normalTERsp = lastNormalTERsp;
                }
            }
        } else {
            ignoreLevel--;
            // On leaving the last ignored element, the cursor goes back to the node saved before
            // the unknown element was entered.
            if (ignoreLevel == 0) {
                if (isRequest) {
                    normalTEReq = lastNormalTEReq;
                } else {
                    normalTERsp = lastNormalTERsp;
                }
            }
        }

        if (iValidFaultTrees > 0) {
            for (int i = 0; i < iFaultTrees; i++) {
                // A tree that is still in step moves to its parent. A tree that has dropped out
                // counts back down, and it is back in step once its counter returns to -1.
                if (validFaultTrees[i] == -1) {
                    faultCursors[i] = (XMLTypeElement) faultCursors[i].getParent();
                } else {
                    validFaultTrees[i]--;
                }
            }
        }
    }


    /**
     * Frees the access to the fault resources allocated for a response after processing a complete document.
     * If a fault was found, its fault context is stored at the context and the program context is released.
     */
    protected void release() {
        if (!isRequest) {
            String faultID = context.getFaultId();
            int max = faultIDs.size();

            // Every fault context loaded by init has its access count lowered, except the one for
            // the fault that was found. That one is handed to the context, and the program context
            // is released in its place.
            if (faultID == null) {
                /* get rid of all finally not used fault trees */
                for (int i = 0; i < max; i++) {
                    faultContexts[i].decAccess();
                }
            } else {
                /* get rid of all finally not used fault trees and the special fault tree */
                for (int i = 0; i < max; i++) {
                    if (faultContexts[i].getId().equals(faultID)) {
                        context.setFaultContext(faultContexts[i]);
                    } else {
                        faultContexts[i].decAccess();
                    }
                }
                context.getProgramContext().decAccess();
                context.setProgramContext(null);
            }
        }
    }

    /**
     * This routine will get the Protocol ID for this parse
     *
     * @return the protocol ID
     */
    protected int getProtocolID() {
        return protocolID;
    }

    protected void setProtocolID(int pid) {
        protocolID = pid;
    }

    private void setNormalTE(XMLTypeElement te) {
        normalTERsp = te;
    }

    private void setNormalTE(XMLTypeElementExtension te) {
        normalTEReq = te;
    }

    private void setLastNormalTE(XMLTypeElement te) {
        lastNormalTERsp = te;
    }

    private void setLastNormalTE(XMLTypeElementExtension te) {
        lastNormalTEReq = te;
    }

    private XMLProgramInfo getXmlProgramInfo() {
        XMLProgramInfo result;

        if (isRequest) {
            result = normalTEReq.getXmlProgramInfo();
        } else {
            result = normalTERsp.getXmlProgramInfo();
        }

        return result;
    }

    private boolean isNull() {
        boolean result;

        if (isRequest) {
            result = (normalTEReq == null);
        } else {
            result = (normalTERsp == null);
        }

        return result;
    }


    /**
     * Check if SOAPAction header contains program mapping info.
     *
     * @param action SOAPAction value
     * @return true if library and program were found for the action
     */
    boolean checkSOAPAction(String action) {
        boolean found = false;
        XMLProgramInfo pi;
        if (action != null) {
            if (normalTEReq != null) {
                // The SOAPAction mapping is looked up at Envelope/Header/SOAPAction in the request
                // tree. Names use the {uri}local form that QName.toString produces.
                XMLTypeElementExtension elem = normalTEReq.getChild("{http://schemas.xmlsoap.org/soap/envelope/}Envelope");
                if (elem != null) {
                    elem = elem.getChild("{http://schemas.xmlsoap.org/soap/envelope/}Header");
                    if (elem != null) {
                        elem = elem.getChild("SOAPAction");
                        if (elem != null) {
                            pi = elem.getXmlProgramInfo();
                            if (pi != null) {
                                findExxLibrary = pi.getRPCLibraryName(action);
                                findExxProgram = pi.getRPCProgramName(action);
                                if (findExxLibrary != null && findExxProgram != null) {
                                    found = true;
                                    context.setLibraryName(findExxLibrary);
                                    context.setProgramName(findExxProgram);
                                }
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Check dispatching for a given request OMElement.
     * If the document is wrapped, the request points to a SOAPEnvelope object and the first body element is used.
     *
     * @param reqDoc     Request document
     * @param isSOAP11   Is current document a SOAP 1.1 (wrapped) document?
     * @param isWrappedXML Is the XML document wrapped in a SOAP envelope?
     * @throws XMLException XMLException(77) if no program was found
     */
    void checkRequest(OMElement reqDoc, boolean isSOAP11, boolean isWrappedXML) throws XMLException {
        boolean found = false;
        XMLTypeElementExtension next;
        OMElement element = reqDoc;
        if (isWrappedXML) {
            SOAPEnvelope soapEnv = (SOAPEnvelope) element;
            SOAPBody body = soapEnv.getBody();
            element = body.getFirstElement();
        }

        // If the library, program and program context are already known, for example from the
        // SOAPAction, the document is not searched.
        if (context.getLibraryName() != null && context.getProgramName() != null && context.getProgramContext() != null) {
            found = true;
        } else {
            //
            // Get namespace of request document element
            //
            String internalName = null;
            OMNamespace namespace = element.getNamespace();
            String namespaceUri = null;
            if (namespace != null) {
                namespaceUri = namespace.getNamespaceURI();
                // SOAP 1.2 envelope elements are looked up under the SOAP 1.1 namespace, so one
                // tree serves both versions.
                if (namespaceUri.equals("http://www.w3.org/2003/05/soap-envelope")) {
                    internalName = XMLNamespaceName.makeInternalName("http://schemas.xmlsoap.org/soap/envelope/", element.getLocalName());
                } else {
                    internalName = element.getQName().toString();
                }
            } else {
                internalName = element.getQName().toString();
            }
            // checkRequest assumes the element is not null, so a wrapped envelope with an empty
            // body fails here.
            next = normalTEReq.getChild(internalName);
            if (next != null) {
                try {
                    // Any failure while searching, including an XMLException, is wrapped in a new
                    // XMLException.
                    found = searchProgramContext(element, next);
                } catch (Exception e) {
                    throw new XMLException(e);
                }
            }
        }

        if (!found) {
            throw new XMLException(77);
        }
    }

    /**
     * Depth-first search in document order that stops at the first element whose tree node yields
     * a program. Only children that exist in the tree are visited.
     */
    private boolean searchProgramContext(OMElement element, XMLTypeElementExtension target) throws XMLException {
        boolean status = false;

        status = findProgramContext(element, target);
        if (!status) {
            Iterator<OMElement> children = element.getChildElements();
            while (children.hasNext()) {
                OMElement childElement = children.next();

                String internalName = null;
                OMNamespace namespace = childElement.getNamespace();
                if (namespace != null) {
                    String namespaceUri = namespace.getNamespaceURI();
                    if (namespaceUri.equals("http://www.w3.org/2003/05/soap-envelope")) {
                        internalName = XMLNamespaceName.makeInternalName("http://schemas.xmlsoap.org/soap/envelope/", childElement.getLocalName());
                    } else {
                        internalName = childElement.getQName().toString();
                    }
                } else {
                    // Unlike the root element, a child without a namespace is matched by its bare
                    // local name.
                    internalName = childElement.getLocalName();
                }
                XMLTypeElementExtension nextTarget = target.getChild(internalName);
                if (nextTarget != null) {
                    status = searchProgramContext(childElement, nextTarget);
                    if (status) {
                        return status;
                    }
                }
            }
            return status;
        } else {
            return status;
        }
    }

    private boolean findProgramContext(OMElement element, XMLTypeElementExtension target) throws XMLException {
        boolean result = false;

        String sLibraryName = null;
        String sProgramName = null;
        programInfo = target.getXmlProgramInfo();
        if (programInfo != null) {
            int iProgramMapping = programInfo.iKindOfProgramMapping; // kind_of_program_mapping on entity or element level

            if (iProgramMapping == 1) {
                sLibraryName = programInfo.getRPCLibraryName(null);
                sProgramName = programInfo.getRPCProgramName(null);
                result = true;
            } else if (iProgramMapping == 3) {
                // Mapping kind 3 takes the element's text content as the program mapping value,
                // and it only counts as found when both names resolve.
                String value = element.getText();
                sLibraryName = programInfo.getRPCLibraryName(value);
                sProgramName = programInfo.getRPCProgramName(value);
                if (sLibraryName != null && sProgramName != null) {
                    result = true;
                }
            } else if (iProgramMapping == 2) {
                QName attributeName = programInfo.getAttributeQName();
                String value = element.getAttributeValue(attributeName);
                if (value != null) {
                    sLibraryName = programInfo.getRPCLibraryName(null);
                    sProgramName = programInfo.getRPCProgramName(null);
                }
                result = true;
            } else if (iProgramMapping == 4) {
                QName attributeName = programInfo.getAttributeQName();
                String value = element.getAttributeValue(attributeName);
                if (value != null) {
                    sLibraryName = programInfo.getRPCLibraryName(value);
                    sProgramName = programInfo.getRPCProgramName(value);
                }
                result = true;
            } else {
                throw new XMLException(87);
            }

            if (result) {
                // The names are stored even when there is no context, so getFindExxLibrary and
                // getFindExxProgram still report them.
                if (context != null) {
                    context.setProgramContext(xmlRuntimeRepository.getProgramContext(sLibraryName, sProgramName));
                    context.setLibraryName(sLibraryName);
                    context.setProgramName(sProgramName);
                }
                findExxLibrary = sLibraryName;
                findExxProgram = sProgramName;
            }
        }
        return result;
    }


    String getFindExxLibrary() {
        return findExxLibrary;
    }

    String getFindExxProgram() {
        return findExxProgram;
    }

}
