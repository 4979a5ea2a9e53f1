/*
 * Reads an XML runtime configuration document through streaming callbacks and turns it into broker
 * settings, target-server descriptors and mapping-file entries. startElement tracks element depth
 * in iLevel and validates the fixed nesting: one EntireX root, one XmlRuntime, then BrokerInfo or
 * TargetServer sections. BrokerInfo children feed the broker fields, partly through character().
 * TargetServer elements build ServerDescriptor objects, merging equal ones, and their xmm children
 * build MappingFileInfo objects. Once parsing is done, register copies the results into a
 * repository and a server Properties object, and comments seen on the way are kept by depth for
 * the getters.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerDescriptor;
import com.zallador.entirex.base.EntireXStringUtil;
import com.zallador.entirex.base.XMLPasswordEncrypt;
import com.zallador.entirex.trace.Trace;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

/**
 * All parse state lives in instance fields that are never reset, so one instance handles one
 * document and is then read through register and the getters.
 */
class ConfigurationFileParser extends AbstractStreamParser {
    private final static String S_INVALID_SERVER_CONFIGURATION_FILE = "Invalid server configuration file.";
    private final static String S_REASON           = "Reason";
    private final static String S_PARAMETER        = "Parameter";

    /**
     * Appended to the generated name of a TargetServer that has no usable name attribute.
     */
    private int anonymousCount = 0;
    /**
     * Depth of currently open elements: 0 before the root, raised after each start tag is handled
     * and lowered on each end tag; it selects both the validation in startElement and the comment
     * bucket in comment().
     */
    private int iLevel = 0;
    /**
     * Which level-two section (TAG_BROKER_INFO or TAG_TARGETSERVER) is open; endElement does not
     * clear it, so it keeps the last section's value.
     */
    private int iPartLevel2 = 0;
    /**
     * Qualified name of the most recently started element in QName text form, i.e.
     * "{namespace}local"; comment() takes the local part of it, so it may name an element that has
     * already closed.
     */
    private String sNodeName = null;
    /**
     * Flags that reject a second root or a second XmlRuntime element even when its name matches.
     */
    private boolean bEntireXDef = false;
    private boolean bXmlRuntimeDef = false;

    // Definitions for Level two: BrokerInfo
    private static final int BI_BROKERID   = 1;
    private static final int BI_SERVERADDRESS      = 2;
    private static final int BI_UNDEFINED  = 6;
    /**
     * Set by readBrokerInfoDescription when BrokerId or ServerAddress starts, telling character()
     * which field receives the next text; reset after every text event.
     */
    private int iBrokerInfo = BI_UNDEFINED;
    /**
     * Broker settings gathered from BrokerInfo; null means the file did not supply the value.
     */
    private String exxBrokerID = null;
    private String exxService = null;
    private String exxCompression = null;
    private String exxCompressionLevel = null;
    private String exxUserid = null;
    private String exxPassword = null;
    private String exxPasswordEncryption = null;
    private String exxBrokerSecurity = null;
    private String exxEncryptionLevel = null;

    private static final int TAG_BROKER_INFO  = 1;
    private static final int TAG_TARGETSERVER = 2;

    /**
     * Descriptor for the TargetServer being read, or an earlier equal descriptor that replaced it;
     * xmm entries that follow are attached to whichever one this holds.
     */
    private ServerDescriptor serverDescriptor = null;
    /**
     * Distinct target servers in document order, as returned by getTargetServer and registered by
     * register.
     */
    private final List<ServerDescriptor> alServer  = new ArrayList<ServerDescriptor>();
    /**
     * Target-server name to every distinct descriptor with that name, used to find an equal
     * earlier definition.
     */
    private final HashMap<String, ArrayList<ServerDescriptor>> serverCompare = new HashMap<String, ArrayList<ServerDescriptor>>();
    /**
     * Mapping files keyed by converted xmm name; a later xmm with the same name replaces the
     * earlier entry.
     */
    private HashMap<String, MappingFileInfo> hmMappingFileInfo = new HashMap<String, MappingFileInfo>();
    /**
     * Most recent mapping file; depth-4 comments inside a TargetServer are attached to it.
     */
    private MappingFileInfo mfi = null;
    /**
     * Sticky flag: once any password is found without "encrypt" encryption, it stays true.
     */
    private boolean nonEncrytedPassword = false;
    /**
     * Set when a TargetServer was found equal to an earlier one and merged into it.
     */
    private boolean optimizeConfiguration = false;

