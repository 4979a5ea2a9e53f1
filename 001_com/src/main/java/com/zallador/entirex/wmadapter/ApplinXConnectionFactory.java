/*
 * Configures the ApplinX variant of the bridge connection factory. Host, port and the secure flag
 * are held as strings set through the property accessors. addProperties publishes them as
 * apx.server.* connection properties, with null turned into an empty string.
 * fillConnectionDescriptor shapes the descriptor group for these fields. createBridgeConnection
 * builds a DynamicLibrary from the inherited property file and metadata information and pairs it
 * with a fresh ApplinXConfiguration. No license check is made, and the server name is always
 * empty.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.applinx.ApplinXConfiguration;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.xml.rt.XMLException;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmDescriptor;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;

/**
 * Adapter Connection Factory, which extends {@link EntireXBridgeConnectionFactory}.
 * This connection factory is used by the ADK to obtain a connection.
 */
public class ApplinXConnectionFactory extends EntireXBridgeConnectionFactory {

    private static final long serialVersionUID = 2L;

    @Override
    protected void addProperties(Properties addTo) {
        // Null values become "" because Properties, being a Hashtable, throws NullPointerException
        // on a null value.
        addTo.put("apx.server.address", host == null ? "" : host);
        addTo.put("apx.server.port", port == null ? "" : port);
        addTo.put("apx.server.issecured", isSecured == null ? "" : isSecured);
    }

    @Override
    protected String getHostName() {
        try {
            // String concatenation renders null as "null": host "apxhost" and port "3001" give
            // "apxhost:3001", while both unset give "null:null".
            return host  + ":" + port;
        } catch (ApplinXConnectionFactoryParseException e) {
            return null;
        }
    }

    @Override
    protected String getServerName() {
        return "";
    }

    @Override
    protected void fillConnectionDescriptor(WmDescriptor d, Locale locale) throws AdapterException {
        try {
            d.createGroup("EntireXAbstractConnection", new String[] { "host", "port", "isSecured", "propertyFile", "metadataInformation"});
            // host and port need at least one character, and isSecured is limited to the two
            // strings false and true.
            d.setMinStringLength("host", 1);
            d.setMinStringLength("port", 1);
            d.setHidden("propertyFile");
            d.setHidden("verbose");
            d.setValidValues("isSecured", new String[] { "false", "true" });
        } catch (ApplinXConnectionFactoryParseException e) {
        }
    }

    @Override
    protected String getServiceTemplate() {
        return EntireXAdapterConstants.APX_CLIENT_SERVICE_TEMPLATE;
    }

    /////////////////////////////////////////////////////////////////////////////
    //                          property accessors
    /////////////////////////////////////////////////////////////////////////////

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        try {
            this.host = host;
        } catch (ApplinXConnectionFactoryParseException e) {
        }
    }

    public String getPort() {
        return port;
    }

    public void setPort(String address) {
        try {
            this.port = address;
        } catch (ApplinXConnectionFactoryParseException e) {
        }
    }

    public String getIsSecured() {
        return isSecured;
    }

    public void setIsSecured(String isSecured) {
        try {
            this.isSecured = isSecured;
        } catch (ApplinXConnectionFactoryParseException e) {
        }
    }

    @Override
    protected EntireXBridgeConnection createBridgeConnection(Properties addToConnectProps)
            throws UnsupportedEncodingException, MetaDataException, XMLException, BrokerException {
        try {   
            // the adapter configuration
            ApplinXConfiguration configuration = new ApplinXConfiguration();

            // create the DynamicLibrary and EntireXBridgeConnection
            DynamicLibrary dl = new DynamicLibrary(getPropertyFile(), getMetadataInformation(), null, false);
            // Passes null where the CICS factory passes its dynamic parameter names, and false
            // where that factory passes true.
            return new EntireXBridgeConnection(null, configuration, dl, addToConnectProps, false);
        } catch (ApplinXConnectionFactoryParseException e) {
            return null;
        }
    }

    @Override
    /**
     * No license check is done for ApplinX.
     * @param lc the license result
     * @return always null
     */
    protected String hasLicense(LicenseCheck lc) {
        // Null means no license error message, matching the CICS factory, where null is returned
        // once the license check passes.
        return null;
    }

    @Override
    protected String getType() {
        return "ApplinX";
    }

    /* private property variables */
    private String host;
    private String port;
    /**
     * Defaults to "false", so addProperties emits "false" rather than "" when it is never set;
     * host and port have no default and emit "".
     */
    private String isSecured = "false";
}
