package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.EntireXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** This class stores all necessary information for processing a non-simple service.
 *
 */

class ProgramContext {

    static final int PCTX_STATUS_ACTIVE = 0;
    static final int PCTX_STATUS_INACTIVE = 1;
    static final int PCTX_STATUS_PREPARED = 2;

    static final int DOC_UNDEF = 0;
    static final int DOC_TOXML = 1;
    static final int DOC_FROMXML = 2;
    static final int DOC_FAULT_TOXML = 3;
    static final int DOC_FAULT_FROMXML = 4;

    static final int USAGE_ENCODING_UNDEF = 0;
    static final int USAGE_ENCODING_INCOMING = 1;
    static final int USAGE_ENCODING_FIXED = 2;

    static final int WSDL_STYLE_LITERAL = 0;
    static final int WSDL_STYLE_ENCODED = 1;
    static final int WSDL_STYLE_WRAPPED = 2;
    static final int WSDL_BODYUSE_DOCUMENT = 0;
    static final int WSDL_BODYUSE_RPC = 1;

    int status = PCTX_STATUS_PREPARED;
    int accessCount = 0;

    MappingFileInfo mappingFileInfo = null;

    boolean bServer = false;

    int wsdlBinding = WSDL_STYLE_ENCODED;
    int wsdlUse = WSDL_BODYUSE_RPC;

    int iProtocolDocumentRequest = DOC_UNDEF;
    int iProtocolDocumentResponse = DOC_UNDEF;

    private String sLibraryName = null;
    private String sLibraryAlias = null;
    private String sProgramName = null;
    private String sProgramAlias = null;
    private String soapAction = null;
    private XMLTypeElement operationNode = null;

    int useIncomingEncoding = USAGE_ENCODING_UNDEF;

    String defaultEncoding = null;

    RPCType rpcTypeTree = new RPCTypeScalar("ROOT", 0);
    XMLTypeElement xmlTreeToXml = new XMLTypeElement("ROOT");
    XMLTypeElement xmlTreeFromXml = new XMLTypeElement("ROOT");
    MapNode mapTreeToXml = new MapNode(0, "ROOT");
    MapNode mapTreeFromXml = new MapNode(0, "ROOT");

    ArrayList<String> faultIds = new ArrayList<>();
    boolean faultToIdl = false; // true if faultToIdl mapping file for this service exists

    /**
     * Creates a ProgramContext instance.
     *
     * @param library    name of Natural library
     * @param program    name of Natural program
     * @param isServer   defines if service is client- or server-side
     */
    ProgramContext(String library, String program, boolean isServer) {
        this.sLibraryName = library;
        this.sProgramName = program;
        this.bServer = isServer;
    }

    /**
     * Derives the document protocols, default faults, data type rules and SOAP action from the built trees.
     */
    void postProcessing() {

        XMLTypeElement dummy = null;

        // Only the first child of the ROOT placeholder is read; a tree with no children leaves the
        // response protocol at DOC_UNDEF.
        dummy = (XMLTypeElement) this.getXmlTreeToXml().getChild(0);
        if (dummy != null) {
            this.iProtocolDocumentResponse = XMLRuntimeConstants.getDocumentProtocol(dummy.getUri());
        }

        // The same variable is reused on purpose: after this step it holds the from-XML document
        // root, which markDataTypes below walks.
        dummy = (XMLTypeElement) this.getXmlTreeFromXml().getChild(0);
        if (dummy != null) {
            this.iProtocolDocumentRequest = XMLRuntimeConstants.getDocumentProtocol(dummy.getUri());
        }

        // This must follow the request protocol assignment, because the default fault ids are
        // chosen by that protocol and appended to faultIds.
        XMLRuntimeRepository.getDefaultFault(this.iProtocolDocumentRequest, this.faultIds);

        // Type rules are copied only along the from-XML trees; a null root or map node makes
        // markDataTypes do nothing.
        markDataTypes(dummy, (MapNode) this.getMapTreeFromXml().getChild(0));

        // The SOAPAction header is looked up only when the to-XML document has protocol 11; with
        // any other protocol soapAction stays null.
        if (this.iProtocolDocumentResponse == 11) {

            XMLTypeElement envelope =
                    (XMLTypeElement) xmlTreeToXml.getChild("{http://schemas.xmlsoap.org/soap/envelope/}Envelope");
            if (envelope != null) {
                XMLTypeElement header =
                        (XMLTypeElement) envelope.getChild("{http://schemas.xmlsoap.org/soap/envelope/}Header");
                if (header != null) {
                    XMLTypeElement action = (XMLTypeElement) header.getChild("SOAPAction");
                    if (action != null) {
                        this.soapAction = action.getDefaultValue();
                        // The SOAPAction element is removed once its default value is kept, so it
                        // is not written out as part of the generated header.
                        header.remove(action);
                    }
                }
            }
        }

        // This runs last, after the to-XML header has been trimmed, so the number formats are
        // written to the final to-XML tree.
        this.addRpcTypeInformation(rpcTypeTree, mapTreeToXml);

    }

