/*
 * Serves XML and SOAP requests for one runtime instance, which owns a single mapping repository
 * and a connection pool built over that same repository. Configuration is loaded from an init
 * stream: a reader parses it and applies instance-wide settings to this object, then a manager
 * loads the parsed client configuration into the repository. For each request, invokeService reads
 * EXX header entries from the document and merges them with query and HTTP properties, encrypting
 * passwords and rejecting conflicting values. It then takes an RPC service from the pool, sets the
 * call context, and invokes the service. Results go back to the caller through the mutated
 * httpProperties and outParms maps and an EXX header written into the response. The service is
 * always returned to the pool with a release status that marks failed, unfinished or fault calls.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.appmon.RPCClientAppMon;
import com.zallador.entirex.base.EntireXStringUtil;
import com.zallador.entirex.base.XMLPasswordEncrypt;
import com.zallador.entirex.trace.Trace;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.impl.llom.OMElementImpl;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;

/**
 * Instances are created only inside this package, since the constructor is package-private;
 * XMLRuntimeInstanceFactory keeps them by name. Each instance has its own repository and pool, so
 * configurations of different instances do not mix.
 */
public class XMLRuntimeInstance {
    /**
     * The XMLRuntimeRepository.<br>
     * We use only one instance of the XMLRuntimeRepository. 
     */
    private final XMLRuntimeRepository repository = new XMLRuntimeRepository();

    /**
     * The pool receives the same repository object that the configuration methods fill and clear,
     * so connections it hands out see the current mappings.
     */
    private final XMLRuntimeConnectionPool connectionPool = new XMLRuntimeConnectionPool(repository);

    /** Constant for the location of the XML init file */
    static final String LOCATION_INITFILE = "EntireX/xml-init.xml";

    /** Constant defining if security for SOAP header is disabled */
    static final int WS_CRED_NO = 0;

    /** Constant defining if basic authentication is used for SOAP header security */
    static final int WS_BASICAUTH = 1;

    /** Constant defining if UsernameToken is used for SOAP header security */
    static final int WS_USERNAMETOKEN = 2;

    /** Constant defining this if Basic authentication and UsernameToken used for SOAP header security */
    static final int WS_USERNAME_BASICAUTH = 3;

    /**
     * Both flags default to false and change only through their setters. Together they match the
     * WS_ constants above, where 3 is the sum of basic authentication (1) and UsernameToken (2).
     */
    private boolean useBasicAuthentication = false;
    private boolean useUsernameToken = false;

    /**
     * These keys are lowercase "exx-" names, the form every HTTP and EXX header key takes after
     * resolveProperties and readExxHeader lowercase it.
     */
    static final String LOCATION_TRANSPARENCY_INIT_KEY = "exx-locationtransparency-init";

    static final String LOCATION_TRANSPARENCY_CONFIG_KEY = "exx-locationtransparency-config";

    static final String SWEEP_KEY = "exx-sweeptime";

    static final String CONV_SWEEP_KEY = "exx-conv-sweeptime";

    static final String WAITTIME_KEY = "exx-default-waittime";

    /** Name of trace details property file key */
    static final String TRACE_PROPERTIES_FILE_KEY = "exx-trace-propertiesfile";

    /** Value for set to true white space preserving in XML */
    static final String EXX_XML_SPACE = "exx-xml-space";

    /** Minimum pool size of preallocated XMLRPCServices */
    static final String POOL_MIN_SIZE_KEY = "exx-pool-min-size";

    /** Call progress states used in invokeService */
    static final int CALL_STATUS_PREPARE = 0;
    /**
     * Only FINISH matters to the finally block of invokeService: any other value there forces
     * releaseStatus to 1. BEFORE_CALL and AFTER_CALL only record how far the call got.
     */
    static final int CALL_STATUS_BEFORE_CALL = 1;
    static final int CALL_STATUS_AFTER_CALL = 2;
    static final int CALL_STATUS_FINISH = 3;

