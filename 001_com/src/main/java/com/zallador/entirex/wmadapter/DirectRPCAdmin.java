/*
 * Exposes the embedded Direct RPC service's settings and runtime state to Integration Server
 * pipelines as static service entry points. Most public methods first call init to refresh the
 * shared static directRPC and logger from the EntireXAdapter singleton. Getters then read a value
 * from DirectRPC and write it as text under a fixed pipeline key. Setters read text from the
 * pipeline, convert it through the private helpers and pass it to a DirectRPC change or set
 * method, turning selected runtime exceptions into ServiceException after logging. List methods
 * build one IData element per service, running server or statistics row and attach the array to
 * the pipeline.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.directrpc.Constants;
import com.zallador.entirex.directrpc.DirectRPC;
import com.zallador.entirex.directrpc.Server;
import com.zallador.entirex.directrpc.Service;
import com.wm.adk.log.ARTLogger;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.SortedSet;

public final class DirectRPCAdmin {
    /**
     * Pipeline key names that callers see, e.g. TCP_PORT_NUMBER_1 reads and writes the entry
     * tcpPortNumber1; getters and setters for the same setting share one key so a value read can
     * be written back unchanged.
     */
    private static final String LOGGING_LEVEL    = "loggingLevel";
    private static final String TCP_PORT_NUMBER_1 = "tcpPortNumber1";
    private static final String SSL_PORT_NUMBER_1 = "sslPortNumber1";
    private static final String STATUS           = "status";
    private static final String LOGFILE_NAME     = "logFileName";
    private static final String AUTO_START       = "autoStart";
    private static final String JMX_ENABLED      = "JMXEnabled";
    private static final String SERVER_PUID      = "serverPuid";
    private static final String SERVICE_NAME     = "serviceName";
    private static final String STARTUP_ERROR    = "startupError";
    private static final String WIN_UNIX_DEF_CHARSET   = "charsetWindowsUnix";
    private static final String IBM_MF_DEF_CHARSET = "charsetIbmMf";
    private static final String SIEMENS_MF_DEF_CHARSET  = "charsetSiemensMf";
    private static final String APP_MON_ENABLED     = "appMonEnabled";
    private static final String APP_MON_COLLECTOR_ID = "appMonCollectorId";
    private static final String KEY_STORE_ALIAS = "keyStoreAlias";
    private static final String TRUST_STORE_ALIAS = "trustStoreAlias";
    private static final String SSL_CLIENT_AUTH = "clientAuthentication";
    private static final String SHUTDOWN_OPTION = "shutdownOption";
    private static final String TLS_PROTOCOLS   = "tlsProtocols";
    private static final String CIPHER_SUITES   = "cipherSuites";
    /**
     * Assigned exactly once in the static initializer below; it holds null when construction
     * throws DirectRPCAdmin$ParseException.
     */
    static final DirectRPCAdmin _instance;
    /**
     * Static state shared by every service method and replaced on each init call, so a method
     * reads whatever the most recent init fetched, from any caller.
     */
    private static DirectRPC directRPC = null;
    private static ARTLogger logger = null;

    static {
        // Assigning through a local lets both the success and the catch path feed the single write
        // to the final field _instance.
        DirectRPCAdmin instance;
        try {
            instance = new DirectRPCAdmin();
        } catch (DirectRPCAdmin$ParseException e) {
            instance = null;
        }
        _instance = instance;
    }

    /**
     * Builds a new instance on every call and returns null instead of propagating
     * DirectRPCAdmin$ParseException.
     */
    static DirectRPCAdmin _newInstance() {
        try {
            return new DirectRPCAdmin();
        } catch (DirectRPCAdmin$ParseException e) {
            return null;
        }
    }

    /**
     * Plain cast: null passes through as null, and any object of another type throws
     * ClassCastException.
     */
    static DirectRPCAdmin _cast(Object object) {
        return (DirectRPCAdmin)object;
    }

    /**
     * Fetches the instance and the logger of the running adapter, so both fields are always
     * assigned together and a restarted adapter's instance is used.
     */
    private static void init() {
        EntireXAdapter instance = EntireXAdapter.getInstance();
        directRPC = instance.getDirectRPCInstance();
        logger = instance.getLogger();
    }

    /**
     * getAll
     * Retrieves some initial information about the
     * embedded Direct RPC service
     *
     */
    public static void getAll(IData pipeline) {
        // Refreshes the shared fields before the first read; the two port getters called below run
        // init again on their own.
        init();
        putBooleanToIData(pipeline, AUTO_START, directRPC.getAutoStart());
        putBooleanToIData(pipeline, JMX_ENABLED, directRPC.isJmxEnabled());
        putStringToIData(pipeline, LOGGING_LEVEL, levelToString(directRPC.getLoggingLevel()));
        // The public port getters write the ports, so an unset port (0) shows up here as an empty
        // string as well.
        getTCPPortNumber (pipeline);
        getSSLPortNumber (pipeline);
        putStringToIData(pipeline, STATUS, directRPC.getStatus());
        putStringToIData(pipeline, WIN_UNIX_DEF_CHARSET, directRPC.getWindowsUnixDefaultCharset());
        putStringToIData(pipeline, IBM_MF_DEF_CHARSET, directRPC.getIbmMainframeDefaultCharset());
        putStringToIData(pipeline, SIEMENS_MF_DEF_CHARSET, directRPC.getSiemensMainframeDefaultCharset());
        putBooleanToIData(pipeline, APP_MON_ENABLED, directRPC.isApplicationMonitoringEnabledExternal());
        putStringToIData(pipeline, APP_MON_COLLECTOR_ID, directRPC.getAppMonCollectorIDExternal());
        putStringToIData(pipeline, KEY_STORE_ALIAS, directRPC.getKeyStoreName());
        // The startup error comes from the adapter, not from DirectRPC, and is written only when
        // one is recorded; otherwise any startupError already in the pipeline stays as it was.
        String startupError = EntireXAdapter.getInstance().getDirectRPCStartupError();
        if (startupError != null)
            putStringToIData(pipeline, STARTUP_ERROR, startupError);
    }

    /**
     * getLogFileName
     */
    public static void getLogFileName(IData pipeline) {
        try {
            init();
            putStringToIData(pipeline, LOGFILE_NAME, directRPC.getLogFileName());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * getAutoStart
     */
    public static void getAutoStart(IData pipeline) {
        try {
            init();
            putBooleanToIData(pipeline, AUTO_START, directRPC.getAutoStart());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * setAutoStart
     */
    public static void setAutoStart(IData pipeline) {
        try {
            init();
            // Only the text true, in any letter case, enables auto start; a missing key or text
            // such as yes or 1 passes false.
            boolean autoStart = getBooleanFromIData(pipeline, AUTO_START);
            directRPC.changeAutoStart(autoStart);
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * getJMXEnabled
     */
    public static void getJMXEnabled(IData pipeline) {
        try {
            init();
            putBooleanToIData(pipeline, JMX_ENABLED, directRPC.isJmxEnabled());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * setJMXEnabled
     */
    public static void setJMXEnabled(IData pipeline) throws ServiceException {
        init();
        boolean enable = getBooleanFromIData(pipeline, JMX_ENABLED);
        // The flag is stored before JMX is switched, so if enableJmx or disableJmx throws, the
        // stored flag still holds the new value while the error is reported.
        directRPC.setJmxEnabled(enable);
        try {
            if (enable) {
                directRPC.enableJmx();
            } else {
                directRPC.disableJmx();
            }
        } catch (Exception e) {
            // Any exception from the switch, checked or unchecked, is logged with code 700 and
            // wrapped, with e.toString() in both the log line and the ServiceException message.
            logger.logError(700, "Error during setJMXEnabled: " + e.toString());
            throw new ServiceException("Error during setJMXEnabled: " + e.toString());
        }
    }

    /**
     * getAppMonEnabled
     */
    public static void getAppMonEnabled(IData pipeline) {
        try {
            init();
            putBooleanToIData(pipeline, APP_MON_ENABLED, directRPC.isApplicationMonitoringEnabledExternal());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * setAppMonEnabled
     */
    public static void setAppMonEnabled(IData pipeline) {
        try {
            init();
            // Parsed like the other flags: only true in any case enables; anything else, including
            // a missing key, disables.
            boolean enable = getBooleanFromIData(pipeline, APP_MON_ENABLED);
            directRPC.setAppMonEnabledExternal(enable);
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * getAppMonCollectorId
     */
    public static void getAppMonCollectorId(IData pipeline) {
        try {
            init();
            putStringToIData(pipeline, APP_MON_COLLECTOR_ID, directRPC.getAppMonCollectorIDExternal());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * setAppMonCollectorId
     */
    public static void setAppMonCollectorId(IData pipeline) {
        try {
            init();
            // The value is passed as read, so a missing key passes null to the setter.
            directRPC.setAppMonCollectorIDExternal(getStringFromIData(pipeline, APP_MON_COLLECTOR_ID));
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * getLoggingLevel
     */
    public static void getLoggingLevel(IData pipeline) {
        try {
            init();
            putStringToIData(pipeline, LOGGING_LEVEL, levelToString(directRPC.getLoggingLevel()));
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * Keeps the first character and lowercases the rest, e.g. TRACE becomes Trace and dEBUG
     * becomes dEBUG lowered after the first letter, giving debug with a lowercase d kept; an empty
     * string returns empty and a null value throws NullPointerException from length().
     */
    private static String levelToString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        if (value.length() > 0)
            sb.append(value.charAt(0));
        for (int i = 1; i < value.length(); i++)
            sb.append(Character.toLowerCase(value.charAt(i)));
        return sb.toString();
    }

    /**
     * setLoggingLevel
     */
    public static void setLoggingLevel(IData pipeline) throws ServiceException {
        init();
        // The raw pipeline text is handed to DirectRPC; only IllegalArgumentException from it is
        // translated, so the message quotes the input, e.g. Invalid logging level foo.
        String loggingLevel = getStringFromIData(pipeline, LOGGING_LEVEL);
        try {
            directRPC.changeLoggingLevel(loggingLevel);
        } catch (IllegalArgumentException e) {
            logger.logError(700, "Error during setLoggingLevel: " + e.toString());
            throw new ServiceException("Invalid logging level " + loggingLevel);
        }
    }

    /**
     * getTCPPortNumber
     */
    public static void getTCPPortNumber(IData pipeline) {
        init();
        // A port of 0 means none is configured and is shown as an empty string; e.g. 3001 is
        // written as 3001, while 0 is written as an empty string.
        String value = Integer.toString(directRPC.getTCPPortNumber());
        if (value.equals("0"))
            value = "";
        putStringToIData(pipeline, TCP_PORT_NUMBER_1, value);
    }

    /**
     * setTCPPortNumber
     * Sets the TCP port number the DirectRPC service listens on.
     * Set to 0 if port number is not specified
     *
     */
    public static void setTCPPortNumber(IData pipeline) throws ServiceException {
        init();
        try {
            // Empty, blank or missing input becomes 0; text like 30a1 makes Integer.parseInt throw
            // NumberFormatException, a subclass of IllegalArgumentException, so the first catch
            // reports Invalid port number 30a1.
            int tcpPortNumber1 = getPortNumberFromIData(pipeline, TCP_PORT_NUMBER_1);
            directRPC.changeTCPPortNumber(1, tcpPortNumber1);
        } catch (IllegalArgumentException e) {
            logger.logError(700, "Error during setTCPPortNumber: " + e.toString());
            // The message re-reads the raw pipeline text, untrimmed, rather than showing the
            // parsed number.
            throw new ServiceException("Invalid port number " + getStringFromIData(pipeline, TCP_PORT_NUMBER_1));
        } catch (IllegalStateException e) {
            logger.logError(700, "Error during setTCPPortNumber: " + e.toString());
            // IllegalStateException from the change call gets this fixed message and loses its own
            // text, which only reaches the log.
            throw new ServiceException("Cannot change port number while active");
        }
    }

    /**
     * getSSLPortNumber
     */
    public static void getSSLPortNumber(IData pipeline) {
        init();
        // Same mapping as the TCP getter: 0 is shown as an empty string.
        String value = Integer.toString(directRPC.getSSLPortNumber());
        if (value.equals("0"))
            value = "";
        putStringToIData(pipeline, SSL_PORT_NUMBER_1, value);
    }

    /**
     * setSSLPortNumber
     * Sets the SSL port number the DirectRPC service listens on.
     * Set to 0 if port number is not specified
     *
     */
    public static void setSSLPortNumber(IData pipeline) throws ServiceException {
        init();
        try {
            // Parsed by the same helper as the TCP port, so blank input sets 0 and bad text is
            // reported as an invalid port number.
            int sslPortNumber1 = getPortNumberFromIData(pipeline, SSL_PORT_NUMBER_1);
            directRPC.changeSSLPortNumber(1, sslPortNumber1);
        } catch (IllegalArgumentException e) {
            logger.logError(700, "Error during setSSLPortNumber: " + e.toString());
            throw new ServiceException("Invalid port number " + getStringFromIData(pipeline, SSL_PORT_NUMBER_1));
        } catch (IllegalStateException e) {
            logger.logError(700, "Error during setSSLPortNumber: " + e.toString());
            throw new ServiceException("Cannot change port number while active");
        }
    }

    /**
     * getStatus
     */
    public static void getStatus(IData pipeline) {
        try {
            init();
            putStringToIData(pipeline, STATUS, directRPC.getStatus());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * start
     * Starts the Direct RPC Service
     */
    public static void start(IData pipeline) throws ServiceException {
        try {
            // Does not call init, so the shared fields are not refreshed here; the error path
            // fetches the logger straight from the adapter.
            EntireXAdapter.getInstance().startDirectRPC();
        } catch (RuntimeException e) {
            EntireXAdapter.getInstance().getLogger().logError(700, "Error during startup: " + e.toString());
            // Uses getMessage, so the ServiceException text omits the exception class name that
            // the logged toString includes.
            throw new ServiceException("Error during startup: " + e.getMessage());
        }
    }

    /**
     * stop
     * Stops the Direct RPC service
     */
    public static void stop(IData pipeline) throws ServiceException {
        try {
            init();
            // A RuntimeException from stop is logged at critical level, unlike the error level the
            // other methods use, then wrapped.
            directRPC.stop();
        } catch (RuntimeException e) {
            logger.logCritical(700, "Error during stop: " + e.toString());
            throw new ServiceException("Error during stop: " + e.getMessage());
        }
    }

    /**
     * getServices
     * Retrieves the current service table
     *
     */
    public static void getServices(IData pipeline) {
        init();
        // Arrays.asList wraps the service array as a fixed-size list; an empty array yields an
        // empty services array in the pipeline.
        Collection<Service> services = Arrays.asList(directRPC.getState().getServiceFactory().getServices());
        IData[] idatas = new IData[services.size()];
        int i = 0;
        for (Service service : services) {
            idatas[i] = IDataFactory.create();
            IDataCursor cursor2 = idatas[i++].getCursor();
            cursor2.insertAfter("name", service.getName());
            // The internal flag is the negation of isExternal, written as text true or false.
            cursor2.insertAfter("internal", service.isExternal() ? "false" : "true");
            cursor2.insertAfter("instances", Integer.toString(service.getInstances()));
            cursor2.insertAfter("requests", Long.toString(service.getRequests()));
            long pct = 0;
            if (service.getRequests() > 0)
                pct = 100L * service.getBusyServers() / service.getRequests();
            cursor2.insertAfter("busyservers", Long.toString(service.getBusyServers())+" ("+pct+"%)");
            // Each element's cursor is destroyed once its five fields are inserted in this order.
            cursor2.destroy();
        }
        IDataCursor cursor1 = pipeline.getCursor();
        // Unlike IDataUtil.put used by the scalar getters, insertAfter adds an entry rather than
        // replacing one with the same key.
        cursor1.insertAfter("services", idatas);
        cursor1.destroy();
    }

    /**
     * getRunningServers
     * Retrieves the list of current running servers
     *
     */
    public static void getRunningServers(IData pipeline) {
        try {
            init();
            // The set is walked in its sorted order, so the array follows the ordering defined for
            // Server.
            SortedSet<Server> servers = directRPC.getServers();
            IData[] idatas = new IData[servers.size()];
            int i = 0;
            for (Server server : servers) {
                idatas[i] = IDataFactory.create();
                IDataCursor cursor2 = idatas[i++].getCursor();
                cursor2.insertAfter("name", server.getName());
                // The puid is taken from each server's user session rather than from the server
                // itself.
                cursor2.insertAfter("puid", server.getUserSession().getPuid());
                cursor2.insertAfter("internal", server.isInternal() ? "true" : "false");
                // Internal takes precedence: an internal server is labelled Listener even if
                // isAttach is true; otherwise attach servers are Attach Server and all others RPC
                // Server.
                if (server.isInternal()) {
                    cursor2.insertAfter("stype", "Listener");
                } else if (server.isAttach()) {
                    cursor2.insertAfter("stype", "Attach Server");
                } else {
                    cursor2.insertAfter("stype", "RPC Server");
                }
                cursor2.insertAfter("anode", server.getAppNode());
                cursor2.insertAfter("aname", server.getAppName());
                cursor2.insertAfter("aversion", server.getAppVersion());
                cursor2.destroy();
            }
            IDataCursor cursor1 = pipeline.getCursor();
            cursor1.insertAfter("runningServers", idatas);
            cursor1.destroy();
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * shutdownServer
     * shutdowns the given Server
     *
     */
    public static void shutdownServer(IData pipeline) throws ServiceException {
        init();
        String pUID = getStringFromIData(pipeline, SERVER_PUID);
        // The option is read before the call. "QUIESCE" in any case maps to SHUTDOWN_QUIESCE, and
        // any other value, including a missing key, maps to SHUTDOWN_IMMED.
        short options = getOptionFromIData(pipeline);
        try {
            // A missing serverPuid passes null; a runtime failure is dumped with its stack trace
            // and rethrown with toString as the message, without going through the logger.
            directRPC.shutdownServer(pUID, options);
        } catch (RuntimeException e) {
            Dump.printStackTrace(e);
            throw new ServiceException(e.toString());
        }

    }

    /**
     * Shared by shutdownServer and shutdownService, both of which call it before invoking
     * DirectRPC.
     */
    private static short getOptionFromIData(IData pipeline) {
        try {
            String option = getStringFromIData(pipeline, SHUTDOWN_OPTION);
            if ("QUIESCE".equalsIgnoreCase(option)) {
                return Constants.SHUTDOWN_QUIESCE;
            } else {
                return Constants.SHUTDOWN_IMMED;
            }
        } catch (DirectRPCAdmin$ParseException e) {
            return 0;
        }
    }

    /**
     * shutdownService
     * shutdowns the given Service
     *
     */
    public static void shutdownService(IData pipeline) throws ServiceException {
        init();
        String service = getStringFromIData(pipeline, SERVICE_NAME);
        // Uses the same shutdownOption mapping as shutdownServer.
        short options = getOptionFromIData(pipeline);
        try {
            // Failures are handled like shutdownServer: stack trace dumped, then ServiceException
            // with the exception's toString.
            directRPC.shutdownService(service, options);
        } catch (RuntimeException e) {
            Dump.printStackTrace(e);
            throw new ServiceException(e.toString());
        }
    }

    /**
     * getStatistics
     * Retrieves the Statistics for the Direct RPC Service
     *
     */
    public static void getStatistics(IData pipeline) {
        try {
            init();
            // Each row is read by position as name, active, max and total, so every row must hold
            // at least four entries or an ArrayIndexOutOfBoundsException is raised.
            String[][] statisticsData = directRPC.getState().getStatistics().getDirectRPCStatistics();
            IData[] idatas = new IData[statisticsData.length];
            int i = 0;
            for (String[] stats : statisticsData) {
                idatas[i] = IDataFactory.create();
                IDataCursor cursor2 = idatas[i++].getCursor();
                cursor2.insertAfter("name", stats[0]);
                cursor2.insertAfter("active", stats[1]);
                cursor2.insertAfter("max", stats[2]);
                cursor2.insertAfter("total", stats[3]);
                cursor2.destroy();
            }
            IDataCursor cursor1 = pipeline.getCursor();
            cursor1.insertAfter("statistics", idatas);
            cursor1.destroy();
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * setIbmMainframeDefaultCharset
     *
     */
    public static void setIbmMainframeDefaultCharset(IData pipeline) throws ServiceException {
        init();
        String charset = getStringFromIData(pipeline, IBM_MF_DEF_CHARSET);
        try {
            // IllegalArgumentException from the change call is logged and rethrown with the same
            // toString text; other runtime exceptions propagate unchanged.
            directRPC.changeIbmMainframeDefaultCharset(charset);
        } catch (IllegalArgumentException e) {
            logger.logError(700, e.toString());
            throw new ServiceException(e.toString());
        }
    }

    /**
     * setSiemensMainframeDefaultCharset
     *
     */
    public static void setSiemensMainframeDefaultCharset(IData pipeline) throws ServiceException {
        init();
        String charset = getStringFromIData(pipeline, SIEMENS_MF_DEF_CHARSET);
        try {
            // Same handling as the IBM mainframe setter: the input is passed as read and only
            // IllegalArgumentException is translated.
            directRPC.changeSiemensMainframeDefaultCharset (charset);
        } catch (IllegalArgumentException e) {
            logger.logError(700, e.toString());
            throw new ServiceException(e.toString());
        }
    }

    /**
     * setWindowsUnixDefaultCharset
     *
     */
    public static void setWindowsUnixDefaultCharset(IData pipeline) throws ServiceException {
        init();
        String charset = getStringFromIData(pipeline, WIN_UNIX_DEF_CHARSET);
        try {
            // Same handling as the other charset setters; a missing key passes null to DirectRPC.
            directRPC.changeWindowsUnixDefaultCharset(charset);
        } catch (IllegalArgumentException e) {
            logger.logError(700, e.toString());
            throw new ServiceException(e.toString());
        }
    }

    /**
     * getIbmMainframeDefaultCharset
     */
    public static void getIbmMainframeDefaultCharset(IData pipeline) {
        try {
            init();
            putStringToIData(pipeline, IBM_MF_DEF_CHARSET, directRPC.getIbmMainframeDefaultCharset());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * getSiemensMainframeDefaultCharset
     */
    public static void getSiemensMainframeDefaultCharset(IData pipeline) {
        try {
            init();
            putStringToIData(pipeline, SIEMENS_MF_DEF_CHARSET, directRPC.getSiemensMainframeDefaultCharset());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * getWindowsUnixDefaultCharset
     */
    public static void getWindowsUnixDefaultCharset(IData pipeline) {
        try {
            init();
            putStringToIData(pipeline, WIN_UNIX_DEF_CHARSET, directRPC.getWindowsUnixDefaultCharset());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * getKeyStoreAlias
     */
    public static void getKeyStoreAlias(IData pipeline) {
        try {
            init();
            putStringToIData(pipeline, KEY_STORE_ALIAS, directRPC.getKeyStoreName());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * setKeyStoreAlias
     */
    public static void setKeyStoreAlias(IData pipeline) throws ServiceException {
        init();
        String keyStoreAlias = getStringFromIData(pipeline, KEY_STORE_ALIAS);
        // The current name is saved first so it can be put back if the new alias fails.
        String oldValue = directRPC.getKeyStoreName();
        try {
            directRPC.changeKeyStoreName(keyStoreAlias);
            // Building the key store from the updated configuration checks the alias; any
            // exception, including one from changeKeyStoreName itself, restores the old name
            // before logging and rethrowing.
            ISKeyStoreFactory keyStoreFactory = new ISKeyStoreFactory(logger, directRPC.getConfiguration());
            keyStoreFactory.getKeyStore();
        } catch (Exception e) {
            directRPC.changeKeyStoreName(oldValue);
            logger.logError(700, e.toString());
            throw new ServiceException(e.toString());
        }
    }

    /**
     * getTrustStoreAlias
     */
    public static void getTrustStoreAlias(IData pipeline) {
        try {
            init();
            putStringToIData(pipeline, TRUST_STORE_ALIAS, directRPC.getTrustStoreName());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * setTrustStoreAlias
     */
    public static void setTrustStoreAlias(IData pipeline) throws ServiceException {
        init();
        String trustStoreAlias = getStringFromIData(pipeline, TRUST_STORE_ALIAS);
        // Saved for the same rollback as the key store alias.
        String oldValue = directRPC.getTrustStoreName();
        try {
            directRPC.changeTrustStoreName(trustStoreAlias);
            // Loading the trust store from the updated configuration checks the new alias; on any
            // exception the previous name is restored, then the error is logged and wrapped.
            ISTrustStoreFactory trustStoreFactory = new ISTrustStoreFactory(logger, directRPC.getConfiguration());
            trustStoreFactory.getTrustStore();
        } catch (Exception e) {
            directRPC.changeTrustStoreName(oldValue);
            logger.logError(700, e.toString());
            throw new ServiceException(e.toString());
        }
    }

    /**
     * getSSLClientAuthentication
     */
    public static void getSSLClientAuthentication(IData pipeline) {
        try {
            init();
            putBooleanToIData(pipeline, SSL_CLIENT_AUTH, directRPC.getSSLClientAuthentication());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * setSSLClientAuthentication
     */
    public static void setSSLClientAuthentication(IData pipeline) {
        try {
            init();
            // Only true in any case turns client authentication on; a missing key turns it off.
            boolean enable = getBooleanFromIData(pipeline, SSL_CLIENT_AUTH);
            directRPC.setSSLClientAuthentication(enable);
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * getTLSProtocols
     */
    public static void getTLSProtocols(IData pipeline) {
        try {
            init();
            putStringToIData(pipeline, TLS_PROTOCOLS, directRPC.getTLSProtocols());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * setTLSProtocols
     */
    public static void setTLSProtocols(IData pipeline) {
        try {
            init();
            // The protocol text is passed as read, without trimming or checking; a missing key
            // passes null.
            directRPC.setTLSProtocols (getStringFromIData(pipeline, TLS_PROTOCOLS));
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * getCipherSuites
     */
    public static void getCipherSuites(IData pipeline) {
        try {
            init();
            putStringToIData(pipeline, CIPHER_SUITES, directRPC.getCipherSuites());
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * setCipherSuites
     */
    public static void setCipherSuites(IData pipeline) {
        try {
            init();
            // The cipher suite text is passed as read, like the TLS protocols; a missing key
            // passes null.
            directRPC.setCipherSuites(getStringFromIData(pipeline, CIPHER_SUITES));
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }



    /**
     * Trims the input, so " 8080 " parses to 8080, and null or blank gives 0 for unset;
     * NumberFormatException, also thrown for values beyond the int range, is not caught here and
     * reaches the caller's IllegalArgumentException handler; no 0 to 65535 range check is made
     * here.
     */
    private static int getPortNumberFromIData(IData idata, String key) throws NumberFormatException {
        try {
            String s = getStringFromIData(idata, key);
            s = s == null ? "" : s.trim();
            return s.length() == 0 ? 0 : Integer.parseInt(s);
        } catch (DirectRPCAdmin$ParseException e) {
            return 0;
        }
    }

    /**
     * The comparison is case-insensitive but untrimmed, so TRUE gives true while " true" and null
     * give false.
     */
    private static boolean getBooleanFromIData(IData idata, String key) {
        try {
            return "true".equalsIgnoreCase(getStringFromIData(idata, key));
        } catch (DirectRPCAdmin$ParseException e) {
            return false;
        }
    }

    /**
     * Opens a fresh cursor per read and destroys it afterwards; IDataUtil.getString returns null
     * when the key is absent.
     */
    private static String getStringFromIData(IData idata, String key) {
        try {
            IDataCursor cursor = idata.getCursor();
            String s = IDataUtil.getString(cursor, key);
            cursor.destroy();
            return s;
        } catch (DirectRPCAdmin$ParseException e) {
            return null;
        }
    }

    /**
     * IDataUtil.put replaces the value under an existing key or adds a new one, so repeated
     * getters overwrite rather than duplicate entries.
     */
    private static void putStringToIData(IData idata, String key, String value) {
        try {
            IDataCursor cursor = idata.getCursor();
            IDataUtil.put(cursor, key, value);
            cursor.destroy();
        } catch (DirectRPCAdmin$ParseException e) {
        }
    }

    /**
     * Writes the literal text true or false, the form getBooleanFromIData accepts back.
     */
    private static void putBooleanToIData(IData idata, String key, boolean value) {
        putStringToIData(idata, key, value ? "true" : "false");
    }
}//public final class DirectRPCAdmin