    @Override
    public void startElement(final XMLStreamReader xsr) throws XMLException {
        // Names are compared in "{namespace}local" form, case-insensitively, so only elements in
        // the configuration namespace match the CFG_E_WNS_ constants.
        sNodeName = xsr.getName().toString();
        switch (iLevel) {
            case 0:
                if (!sNodeName.equalsIgnoreCase(CFG_E_WNS_ENTIREX)) {
                    String[] args = new String[2];
                    args[0] = sNodeName;
                    args[1] = CFG_E_WNS_ENTIREX;
                    throw new XMLException(110,args);
                }
                // A second element at depth 0 is rejected even if it is another EntireX.
                if (bEntireXDef) {
                    XMLException xmlexception = new XMLException(110);
                    xmlexception.addInformation(S_REASON, "Multiple definition");
                    xmlexception.addInformation("Name", CFG_E_WNS_ENTIREX);
                    throw xmlexception;
                }
                bEntireXDef = true;
                iLevel++;
                break;
            case 1:
                if (!sNodeName.equalsIgnoreCase(CFG_E_WNS_XMLRUNTIME)) {
                    throw new XMLException(110, "Missing tag: "+CFG_E_WNS_XMLRUNTIME);
                }
                if (bXmlRuntimeDef) {
                    throw new XMLException(110,"Multiple definition:"+CFG_E_WNS_XMLRUNTIME);
                }
                bXmlRuntimeDef = true;
                iLevel++;
                break;
            case 2:
                // BrokerInfo attributes are not read; only its children carry data. TargetServer
                // is handled right away while iLevel is still 2, which is the depth
                // readTargetServerDescription expects for the server element.
                if (sNodeName.equalsIgnoreCase(CFG_E_WNS_BROKERINFO)) {
                    iPartLevel2 = TAG_BROKER_INFO;
                } else if (sNodeName.equalsIgnoreCase(CFG_E_WNS_TARGETSERVER)) {
                    iPartLevel2 = TAG_TARGETSERVER;
                    readTargetServerDescription(xsr);
                } else {
                    String[] args = new String[2];
                    args[0] = sNodeName;
                    args[1] = "TargetServer or BrokerInfo";
                    throw new XMLException(110,args);
                }
                // The increment must follow the dispatch, because readTargetServerDescription
                // switches on the depth before it changes.
                iLevel++;
                break;
            // Reached for depth 3 and deeper and also for a negative depth, which the check below
            // rejects.
            default:
                if (iLevel <= 2) {
                    throw new XMLException(110);
                }
                // Both readers are called before the increment, so BrokerInfo children and the
                // xmms list arrive at depth 3 and xmm entries at depth 4.
                switch(iPartLevel2) {
                    case TAG_BROKER_INFO:
                        readBrokerInfoDescription(xsr);
                        break;
                    case TAG_TARGETSERVER:
                        readTargetServerDescription(xsr);
                        break;
                    default:
                        throw new XMLException(110);
                }
                iLevel++;
        }
    }