    /**
     * Default Constructor creates an instance of the XMLRuntimeInstance
     * and a corresponding instance of the XMLRuntimeRepository.<br>
     */
    XMLRuntimeInstance() {
        // Marks the repository for web service use at construction, before any configuration is
        // loaded into it.
        repository.setWebService(true);
        
        // Java exceptions are not thrown by the XML runtime by default.
        UserSettings.setUserProperty("entirex.sdk.xml.runtime.throwJavaException", "no");
    }
    
    /**
     * Returns the same repository object the pool was built with, not a copy.
     */
    final XMLRuntimeRepository getXmlRuntimeRepository() {
        return repository;
    }

    /**
     * Replaces the configuration of the service with the one read from the init file.
     */
    final void updateConfiguration(String serviceName, ClassLoader asClassLoader, InputStream initFile, Properties externalExxSetting)
        throws XMLException {

        // Removal runs first, so entries of the old configuration do not linger. If
        // newConfiguration then throws, the instance is left with no mapping entries at all.
        removeConfiguration(serviceName);
        newConfiguration(serviceName, asClassLoader, initFile, externalExxSetting);
    }
    
    /**
     * Parses the init stream, lets the reader apply global settings to this instance, then has a
     * manager load the parsed configuration into the repository using the given class loader.
     */
    final void newConfiguration(String serviceName, ClassLoader asClassLoader, InputStream initFile, Properties externalExxSetting)
        throws XMLException {

        ClientConfigurationReader ccr = new ClientConfigurationReader();
        ClientConfiguration aarConfiguration = null;

        // External settings are handed over before parse, so they are in place while the stream is
        // read.
        ccr.setExternalSettings(externalExxSetting);
        try {
            // The second argument combines the service name with the init file location, for
            // example "Calc--EntireX/xml-init.xml" for a service named Calc.
            ccr.parse(initFile, serviceName + "--" + LOCATION_INITFILE);
            aarConfiguration = ccr.getClientConfiguration();
            ccr.setGlobalSettings(this);

            ClientConfigurationManager ccm = new ClientConfigurationManager();

            // The manager needs the class loader, the repository and the parsed configuration
            // before newConfiguration is called on it.
            ccm.setAxisServiceClassLoader(asClassLoader);
            ccm.setRepository(repository);
            ccm.setTempCC(aarConfiguration);

            ccm.newConfiguration();

        }
        catch (Exception e) {
            // Any exception from parsing or loading, checked or unchecked, is traced when tracing
            // is on and then always rethrown wrapped in an XMLException, so callers see a single
            // exception type.
            if (XMLRuntimeTrace.bTraceOn) {

                Trace.checkpoint(Trace.CP1, 5, 0x36, 0x5D, e.toString());
            }

            throw new XMLException(e);
        }

    }

    /**
     * Removes all mapping file settings of the repository
     * 
     * @param serviceName the name of the service whose configuration is replaced
     */
    final void removeConfiguration(String serviceName) {
        // The keys are copied into an array first, so the loop does not iterate the live key set
        // while entries are being removed from the map.
        Object[] listMappingDetailKeys = null;

        if (repository.htMappingFileInfo != null) {
            //collect the mapping file names so that they can be removed.
            listMappingDetailKeys = repository.htMappingFileInfo.keySet().toArray();
        }

        // A null or empty map leaves the repository untouched. Otherwise every mapping file entry
        // of the repository is removed, not only those of one service.
        if ((listMappingDetailKeys != null) && (listMappingDetailKeys.length > 0)) {
            int size = listMappingDetailKeys.length;

            for (int j = 0;j < size;j++) {
                
                String mappingFilename = (String)listMappingDetailKeys[j];

                repository.removeMappingFileInfo(mappingFilename);
                repository.removeFromXmmFileList(mappingFilename);
            }
            // Clearing after the loop empties the map even if the per-file removal left entries
            // behind.
            repository.htMappingFileInfo.clear();
        }

    }
    
    /**
     * Perform shutdown. Currently nothing is done.
     */
    final void shutdown() {
    }

