package com.zallador.entirex.ims;

import com.zallador.entirex.rpcbridge.Configuration;

public class IMSConfiguration extends Configuration {

    /**
     * Hostname for IMS/Connect
     */
    public static final String IMS_HOST = "ims.host";

    /**
     * Port for IMS/Connect
     */
    public static final String IMS_PORT = "ims.port";

    /**
     * Datastore ID
     */
    public static final String IMS_DATASTORE_ID = "ims.datastoreid";

    /**
     * Userid
     */
    public static final String IMS_USERID = "ims.userid";

    /**
     * Password
     */
    public static final String IMS_PASSWORD = "ims.password";

    /**
     * Group ID
     */
    public static final String IMS_GROUPID = "ims.groupid";

    /**
     * LTerm
     */
    public static final String IMS_LTERM = "ims.lterm";


    /**
     * Flag for extended or old Connect Socket Exit protocol
     */
    public static final String IMS_USE_OLDEXIT = "ims.useoldexit";

    /**
     * Use IMS transaction code from program name.
     * Possible values are:
     * <code>yes</code> or <code>true</code> for the first 10 characters of the program name,
     * or the number of characters of the program name to use;
     * <code>0</code> means the program name is not used.
     */
    public static final String IMS_USE_PROGRAM_NAME = "ims.useprogramname";

    /* ExitName for the IMS Connect Socket Exit */
    public static final String IMS_EXITNAME = "ims.exitname";

    /**
     * SO Timeout
     */
    public static final String IMS_SOCKET_TIMEOUT = "ims.sockettimeout";

    /**
     * Wait for DFS message
     */
    public static final String IMS_CHECK_DFS = "ims.checkdfs";

    /**
     * Application Name.
     */
    public static final String IMS_APPL_NAME = "ims.applname";

    /**
     * SSL Parameters.
     */
    public static final String IMS_SSL_PARAMS = "ims.sslparams";

    /**
     * Folder for all server mapping files (svm files) for rpc servers.
     */
    static final String SERVER_MAPPING_FOLDER = "ims.mapping.folder";

    /**
     * Maximum length of a data segment in bytes.
     */
    public static final String IMS_SEGMENT_LENGTH = "ims.segment.length";

    /**
     * The bridge is limited to call type 'M' and uses CVM/SVM message mapping.
     */
    public IMSConfiguration(ImplementationType itype) {
        super(new IMSTransporter(),
                "IMS Connect",
                MessageType.MSG_TYPE_CVM_SVM,
                itype);
        setSupportedCallType('M');
    }

    public IMSConfiguration() {
        this(ImplementationType.IMPL_RPC_SERVER);
    }

    /**
     * Identifies this transport in error messages reported by the bridge.
     */
    @Override
    public String getErrorClass() {
        return "2011";
    }

    /**
     * The property is only set when given on the command line through the -mappingfolder option of
     * IMSRPCServer.
     */
    @Override
    protected String getServerMappingFolder() {
        return getBridgeProperties().getStringProperty(SERVER_MAPPING_FOLDER);
    }

}