    /**
     * Runs for every element at depth 3 or deeper inside BrokerInfo, so a matching name is
     * accepted at any nesting depth.
     */
    private void readBrokerInfoDescription(final XMLStreamReader xsr) throws XMLException {
        sNodeName = xsr.getName().toString();
        // BrokerId and ServerAddress only arm iBrokerInfo; their values come from the next
        // character() call.
        if (sNodeName.equalsIgnoreCase(CFG_E_WNS_BROKERID)) {
            iBrokerInfo = BI_BROKERID;
        } else if (sNodeName.equalsIgnoreCase(CFG_E_WNS_SERVERADDRESS)) {
            iBrokerInfo = BI_SERVERADDRESS;
        } else if (sNodeName.equalsIgnoreCase(CFG_E_WNS_OPTIONS)) {
            final int attCount = xsr.getAttributeCount();
            for (int i = 0; i<attCount; i++) {
                // Attribute names are lower-cased with Locale.US, and each setting accepts several
                // spellings; for example "compressionlevel", "exx-compresslevel" and
                // "exx-compression-level" all set exxCompressionLevel.
                final String attName = xsr.getAttributeName(i).toString().toLowerCase(Locale.US);
                final String attValue = xsr.getAttributeValue(i);
                if ("exx-compression".equals(attName) || "compression".equals(attName)) {
                    // A setting may be given more than once, through aliases or repeated Options
                    // elements, only with the same value; compression="1" followed by
                    // exx-compression="2" throws error 110 naming the parameter.
                    if (exxCompression != null && !exxCompression.equals(attValue)) {
                        final XMLException e = new XMLException(110, S_INVALID_SERVER_CONFIGURATION_FILE);
                        e.addInformation(S_PARAMETER, "exx-compression");
                        throw e;
                    }
                    exxCompression = attValue;
                }
                if ("exx-compression-level".equals(attName) || "compressionlevel".equals(attName) || "exx-compresslevel".equals(attName)) {
                    if (exxCompressionLevel != null && !exxCompressionLevel.equals(attValue)) {
                        final XMLException e = new XMLException(110, S_INVALID_SERVER_CONFIGURATION_FILE);
                        e.addInformation(S_PARAMETER, "exx-compresslevel");
                        throw e;
                    }
                    exxCompressionLevel = attValue;
                }
                if ("exx-userid".equals(attName) || "userid".equals(attName) || "user".equals(attName)) {
                    if (exxUserid != null && !exxUserid.equals(attValue)) {
                        final XMLException e = new XMLException(110, S_INVALID_SERVER_CONFIGURATION_FILE);
                        e.addInformation(S_PARAMETER, "exx-userID");
                        throw e;
                    }
                    exxUserid = attValue;
                }
                if ("exx-password".equals(attName) || "password".equals(attName)) {
                    if (exxPassword != null && !exxPassword.equals(attValue)) {
                        final XMLException e = new XMLException(110, S_INVALID_SERVER_CONFIGURATION_FILE);
                        e.addInformation(S_PARAMETER, "exx-password");
                        throw e;
                    }
                    exxPassword = attValue;
                }
                if ("exx-password-encryption".equals(attName) || "password-encryption".equals(attName)) {
                    if (exxPasswordEncryption != null && !exxPasswordEncryption.equals(attValue)) {
                        final XMLException e = new XMLException(110, S_INVALID_SERVER_CONFIGURATION_FILE);
                        e.addInformation(S_PARAMETER, "exx-password-encryption");
                        throw e;
                    }
                    exxPasswordEncryption = attValue;
                }
                // Unlike the other options, exx-use-security has no conflict check, so the last
                // value seen wins.
                if ("exx-use-security".equals(attName)) {
                    exxBrokerSecurity = attValue;
                }
                if ("exx-encryption-level".equals(attName) || "encryptionlevel".equals(attName)) {
                    if (exxEncryptionLevel != null && !exxEncryptionLevel.equals(attValue)) {
                        final XMLException e = new XMLException(110, S_INVALID_SERVER_CONFIGURATION_FILE);
                        e.addInformation(S_PARAMETER, "exx-encryption-level");
                        throw e;
                    }
                    exxEncryptionLevel = attValue;
                }
            }
            // Checked after all attributes of this Options element, against values accumulated
            // from all Options elements so far.
            if (exxPassword != null && !"encrypt".equalsIgnoreCase(exxPasswordEncryption)) {
                setNonEncrytedPassword(true);
            }
        }
    }

    @Override
    public void character(final XMLStreamReader parser) throws XMLException {
        // Only text that arrives while iBrokerInfo is armed is stored. If the armed element has no
        // text, the flag stays set until the next text event of any element.
        final String value = parser.getText().trim();
        if (iBrokerInfo == BI_BROKERID) {
            // A second BrokerId or ServerAddress text is an error (43), not an override.
            if (exxBrokerID != null) {
                XMLException xmlexception = new XMLException(43);
                xmlexception.addInformation(S_REASON, "Multiple definition of broker identifier.");
                throw xmlexception;
            }
            exxBrokerID = value;
        } else if (iBrokerInfo == BI_SERVERADDRESS) {
            if (exxService != null) {
                XMLException xmlexception = new XMLException(43);
                xmlexception.addInformation(S_REASON, "Multiple definition of server address.");
                throw xmlexception;
            }
            exxService = value;
        }
        // Clearing after every text event means only the first chunk is kept when an element's
        // text arrives in several events, for example split by a comment.
        iBrokerInfo = BI_UNDEFINED;
    }

    @Override
    public void endElement(final XMLStreamReader parser) {
        // Only the depth changes here; section and broker flags stay as they were.
        iLevel--;
    }