    /**
     * Walks the RPC type tree and passes the number formats to the XML nodes attached to the matching map nodes.
     *
     * @param rpcType current RPC type node
     * @param mnToXml corresponding map node
     */
    private void addRpcTypeInformation(RPCType rpcType, MapNode mnToXml) {
        BaseNode child;

        // Numbers are leaves here: their formats go to every XML node reached from the attached
        // map path, and the walk does not go deeper.
        if (rpcType instanceof RPCTypeNumber) {
            ArrayList<MapNode> attached = mnToXml.getAttached();
            if (attached != null) {
                this.updateXmlNode(attached, rpcType);
            }
            return;
        }

        ArrayList<BaseNode> children = rpcType.getChildren();

        for (BaseNode aChildren : children) {
            child = aChildren;
            // Each child is matched to the map node of its name, as the RPC-to-XML mapping looks
            // it up; XMMReader names library and program in the map tree as the RPC type tree does.
            BaseNode mapChild = mnToXml.getChild(child.getName());
            if (mapChild != null) {
                this.addRpcTypeInformation((RPCType) child, (MapNode) mapChild);
            }
        }
    }

    /*
     * Sets the internalDataFormat for a destructored node (element, including arrays) or attribute.
     *
     * @param	attached - list with mapping nodes, needed for adding internal type information to RPCTypeNumber, for example.
     *	 RPCType - RPCTypeNumber, needed to add internal type information
     */
    private void updateXmlNode(ArrayList<MapNode> attached, RPCType rpcType) {

        String sName = null;
        boolean isAttribute = false;

        // Each attached map node moves one step down from the to-XML root; the list order has to
        // follow the path from the root.
        XMLTypeElement current = this.xmlTreeToXml;

        for (int index = 0; index < attached.size(); index++) {
            switch (attached.get(index).getMapType()) {
                // Map type 3 steps by internal name when the map node has a non-blank name and to
                // the first child otherwise.
                case MapNode.MT_ARRAY:
                    if (EntireXStringUtil.isNonBlankString(attached.get(index).getName())) {
                        sName = attached.get(index).getInternalName();
                        current = (XMLTypeElement) current.getChild(sName);
                    } else {
                        current = (XMLTypeElement) current.getChild(0);
                    }
                    break;

                // Map type 4 does not move; it marks that the format applies to an attribute of
                // the current element from here on.
                case MapNode.MT_ATTRIBUTE:
                    isAttribute = true;
                    break;

                default:
                    sName = attached.get(index).getInternalName();
                    current = (XMLTypeElement) current.getChild(sName);
                    break;
            }

            String dataFormat;
            // A number with 5 digits before and 0 after the point gets "5"; one with 7 before and
            // 2 after gets "7.2".
            if (((RPCTypeNumber) rpcType).getDigitsAfterDecimalPoint() == 0) {
                dataFormat = Integer.toString(((RPCTypeNumber) rpcType).getDigitsBeforeDecimalPoint());
            } else {
                dataFormat = Integer.toString(((RPCTypeNumber) rpcType).getDigitsBeforeDecimalPoint())
                        + "." + Integer.toString(((RPCTypeNumber) rpcType).getDigitsAfterDecimalPoint());
            }

            // The format is set after every step, so each element on the path gets it in turn and
            // the last one keeps it.
            if (isAttribute) {
                // The attribute is looked up by the internal name of the same map node.
                Attribute attribute = current.getAttributes().getAttribute(attached.get(index).getInternalName());
                attribute.setInternalDataFormat(dataFormat);
            } else {
                current.setInternalDataFormat(dataFormat);
            }
        }
    }

