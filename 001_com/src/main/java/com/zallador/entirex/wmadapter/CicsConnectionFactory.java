package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.cics.bridge.CicsConfiguration;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.rpcbridge.Configuration;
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
public class CicsConnectionFactory extends EntireXBridgeConnectionFactory {

    private static final long serialVersionUID = 2L;

    /**
     * System property for the application id prefix, passed on as "cics.applicationid.prefix" if set.
     */
    static final String ECI_APPLICATION_ID_PREFIX_PROPERTY_KEY = "watt.com.zallador.entirex.wmadapter.cics.eci.applicationid.prefix";

    /**
     * System property passed on as "cics.ignore.packed.error" if set.
     */
    static final String ECI_IGNORE_PACKED_ERROR_PROPERTY_KEY = "watt.com.zallador.entirex.wmadapter.cics.eci.ignore.packed.error";

    /**
     * System property passed on as "cics.init.to.blanks" if set.
     */
    static final String ECI_INIT_TO_BLANKS_PROPERTY_KEY = "watt.com.zallador.entirex.wmadapter.cics.eci.init.to.blanks";

    /**
     * Get the CICS password for this connection factory.
     *
     * @return cics password for this connection factory, null if empty
     */
    public String getCicsPassword() {
        try {
            // An empty password is reported as null. Null stays null, and any other value is
            // returned unchanged.
            return cicsPassword == null || cicsPassword.length() != 0 ? cicsPassword : null;
        } catch (CicsConnectionFactoryException e) {
            return null;
        }
    }

    /**
     * Get the CICS userid for this connection factory.
     *
     * @return cics userid for this connection factory
     */
    public String getCicsUserid() {
        return cicsUserid;
    }

    /**
     * Get the cobol meta data information.
     * @return the cobol meta data information
     */
    public String getCobolMetadataInformation() {
        return cobolMetadataInformation;
    }

    /**
     * Get the encoding for this connection factory, which is cp037 by default.
     *
     * @return encoding for this connection factory
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Get the host, on which the CICS is running. 
     * @return CICS host.
     */
    public String getHost() {
        return host;
    }

    /**
     * Get the port, on which the CICS is running. 
     * @return CICS port.
     */
    public String getPort() {
        return port;
    }

    /**
     * Returns the socket timeout which is used to connect the CICS server.
     * @return  the socket timeout, null if empty
     */
    public String getSocketTimeout() {
        try {
            // An empty timeout is reported as null. Null stays null, and any other value,
            // including the default "10000", is returned unchanged.
            return socketTimeout == null || socketTimeout.length() != 0 ? socketTimeout : null;
        } catch (CicsConnectionFactoryException e) {
            return null;
        }
    }

    /**
     * Returns the parameters to configure SSL.
     * @return SSL parameter string.
     */
    public String getSslParams() {
        return sslParams;
    }

    /**
     * Returns transactionid, which is used by ECI.
     * @return transactionId
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Set the CICS password for this connection factory. Don't write the password into a log file.
     *
     * @param cicsPassword password for this connection factory
     */
    public void setCicsPassword(String cicsPassword) {
        try {
            this.cicsPassword = cicsPassword;
        } catch (CicsConnectionFactoryException e) {
        }
    }

    /**
     * Set the CICS userid for this connection factory.
     *
     * @param cicsUserid userid for this connection factory
     */
    public void setCicsUserid(String cicsUserid) {
        try {
            this.cicsUserid = cicsUserid;
        } catch (CicsConnectionFactoryException e) {
        }
    }

    /**
     * Set the cobol meta data information.
     * @param cobolMetadataInformation the cobol meta data information.
     */
    public void setCobolMetadataInformation(String cobolMetadataInformation) {
        try {
            this.cobolMetadataInformation = cobolMetadataInformation;
        } catch (CicsConnectionFactoryException e) {
        }
    }

    /**
     * Set the encoding; an empty value is stored as null.
     * @param encoding the encoding.
     */
    public void setEncoding(String encoding) {
        // Null and empty both end up as null, so addProperties then writes an empty target
        // encoding instead of "cp037".
        this.encoding = encoding == null ? encoding : encoding.length() == 0 ? null : encoding;
    }

    /**
     * Set the host where the CICS is running.
     * @param host CICS host.
     */
    public void setHost(String host) {
        try {
            this.host = host;
        } catch (CicsConnectionFactoryException e) {
        }
    }

    /**
     * Set the port where the CICS is running.
     * @param port CICS port.
     */
    public void setPort(String port) {
        try {
            this.port = port;
        } catch (CicsConnectionFactoryException e) {
        }
    }

    /**
     * Set the socket timeout which is used to connect the CICS server.
     * @param sockettimeout - the socket timeout
     */
    public void setSocketTimeout(String sockettimeout) {
        try {
            this.socketTimeout = sockettimeout;
        } catch (CicsConnectionFactoryException e) {
        }
    }

    /**
    * Set the parameters to configure SSL.
    * @param arg the SSL parameter string
    */
    public void setSslParams(String arg) {
        try {
            sslParams = arg;
        } catch (CicsConnectionFactoryException e) {
        }
    }