    private void readTargetServerDescription(final XMLStreamReader xsr) throws XMLException {
        sNodeName = xsr.getName().toString();
        // Switches on the depth before startElement increments it: 2 is the TargetServer element,
        // 3 the xmms list, 4 an xmm entry; deeper elements are ignored.
        switch (iLevel) {
            case 2: // TargetServer
                if (sNodeName.equalsIgnoreCase(CFG_E_WNS_TARGETSERVER)) {
                    String name     = null;
                    String user     = null;
                    String password = null;
                    String pwdenc   = null;
                    String timeout  = null;
                    String basicAuth = null;
                    String httpTransportUserExit = null;
                    final int attCount = xsr.getAttributeCount();
                    for (int i=0; i<attCount; i++) {
                        // Unknown attributes are not errors here; with tracing on they are only
                        // logged.
                        final String attName = xsr.getAttributeName(i).toString().toLowerCase(Locale.US);
                        if (attName.equalsIgnoreCase("name")) { // 'name' required
                            name = xsr.getAttributeValue(i);
                        } else if (attName.equalsIgnoreCase("user")) {
                            user = xsr.getAttributeValue(i);
                        } else if (attName.equalsIgnoreCase("password")) {
                            password = xsr.getAttributeValue(i);
                        } else if (attName.equalsIgnoreCase("password-encryption")) {
                            pwdenc = xsr.getAttributeValue(i);
                        } else if (attName.equalsIgnoreCase("httpConnectionTimeout")) {
                            timeout = xsr.getAttributeValue(i);
                        } else if (attName.equalsIgnoreCase("basicAuthentication")) {
                            basicAuth = xsr.getAttributeValue(i);
                        } else if (attName.equalsIgnoreCase("httpTransportUserExit")) {
                            httpTransportUserExit = xsr.getAttributeValue(i);
                        } else if (XMLRuntimeTrace.bTraceOn) {
                            Trace.checkpoint(Trace.CP1, 5, 26, 93, "Unexpected attribute:"+attName);
                        }
                    }
                    serverDescriptor = null;
                    if (name==null || name.length()==0) { // 'name' required
                        name = "http://--anonymous" + anonymousCount;
                    } else if (!("xmlrpcServerClass".equalsIgnoreCase(name))) {
                        try{
                            name = EntireXStringUtil.convertToUrlString(name);
                        }catch(IOException e){
                            throw new XMLException(e);
                        }
                    }
                    serverDescriptor = new ServerDescriptor(name);
                    serverDescriptor.setHTTPUser(user);
                    if (password != null) {
                        try {
                            // The stored HTTP password is the result of encryptPassword with the
                            // given encryption mode; if that throws GeneralSecurityException,
                            // setHTTPPassword is skipped and the encryption marker below is still
                            // set.
                            serverDescriptor.setHTTPPassword(XMLPasswordEncrypt.encryptPassword(password, pwdenc));
                        } catch (final GeneralSecurityException e) {
                            // Ignore
                        }
                        serverDescriptor.setHTTPPasswordEncryption("encrypt");
                        // Only an explicit "encrypt" mode counts as an already encrypted password;
                        // anything else sets the sticky flag.
                        if (pwdenc==null || !pwdenc.equalsIgnoreCase("encrypt")) {
                            setNonEncrytedPassword(true);
                        }
                    }
                    if (timeout!=null && timeout.length()>0) {
                        // Integer.parseInt throws NumberFormatException on a non-numeric timeout,
                        // and that exception leaves this method unwrapped.
                        serverDescriptor.setHTTPConnectionTimeout(Integer.parseInt(timeout));
                    }
                    serverDescriptor.setBasicAuth(basicAuth);
                    serverDescriptor.setHttpTransportUserExit(httpTransportUserExit);
                    // Servers are merged only when names match exactly after conversion and isSame
                    // reports them equal.
                    final ArrayList<ServerDescriptor> sdSearchList = serverCompare.get(name);
                    
                    if (sdSearchList == null) {
                        final ArrayList<ServerDescriptor> sdStore = new ArrayList<ServerDescriptor>();
                        sdStore.add(serverDescriptor);
                        serverCompare.put(name, sdStore);
                        alServer.add(serverDescriptor);
                    } else {
                        final Iterator<ServerDescriptor> iteraterSD = sdSearchList.iterator();
                        boolean notFound = true;
                        while (iteraterSD.hasNext()) {
                            final ServerDescriptor sdToCompare = iteraterSD.next();
                            // On a match the new descriptor is dropped and the existing one
                            // becomes current, so xmm entries that follow attach to the earlier
                            // server and alServer gains nothing.
                            if (sdToCompare.isSame(serverDescriptor)) {
                                serverDescriptor = sdToCompare;
                                setOptimizeConfiguration(true);
                                notFound = false;
                                break;
                            }
                        }
                        if (notFound) {
                            sdSearchList.add(serverDescriptor);
                            alServer.add(serverDescriptor);
                        }
                    }
                }
                break;
            case 3: // XmmList
                // The xmms wrapper carries no data; an unexpected tag at this depth is only
                // traced.
                if (!sNodeName.equalsIgnoreCase(CFG_E_WNS_XMMLIST)) {
                    if (XMLRuntimeTrace.bTraceOn) {
                        Trace.checkpoint(Trace.CP1, 5, 26, 93, "Unexpected tag:"+sNodeName);
                    }                        
                }
                break;
            case 4: // Xmm
                if (sNodeName.equalsIgnoreCase(CFG_E_WNS_XMM)) {
                    String xmmName        = null;
                    String soapversion    = null;
                    String wsdlLocation   = null;
                    String wsdlservice    = null;
                    String wsdlport       = null;
                    String repository     = null;
                    String usernameTokenSec = null;
                    final int attCount = xsr.getAttributeCount();
                    // Unlike TargetServer, any unknown attribute on an xmm entry raises error 43.
                    for (int i=0; i<attCount; i++) {
                        final String attName = xsr.getAttributeName(i).toString().toLowerCase();
                        if (attName.equalsIgnoreCase("name")) { // 'name' required
                            xmmName = xsr.getAttributeValue(i);
                            // Environment-variable replacement is applied only to a non-empty
                            // name.
                            if (!XMLRuntimeMethods.isEmptyOrNullString(xmmName)) {
                                xmmName = XMLRuntimeMethods.replaceEnvvars(xmmName);
                            }
                        } else if (attName.equalsIgnoreCase("soapVersion")) {
                            soapversion = xsr.getAttributeValue(i);
                        } else if (attName.equalsIgnoreCase("wsdl")) {
                            wsdlLocation = xsr.getAttributeValue(i);
                        } else if (attName.equalsIgnoreCase("service")) {
                            wsdlservice = xsr.getAttributeValue(i);
                        } else if (attName.equalsIgnoreCase("port")) {
                            wsdlport = xsr.getAttributeValue(i);
                        } else if (attName.equalsIgnoreCase("repository")) {
                            repository = xsr.getAttributeValue(i);
                        } else if (attName.equalsIgnoreCase("usernameToken")) { // UserNameToken
                            usernameTokenSec = xsr.getAttributeValue(i);
                        } else {
                            final XMLException xmlexception = new XMLException(43);
                            xmlexception.addInformation(S_REASON, "Tag <xmm>: Unsupported attribute (" + xsr.getAttributeName(i).toString() + ").");
                            throw xmlexception;
                        }
                    }
                    if (xmmName==null || xmmName.trim().length()==0) { // 'name' required
                        final XMLException xmlexception = new XMLException(43);
                        xmlexception.addInformation(S_REASON, "Missing name of XMM.");
                        throw xmlexception;
                    }
                    try{
                        // The converted name is the key in hmMappingFileInfo and the name handed
                        // to the repository by register.
                        xmmName = EntireXStringUtil.convertToFileOrUrlString(xmmName);
                    }catch(IOException e){
                        throw new XMLException(e);
                    }
                    mfi = new MappingFileInfo(xmmName);
                    mfi.setSoapVersion(soapversion);
                    try{
                        wsdlLocation = EntireXStringUtil.convertToFileOrUrlString(wsdlLocation);
                    }catch(IOException e){
                        throw new XMLException(e);
                    }
                    mfi.setWsdlLocation(wsdlLocation);
                    mfi.setWsdlPortname(wsdlport);
                    mfi.setWsdlService(wsdlservice);
                    mfi.setWssRepository(repository);
                    // Only "passwordtext" or "passworddigest" (any case) is kept as the
                    // UsernameToken password type; any other value or none stores null.
                    if (usernameTokenSec != null && (("passwordtext".equalsIgnoreCase(usernameTokenSec)) || "passworddigest".equalsIgnoreCase(usernameTokenSec))) {
                        mfi.setUTPasswordType(usernameTokenSec);
                    } else {
                        mfi.setUTPasswordType(null);
                    }
                    hmMappingFileInfo.put(xmmName ,mfi);
                    // Relies on the enclosing TargetServer having set serverDescriptor at depth 2.
                    serverDescriptor.addXMM(mfi);
                }
                break;
            default:
        }
    }
    
    
    // =======================================================================
    // =======================================================================
    // Definition of the tags used in the XML configuration file.