    /**
     *
     * @return String libraryId
     */
    String getLibraryName() {
        return this.sLibraryName;
    }

    /**
     *
     * @return String programId
     */
    String getProgramName() {
        return this.sProgramName;
    }

    /**
     *
     * @return RPCType rpcTree
     */
    RPCType getRpcTree() {
        return this.rpcTypeTree;
    }

    /**
     *
     * @return TypeNode xmlTree
     */
    XMLTypeElement getXmlTreeToXml() {
        return this.xmlTreeToXml;
    }

    /**
     *
     * @return TypeNode xmlTree
     */
    XMLTypeElement getXmlTreeFromXml() {
        return this.xmlTreeFromXml;
    }

    /**
     *
     * @return MapNode mapTree
     */
    MapNode getMapTreeToXml() {
        return this.mapTreeToXml;
    }

    /**
     *
     * @return MapNode mapTree
     */
    MapNode getMapTreeFromXml() {
        return this.mapTreeFromXml;
    }

    /**
     *
     * @return returns the ID of the first fault xml tree
     */
    String getFirstFaultID() {
        return this.faultIds.get(0);
    }

    /**
     *
     * @param index index of fault xml tree
     * @return returns the ID of the given fault xml tree
     */
    String getXmlFaultTreeFromXml(int index) {
        return this.faultIds.get(index);
    }

    /**
     *
     * @return returns a list containing all fault ids
     */
    ArrayList<String> getFaultIDs() {
        return this.faultIds;
    }

    /**
     *
     * @return int
     */
    int getDocumentProtocol(int direction) {
        // Any direction other than DOC_TOXML or DOC_FROMXML returns 0, the value of DOC_UNDEF.
        int result = 0;
        switch (direction) {
            case DOC_TOXML:
                // DOC_TOXML returns the protocol of the to-XML tree (kept as response protocol),
                // and DOC_FROMXML that of the from-XML tree (kept as request protocol).
                result = this.iProtocolDocumentResponse;
                break;

            case DOC_FROMXML:
                result = this.iProtocolDocumentRequest;
                break;

            default:
        }
        return result;
    }


    /**
     * Gets the WSDL binding style for non-simple services.
     *
     * @return int
     *      wsdlBinding value
     *
     */
    int getWsdlBinding() {
        return this.wsdlBinding;
    }

    /**
     * Sets the WSDL binding style for non-simple services.
     * Possible values are
     *      WSDL_STYLE_LITERAL
     *      WSDL_STYLE_ENCODED
     *      WSDL_STYLE_WRAPPED
     *
     * @param wsdlbinding
     *      integer specifying binding style
     *
     */
    void setWsdlBinding(int wsdlbinding) {
        this.wsdlBinding = wsdlbinding;
    }

    /**
     * Gets the WSDL body use style for non-simple services.
     *
     * @return int
     *      wsdlUse value
     *
     */
    int getWsdlUse() {
        return this.wsdlUse;
    }

    /**
     * Sets the WSDL body use style for non-simple services.
     * Possible values are
     *      WSDL_BODYUSE_DOCUMENT
     *      WSDL_BODYUSE_RPC
     *
     * @param wsdlUse
     *      integer specifying body use style
     *
     */
    void setWsdlUse(int wsdlUse) {
        this.wsdlUse = wsdlUse;
    }

    /**
     * @return int
     */
    int isUseIncomingEncoding() {
        return this.useIncomingEncoding;
    }

    /**
     * @param use_incoming_encoding
     */
    void setUseIncomingEncoding(int use_incoming_encoding) {
        this.useIncomingEncoding = use_incoming_encoding;
    }

    /**
     * Returns the mapping file information for this program context.
     *
     * @return mapping file information or <CODE>null</CODE> if no mapping file has been used
     */
    MappingFileInfo getMappingFileInfo() {
        return this.mappingFileInfo;
    }

    /**
     * Sets the mapping file for this program context.
     *
     * @param mappingFileInfo contains mapping file name and time of last mapping file processing
     */
    void setMappingFileInfo(MappingFileInfo mappingFileInfo) {
        this.mappingFileInfo = mappingFileInfo;
    }

    /**
     * @param currentEncoding
     */
    void setDefaultEncoding(String currentEncoding) {
        this.defaultEncoding = currentEncoding;
    }

