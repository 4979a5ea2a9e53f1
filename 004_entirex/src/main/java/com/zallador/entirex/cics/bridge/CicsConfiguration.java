/*
 * Sets up the bridge for a CICS ECI target. It binds a CicsTransporter and a COBOL transformer to
 * the generic Configuration and defines the property keys that the CICS classes read. It also
 * supplies CICS-specific values for the error class, the buffer type and the mapping folder.
 */
package com.zallador.entirex.cics.bridge;

import com.zallador.entirex.cobol.CobolTransformer;
import com.zallador.entirex.rpcbridge.BridgeProperties;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TransformerInterface;

public class CicsConfiguration extends Configuration {
    /**
     * Keys read by CicsTransporter and Session; the userid, password and transaction keys are also
     * looked up per call in the machine's dynamic parameters.
     */
    public static final String CICS_ECI_HOST = "cics.host";
    public static final String CICS_ECI_PORT = "cics.port";
    public static final String CICS_ECI_USERID = "cics.userid";
    public static final String CICS_ECI_PASSWORD = "cics.password";
    public static final String CICS_ECI_SOCKET_TIMEOUT = "cics.sockettimeout";
    public static final String CICS_SSL_PARAMS = "cics.sslparams";
    public static final String CICS_TRANSACTION_ID = "cics.transaction";
    /**
     * Package-private; CicsRpcServer binds its -mappingfolder option to this key.
     */
    static final String SERVER_MAPPING_FOLDER = "cics.mapping.folder";
    public static final String CICS_NO_DISCONNECT = "cics.nodisconnect";
    public static final String CICS_ECI_APPLID_PREFIX = "cics.applicationid.prefix";
    public static final String CICS_ECI_INITIALIZE_WITH_BLANK_VALUES = "cics.init.to.blanks";

    /**
     * Constructor.
     */
    public CicsConfiguration(ImplementationType itype) {
        super(new CicsTransporter(), "CICS ECI",
                MessageType.MSG_TYPE_CVM_SVM, itype);
        setSupportedCallType('D');
    }

    public CicsConfiguration() {
        this(ImplementationType.IMPL_RPC_SERVER);
    }

    /**
     * This method returns a Bridge Error Class.
     *
     * @return the Bridge Error Class for a CICS
     * <br>specific transformer implementation.
     */
    public String getErrorClass() {
        return "2012";
    }

    /**
     * If a transformer for this specific implementation is needed this Method should be overridden.
     *
     * @return the transformer for CICS
     */
    protected TransformerInterface<RequestResponseData> getImplementationSpecificTransformer() {
        // Built from the target encoding, the cobol.ignore.decimal.error flag and the
        // cics.init.to.blanks flag as they stand when the transformer is requested.
        BridgeProperties bridgeProperties = getBridgeProperties();
        return new CobolTransformer(bridgeProperties.getStringProperty(
                "entirex.bridge.targetencoding"),
                bridgeProperties.getBooleanProperty("cobol.ignore.decimal.error"),
                bridgeProperties.getBooleanProperty(CICS_ECI_INITIALIZE_WITH_BLANK_VALUES));
    }

    /**
     * @return the default buffer type
     */
    protected char getBufferTypeDefault() {
        return 'S';
    }

    /**
     * @return the server mapping folder
     */
    protected String getServerMappingFolder() {
        // CicsRpcServer registers "." as the default for the command that is mapped to this key.
        return getBridgeProperties().getStringProperty(SERVER_MAPPING_FOLDER);
    }
}