    /**
     * Set the TransactionID used by ECI
     *
     * @param transactionId The transaction ID.
     */
    public void setTransactionId(String transactionId) {
        try {
            this.transactionId = transactionId;
        } catch (CicsConnectionFactoryException e) {
        }
    }

    @Override
    /**
     * Adds the CICS properties.
     * @param out the properties
     */
    protected void addProperties(Properties out) {
        try {
            // Only encoding and host are trimmed; the other values are passed as entered. Nulls
            // become empty strings because Properties rejects null values.
            out.put("entirex.bridge.targetencoding", encoding == null ? "" : encoding.trim());

            out.put("cics.host", host == null ? "" : host.trim());
            out.put("cics.port", port == null ? "" : port);
            out.put("cics.userid", cicsUserid == null ? "" : cicsUserid);
            out.put("cics.password", cicsPassword == null ? "" : cicsPassword);
            out.put("cics.sockettimeout", socketTimeout == null ? "" : socketTimeout);
            out.put("cics.sslparams", sslParams == null ? "" : sslParams);

            //  some special cics bridge properties
            out.put("cics.transaction", transactionId == null ? "" : transactionId);

            // check property set properties
            String property;
            // These keys are added only when the system property is set, so an unset property
            // leaves the key absent rather than empty.
            property = System.getProperty(ECI_APPLICATION_ID_PREFIX_PROPERTY_KEY);
            if (property != null) {
                out.put("cics.applicationid.prefix", property);
            }
            property = System.getProperty(ECI_IGNORE_PACKED_ERROR_PROPERTY_KEY);
            if (property != null) {
                out.put("cics.ignore.packed.error", property);
            }
            property = System.getProperty(ECI_INIT_TO_BLANKS_PROPERTY_KEY);
            if (property != null) {
                out.put("cics.init.to.blanks", property);
            }
        } catch (CicsConnectionFactoryException e) {
        }
    }

    @Override
    protected EntireXBridgeConnection createBridgeConnection(Properties out)
            throws UnsupportedEncodingException, MetaDataException, XMLException, BrokerException {
        try {
            DynamicLibrary dl = new DynamicLibrary(getPropertyFile(), getMetadataInformation(), cobolMetadataInformation, false);
            // The COBOL metadata feeds the DynamicLibrary. DYNAMIC_PARAMS and the true flag differ
            // from the ApplinX factory, which passes null and false.
            return new EntireXBridgeConnection(DYNAMIC_PARAMS, new CicsConfiguration(Configuration.ImplementationType.IMPL_ADAPTER_CONNECTION), dl, out, true);
        } catch (CicsConnectionFactoryException e) {
            return null;
        }
    }

    @Override
    protected void fillConnectionDescriptor(WmDescriptor d, Locale locale) throws AdapterException {
        try {
            d.createGroup("EntireXAbstractConnection", new String[] { "host", "port",
                    "transactionId", "encoding",
                    "socketTimeout", "cicsUserid",
                    "cicsPassword", "sslParams",
                    "propertyFile", "metadataInformation", "cobolMetadataInformation"
            });
            // Host, port and transactionId must be non-empty. The user id and password are limited
            // to 8 characters, and the password is masked.
            d.setMinStringLength("host", 1);
            d.setMinStringLength("port", 1);
            d.setMinStringLength("transactionId", 1);

            d.setMaxStringLength("cicsPassword", 8);
            d.setMaxStringLength("cicsUserid", 8);

            d.setHidden("verbose");
            d.setHidden("propertyFile");
            d.setHidden("cobolMetadataInformation");
            d.setPassword("cicsPassword");
        } catch (CicsConnectionFactoryException e) {
        }
    }

    @Override
    protected String getHostName() {
        try {
            // This is built from the raw, untrimmed fields. Host "h" and port "3000" give
            // "h:3000".
            return host + ":" + port;
        } catch (CicsConnectionFactoryException e) {
            return null;
        }
    }

    @Override
    protected String getServerName() {
        // The ECI transaction id serves as the server name, "CPMI" unless changed.
        return transactionId;
    }

    @Override
    protected String getServiceTemplate() {
        return EntireXAdapterConstants.CICS_CLIENT_SERVICE_TEMPLATE;
    }

    @Override
    protected String hasLicense(LicenseCheck lc) {
        try {
            // A null result means licensed. A null LicenseCheck skips the check; otherwise the
            // CICS error message is returned when no CICS license is present.
            return lc == null || lc.hasCICSLicense() ? null : lc.getCICSErrormessage();
        } catch (CicsConnectionFactoryException e) {
            return null;
        }
    }

    @Override
    protected String getType() {
        return "CICS ECI";
    }

    /* private dynamicParams variables */
    private static final String DYNAMIC_PARAMS[] = { "cics.userid", "cics.password", "cics.transaction" };

    /* private property variables */
    private String encoding = "cp037";
    private String host;
    private String port;
    private String transactionId = "CPMI";
    private String cicsUserid;
    private String cicsPassword;
    private String cobolMetadataInformation;
    private String sslParams;
    private String socketTimeout = "10000";
}