    /* E entirex */
    private final static String CFG_E_ENTIREX = "EntireX";
    /**
     * QName.toString gives "{namespace}local", the same form as the element names compared in
     * startElement.
     */
    private final static String CFG_E_WNS_ENTIREX  = new QName("http://namespaces.zallador.com/entirex/xml/runtime/configuration", "EntireX").toString();

    /* E XmlRuntime */
    private final static String CFG_E_XMLRUNTIME = "XmlRuntime";
    private final static String CFG_E_WNS_XMLRUNTIME = new QName("http://namespaces.zallador.com/entirex/xml/runtime/configuration", "XmlRuntime").toString();

    /* E BrokerInfo */
    private final static String  CFG_E_BROKERINFO = "BrokerInfo";
    private final static String  CFG_E_WNS_BROKERINFO = new QName("http://namespaces.zallador.com/entirex/xml/runtime/configuration", "BrokerInfo").toString();
    
    /* E BrokerInfo/BrokerId */
    final static String CFG_E_BROKERID = "BrokerId";
    private static final String CFG_E_WNS_BROKERID = new QName("http://namespaces.zallador.com/entirex/xml/runtime/configuration", "BrokerId").toString();

    /* E BrokerInfo/ServerAddress */
    final static String CFG_E_SERVERADDRESS = "ServerAddress";
    private static final String CFG_E_WNS_SERVERADDRESS = new QName("http://namespaces.zallador.com/entirex/xml/runtime/configuration", "ServerAddress").toString();
    
