/*
 * Runs the data collector as a standalone process: main sets up the logger, builds the collector,
 * initializes it from the arguments and starts serving. init registers the collector as a JMX
 * MBean. If a direct port is configured, it then starts a Direct RPC server and maps the logging
 * level onto the Dump trace level that event processing checks. The broker and RPC handler methods
 * are empty or return null. Shutdown stops serving, the Direct RPC server and the JMX
 * registration.
 */
package com.zallador.entirex.appmondc;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.aci.IServerCall;
import com.zallador.entirex.aci.IServerRPCMessageHandler;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.directrpc.DirectRPCStartupException;
import com.zallador.entirex.directrpc.ServerWithDirectRPC;
import com.zallador.entirex.logger.LoggerImplementation;
import com.zallador.entirex.logger.LoggingLevel;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class Collector extends AbstractCollector implements CollectorMBean {
    static final String COLLECTOR_NAME = "Application Monitoring Data Collector";
    static final String APPMONDC_USER = "appmondcuser";
    final private static String DIRECT_RPC_JMX = "Application Monitoring Direct RPC";
    /**
     * Constant switch; while it is true, init always registers the MBean.
     */
    private static final boolean JMX_ENABLED = true;

    /**
     * Static, so the registration is shared by all instances and is cleared by whichever instance
     * disables JMX first.
     */
    private static MBeanServer mbs = null;
    private static ObjectName mBean = null;

    private static LoggerImplementation logger;
    
    private ServerWithDirectRPC drpc;

    /**
     * Set by main and handed to the Direct RPC server in init.
     */
    private static Collector mainCollector;

    public Collector() {
    }

    public Collector(Properties prop) throws CollectorException {
        super(prop);
    }

    public static void main(String[] args) {
        try {
            logger = LoggerImplementation.createLogger("Application Monitoring Data Collector " + EntireXVersion.getProductVersion(),
                		500,
                		LoggingLevel.DEFAULT_LOGGING_LEVEL, 
                		AppMonDCConfiguration.getLogDirectory(),
                		"appmondc",
                		"EntireX-AppmonDC-Logger");           

            logger.start();
            Dump.setLogger(logger);

            mainCollector = new Collector();
            // A false result from init skips startServer, and main returns without serving.
            if (mainCollector.init(args)) {
                mainCollector.startServer();
            }
        } catch (Exception t) {
            Dump.printStackTrace(t);
            Dump.loga(t.toString());
        }
    }

    @Override
    protected void stopServing() throws BrokerException {
        super.stopServing();
        disableJMX();
    }

    @Override
    protected IServerCall createCallHandler() {
        return this;
    }

    @Override
    protected IServerRPCMessageHandler createRpcHandler() {
        return this;
    }

    @Override
    protected int getCommunicationModes() {
        return 2;
    }

    @Override
    protected void init() throws CollectorException {
        EntireXVersion.setProductName("Application Monitoring");
        EntireXVersion.setComponentName("Data Collector");
        try {
            if (JMX_ENABLED) {
                mbs = ManagementFactory.getPlatformMBeanServer();
                // The platform MBean server rejects a second registration under the same name, and
                // that failure is reported as an mBean CollectorException.
                mBean = new ObjectName(COLLECTOR_NAME + ":type=CollectorMBean");
                mbs.registerMBean(this, mBean);
            }
        } catch (Exception ex) {
            throw new CollectorException(CollectorException.Error.mBean, ex);
        }
        super.init();
        int port = configuration.getDirectPort();
        // A port of 0 or less disables Direct RPC.
        if (port > 0) {
            try {
                LoggingLevel loglevel = configuration.getLogLevel();
                logger.setLevel(loglevel);
                // Maps logging levels onto Dump trace levels 0 to 3;
                // ApplicationMonitoringDataCollector logs per-event details only at level 3 and
                // the KPI map at level 2 or above. Keep this mapping in step with setLoggingLevel.
                switch (loglevel) {
                case OFF:
                case FATAL:
                case ERROR:
                    Dump.setTrace(0);
                    break;
                case WARNING:
                case INFO:
                    Dump.setTrace(1);
                    break;
                case DEBUG:
                    Dump.setTrace(2);
                    break;
                case TRACE:
                    Dump.setTrace(3);
                    break;
                default: 
                    break;
                }

                drpc = new ServerWithDirectRPC(mainCollector, EntireXVersion.getProductVersion(), port, configuration.getUseSSL(),
                        												loglevel,COLLECTOR_NAME, DIRECT_RPC_JMX, logger);

                // directRPC is inherited from the base class and is filled before the server
                // starts processing.
                directRPC = drpc.getDirectRPC();
                drpc.process();
            } catch (RuntimeException | DirectRPCStartupException | GeneralSecurityException | IOException t) {
                throw new CollectorException(CollectorException.Error.directRPC, t);
            }
        }
    }

    /**
     * The broker and RPC request handlers do nothing; the ones that return a message return null.
     */
    @Override
    public void doConversation(BrokerMessage message, ByteConstants encodingConstants) throws BrokerException {

    }

    @Override
    public void doUOW(BrokerMessage message, ByteConstants encodingConstants) throws BrokerException {

    }

    @Override
    public void processReliableMessage(RPCMessage message) throws Exception {

    }

    @Override
    public RPCMessage processMessage(RPCMessage request) throws Exception {
        return null;
    }

    @Override
    public RPCMessage processConversational(RPCMessage request) throws Exception {
        return null;
    }

    /**
     * Synchronized so concurrent shutdown paths stop the Direct RPC server only once; drpc is
     * nulled after stopping.
     */
    @Override
    protected synchronized void finalShutdown() {
        super.finalShutdown();
        if (drpc != null) {
            drpc.stop();
            drpc = null;
        }
     }

    /**
     * Also reachable as a JMX operation through CollectorMBean.
     */
    @Override
    public void shutdown() {
        stop();
        finalShutdown();
        disableJMX();
        log.info(Messages.getString("Collector.end"));
    }

    /**
     * mbs is nulled only after a successful unregister, so later calls do nothing; a failed
     * unregister is logged and tried again on the next call.
     */
    private synchronized void disableJMX() {
        if (mbs != null) {
            try {
                mbs.unregisterMBean(mBean);
                mbs = null;
            } catch (Exception ex) {
                log.error(ex);
            }
        }
    }

    @Override
    public long getMaxLines() {
        return configuration.getMaxLinesPerFile();
    }

    @Override
    public boolean getFilesPerDay() {
        return configuration.filesPerDay();
    }

    @Override
    public int getPort() {
        return configuration.getDirectPort();
    }

    @Override
    public String getDirectory() {
        return configuration.getAppmondcDirectory();
    }

    @Override
    public boolean isRPCServer() {
        return false;
    }

    @Override
    public String getLoggingLevel() {
        return configuration.getLogLevel().toString();
    }

    @Override
    public String[] getLoggingLevels() {
        // Lists every LoggingLevel name, giving JMX clients the values that setLoggingLevel
        // accepts.
        LoggingLevel[] l = LoggingLevel.class.getEnumConstants();
        String[] s = new String[l.length];
        for (int i = 0; i < l.length; i++) {
            s[i] = l[i].name();
        }
        return s;
    }

    @Override
    public void setLoggingLevel(String loggingLevel) {
        // valueOf throws IllegalArgumentException for an unknown name before any setting changes.
        LoggingLevel level = LoggingLevel.valueOf(loggingLevel);
        configuration.setLogLevel(loggingLevel);
        logger.setLevel(level);
        switch (level) {
        case OFF:
        case FATAL:
        case ERROR:
            Dump.setTrace(0);
            break;
        case WARNING:
        case INFO:
            Dump.setTrace(1);
            break;
        case DEBUG:
            Dump.setTrace(2);
            break;
        case TRACE:
            Dump.setTrace(3);
            break;
        default: 
            break;
        }
        // Direct RPC exists only if a direct port is configured
        if (drpc != null) {
            drpc.setLogLevel(loggingLevel);
        }
    }
}