    /**
     * @return String
     */
    String getDefaultEncoding() {
        return this.defaultEncoding;
    }

    /**
     * Indicates whether the communication is client- or server-side.
     *
     * @return true, if the communication was defined to be server-side.
     */
    boolean isServer() {
        return this.bServer;
    }

    /**
     * Sets the communication type client- or server-side
     *
     * @param server true, define communication to be server-side, false for client-side
     */
    void isServer(boolean server) {
        this.bServer = server;
    }

    /** Indicates whether all top-level parameters of the service have direction IN.
     *
     *  Default: server-side
     *
     * @return	true, only IN top-level parameters
     *	 		false, otherwise
     */
    public boolean hasOnlyInRpcParameter() {
        return this.hasOnlyInRpcParameter(true);
    }

    /** Indicates whether all top-level parameters of the service have the search direction for a given side.
     *
     * @param bCallerIsServer true for server-side
     *        false for client-side
     * @return	true, all top-level parameters have the search direction
     *	 		false, otherwise
     */
    public boolean hasOnlyInRpcParameter(boolean bCallerIsServer) {
        boolean	result = true;
        int	searchDirection;

        if (bCallerIsServer) {
            // On the server side a parameter must have direction 1 to count; on the client side it
            // must have direction 2.
            searchDirection = 1;
        } else {
            searchDirection = 2;
        }

        // The parameters are read two levels below ROOT; both levels must exist, otherwise
        // getChild fails before the loop runs.
        RPCType dummy = (RPCType) this.rpcTypeTree.getChild(0).getChild(0);

        // With no parameters the loop never runs and the result is true.
        int	iChildren = dummy.getChildCount();
        for (int i = 0; i < iChildren; i++) {
            if (((RPCType) dummy.getChild(i)).getDirection() != searchDirection) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Add internal mapping information (type, format for example) for all attributes of an XML type element.
     *
     * @param container Container with attribute type and format information.
     * @param mn	corresponding MapNode, which should be updated
     */
    private void markDataTypesForAttributes(AttributeContainer container, MapNode mn) {
        if (container != null) {
            Attribute att;
            int max = container.getAttributeCount();
            int dataType;
            String name;
            String locale;

            for (int i = 0; i < max; i++) {
                att = container.getAttribute(i);
                dataType = att.getInternalDataType();
                name = att.getInternalName();
                locale = att.getInternalLocale();

                // Attributes without a map node of the same name are skipped.
                MapNode mnChild = (MapNode) mn.getChild(name);
                if (mnChild != null) {
                    // Type 7 gets a rule with no format; types 4, 5 and 6 carry the internal
                    // format; every other type leaves the map node unchanged.
                    if (dataType == 7) {
                        mnChild.setMapRule(new MapRule(dataType, null, locale));
                    } else if (dataType == 4) {
                        mnChild.setMapRule(new MapRule(dataType, att.getInternalDataFormat(), locale));
                    } else if (dataType == 5) {
                        mnChild.setMapRule(new MapRule(dataType, att.getInternalDataFormat(), locale));
                    } else if (dataType == 6) {
                        mnChild.setMapRule(new MapRule(dataType, att.getInternalDataFormat(), locale));
                    }
                }
            }
        }
    }

    /** Copy internal type information for all children and attibutes of an XMLTypeElement into the corresponding
     *  map node.
     *
     * @param xte		XMLTypeElement
     * @param mn		MapNode
     */
    private void markDataTypes(XMLTypeElement xte, MapNode mn) {
        int dataType;
        String name;
        String locale;

        if ((mn != null) && (xte != null)) {
            dataType = xte.getInternalDataType();
            locale = xte.getInternalLocale();


            // These are the same type rules markDataTypesForAttributes applies, here used for the
            // element itself.
            if (dataType == 7) {
                mn.setMapRule(new MapRule(dataType, null, locale));
            } else if (dataType == 4) {
                mn.setMapRule(new MapRule(dataType, xte.getInternalDataFormat(), locale));
            } else if (dataType == 5) {
                mn.setMapRule(new MapRule(dataType, xte.getInternalDataFormat(), locale));
            } else if (dataType == 6) {
                mn.setMapRule(new MapRule(dataType, xte.getInternalDataFormat(), locale));
            }

            markDataTypesForAttributes(xte.attributeContainer, mn);

            int cXteChildren = xte.getChildCount();
            XMLTypeElement xteChild;
            MapNode mnChild;

            for (int i = 0; i < cXteChildren; i++) {
                xteChild = (XMLTypeElement) xte.getChild(i);
                if (xteChild != null) {
                    name = xteChild.getInternalName();
                    // Children are matched by internal name; XML children with no matching map
                    // node are skipped with their whole subtree.
                    mnChild = (MapNode) mn.getChild(name);
                    if (mnChild != null) {
                        this.markDataTypes(xteChild, mnChild);
                    }
                }
            }
        }
    }

    /** increment access count
     *
     * @return boolean
     */
    boolean incAccess() {
        boolean result = true;

        // accessCount is counted only while the context is ACTIVE; a false result tells the caller
        // that the context must not be used.
        synchronized (this) {
            if (this.status != PCTX_STATUS_ACTIVE) {
                result = false;
            } else {
                this.accessCount++;
            }
        }
        return result;
    }

    /** decrement access count
     *
     */
    void decAccess() {
        synchronized (this) {
            // While not ACTIVE, a decrement is dropped, so a count kept across a status change may
            // not return to zero.
            if (this.status == PCTX_STATUS_ACTIVE) {
                this.accessCount--;
            }
        }
    }

    /** get status
     *
     */
    int getStatus() {
        int result;

        synchronized (this) {
            result = this.status;
        }

        return result;
    }

    /** set status
     *
     */
    boolean setStatus(int status) {
        // The result is always true.
        boolean result = true;

        synchronized (this) {
            this.status = status;
        }
        return result;
    }

    String getSoapAction() {
        return soapAction;
    }

    String getOperationName() {
        String operationName = null;
        if (this.operationNode != null) {
            operationName = this.operationNode.getLocalname();
        }
        return operationName;
    }

    String getOperationNamespace() {
        String operationNamespace = null;
        if (this.operationNode != null) {
            operationNamespace = this.operationNode.getUri();
        }
        return operationNamespace;
    }

    void setOperationNode(XMLTypeElement operationNode) {
        this.operationNode = operationNode;
    }

    /**
     * @return the faultToIdl
     */
    boolean isFaultToIdl() {
        return faultToIdl;
    }

    /**
     * @param faultToIdl the faultToIdl to set
     */
    void setFaultToIdl(boolean faultToIdl) {
        this.faultToIdl = faultToIdl;
    }

    // Fault2Idl mapping with RPC::IDL structure
    private HashMap<String,ArrayList<String>> fault2IdlMapping = null;

    /** Add mapping information from faultToIdl mapping file.
     *
     * @param name name in <FaultToIdl> tag of mapping file.
     * @param rpcPath path equivalent to <Map> tag in mapping file.
     */
    void addFaultToIdlMapping(String name, String rpcPath) {
        // The first mapping that is added creates the map and sets faultToIdl, so both stay in
        // step.
        if (this.fault2IdlMapping == null) {
            this.fault2IdlMapping = new HashMap<>();
            this.faultToIdl = true;
        }

        ArrayList<String> pathTokens = new ArrayList<>();
        MapNode.extractPathTokens(pathTokens, rpcPath);

        // A second mapping with the same name replaces the earlier path.
        this.fault2IdlMapping.put(name, pathTokens);
    }

    /**
     * Retrieve faultToIdl mapping information
     *
     * @return mapping information
     */
    HashMap<String,ArrayList<String>> getFaultToIdlMapping() {
        return this.fault2IdlMapping;
    }

    /** Sets name of original program alias for this program context.
     *
     * @param sCurrentOriginalAlias the original program alias defined in the mapping file.
     */
    void setProgramAlias(String sCurrentOriginalAlias) {
        this.sProgramAlias = sCurrentOriginalAlias;
    }

    /** Gets name of original program alias for this program context.
     *
     * @return the original alias name.
     */
    String getProgramAlias() {
        return this.sProgramAlias;
    }

    /** Returns the original alias of the Natural library, if previously set.
     *
     * @return	library alias
     */
    public String getLibraryAlias() {
        return this.sLibraryAlias;
    }

    /** Sets the original alias of the Natural library.
     *
     * @param libraryAlias
     */
    public void setLibraryAlias(String libraryAlias) {
        this.sLibraryAlias = libraryAlias;
    }

}