    /* E BrokerInfo/Options */
    final static String CFG_E_OPTIONS = "Options";
    private static final String CFG_E_WNS_OPTIONS = new QName("http://namespaces.zallador.com/entirex/xml/runtime/configuration", "Options").toString();

    /* E TargetServer */
    private final static String CFG_E_TARGETSERVER = "TargetServer";
    private final static String CFG_E_WNS_TARGETSERVER = new QName("http://namespaces.zallador.com/entirex/xml/runtime/configuration", "TargetServer").toString();

    /* E XMMList */
    final static String CFG_E_XMMLIST = "xmms";
    private static final String CFG_E_WNS_XMMLIST = new QName("http://namespaces.zallador.com/entirex/xml/runtime/configuration", "xmms").toString();

    /* E Xmm */
    final static String CFG_E_XMM = "exx-xmm";
    private static final String CFG_E_WNS_XMM = new QName("http://namespaces.zallador.com/entirex/xml/runtime/configuration", "exx-xmm").toString();

    final static String CFG_A_NAME = "name";
    final static String CFG_A_WSDL = "wsdl";
    final static String CFG_A_SERVICE = "service";
    final static String CFG_A_PORTNAME = "port";
    final static String CFG_A_SOAPVERSION = "soapVersion";
    final static String CFG_A_REPOSITORY = "repository";

    final static String CFG_A_COMPRESSIONLEVEL = "compressionLevel";

    final static String CFG_A_USESECURITY = "exx-use-security";
    final static String CFG_A_ENCRYPTIONLEVEL = "encryptionLevel";

    final static String CFG_A_USER = "user";
    final static String CFG_A_USERID = "userID";
    final static String CFG_A_PW = "password";
    final static String CFG_A_PW_ENCRYPTION = "password-encryption";
    final static String CFG_A_SEC_HTTP_BASIC_AUTH = "basicAuthentication";
    final static String CFG_A_SEC_USERNAMETOKEN  = "usernameToken";

    final static String CFG_A_HTTP_TRANSPORT_USEREXIT  = "httpTransportUserExit";
    final static String CFG_A_HTTP_CONN_READ_TIMEOUT = "httpConnectionTimeout";
    
    /**
     * Property sources captured by register and consulted by hasKeyWithValue; serverProperties2 is
     * the target that addProperty writes into.
     */
    private Properties commandLineProperties;
    private Properties properitiesProperties;
    private Properties systemProperties;
    private Properties serverProperties2;
    

