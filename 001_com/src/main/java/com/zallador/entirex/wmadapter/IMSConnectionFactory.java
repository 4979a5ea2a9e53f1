/*
 * Holds the settings for one IMS Connect connection as JavaBean properties, describes them to the
 * adapter framework through a WmDescriptor, and turns them into the Properties and bridge
 * connection that the inherited factory code uses. fillConnectionDescriptor declares which
 * properties are shown, and which are required, hidden, masked or limited to true/false.
 * addProperties copies each field into an "ims." or "entirex.bridge." key and writes an empty
 * string for null. createBridgeConnection then builds an EntireXBridgeConnection from those
 * Properties, a DynamicLibrary and an IMSConfiguration. Several getters turn empty values into
 * null or into a fixed default, but addProperties reads the fields directly.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.ims.IMSConfiguration;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.xml.rt.XMLException;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmDescriptor;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;

/**
 * The connection factory realization class is a simple JavaBean.
 * It defines the property setter/getter methods
 * It specifies the connection descriptor
 */
public class IMSConnectionFactory extends EntireXBridgeConnectionFactory {

    /**
     * Property keys handed to every EntireXBridgeConnection made by createBridgeConnection; all
     * but ims.segment.length are keys that addProperties also writes.
     */
    private static final String[] DYNAMIC_PARAMS = { "ims.userid", "ims.password",
            "ims.groupid", "ims.applname", "ims.datastoreid",
            "ims.lterm", "ims.segment.length" };

    // Hostname of IMS Connect Server
    private String host;

    // Portnumber of IMS Connect Server
    private String port;

    // The IMS Connect timeout
    private String socketTimeout = "10000";

    // The IMS data store name
    private String datastoreid;

    // The SSL parameter string
    private String sslParams;

    // The Encoding when transformation from XML to IMS data has to
    // take place
    private String encoding = "cp037";

    // The user id for IMS authentication
    private String imsuserid;

    // The password for IMS authentication
    private String imspassword;

    // Optional groupid if IMS security is used
    private String groupid;

    // Optional application name if IMS security is used
    private String applName;

    // LLBA Specific TPIPE parameters
    private String lterm;

    // LLBA Specific exit parameters
    private String exitName;
    /**
     * Kept as the text "true" or "false"; the getter falls back to "true" when the field is null
     * or empty, and the descriptor limits the choice to those two values.
     */
    private String useOldexit = "true";

    // LLBA Specific PGNM parameter
    private String useProgramName = "false";

    // LLBA Specific DFSCD usage
    private String checkDFS = "true";

    // Optional, not normally set
    private String clientid;

    // The cobol metadata information data that is used to generate the metadata
    private String cobolMetadataInformation;

    private static final long serialVersionUID = 2L;

    public IMSConnectionFactory() {
        super();
    }

    protected String getType() {
        return "IMS Connect";
    }

    public String getApplName() {
        return applName;
    }

    /**
     * Null or empty gives "true", the same as the field's initial value, so callers always get a
     * non-empty flag.
     */
    public String getCheckDFS() {
        if (checkDFS == null || checkDFS.length() == 0)
            return "true";
        return checkDFS;
    }

    public String getClientid() {
        return clientid;
    }

    public String getCobolMetadataInformation() {
        return cobolMetadataInformation;
    }