    /**
     * Invoke the XML or SOAP service
     * 
     * @param input XML or SOAP request to be transferred to the target service
     * @param queryProperties properties transferred by HTTP GET request.
     * @param httpProperties properties transferred by HTTP headers.
     * @param credentialProps WebContainerCredential Properties for example encrypted user name and password
     * @param outParms Map containing HTTP header records
     * @param rpcAppMon RPC Application Monitoring object
     * 
     * @return XML or SOAP container returned from the target service.
     */
    public final OMElement invokeService(OMElement input, Properties queryProperties, Properties httpProperties, Properties credentialProps, HashMap<String, Object> outParms,
            RPCClientAppMon rpcAppMon)
        throws XMLException {

        // Request flow: read the EXX header, resolve properties, add container credentials, get a
        // pooled service, fill its context, invoke it, copy results into httpProperties and
        // outParms, and release the service.
        XMLRPCService xmlRpcService = null;

        OMElement response = null;

        // 0 releases the service normally. 1 is set by either catch block, by an unfinished call,
        // or by a fault document.
        int releaseStatus = 0;

        int callStatus = CALL_STATUS_PREPARE;
        
        // Only the presence of each property counts, not its value. For example, isSOAP11 set to
        // "false" still selects SOAP 1.1, and when neither property is present the request is
        // handled as SOAP 1.2.
        boolean isSOAP11 = (httpProperties.getProperty("isSOAP11") != null);
        boolean isXML = (httpProperties.getProperty("isRawXML") != null);

        // The header is read before resolution because resolveProperties checks HTTP values
        // against it. The result is never null, only empty.
        Properties headerProperties = readExxHeader(input, isXML, isSOAP11);

        Properties exxProperties = new Properties();

        // Returns 0 to 3: 1 if any HTTP "exx-" key was found, plus 2 if the EXX header had any
        // entry.
        int propertySources = resolveProperties(queryProperties, httpProperties, headerProperties, exxProperties);

        // Container credentials are added after resolution. They replace resolved values with the
        // same key and pass through neither the conflict check nor passwordProperties.
        if (credentialProps != null) {

            if (credentialProps.containsKey("exx-wssUser")) {
                exxProperties.put("exx-wssUser", credentialProps.getProperty("exx-wssUser"));
            }

            if (credentialProps.containsKey("exx-wssPassword")) {
                exxProperties.put("exx-wssPassword", credentialProps.getProperty("exx-wssPassword"));
            }
        }

        // The pool selects or creates a connection based on the session ID, conversation key and
        // reliable-message values in the resolved properties.
        xmlRpcService = prepareInvokeXML2(exxProperties);

        // The monitor is attached before the call, because the catch blocks and the finally block
        // report to it.
        xmlRpcService.setAppMon(rpcAppMon);

        
        ContextInfo contextInfo = xmlRpcService.getContextInfo();

        // For example, "exx-" keys in both HTTP headers and the document give 1 + 2 = 3, which
        // flags both kinds of parameter use.
        if (propertySources == 3) {
            //mixed HTTP and header properties
            contextInfo.setUsesHTTPParameter(true);
            contextInfo.setUsesDocumentParameter(true);
        }
        else {
            if (propertySources == 2) {
                //EXX parameters found in EXX header of the document
                contextInfo.setUsesDocumentParameter(true);
            }
            else {
                if (propertySources == 1) {
                    //HTTP parameters found
                    contextInfo.setUsesHTTPParameter(true);
                }
            }
        }

        // Raw XML takes precedence: it gets SOAP version 0 and wrapped mode even when isSOAP11 is
        // also present.
        if (isXML) {
            contextInfo.setSoapVersion(0);
            contextInfo.setWrappedXml(true);
        }
        else {
            contextInfo.setWrappedXml(false);
            if (isSOAP11) {
                contextInfo.setSoapVersion(1);
            }
            else {
                contextInfo.setSoapVersion(2);
            }
        }

        // the encoding of the incoming document
        contextInfo.setEncodingOfIncomingDocument(XMLRuntimeMethods.removeQuotes(input.getXMLStreamReader()
            .getCharacterEncodingScheme()));

        // Stores null when the request carried no soapaction property.
        contextInfo.setSOAPAction((String)httpProperties.get("soapaction"));

        // A pooled service may already carry a descriptor from an earlier call. It is reused, but
        // its values are reset from this request's properties every time.
        EXXServiceDescriptor localEsd = xmlRpcService.getExxServiceDescriptor();

        if (localEsd == null) {
            localEsd = new EXXServiceDescriptor();
            xmlRpcService.setExxServiceDescriptor(localEsd);
        }

        localEsd.setValues(exxProperties);

        // Only the code from here on is protected. Exceptions thrown earlier, such as a
        // conflicting parameter error (141) or a failed connection (140), reach the caller
        // directly without fault properties being set.
        try {

            // Copy the requested values to the output parameters.
            outParms.put("contextinfo", contextInfo);

            // callStatus stays BEFORE_CALL if invokeXML2 throws, which the finally block treats as
            // unfinished.
            callStatus = CALL_STATUS_BEFORE_CALL;
            response = xmlRpcService.invokeXML2(input);
            callStatus = CALL_STATUS_AFTER_CALL;

            // The flags are rewritten from the context after the call, rather than kept from the
            // request, so the caller formats the reply according to the state the service ended
            // in.
            if (xmlRpcService.getContextInfo().isWrappedXml()) {
                httpProperties.setProperty("isRawXML", "true");
            }
            else {
                httpProperties.remove("isRawXML");
            }

            if (xmlRpcService.getContextInfo().getSoapVersion() == 1) {
                httpProperties.setProperty("isSOAP11", "true");
            }
            else {
                httpProperties.remove("isSOAP11");
            }

            // Tells the caller which encoding the service chose for the response document.
            httpProperties.setProperty("EntireXResponseEncoding", contextInfo.getEncoding());

            // For fault documents the caller gets either the XMLException object itself or, when
            // none is present, its error class, number and text as separate properties.
            if (contextInfo.isFaultDocument()) {

                httpProperties.put("entirex.isFaultDocument", Boolean.TRUE);

                httpProperties.put("entirex.soapversion", contextInfo.getSoapVersion());

                String faultString = contextInfo.getInfo("faultstring");

                if (faultString != null) {
                    httpProperties.put("entirex.faultstring", faultString);
                }

                String faultactor = contextInfo.getInfo("faultactor");

                if (faultactor != null) {
                    httpProperties.put("entirex.faultactor", faultactor);
                }

                XMLException xmlEx = contextInfo.getException();

                if (xmlEx == null) {
                    String errorclass = contextInfo.getErrorClassAsString();

                    httpProperties.put("entirex.errorclass", errorclass);

                    String errornumber = contextInfo.getErrorNumberAsString();

                    httpProperties.put("entirex.errornumber", errornumber);

                    String errortext = contextInfo.getErrorText();

                    httpProperties.put("entirex.errortext", errortext);

                }
                else {
                    httpProperties.put("entirex.xmlexception", xmlEx);
                }
            }

            // Holds alternating name and value entries. writeExxHeader reads them in pairs, so
            // entries must always be added two at a time.
            LinkedList<String> list = new LinkedList<String>();

            int comType = contextInfo.getCommunicationType();

            // Communication type 1 is the conversational case, in which the session ID is returned
            // so the client can continue the conversation.
            if (comType == 1) {
                String sessionID = (xmlRpcService.getXmlRuntimeConnection()).getSessionID();

                // Return the session ID for conversational requests
                list.add("exx-xml-sessionID");
                list.add(sessionID);

                String infoString = contextInfo.getInfo("exx-xml-info");

                if ((infoString != null) && (infoString.length() > 0)) {
                    list.add("exx-xml-info");
                    list.add(infoString);
                }
            }

            // Error text is reported only when it is non-blank.
            String errorString = contextInfo.getInfo("exx-xml-error");
            
            if (EntireXStringUtil.isNonBlankString(errorString)) {
                list.add("exx-xml-error");
                list.add(errorString);
            }

                // Runs before the message and correlation IDs are appended, so those two reach
                // only the HTTP header list and never the EXX header of the response document.
                writeExxHeader(response, isXML, isSOAP11, list);

            String messageId = contextInfo.getMessageIdOfRequest();

            if (EntireXStringUtil.isNonBlankString(messageId)) {
                list.add("exx-messageID");
                list.add(messageId);
            }

            String correlationId = contextInfo.getCorrelationId();

            if (EntireXStringUtil.isNonBlankString(correlationId)) {
                list.add("exx-correlationID");
                list.add(correlationId);
            }

           // The caller receives the full list, which is the EXX header entries plus the message
           // and correlation IDs.
           outParms.put("httpHeaders", list);
           callStatus = CALL_STATUS_FINISH;
        }
        catch (XMLException xmlEx) {
            // The exception is not rethrown. The caller learns of it only through the fault
            // properties, and the returned response is null unless invokeXML2 had already produced
            // one.
            httpProperties.put("entirex.isFaultDocument", Boolean.TRUE);
            
            httpProperties.put("entirex.faultstring", xmlEx.toString());
            httpProperties.put("entirex.xmlexception", xmlEx);
            releaseStatus = 1;
            
            //Provide error code, not exception name, to RPCAppMon
            rpcAppMon.error(xmlEx.getEntireXErrorClass()+xmlEx.getEntireXErrorCode(), xmlEx.getEntireXErrorText());
        }
        catch (BrokerException be) {
            // Broker failures are wrapped in an XMLException, so the caller finds the same kind of
            // object under "entirex.xmlexception" as for XML errors.
            httpProperties.put("entirex.isFaultDocument", Boolean.TRUE);
            
            httpProperties.put("entirex.faultstring", be.toString());
            httpProperties.put("entirex.xmlexception", new XMLException(be));
            releaseStatus = 1;
            
            //Provide the exception itself to RPCAppMon
            rpcAppMon.error(be);
        }finally {
            // An unfinished call or a fault document marks the service for release with status 1,
            // even when no exception was caught.
            if (callStatus != CALL_STATUS_FINISH || contextInfo.isFaultDocument()) {
                releaseStatus = 1;
            }

            //Stop the client timing
            rpcAppMon.clientStop();

            // Runs on every path inside the try, so the service is always handed back to the pool.
            connectionPool.releaseXMLRPCService(xmlRpcService, releaseStatus);
        }
        
        // Is null when invokeXML2 threw before returning a document.
        return response;
    }