    /**
     * Must be called after parsing, since it publishes the collected fields. Broker settings go
     * into serverProperties only where no higher-priority source has a value. Xmm entries are
     * added to the repository, and each distinct server is registered and linked to the xmm names
     * it lists.
     */
    protected void register(XMLRuntimeRepository xmlrepository, final Properties serverProperties, final Properties commandLineProps, final Properties properitiesProps, final Properties systemProps) throws XMLException {
        commandLineProperties = commandLineProps;
        properitiesProperties = properitiesProps;
        systemProperties = systemProps;
        serverProperties2 = serverProperties;
        
        try {
            addProperty("entirex.server.brokerid", exxBrokerID);
            addProperty("entirex.server.serveraddress", exxService);
            addProperty("entirex.server.security", exxBrokerSecurity);
            addProperty("entirex.server.encryptionlevel", exxEncryptionLevel);
            addProperty("entirex.server.compresslevel", exxCompressionLevel);

            addProperty("entirex.server.userid", exxUserid);
            // The decrypted value replaces exxPassword, so getEntireXSettings called afterwards
            // returns the decrypted password, not the value from the file.
            exxPassword = XMLPasswordEncrypt.decryptPassword(exxPassword, exxPasswordEncryption);
            addProperty("entirex.server.password", exxPassword);            
            
            /* add all MappingFileInfo */
            final Set<String> xmmSet = hmMappingFileInfo.keySet();
            Iterator<String> xmmIter = xmmSet.iterator();
            while (xmmIter.hasNext()) {
                final String xmmKey = xmmIter.next();
                xmlrepository.addToXmmFileList(xmmKey);
                final MappingFileInfo mfi1 = hmMappingFileInfo.get(xmmKey);
                xmlrepository.htMappingFileInfo.put(xmmKey, mfi1); 
            }

            /* add server descriptor items to ServerDescriptor hashmap */
            for (final ServerDescriptor item: alServer.toArray(new ServerDescriptor[alServer.size()])) {
                xmlrepository.addServerDescriptor(item);
                final Vector<String> vecXMM = item.getXmmList();
                final int vecXMMSize = vecXMM.size(); 
                for (int j=0; j<vecXMMSize; j++) {
                    /* ServerDescriptor and XmlAdapter are linked by vector of xmm */
                    final String xmmName = vecXMM.get(j);
                    // Links each xmm name listed by this descriptor to the descriptor in the
                    // repository.
                    xmlrepository.setXmlAdapterToServerDescriptor(xmmName, item); 
                }
            }
            
        } catch (final Exception e) {
            // Any failure, including decryption or repository errors, is traced and rethrown
            // wrapped in XMLException.
            if (XMLRuntimeTrace.bTraceOn) {
                Trace.checkpoint(Trace.CP1, 5, 26, 36, e.toString());
            }
            throw new XMLException(e);
        }
    }

    private void addProperty(final String key, final String value) {
        // Null or blank values are skipped, and so is a key that a higher-priority source already
        // sets to a non-empty value. For example, if the command line has
        // entirex.server.brokerid=a and the file has b, serverProperties keeps whatever it had.
        // Otherwise an existing entry in serverProperties is overwritten.
        if (value != null && !value.trim().equals("") && serverProperties2!=null && !hasKeyWithValue(key)) {
            serverProperties2.put(key, value);
        }
    }

    /**
     * Sources are checked in priority order: command line, then properties file, then system. Only
     * the first source that contains the key decides, so a command-line key with an empty value
     * returns false without consulting the others. All three must be non-null whenever
     * serverProperties is set.
     */
    private boolean hasKeyWithValue(final String key) {
        boolean result = false;
        String value = null;
        if (commandLineProperties.containsKey(key)) {
            value = commandLineProperties.getProperty(key);
            if (!XMLRuntimeMethods.isEmptyOrNullString(value)) {
                result = true;
            }
        } else if (properitiesProperties.containsKey(key)) {
            value = properitiesProperties.getProperty(key);
            if (!XMLRuntimeMethods.isEmptyOrNullString(value)) {
                result = true;
            }
        } else if (systemProperties.containsKey(key)) {
            value = systemProperties.getProperty(key);
            if (!XMLRuntimeMethods.isEmptyOrNullString(value)) {
                result = true;
            }
        }
        return result;
    }

    boolean isNonEncrytedPassword() {
        return nonEncrytedPassword;
    }

    void setNonEncrytedPassword(final boolean value) {
        // OR-assignment makes the flag sticky: passing false never clears it.
        nonEncrytedPassword |= value;
    }