    public String getDatastoreid() {
        return datastoreid;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getExitName() {
        return exitName;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getHost() {
        return host;
    }

    /**
     * An empty password is reported as null, e.g. "" gives null, while any non-empty value is
     * returned unchanged.
     */
    public String getImspassword() {
        if (imspassword != null && imspassword.length() == 0)
            return null;
        return imspassword;
    }

    public String getImsuserid() {
        return imsuserid;
    }

    public String getLterm() {
        return lterm;
    }

    public String getPort() {
        return port;
    }

    /**
     * An empty timeout is reported as null; the field starts as "10000", so an untouched factory
     * returns "10000".
     */
    public String getSocketTimeout() {
        if (socketTimeout != null && socketTimeout.length() == 0)
            return null;
        return socketTimeout;
    }

    public String getSslParams() {
        return sslParams;
    }

    /**
     * Null or empty gives "true", the field's initial value.
     */
    public String getUseOldexit() {
        if (useOldexit == null || useOldexit.length() == 0)
            return "true";
        return useOldexit;
    }

    /**
     * Null or empty gives "false", the field's initial value.
     */
    public String getUseProgramName() {
        if (useProgramName == null || useProgramName.length() == 0)
            return "false";
        return useProgramName;
    }

    public void setApplName(String applName) {
        this.applName = applName;
    }

    public void setCheckDFS(String checkDFS) {
        this.checkDFS = checkDFS;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public void setCobolMetadataInformation(String cobolMetadataInformation) {
        this.cobolMetadataInformation = cobolMetadataInformation;
    }

    public void setDatastoreid(String datastoreid) {
        this.datastoreid = datastoreid;
    }

    /**
     * An empty encoding is stored as null, so setEncoding("") replaces the cp037 default, and
     * addProperties then writes "" for entirex.bridge.targetencoding.
     */
    public void setEncoding(String encoding) {
        if (encoding != null && encoding.length() == 0)
            encoding = null;
        this.encoding = encoding;
    }

    public void setExitName(String exitName) {
        this.exitName = exitName;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setImspassword(String imspassword) {
        this.imspassword = imspassword;
    }

    public void setImsuserid(String imsuserid) {
        this.imsuserid = imsuserid;
    }

    public void setLterm(String lterm) {
        this.lterm = lterm;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSocketTimeout(String socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setSslParams(String sslParams) {
        this.sslParams = sslParams;
    }

    public void setUseOldexit(String useOldexit) {
        this.useOldexit = useOldexit;
    }

    public void setUseProgramName(String useProgramName) {
        this.useProgramName = useProgramName;
    }

    /**
     * Every key is always written, even when its field is unset, so a consumer sees "" rather than
     * a missing entry; e.g. a null lterm becomes ims.lterm="".
     */
    protected void addProperties(Properties p) {
        // Common
        p.put("entirex.bridge.targetencoding", encoding == null ? "" : encoding);
        // IMS specific properties
        p.put("ims.host", host == null ? "" : host);
        p.put("ims.port", port == null ? "" : port);
        p.put("ims.datastoreid", datastoreid == null ? "" : datastoreid);
        p.put("ims.userid", imsuserid == null ? "" : imsuserid);
        p.put("ims.password", imspassword == null ? "" : imspassword);
        p.put("ims.sockettimeout", socketTimeout == null ? "" : socketTimeout);
        p.put("ims.groupid", groupid == null ? "" : groupid);
        p.put("ims.lterm", lterm == null ? "" : lterm);
        p.put("ims.exitname", exitName == null ? "" : exitName);
        p.put("ims.useoldexit", useOldexit == null ? "" : useOldexit);
        // Forced to "false" whenever COBOL metadata is present or the flag is null; e.g.
        // useProgramName="true" with cobolMetadataInformation set still writes "false", and only a
        // null cobolMetadataInformation lets "true" through.
        p.put("ims.useprogramname", useProgramName == null || cobolMetadataInformation != null ? "false" : useProgramName);
        p.put("ims.sslparams", sslParams == null ? "" : sslParams);
        p.put("ims.applname", applName == null ? "" : applName);
        p.put("ims.checkdfs", checkDFS == null ? "" : checkDFS);
    }

    /**
     * The DynamicLibrary is built from the inherited property file and metadata plus this
     * factory's COBOL metadata, and the IMSConfiguration is created for the adapter connection
     * implementation type.
     */
    protected EntireXBridgeConnection createBridgeConnection(
            Properties p)
            throws UnsupportedEncodingException, MetaDataException, XMLException, BrokerException {
        DynamicLibrary dl = new DynamicLibrary(getPropertyFile(),
                getMetadataInformation(), cobolMetadataInformation, false);
        IMSConfiguration conf = new IMSConfiguration(Configuration.ImplementationType.IMPL_ADAPTER_CONNECTION);
        return new EntireXBridgeConnection(DYNAMIC_PARAMS, conf, dl, p, true);
    }

    /**
     * Because the ternary binds more loosely than &&, its test is "lc is non-null and has no IMS
     * license"; only then is the IMS error message returned, otherwise null.
     */
    protected String hasLicense(LicenseCheck lc) {
        return (lc != null && (!lc.hasIMSLicense()) ? lc.getIMSErrormessage()
                : null);
    }

    /**
     * Every property that the editor shows must be named in the group; the later calls only adjust
     * entries by name.
     */
    protected void fillConnectionDescriptor(WmDescriptor descriptor, Locale loc) throws AdapterException {
        try {
            String group = "EntireXAbstractConnection";
            descriptor.createGroup(group,
                    new String[] { "host", "port", "datastoreid", "encoding",
                            "socketTimeout", "checkDFS", "clientid",
                            "lterm", "useOldexit", "exitName"
                            , "imsuserid", "imspassword", "groupid"
                            , "applName", "sslParams"
                            , "propertyFile", "metadataInformation", "cobolMetadataInformation", "useProgramName"
                    });
            // host, port and datastoreid must each be at least one character long, so they cannot
            // be left empty in the connection editor.
            descriptor.setMinStringLength("host", 1);
            descriptor.setMinStringLength("port", 1);
            descriptor.setMinStringLength("datastoreid", 1);
            // Customize appearance, some options need not be exposed
            descriptor.setHidden("propertyFile");
            descriptor.setHidden("cobolMetadataInformation");
            descriptor.setHidden("verbose");
            descriptor.setHidden("clientid");
            // Masks the IMS password in the editor.
            descriptor.setPassword("imspassword");
            descriptor.setValidValues("useOldexit", new String[] { "true",
                    "false" });
            descriptor.setValidValues("checkDFS", new String[] { "true",
                    "false" });
        } catch (IMSConnectionFactoryException e) {
            return;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.entirex.wmadapter.EntireXBridgeConnectionFactory#getHostName()
     */
    protected String getHostName() {
        // Joins host and port with a colon, e.g. host "hostA" and port "4000" give "hostA:4000";
        // string concatenation turns a null part into "null".
        try {
            return host + ":" + port;
        } catch (IMSConnectionFactoryException e) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.entirex.wmadapter.EntireXBridgeConnectionFactory#getServerName()
     */
    protected String getServerName() {
        // The IMS data store id serves as the server name.
        return datastoreid;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.entirex.wmadapter.EntireXBridgeConnectionFactory#getServiceTemplate()
     */
    protected String getServiceTemplate() {
        // Names the client service template constant used for IMS connections.
        return EntireXAdapterConstants.IMS_CLIENT_SERVICE_TEMPLATE;
    }
}