    /**
     * Writes the EXX header entries into the response.
     * 
     * @param element the response document to receive the EXX header
     * @param list name/value pairs of the EXX header entries
     */
    private void writeExxHeader(OMElement element, boolean isXML, boolean isSOAP11, LinkedList<String> list) {
        // An empty list leaves the response unchanged.
        if (!list.isEmpty()) {
            OMFactory omFactory;
            OMElement parentExxHeader;

            // For raw XML the header goes inside the first element of the SOAP 1.1 body, which is
            // the same place readExxHeader looks for it in wrapped requests.
            if (isXML) {
                omFactory = OMAbstractFactory.getOMFactory();
                parentExxHeader = element.getFirstChildWithName(XMLRuntimeConstants.QN_SOAP_1_1_BODY);
                
                if (parentExxHeader != null) {
                	parentExxHeader = parentExxHeader.getFirstElement();
                }
            }
            else {
                
                if (isSOAP11) {
                    omFactory = OMAbstractFactory.getSOAP11Factory();
                    parentExxHeader = element.getFirstChildWithName(XMLRuntimeConstants.QN_SOAP_1_1_HEADER);
                    // A missing SOAP header is created on the envelope, which requires the
                    // response to be a SOAPEnvelope.
                    if (parentExxHeader == null) {
                        parentExxHeader = ((SOAPFactory)omFactory).createSOAPHeader((SOAPEnvelope)element);
                    }
                }
                else {
                    omFactory = OMAbstractFactory.getSOAP12Factory();
                    parentExxHeader = element.getFirstChildWithName(XMLRuntimeConstants.QN_SOAP_1_2_HEADER);
                    if (parentExxHeader == null) {
                        parentExxHeader = ((SOAPFactory)omFactory).createSOAPHeader((SOAPEnvelope)element);
                    }
                }
            }

            // Only the raw XML branch can leave this null, when there is no body or no element
            // inside it; then nothing is written.
            if (parentExxHeader != null) {
                OMElement firstElement = parentExxHeader.getFirstElement();
                OMElement exxHeader;

                // With an empty parent, the EXX header is created directly as its child. Otherwise
                // it is built detached and inserted before the first element, so it always becomes
                // the first child element.
                if (firstElement == null) {
                    exxHeader = new OMElementImpl(XMLRuntimeConstants.QN_EXX_HEADER, parentExxHeader, omFactory);
                }
                else {
                    exxHeader = new OMElementImpl("EntireX", omFactory.createOMNamespace("urn:com.zallador.entirex.xml.rt", "exx"), omFactory);

                    firstElement.insertSiblingBefore(exxHeader);
                }

                // Add the name/value pairs as child elements of the EXX header
                for (int i = 0;i < list.size();i += 2) {
                    OMElement parm = new OMElementImpl(new QName(list.get(i)), exxHeader, omFactory);
                    parm.setText(list.get(i + 1));
                }
            }
        }
    }

