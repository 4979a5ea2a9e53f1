/*
 * Keeps the server settings as strings in one Properties object under fixed keys. Typed getters
 * parse them and setters format them, and most setters then hand the whole Properties object to
 * one optional ConfigListener. The constructor seeds defaults, looks up the local host and then
 * builds a ProcessorFactory around the finished object. A few setters enforce rules that link
 * settings: external application monitoring needs a collector ID, and the CSV file and KPI service
 * cannot both be switched off. Some runtime values live in plain fields instead, so they are never
 * passed to the listener or logged.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;
import com.zallador.entirex.logger.LoggingLevel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;

public class Configuration {

    /**
     * Stores the LoggingLevel constant's name, which getLogLevel turns back into the enum.
     */
    private static final String LOG_LEVEL = "entirex.directrpc.loglevel";

    /**
     * Prefix keys ending in a dot take a port index, so index 1 gives
     * "entirex.directrpc.tcpportnumber.1"; the two bind address keys and the SSL port key work the
     * same way.
     */
    private static final String TCP_PORT_NUMBER = "entirex.directrpc.tcpportnumber.";
    /**
     * Holds the index last given to the port setter, or "0" when that setter was given port 0; it
     * is not a count of stored entries.
     */
    private static final String TCP_PORT_NUMBERS = "entirex.directrpc.tcpportnumbers";
    private static final String TCP_BIND_ADDRESS = "entirex.directrpc.tcpbindaddress.";
    private static final String SSL_PORT_NUMBER = "entirex.directrpc.sslportnumber.";
    private static final String SSL_PORT_NUMBERS = "entirex.directrpc.sslportnumbers";
    private static final String SSL_BIND_ADDRESS = "entirex.directrpc.sslbindaddress.";

    private static final String TIMEOUT_MANAGER_DELTA = "entirex.directrpc.timeoutmanager.delta";
    private static final String LOGGING_QUEUE_CAPACITY = "entirex.directrpc.loggingqueue.capacity";
    private static final String JMX_ENABLED = "entirex.directrpc.jmx.enabled";
    private static final String AUTO_START = "entirex.directrpc.autostart";
    private static final String FIPS_MODE = "entirex.directrpc.fipsmode";

    private static final String WIN_UNIX_DEF_CHARSET = "entirex.directrpc.default.charset.windowsunix";
    private static final String IBM_MF_DEF_CHARSET = "entirex.directrpc.default.charset.ibmmf";
    private static final String SIEMENS_MF_DEF_CHARSET = "entirex.directrpc.default.charset.siemensmf";

    private static final String SERVER_NONACT = "entirex.directrpc.server.nonact";
    private static final String CONVERSATION_NONACT = "entirex.directrpc.conversation.nonact";
    private static final String PARTICIPANT_NONACT = "entirex.directrpc.participant.nonact";
    /**
     * This key, APPMON_DC_SERVICE and APPMON_DC_USE_SSL lack the entirex.directrpc prefix that the
     * other keys carry.
     */
    private static final String APP_MON_ENABLED_INTERNAL = "appmondc.applicationmonitoring.enabled";
    private static final String APP_MON_ENABLED_EXTERNAL = "entirex.directrpc.applicationmonitoring.enabled";
    private static final String APP_MON_COLLECTOR_ID = "entirex.directrpc.applicationmonitoring.collectorid";

    private static final String NEED_CLIENT_AUTH = "entirex.directrpc.needclientauth";

    private static final String KEY_STORE_NAME = "entirex.directrpc.keystore.name";
    /**
     * No setter in this class writes this key. It arrives through the properties copied by the
     * second constructor, and printConf masks it because it ends in ".password".
     */
    private static final String KEY_STORE_PASSWORD = "entirex.directrpc.keystore.password";
    private static final String TRUST_STORE_NAME = "entirex.directrpc.truststore.name";
    private static final String MAX_SOCKET_WORKERS = "entirex.directrpc.maxsocketworkers";

    private static final String TLS_PROTOCOLS = "entirex.directrpc.tls_protocols";
    private static final String CIPHER_SUITES = "entirex.directrpc.cipher_suites";

    private static final String USE_INTERNAL_APPMONDC = "entirex.directrpc.use.internalappmondc";
    private static final String APPMON_DC_SERVICE = "appmondc.service";
    private static final String APPMON_DC_USE_SSL = "appmondc.usessl";

    private static final String SECURITY = "entirex.directrpc.security";

    /**
     * This flag and the fields after properties (other than the final identity fields) are kept
     * outside properties, so setting them never notifies the listener.
     */
    private boolean registerShutdownHandler = false;
    /**
     * Holds every persistent setting as a string. The listener is given this same object, not a
     * copy.
     */
    private Properties properties = new Properties();
    /**
     * Stays null until registerConfigListener is called, so the setter calls the constructor makes
     * fire no notifications.
     */
    private ConfigListener listener = null;

    private final String version;
    private final String date;

    private String hostName;
    /**
     * Stays null if the local host lookup fails, while hostName falls back to "localhost".
     */
    private String hostAddress;
    private final ProcessorFactory processorFactory;

    private Thread mainThread;
    
    private final String name;
    private final String jmxName;
    private boolean statisticsOnly = false;
    private RPCCallback rpcCallback;

    /**
     * Defaults go through the normal setters, so they get the same formatting and checks as later
     * changes.
     */
    public Configuration(String version, String date, String name, String jmxName) {

        this.version = version;
        this.name = name;
        this.date = date;
        this.jmxName = jmxName;

        setLogLevel( LoggingLevel.DEFAULT_LOGGING_LEVEL );
        setTCPPortNumber( 1, 1971 );
        setSSLPortNumber( 1, 0 );

        setTimeoutManagerDeltaSeconds(3);
        setLoggingQueueCapacity(500);
        setJmxEnabled(false);
        // Internal monitoring defaults to on while external defaults to off. Passing false to
        // setAppmondcEnabledExternal skips its collector-ID check.
        setAppmondcEnabledInternal(true);
        setAppmondcEnabledExternal(false);
        setUseInternalAppmonDC(false);
        setAutoStart(false);
        setFipsMode(false);


        setWindowsUnixDefaultCharset("ISO-8859-1");
        setIbmMainframeDefaultCharset("CP037");
        setSiemensMainframeDefaultCharset("CP273");

        setServerNonactSeconds(600);
        setParticipantNonactSeconds(120);
        setConversationNonactSeconds(120);

        // The trust store, security flag, KPI service and appmondc SSL flag are never seeded.
        // Their getters therefore read "" or false until they are set.
        setKeyStoreName("");
        setNeedClientAuth(false);
        setMaxSocketWorkers(10);
        setTLSProtocols("");
        setCipherSuites("");

        // setAppmondcCreateFile(true) cannot throw here even though no service is set, because
        // only disabling the file is checked.
        setAppmondcFilesPerDay(false);
        setAppmondcMaxLines("100000");
        setAppmondcCreateFile(true);
        setAppmondcUseZeroasNullValue(false);
        setAppmondcSeparator(",");
        // An empty collector ID is accepted because external monitoring was set to false earlier
        // in this constructor.
        setAppmondcCollectorIDExternal("");

        try {
            // The canonical name may need a reverse lookup. On UnknownHostException only hostName
            // gets a fallback value.
            InetAddress ia = InetAddress.getLocalHost();
            hostName = ia.getCanonicalHostName();
            hostAddress = ia.getHostAddress();
        } catch (UnknownHostException e) {
            hostName = "localhost";
        }

        // The factory receives this, so it is created after every default and host field is in
        // place.
        processorFactory = new ProcessorFactory(this);
    }

    /**
     * Copies each supplied key over the defaults as raw strings. No setter runs, so no range or
     * cross-setting checks apply, and a bad value only shows up when a getter parses it. The
     * ProcessorFactory already exists by the time these values arrive.
     */
    public Configuration(Properties newProperties, String version, String date, String name, String jmxName) {
        this(version, date, name, jmxName);

        final Enumeration<?> e = newProperties.propertyNames();

        while( e.hasMoreElements() ) {
            final String key = (String) e.nextElement();
            properties.setProperty(key, newProperties.getProperty(key));
        }
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getJmxName() {
        return this.jmxName;
    }

    /**
     * Matching is exact and case-sensitive. Any name that is not a LoggingLevel constant falls
     * back to the default.
     */
    public LoggingLevel getLogLevel() {
        LoggingLevel loggingLevel;
        try {
            loggingLevel = Enum.valueOf(LoggingLevel.class, properties.getProperty(LOG_LEVEL));
        } catch( IllegalArgumentException argumentException) {
            loggingLevel = LoggingLevel.DEFAULT_LOGGING_LEVEL;
        }
        return loggingLevel;
    }

    public void setLogLevel( LoggingLevel logLevel) {
        properties.setProperty(LOG_LEVEL, logLevel.name());

        if(null != listener) {
            listener.update(properties);
        }
    }

    /**
     * Reads the indexed key. With the defaults, index 1 gives 1971, while index 2 has no entry, so
     * parseInt(null) fails and this throws IllegalArgumentException naming the index.
     */
    public int getTCPPortNumber( int index) throws IllegalArgumentException {
        int port;
        try {
            port = Integer.parseInt(properties.getProperty(TCP_PORT_NUMBER + index));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Illegal TCP Port index "+ index);
        }
        return port;
    }

    /**
     * Port 0 only sets the count key to "0" and leaves any earlier indexed port readable. A port
     * outside 1 to 65535 throws before anything is written. For example, (2, 8080) stores
     * tcpportnumbers=2 and tcpportnumber.2=8080.
     */
    public void setTCPPortNumber( int index, int portNumber) {

        if(portNumber == 0) {
            properties.setProperty(TCP_PORT_NUMBERS, "0");
        } else {
            if(portNumber < 0 || portNumber > 65535) {
                throw new IllegalArgumentException("Illegal TCP Port "+ portNumber);
            }

            properties.setProperty(TCP_PORT_NUMBERS, Integer.toString(index));
            properties.setProperty(TCP_PORT_NUMBER + index, Integer.toString(portNumber));
        }

        if(null != listener) {
            listener.update(properties);
        }
    }

    public String getTCPBindAddress(int index) {
        return properties.getProperty(TCP_BIND_ADDRESS + index);
    }

    /**
     * Unlike the port setters, the bind-address setters do not notify the listener. An unset
     * address reads as null.
     */
    public void setTCPBindAddress(int index, String bindAddress) {
        properties.setProperty(TCP_BIND_ADDRESS + index, bindAddress);
    }

    public int getSSLPortNumber( int index) throws IllegalArgumentException {
        int port;
        try {
            port = Integer.parseInt(properties.getProperty(SSL_PORT_NUMBER + index));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Illegal SSL Port index "+ index);
        }
        return port;
    }

    /**
     * The default call (1, 0) stores only sslportnumbers=0, so getSSLPortNumber(1) throws until a
     * real SSL port is set.
     */
    public void setSSLPortNumber( int index, int portNumber) {

        if(portNumber == 0) {
            properties.setProperty(SSL_PORT_NUMBERS, "0");
        } else {
            if(portNumber < 0 || portNumber > 65535) {
                throw new IllegalArgumentException("Illegal SSL Port "+ portNumber);
            }

            properties.setProperty(SSL_PORT_NUMBERS, Integer.toString(index));
            properties.setProperty(SSL_PORT_NUMBER + index, Integer.toString(portNumber));
        }

        if(null != listener) {
            listener.update(properties);
        }
    }

    public String getSSLBindAddress(int index) {
        return properties.getProperty(SSL_BIND_ADDRESS + index);
    }

    public void setSSLBindAddress(int index, String bindAddress) {
        properties.setProperty(SSL_BIND_ADDRESS + index, bindAddress);
    }

    /**
     * Throws NumberFormatException if a copied property holds a non-numeric count.
     */
    public int getTCPPortNumbers() {
        return Integer.parseInt(properties.getProperty(TCP_PORT_NUMBERS));
    }

    public int getSSLPortNumbers() {
        return Integer.parseInt(properties.getProperty(SSL_PORT_NUMBERS));
    }


    /**
     * With no password configured this returns an empty array. Each call returns a fresh array
     * from toCharArray.
     */
    public char[] getKeyStorePassword() {
        return (properties.getProperty(KEY_STORE_PASSWORD, "")).toCharArray();
    }

    public String getKeyStoreName() {
        return properties.getProperty(KEY_STORE_NAME);
    }

    public void setKeyStoreName(String p) {
        properties.setProperty(KEY_STORE_NAME, p);
        if(null != listener) {
            listener.update(properties);
        }
    }

    public String getTLSProtocols() {
        return properties.getProperty(TLS_PROTOCOLS);
    }

    public void setTLSProtocols(String p) {
        properties.setProperty(TLS_PROTOCOLS, p);
        if(null != listener) {
            listener.update(properties);
        }
    }

    public String getCipherSuites() {
        return properties.getProperty(CIPHER_SUITES);
    }

    public void setCipherSuites(String p) {
        properties.setProperty(CIPHER_SUITES, p);
        if(null != listener) {
            listener.update(properties);
        }
    }

    /**
     * The "" fallback matters because the constructor never seeds this key.
     */
    public String getTrustStoreName() {
        return properties.getProperty(TRUST_STORE_NAME, "");
    }

    public void setTrustStoreName(String p) {
        properties.setProperty(TRUST_STORE_NAME, p);
        if(null != listener) {
            listener.update(properties);
        }
    }

    /**
     * parseBoolean gives true only for "true" in any letter case, so the unset key reads as false.
     */
    public boolean isSecurity() {
        return Boolean.parseBoolean(properties.getProperty(SECURITY));
    }

    public void setSecurity(boolean b) {
        properties.setProperty(SECURITY, Boolean.toString(b));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public void setNeedClientAuth(boolean needClientAuth) {
        properties.setProperty(NEED_CLIENT_AUTH, Boolean.toString(needClientAuth));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public boolean isNeedClientAuth() {
        return Boolean.parseBoolean(properties.getProperty(NEED_CLIENT_AUTH));
    }

    /**
     * The timeout and nonactivity values (defaults 3, 600, 120 and 120) are stored without range
     * checks, so zero or negative values pass through.
     */
    public long getTimeoutManagerDeltaSeconds() {
        return Long.parseLong(properties.getProperty(TIMEOUT_MANAGER_DELTA));
    }

    public void setTimeoutManagerDeltaSeconds(long timeoutManagerDeltaSeconds) {
        properties.setProperty(TIMEOUT_MANAGER_DELTA, Long.toString(timeoutManagerDeltaSeconds));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public long getServerNonactSeconds() {
        return Long.parseLong(properties.getProperty(SERVER_NONACT));
    }

    public void setServerNonactSeconds(long serverNonactSeconds) {
        properties.setProperty(SERVER_NONACT, Long.toString(serverNonactSeconds));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public long getParticipantNonactSeconds() {
        return Long.parseLong(properties.getProperty(PARTICIPANT_NONACT));
    }

    public void setParticipantNonactSeconds(long participantNonactSeconds) {
        properties.setProperty(PARTICIPANT_NONACT, Long.toString(participantNonactSeconds));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public long getConversationNonactSeconds() {
        return Long.parseLong(properties.getProperty(CONVERSATION_NONACT));
    }

    public void setConversationNonactSeconds(long conversationNonactSeconds) {
        properties.setProperty(CONVERSATION_NONACT, Long.toString(conversationNonactSeconds));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public int getLoggingQueueCapacity() {
        return Integer.parseInt(properties.getProperty(LOGGING_QUEUE_CAPACITY));
    }

    public void setLoggingQueueCapacity(int loggingQueueCapacity) {
        properties.setProperty(LOGGING_QUEUE_CAPACITY, Integer.toString(loggingQueueCapacity));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public void setMaxSocketWorkers(int maxSocketWorkers) {
        properties.setProperty(MAX_SOCKET_WORKERS, Integer.toString(maxSocketWorkers));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public int getMaxSocketWorkers() {
        return Integer.parseInt(properties.getProperty(MAX_SOCKET_WORKERS));
    }

    public boolean isJmxEnabled() {
        return Boolean.parseBoolean(properties.getProperty(JMX_ENABLED));
    }

    /**
     * Stored without checks. Enabling external monitoring also forces this flag on, but disabling
     * external monitoring leaves it unchanged.
     */
    public void setAppmondcEnabledInternal(boolean appMonEnabled) {
        properties.setProperty(APP_MON_ENABLED_INTERNAL, Boolean.toString(appMonEnabled));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public boolean isAppmondcEnabledInternal() {
        return Boolean.parseBoolean(properties.getProperty(APP_MON_ENABLED_INTERNAL));
    }

    /**
     * Enabling requires either a non-empty external collector ID or the internal data collector;
     * otherwise it throws before anything is stored. For example, ID "" with the internal
     * collector off throws, but ID "" with it on succeeds. Enabling also sets the internal flag
     * first, so the listener is notified twice.
     */
    public void setAppmondcEnabledExternal(boolean appMonEnabled) {
        if(appMonEnabled && getAppmondcCollectorIDExternal().isEmpty() && !useInternalAppmonDC()) {
            throw new IllegalArgumentException("Cannot enable Application Monitoring because Data Collector ID is not specified");
        }

        if(appMonEnabled) {
            setAppmondcEnabledInternal(true);
        }

        properties.setProperty(APP_MON_ENABLED_EXTERNAL, Boolean.toString(appMonEnabled));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public boolean isAppmondcEnabledExternal() {
        return Boolean.parseBoolean(properties.getProperty(APP_MON_ENABLED_EXTERNAL));
    }

    /**
     * An empty ID is refused while external monitoring is enabled, so monitoring must be disabled
     * before the ID can be cleared. A non-empty ID is always accepted.
     */
    public void setAppmondcCollectorIDExternal(String s) {
        if(s.isEmpty()) {
            if(isAppmondcEnabledExternal()) {
                throw new IllegalArgumentException("Cannot delete Data Collector ID because Application Monitoring is enabled");
            }
        }
        properties.setProperty(APP_MON_COLLECTOR_ID, s);
        if(null != listener) {
            listener.update(properties);
        }
    }

    public String getAppmondcCollectorIDExternal() {
        return properties.getProperty(APP_MON_COLLECTOR_ID, "");
    }

    public String getAppmondcCollectorIDInternal() {
        if(isAppmondcUseSSL() && getSSLPortNumbers() > 0) {
            return "ssl://" + getHostName() + ':' + getSSLPortNumber(1)  + "?verify_server=no";
        } else {
            return getHostName() + ':' + getTCPPortNumber(1);
        }
    }

    /**
     * Returns "" whenever external monitoring is off, whatever the internal flag says. Otherwise
     * useInternalAppmonDC picks the generated ID or the configured one.
     */
    public String getAppmondcCollectorID() {
        return isAppmondcEnabledExternal() ?
                (useInternalAppmonDC()
                ?
                getAppmondcCollectorIDInternal()
                :
                getAppmondcCollectorIDExternal())
                : "";
    }

    /**
     * Stored without checks. While external monitoring is on, it decides which ID
     * getAppmondcCollectorID returns.
     */
    public void setUseInternalAppmonDC(boolean use) {
        properties.setProperty(USE_INTERNAL_APPMONDC, Boolean.toString(use));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public boolean useInternalAppmonDC() {
        return Boolean.parseBoolean(properties.getProperty(USE_INTERNAL_APPMONDC));
    }

    public void setJmxEnabled(boolean jmxEnabled) {
        properties.setProperty(JMX_ENABLED, Boolean.toString(jmxEnabled));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public boolean isRegisterShutdownHandler() {
        return registerShutdownHandler;
    }

    public void setRegisterShutdownHandler(boolean b) {
        registerShutdownHandler = b;
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications, since every setter tests
     * for null.
     */
    public void registerConfigListener(ConfigListener l) {
        listener = l;
    }

    public boolean isAutoStart() {
        return Boolean.parseBoolean(properties.getProperty(AUTO_START));
    }

    public void setAutoStart(boolean autostart) {
        properties.setProperty(AUTO_START, Boolean.toString(autostart));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public String getWindowsUnixDefaultCharset() {
        return properties.getProperty(WIN_UNIX_DEF_CHARSET);
    }

    public void setWindowsUnixDefaultCharset(String s) {
        properties.setProperty(WIN_UNIX_DEF_CHARSET, s);
        if(null != listener) {
            listener.update(properties);
        }
    }

    public String getIbmMainframeDefaultCharset() {
        return properties.getProperty(IBM_MF_DEF_CHARSET);
    }

    public void setIbmMainframeDefaultCharset(String s) {
        properties.setProperty(IBM_MF_DEF_CHARSET, s);
        if(null != listener) {
            listener.update(properties);
        }
    }

    public String getSiemensMainframeDefaultCharset() {
        return properties.getProperty(SIEMENS_MF_DEF_CHARSET);
    }

    public void setSiemensMainframeDefaultCharset(String s) {
        properties.setProperty(SIEMENS_MF_DEF_CHARSET, s);
        if(null != listener) {
            listener.update(properties);
        }
    }

    public void logConfiguration(Logger logger) {
        logger.log(printConf());
    }

    /**
     * The array length matches the entry count because properties was created without a defaults
     * table, so propertyNames yields exactly size() keys. Lines follow hash order, for example "
     * entirex.directrpc.autostart = false", and any key ending in ".password" shows "****".
     */
    private String[] printConf() {

        int i = 1;
        final String[] s = new String[ properties.size() + 1 ];
        s[0] = "Configuration";

        final Enumeration<?> e = properties.propertyNames();
        while (e.hasMoreElements()) {
            final String key = (String) e.nextElement();
            s[i++] = "  "+ key +" = "+ (key.endsWith(".password") ? "****" : properties.getProperty(key));
        }

        return s;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Gives the name, a space, then getVersionString(true).
     */
    public String  getNameVersion() {
        return name + ' ' + getVersionString(true);
    }

    /**
     * Builds "Version <version>", adds " Date <date>" only when withDate is true, then appends the
     * OS name and version read from system properties on each call.
     */
    public String  getVersionString(final boolean withDate) {
        return ("Version "+ version + (withDate ? " Date "+ date : "") +' '+ System.getProperty("os.name") +' '+ System.getProperty("os.version"));
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public ProcessorFactory getProcessorFactory() {
        return processorFactory;
    }

    public void setMainThread(Thread mainThread) {
        this.mainThread = mainThread;
    }

    public Thread getMainThread() {
        return mainThread;
    }

    public boolean isStatisticsOnly() {
        return statisticsOnly;
    }

    public void setStatisticsOnly(boolean statisticsOnly) {
        this.statisticsOnly = statisticsOnly;
    }

    /**
     * Sets the callback of the plugin user for ping and inquire requests.
     */
    public void setRpcCallback(RPCCallback rpcCallback) {
        this.rpcCallback = rpcCallback;
    }

    /**
     * The appmondc file settings use literal "entirex.appmondc." keys. This limit is kept as a
     * string, with a default of "100000".
     */
    public String getAppmondcMaxLines() {
        return properties.getProperty("entirex.appmondc.maxlines");
    }

    public void setAppmondcMaxLines(String s) {
        properties.setProperty("entirex.appmondc.maxlines", s);
        if(null != listener) {
            listener.update(properties);
        }
    }

    public boolean isAppmondcFilesPerDay() {
        return Boolean.parseBoolean(properties.getProperty("entirex.appmondc.filesperday"));
    }

    public void setAppmondcFilesPerDay(boolean b) {
        properties.setProperty("entirex.appmondc.filesperday", Boolean.toString(b));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public boolean isAppmondcUseZeroasNullValue() {
        return Boolean.parseBoolean(properties.getProperty("entirex.appmondc.usezeroasnullvalue"));
    }

    public void setAppmondcUseZeroasNullValue(boolean b) {
        properties.setProperty("entirex.appmondc.usezeroasnullvalue", Boolean.toString(b));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public String getAppmondcService() {
        return properties.getProperty(APPMON_DC_SERVICE, "");
    }

    /**
     * Clearing the service is refused while the CSV file is disabled. Together with
     * setAppmondcCreateFile, this keeps at least one KPI output configured through the setters.
     * For example, with createfile=false and service "svc", passing "" throws.
     */
    public void setAppmondcService(String s) {
        if(s.isEmpty() && !isAppmondcCreateFile() ) {
            throw new IllegalArgumentException("Cannot reset 'Service to process KPI data' because 'Create CSV file' is disabled");
        }
        properties.setProperty(APPMON_DC_SERVICE, s);

        if(null != listener) {
            listener.update(properties);
        }
    }

    public String getAppmondcSeparator() {
        return properties.getProperty("entirex.appmondc.separator");
    }

    public void setAppmondcSeparator(String s) {
        properties.setProperty("entirex.appmondc.separator", s);
        if(null != listener) {
            listener.update(properties);
        }
    }

    public boolean isAppmondcCreateFile() {
        return Boolean.parseBoolean(properties.getProperty("entirex.appmondc.createfile"));
    }

    /**
     * Disabling the file requires a non-empty service. So set the service before disabling the
     * file, and re-enable the file before clearing the service.
     */
    public void setAppmondcCreateFile(boolean b) {
        if( !b && getAppmondcService().isEmpty() ) {
            throw new IllegalArgumentException("Cannot disable 'Create CSV file' because no 'Service to process KPI data' is specified");
        }
        properties.setProperty("entirex.appmondc.createfile", Boolean.toString(b));
        if(null != listener) {
            listener.update(properties);
        }
    }

    public boolean isAppmondcUseSSL() {
        return Boolean.parseBoolean(properties.getProperty(APPMON_DC_USE_SSL));
    }

    /**
     * Takes a string and stores it verbatim. isAppmondcUseSSL then reads "yes" or "1" as false.
     */
    public void setAppmondcUseSSL(String s) {
        properties.setProperty(APPMON_DC_USE_SSL, s);
        if(null != listener) {
            listener.update(properties);
        }
    }

    public boolean isFipsMode() {
        return Boolean.parseBoolean(properties.getProperty(FIPS_MODE));
    }

    public void setFipsMode(boolean fipsMode) {
        properties.setProperty(FIPS_MODE, Boolean.toString(fipsMode));
        if(null != listener) {
            listener.update(properties);
        }
    }
}