    @Override
    public void comment(final XMLStreamReader parser) {
        // Comments are bucketed by the number of open elements: 0 outside the root, 1 inside
        // EntireX, 2 inside XmlRuntime, 3 inside a section, 4 inside an xmms list; deeper comments
        // are dropped.
        switch(iLevel) {
            case 0:
                if (comment0 == null) {
                    comment0 = new ArrayList<String>();
                }
                comment0.add(parser.getText());
                break;
            case 1:
                if (comment1 == null) {
                    comment1 = new ArrayList<String>();
                }
                comment1.add(parser.getText());
                break;
            case 2:
                if (comment2 == null) {
                    comment2 = new ArrayList<String>();
                }
                comment2.add(parser.getText());
                break;
            case 3:
                if (iPartLevel2 == TAG_BROKER_INFO) {
                    if (comment3 == null) {
                        comment3 = new HashMap<String, String>();
                    }
                    // The key is the lower-cased local name of the last started element, so a
                    // comment after </BrokerId> and before the next child is stored under
                    // "brokerid". With no '}' in the name, lastIndexOf returns -1 and the whole
                    // name is used.
                    String localname = sNodeName.substring(1 + sNodeName.lastIndexOf('}')).toLowerCase(Locale.US);
                    final String comment = parser.getText();
                    if (comment3.containsKey(localname)) {
                        String lastComments = comment3.get(localname);
                        // Repeated comments for the same key are concatenated without a separator.
                        lastComments += comment;
                        comment3.put(localname, lastComments);
                    } else {
                        comment3.put(localname, comment);
                    }
                } else if (iPartLevel2 == TAG_TARGETSERVER && serverDescriptor != null) {
                    serverDescriptor.addComment(parser.getText());
                }
                break;
            case 4:
                if (iPartLevel2 == TAG_TARGETSERVER) {
                    final String localname = sNodeName.substring(1 + sNodeName.lastIndexOf('}')).toLowerCase(Locale.US);
                    // A comment inside xmms before any xmm has started still sees "xmms" as the
                    // last element and goes to the server; after that it goes to the most recent
                    // mapping file.
                    if ("xmms".equals(localname)) {
                        serverDescriptor.addComment(parser.getText());
                    } else if (mfi != null) {
                        mfi.addComment(parser.getText());
                    }
                }
                break;
        }
    }

    /**
     * Each stays null until the first comment at its depth arrives; the getters return these live
     * objects.
     */
    private List<String> comment0 = null;
    private List<String> comment1 = null;
    private List<String> comment2 = null;
    private HashMap<String, String> comment3 = null;

    List<String> getComment0() {
        return comment0;
    }

    List<String> getComment1() {
        return comment1;
    }

    List<String> getComment2() {
        return comment2;
    }

    HashMap<String, String> getComment3() {
        return comment3;
    }

    @Override
    public void documentEnd() {
    }

    @Override
    public void documentStart() {
    }

    Properties getEntireXSettings() {
        // Built fresh on each call. Unlike addProperty, it includes empty strings and ignores the
        // other property sources.
        final Properties entirexSettings = new Properties();
        if (exxBrokerID != null) {
            // The broker ID is normalized through BrokerDescriptor; an ID it reports as modified
            // also sets the non-encrypted flag.
            final BrokerDescriptor brokerDesc = new BrokerDescriptor(exxBrokerID);
            if (brokerDesc.isModifiedBrokerId()) {
                setNonEncrytedPassword(true);
            }
            entirexSettings.setProperty("entirex.server.brokerid", brokerDesc.getBrokerID());
        }
        if (exxService != null) {
            entirexSettings.setProperty("entirex.server.serveraddress", exxService);
        }
        if (exxBrokerSecurity != null) {
            entirexSettings.setProperty("entirex.server.security", exxBrokerSecurity);
        }
        if (exxEncryptionLevel != null) {
            entirexSettings.setProperty("entirex.server.encryptionlevel", exxEncryptionLevel);
        }
        if (exxCompressionLevel != null) {
            entirexSettings.setProperty("entirex.server.compresslevel", exxCompressionLevel);
        }
        if (exxUserid != null) {
            entirexSettings.setProperty("entirex.server.userid", exxUserid);
        }
        if (exxPassword != null) {
            entirexSettings.setProperty("entirex.server.password", exxPassword);            
        }
        return entirexSettings;
    }

    boolean isOptimizeConfiguration() {
        return optimizeConfiguration;
    }

    void setOptimizeConfiguration(final boolean value) {
        // Plain assignment, unlike the sticky password flag, so passing false clears it.
        optimizeConfiguration = value;
    }

    public List<ServerDescriptor> getTargetServer() {
        // Returns the live internal list, not a copy.
        return alServer;
    }
}