    /**
     * Encrypts passwords in properties
     * 
     * @param props properties whose passwords are encrypted in place
     */
    private void passwordProperties(Properties props) {
        // A null property set is ignored. Only the three password keys below are handled.
        if (props != null) {
            String password = props.getProperty("exx-password");
            String rpcPassword = props.getProperty("exx-rpc-password");
            String newPassword = props.getProperty("exx-new-password");

            if ((password != null) || (rpcPassword != null) || (newPassword != null)) {
                // The original encryption setting is read before being overwritten with "encrypt",
                // and that original value is what each password is encrypted with. Afterwards the
                // property always reads "encrypt" whenever any password is present.
                String passwordEnc = props.getProperty("exx-password-encryption");

                props.setProperty("exx-password-encryption", "encrypt");

                if (password != null) {
                    try {
                        password = XMLPasswordEncrypt.encryptPassword(password, passwordEnc);
                        props.setProperty("exx-password", password);
                    }
                    catch (GeneralSecurityException e) {
                        if (XMLRuntimeTrace.bTraceOn) {
                            Trace.checkpoint(Trace.M1, 5, 0x36, 0x5d, e.toString());
                        }

                    }
                }

                if (rpcPassword != null) {
                    try {
                        rpcPassword = XMLPasswordEncrypt.encryptPassword(rpcPassword, passwordEnc);
                        props.setProperty("exx-rpc-password", rpcPassword);
                    }
                    catch (GeneralSecurityException e) {
                        if (XMLRuntimeTrace.bTraceOn) {
                            Trace.checkpoint(Trace.M1, 5, 0x36, 0x5d, e.toString());
                        }

                    }
                }

                if (newPassword != null) {
                    try {
                        newPassword = XMLPasswordEncrypt.encryptPassword(newPassword, passwordEnc);
                        props.setProperty("exx-new-password", newPassword);
                    }
                    catch (GeneralSecurityException e) {
                        if (XMLRuntimeTrace.bTraceOn) {
                            Trace.checkpoint(Trace.M1, 5, 0x36, 0x5d, e.toString());
                        }

                    }
                }
            }
        }
    }

