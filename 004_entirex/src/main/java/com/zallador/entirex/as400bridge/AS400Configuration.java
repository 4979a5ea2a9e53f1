package com.zallador.entirex.as400bridge;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.rpcbridge.Configuration;

/**
 * AS/400 Configuration
 */
public class AS400Configuration extends Configuration {

    // Set System Property: AS400Server without user interaction
    static {
        // Runs once when the class loads, before any toolbox connection is built, so a missing
        // sign-on value never opens a prompt window on a server without a user.
        System.setProperty("com.ibm.as400.access.AS400.guiAvailable", "false");
    }

    // Server Mapping Folder Property Name
    static final String SERVER_MAPPING_FOLDER = "as400.mapping.folder";

    // AS/400 Server Host
    public static final String AS400_SERVER_HOST = "as400.host";
    // AS/400 Server User
    public static final String AS400_SERVER_USER = "as400.userid";
    // AS/400 Server Password
    public static final String AS400_SERVER_PASSWORD = "as400.password";
    // Param path for the called AS400 RPC program
    public static final String AS400_PROGRAM_PATH = "as400.programpath";
    // Timeout in seconds
    public static final String AS400_TIMEOUT = "as400.timeout";

    /**
     * Error Class Value
     */
    private static final String AS400_ERROR_CLASS = "2015";

    /**
     * Checks availability of the IBM Toolbox for Java AS400 jar
     *
     * @return true, if jt400.jar has been found
     */
    public static boolean isAS400Available() {
        try {
            // Loading a toolbox class by name probes for jt400.jar without linking against it, so
            // callers can check before touching any toolbox type.
            Class.forName("com.ibm.as400.access.Copyright");
            return true;
        } catch (final ClassNotFoundException e) {
            return false;
        } catch (SecurityException | IllegalArgumentException e) {
            // Only these failures are logged; a plain missing class is the expected case and
            // returns false silently.
            Dump.loga("Loading jt400.jar failed: " + e);
            return false;
        }
    }

    // AS/400 default constructor
    public AS400Configuration() {
        this(ImplementationType.IMPL_RPC_SERVER);
    }

    // AS/400 specific constructor
    public AS400Configuration(final ImplementationType itype) {
        // Each configuration owns a new transporter instance.
        super(
            new AS400Transporter(),
            "IBM(R) AS/400(R)",
            MessageType.MSG_TYPE_CVM_SVM,
            itype
        );
        // Only call type 'B' is supported by this configuration.
        setSupportedCallType('B');
    }

    // AS/400 Error class
    @Override
    public String getErrorClass() {
        // Used as the prefix of logged error codes, giving e.g. "20150050" for a failed call.
        return AS400_ERROR_CLASS;
    }

    // Returns default Buffer Type
    @Override
    protected char getBufferTypeDefault() {
        return 'S';
    }

    /**
     * @return the folder of the SVM files, set by -mappingfolder of AS400RPCServer
     */
    @Override
    protected String getServerMappingFolder() {
        return getBridgeProperties().getStringProperty(SERVER_MAPPING_FOLDER);
    }

}