    /**
     * Resolves the conflicts between query, HTTP header and EXX header properties
     * 
     * @param queryProperties from HTTP GET request
     * @param httpProperties from http headers
     * @param headerProperties from the EXX header
     * @param xmlToServiceProperties all resolved properties
     * 
     * @return summarizes the sources of properties: 1 for HTTP headers, 2 for the EXX header.
     * 
     * @throws XMLException
     */
    private int resolveProperties(Properties queryProperties, Properties httpProperties, Properties headerProperties, Properties xmlToServiceProperties)
        throws XMLException {
        // Precedence: query values are copied first, then HTTP "exx-" keys, then EXX header
        // entries only for keys not yet set. HTTP values that disagree with a query or header
        // value raise error 141.
        int sources = 0;

        boolean isHttpProperties = false;
        boolean isHeaderProperties = false;

        // Passwords in all three sources are encrypted before the comparisons, so equal plain
        // passwords compare as equal encrypted values.
        passwordProperties(httpProperties);
        passwordProperties(headerProperties);

        if (queryProperties != null) {

            passwordProperties(queryProperties);

            // Every query key is copied unchanged, with no "exx-" filter and no lowercasing.
            Enumeration<Object> queryHttpProperties = queryProperties.keys();

            while (queryHttpProperties.hasMoreElements()) {
                String key = (String)queryHttpProperties.nextElement();
                String value = queryProperties.getProperty(key);

                xmlToServiceProperties.put(key, value);

            }

        }

        Enumeration<Object> keysHttpProperties = httpProperties.keys();

        while (keysHttpProperties.hasMoreElements()) {
            String oKey = (String)keysHttpProperties.nextElement();
            // Matching ignores case. For example, "EXX-Conv" is stored as "exx-conv", and keys
            // without the "exx-" prefix are skipped.
            String key = oKey.toLowerCase(Locale.ENGLISH);

            if (key.startsWith("exx-")) {
                isHttpProperties = true;

                String value = httpProperties.getProperty(oKey);
                // Header keys are already lowercase from readExxHeader, so the lowercased key
                // finds them.
                String headerValue = headerProperties.getProperty(key);

                // For example, query exx-conv=A and HTTP exx-conv=B throw 141 with the information
                // text "exx-convdefinedA and B".
                if (xmlToServiceProperties.containsKey(key) && !(xmlToServiceProperties.get(key).equals(value))) {
                    XMLException xmlException = new XMLException(141, "Conflicting parameter");

                    xmlException.addInformation("ConflictingParameter", key + "defined" + xmlToServiceProperties.get(key) + " and " + value);
                    throw xmlException;
                }

                if (headerValue == null) {
                    xmlToServiceProperties.put(key, value);
                }
                else {
                    if (!value.equals(headerValue)) {
                        XMLException xmlException = new XMLException(141, "Conflicting parameter");

                        xmlException.addInformation("ConflictingParameter", key + "defined" + value + " and " + headerValue);
                        throw xmlException;
                    }

                    xmlToServiceProperties.put(key, value);
                }
            }
        }

        Enumeration<Object> keysHeaderProperties = headerProperties.keys();

        while (keysHeaderProperties.hasMoreElements()) {
            // isHeaderProperties becomes true for any header entry, even one whose key was already
            // set from HTTP or query values.
            String key = ((String)(keysHeaderProperties.nextElement())).toLowerCase();
            String value = headerProperties.getProperty(key);

            isHeaderProperties = true;

            if (!xmlToServiceProperties.containsKey(key)) {
                xmlToServiceProperties.put(key, value);
            }
        }

        // For example, HTTP "exx-" keys only give 1, header entries only give 2, and neither gives
        // 0.
        sources = ((isHttpProperties ? 1 : 0) + (isHeaderProperties ? 2 : 0));

        return sources;
    }

    /**
     * reads the EXX SOAP or XML header from the request
     * 
     * @param request the request document containing the header
     * @param isWrappedXML tells that the document is XML instead of a SOAP document
     * @param isSOAP11 tells that the document is a SOAP 1.1 document
     * @return Properties containing all data of the Header
     */
    private Properties readExxHeader(OMElement request, boolean isWrappedXML, boolean isSOAP11) {
        // Always returns a Properties object, which is empty when the request is null or has no
        // EXX header.
        Properties exxHeaderEntries = new Properties();

        OMElement exxHeader = null;
        OMElement header;
        OMElement rootElement;

        if (request != null) {
            
            // Wrapped XML keeps the EXX header as a child of the body's first element in both SOAP
            // versions. Otherwise it is looked up in the SOAP Header matching the version.
            if (isSOAP11) {
                if (isWrappedXML) {
                    rootElement = ((SOAPEnvelope)request).getBody().getFirstElement();
                    if (rootElement != null) {
                        exxHeader = rootElement.getFirstChildWithName(XMLRuntimeConstants.QN_EXX_HEADER);
                    }
                }
                else {
                    header = request.getFirstChildWithName(XMLRuntimeConstants.QN_SOAP_1_1_HEADER);
                    if (header != null) {
                        exxHeader = header.getFirstChildWithName(XMLRuntimeConstants.QN_EXX_HEADER);
                    }
                }
            }
            else {
                if (isWrappedXML) {
                    rootElement = ((SOAPEnvelope)request).getBody().getFirstElement();
                    if (rootElement != null) {
                        exxHeader = rootElement.getFirstChildWithName(XMLRuntimeConstants.QN_EXX_HEADER);
                    }
                }
                else {
                    header = request.getFirstChildWithName(XMLRuntimeConstants.QN_SOAP_1_2_HEADER);
                    if (header != null) {
                        exxHeader = header.getFirstChildWithName(XMLRuntimeConstants.QN_EXX_HEADER);
                    }
                }
            }
            if (exxHeader != null) {
                Iterator<OMElement> childElements = exxHeader.getChildElements();

                while (childElements.hasNext()) {
                    OMElement entry = childElements.next();
                    // The key is QName.toString in lowercase, so a namespaced entry becomes
                    // "{uri}local" and will not match plain "exx-" keys. Values are trimmed, so "
                    // 42 " becomes "42".
                    exxHeaderEntries.put(entry.getQName().toString().toLowerCase(Locale.ENGLISH), entry.getText().trim());
                }
            }
        }
        return exxHeaderEntries;
    }

    /**
     * Gets a connection from the pool using the session, conversation and reliable-message
     * properties, and makes sure its service has a ContextInfo. A null connection raises error
     * 140.
     */
    private final XMLRPCService prepareInvokeXML2(Properties props)
        throws XMLException {

        XMLRuntimeConnection xmlRuntimeConnection = null;

        XMLRPCService xmlRpcService = null;

        String sessionID = null;
        String convKey = null;
        String reliableMessage = null;

        if (props != null) {
            // Resolved keys are lowercase, so the lookup uses "exx-xml-sessionid".
            sessionID = props.getProperty("exx-xml-sessionID".toLowerCase(Locale.ENGLISH));

            convKey = props.getProperty("exx-conv");
            reliableMessage = props.getProperty("exx-reliable");
        }

        try {
            
            xmlRuntimeConnection = connectionPool.getXMLRuntimeConnection(sessionID, convKey, reliableMessage);

            if (xmlRuntimeConnection == null) {
                throw new XMLException(140, "Cannot create connection object.");
            }

            xmlRpcService = xmlRuntimeConnection.getRpcService();

            ContextInfo contextInfo = xmlRpcService.getContextInfo();

            if (contextInfo == null) {
                contextInfo = new ContextInfo();
                xmlRpcService.setContextInfo(contextInfo);
            }

            // With none of the three properties set, the communication type and conversation
            // status are reset to 0, so a reused service does not keep conversational state from
            // an earlier request.
            if ((sessionID == null) && (convKey == null) && (reliableMessage == null)) {
                contextInfo.setCommunicationType(0);
                contextInfo.setConvStatus(0);
            }

        }
        catch (XMLException xe) {
            throw xe;
        }

        // Trace lines show the context as found before invokeService updates it for this request.
        if (XMLRuntimeTrace.bTraceOn) {
            Trace.checkpoint(Trace.CP2, 5, 0x36, 0x19, "Wrapped XML:" + xmlRpcService.getContextInfo().isWrappedXml());

            Trace.checkpoint(Trace.CP2, 5, 0x36, 0x19, "SOAP Version:" + xmlRpcService.getContextInfo().getSoapVersion());

            Trace.checkpoint(Trace.CP2, 5, 0x36, 0x19, "Session ID:" + sessionID);

            Trace.checkpoint(Trace.CP2, 5, 0x36, 0x19, "Conv Key:" + convKey);

        }

        return xmlRpcService;
    }

    /**
     * Returns the pool that invokeService takes services from and releases them to.
     */
    XMLRuntimeConnectionPool getConnectionPool() {
        return connectionPool;
    }

    /**
     * Sets the basic authentication flag, which defaults to false.
     */
    void setUseBasicAuthentication( boolean enabled) {
        useBasicAuthentication = enabled;
    }

    boolean isUseBasicAuthentication() {
        return useBasicAuthentication;
    }
    
    /**
     * Sets the UsernameToken flag, which defaults to false.
     */
    void setUseUsernameToken( boolean enabled) {
        useUsernameToken = enabled;
    }

    boolean isUseUsernameToken() {
        return useUsernameToken;
    }
}
