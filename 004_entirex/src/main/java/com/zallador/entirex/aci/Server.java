package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.base.Command;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.management.ObjectName;

/**
 * A server of the broker: it registers at a service and hands each message it receives to its
 * call handler, or, for RPC messages, to its RPC message handler. The settings are the properties
 * <code>entirex.server.*</code>, taken from the command line, the system properties and the
 * property file (<code>entirex.server.properties</code>), in this order. A monitoring client
 * (RPCServerPing) gets the server's state on the monitoring port.
 */
public abstract class Server implements MonitorInfoInterface, ServerMBean {

    private static final String PREFIX = "entirex.server.";
    private static final String PROPERTY_FILE = "entirex.server.properties";
    /** Communication mode: RPC messages to the RPC message handler. */
    protected static final int MODE_RPC = 1;
    /** Communication mode: messages to the call handler. */
    protected static final int MODE_ACI = 2;

    private static final Command[] COMMANDS = {
        new Command("-broker", null, PREFIX + "brokerid", 1, -1, "localhost:1971", "Broker ID"),
        new Command("-server", null, PREFIX + "serveraddress", 1, -1, "RPC/SRV1/CALLNAT", "class/server/service"),
        new Command("-user", null, PREFIX + "userid", 1, -1, "JavaServer", "user ID at the broker"),
        new Command("-password", null, PREFIX + "password", 1, -1, null, "password at the broker"),
        new Command("-propertyfile", "-p", PROPERTY_FILE, 1, -1, PROPERTY_FILE, "property file"),
        new Command("-minservers", null, PREFIX + "minservers", 2, -1, "1", "number of workers"),
        new Command("-waitserver", null, PREFIX + "waitserver", 1, -1, "300S", "wait time of a receive"),
        new Command("-monitorport", null, PREFIX + "monitorport", 2, -1, "3000", "monitoring port, 0 for none"),
        new Command("-trace", null, PREFIX + "trace", 2, -1, "0", "trace level"),
    };

    private Properties properties;
    private ServerCommandline commandline;
    private BrokerImplFactory brokerImplFactory;
    private Runnable additionalShutdownHandler;
    private final List<Thread> workers = new ArrayList<>();
    private volatile boolean running;
    private volatile String state = "Stopped";
    private volatile int busyWorkers;
    private int highWatermark;
    private ServerSocket monitorSocket;
    private ObjectName mBeanName;

    public Server() {
        properties = new Properties();
    }

    public Server(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getProperty(String name) {
        return getProperties().getProperty(name);
    }

    public void setCommandlineParser(ServerCommandline parser) {
        commandline = parser;
    }

    /**
     * The broker connections of the server come from this factory, e.g. an in-process broker.
     */
    public void setBrokerImplFactory(BrokerImplFactory factory) {
        brokerImplFactory = factory;
    }

    /**
     * Runs when the server has stopped.
     */
    public void setAdditionalShutdownHandler(Runnable handler) {
        additionalShutdownHandler = handler;
    }

    // === hooks =========================================================

    /**
     * Adjusts the properties after they are read and before init().
     */
    protected void processProperties() {
    }

    /**
     * Initializes the server implementation after the properties are read.
     */
    protected void init() throws Exception {
    }

    /**
     * Called by each worker when its service is registered.
     */
    protected void startServing(BrokerService service) throws Exception, Error {
    }

    /**
     * Called when the server has stopped serving.
     */
    protected void stopServing() throws BrokerException {
    }

    /**
     * @return the handler of the messages (communication mode MODE_ACI)
     */
    protected abstract IServerCall createCallHandler();

    /**
     * @return the handler of the RPC messages (communication mode MODE_RPC)
     */
    protected abstract IServerRPCMessageHandler createRpcHandler();

    /**
     * @return MODE_RPC or MODE_ACI
     */
    protected abstract int getCommunicationModes();

    // === start and stop ================================================

    /**
     * Reads the settings: the command line, the system properties entirex.server.*, the property
     * file and the defaults, then runs processProperties() and init().
     *
     * @return false if the command line is wrong or init() fails
     */
    public boolean init(String[] args) {
        ServerCommandline cl = (commandline == null) ? new ServerCommandline(new Properties()) : commandline;
        for (Command c : COMMANDS) {
            cl.addIfAbsent(c);
        }
        if (!cl.parse(args)) {
            return false;
        }
        Properties merged = new Properties();
        // the property file named by the option, else by the system property, else the option's default
        cl.setDefaults(merged);
        String file = cl.getProperties().getProperty(PROPERTY_FILE, System.getProperty(PROPERTY_FILE, merged.getProperty(PROPERTY_FILE)));
        merged.clear();
        try (InputStream in = new FileInputStream(file)) {
            merged.load(in);
            Dump.log("Properties read from " + file);
        } catch (IOException e) {
            Dump.log("No property file " + file);
        }
        merged.putAll(properties);
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PREFIX)) {
                merged.setProperty(name, System.getProperty(name));
            }
        }
        merged.putAll(cl.getProperties());
        cl.setDefaults(merged);
        properties.clear();
        properties.putAll(merged);
        String trace = System.getProperty("entirex.trace", getProperty(PREFIX + "trace"));
        try {
            Dump.setTrace(Integer.parseInt(trace.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            Dump.log("Invalid trace level " + trace);
        }
        processProperties();
        try {
            init();
        } catch (Exception e) {
            Dump.loga("Server initialization failed: " + e);
            Dump.printStackTrace(e);
            return false;
        }
        return true;
    }

    private int intProperty(String name, int defaultValue) {
        try {
            return Integer.parseInt(getProperty(name).trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /**
     * Starts the workers and the monitor, and serves until stop() is called.
     */
    public void startServer() {
        running = true;
        state = "Running";
        startMonitor();
        registerMBean();
        int n = Math.max(1, intProperty(PREFIX + "minservers", 1));
        for (int i = 0; i < n; i++) {
            Thread t = new Thread(this::serve, "EntireX-Server-Worker-" + i);
            workers.add(t);
            t.start();
        }
        Dump.loga("Server " + getProperty(PREFIX + "serveraddress") + " started on " + getProperty(PREFIX + "brokerid")
                + " with " + n + " worker(s)");
        for (Thread t : workers) {
            try {
                t.join();
            } catch (InterruptedException e) {
                stop();
            }
        }
        state = "Stopped";
        closeMonitor();
        unregisterMBean();
        try {
            stopServing();
        } catch (BrokerException e) {
            Dump.printStackTrace(e);
        }
        if (additionalShutdownHandler != null) {
            additionalShutdownHandler.run();
        }
        Dump.loga("Server " + getProperty(PREFIX + "serveraddress") + " stopped");
    }

    /**
     * Stops the server: each worker deregisters after its current receive.
     */
    @Override
    public void stop() {
        running = false;
    }

    /**
     * One worker: registers, receives and dispatches until the server stops; after a broker
     * error it registers again.
     */
    private void serve() {
        while (running) {
            Broker broker = new Broker(getProperty(PREFIX + "brokerid"), getProperty(PREFIX + "userid"), null, 0,
                    brokerImplFactory);
            BrokerService service = new BrokerService(broker, getProperty(PREFIX + "serveraddress"));
            try {
                String password = getProperty(PREFIX + "password");
                broker.logon(password);
                if ((getCommunicationModes() & MODE_RPC) != 0) {
                    RPCService.reg(service);
                } else {
                    service.register();
                }
                startServing(service);
                state = "Running";
                IServerCall handler = ((getCommunicationModes() & MODE_RPC) != 0)
                        ? new ServerRPCMessage(createRpcHandler()) : createCallHandler();
                ByteConstants bc = service.getEncodingConstants();
                String wait = getProperty(PREFIX + "waitserver");
                while (running) {
                    BrokerMessage message;
                    try {
                        message = service.receive(wait);
                    } catch (BrokerException e) {
                        if (e.getErrorClass() == 74 && e.getErrorCode() == 74) {
                            continue; // no message within the wait time
                        }
                        if (e.getErrorClass() == 10) {
                            // the Broker shuts this server down (IMMED or QUIESCE)
                            Dump.loga("Server shutdown requested: " + e.getMessage());
                            stop();
                            break;
                        }
                        throw e;
                    }
                    if (message == null) {
                        continue;
                    }
                    synchronized (this) {
                        highWatermark = Math.max(highWatermark, ++busyWorkers);
                    }
                    try {
                        if (message.getUnitofWork() != null) {
                            handler.doUOW(message, bc);
                        } else if (message.getConversation() != null) {
                            handler.doConversation(message, bc);
                        } else {
                            handler.doNonConversation(message, bc);
                        }
                    } catch (BrokerException e) {
                        // the client went away or ended its conversation; the next message is served
                        Dump.log("Message not served: " + e);
                    } finally {
                        synchronized (this) {
                            busyWorkers--;
                        }
                    }
                }
                service.deregister();
                broker.logoff();
            } catch (Exception | Error e) {
                if (running) {
                    state = "Retry";
                    Dump.loga("Server error, retrying: " + e);
                    Dump.printStackTrace(e);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        running = false;
                    }
                }
            } finally {
                broker.disconnect();
            }
        }
    }

    // === monitoring ====================================================

    private void startMonitor() {
        int port = intProperty(PREFIX + "monitorport", 0);
        if (port <= 0) {
            return;
        }
        try {
            monitorSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            Dump.loga("Monitoring port " + port + " not available: " + e.getMessage());
            return;
        }
        ThreadGroup group = new ThreadGroup("EntireX-Server-Monitor");
        Thread acceptor = new Thread(() -> {
            while (!monitorSocket.isClosed()) {
                try {
                    Socket s = monitorSocket.accept();
                    new ServerMonitor(group, s, this).start();
                } catch (IOException e) {
                    // closed when the server stops
                }
            }
        }, "EntireX-Server-Monitor-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void closeMonitor() {
        if (monitorSocket != null) {
            try {
                monitorSocket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /**
     * @return the kind of server for the monitoring client
     */
    protected String getServerType() {
        return "Server";
    }

    @Override
    public String getArgusPort() {
        return null;
    }

    @Override
    public String getArgusTimeout() {
        return null;
    }

    @Override
    public boolean remoteMonitoring() {
        return false;
    }

    @Override
    public String[][] getServerInfo() {
        return new String[][] { { "State", state }, { "Workers", Integer.toString(workers.size()) },
            { "Busy Workers", Integer.toString(busyWorkers) } };
    }

    @Override
    public String[][] getServerEnhancedInfo() {
        return new String[][] { { "Server Type", getServerType() },
            { "Class/Server/Service", getProperty(PREFIX + "serveraddress") },
            { "Broker ID", getProperty(PREFIX + "brokerid") },
            { "Server Version", EntireXVersion.getProductVersion() } };
    }

    @Override
    public String[] getTableNames() {
        return new String[] { "Properties" };
    }

    @Override
    public String[][] getTable(int type) {
        List<String[]> rows = new ArrayList<>();
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(PREFIX) && !name.endsWith("password")) {
                rows.add(new String[] { name, properties.getProperty(name) });
            }
        }
        return rows.toArray(new String[0][]);
    }

    @Override
    public int stopServer() {
        stop();
        return 0;
    }

    @Override
    public int setTrace(int trace) {
        Dump.setTrace(trace);
        return 0;
    }

    // === JMX ===========================================================

    private void registerMBean() {
        if (!Dump.isYes(getProperty(PREFIX + "jmxenabled"))) {
            return;
        }
        try {
            mBeanName = new ObjectName("EntireX:type=Server,name=" + ObjectName.quote(getProperty(PREFIX + "serveraddress")));
            ManagementFactory.getPlatformMBeanServer().registerMBean(this, mBeanName);
        } catch (Exception e) {
            Dump.loga("JMX registration failed: " + e);
            mBeanName = null;
        }
    }

    private void unregisterMBean() {
        if (mBeanName != null) {
            try {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(mBeanName);
            } catch (Exception e) {
                Dump.log("JMX deregistration failed: " + e);
            }
        }
    }

    @Override
    public void setTraceLevel(int traceLevel) {
        Dump.setTrace(traceLevel);
    }

    @Override
    public int getTraceLevel() {
        return Dump.getTrace();
    }

    @Override
    public int getMinServers() {
        return intProperty(PREFIX + "minservers", 1);
    }

    @Override
    public int getMaxServers() {
        return intProperty(PREFIX + "minservers", 1);
    }

    @Override
    public int getNumberWorkers() {
        return workers.size();
    }

    @Override
    public int getNumberBusyWorkers() {
        return busyWorkers;
    }

    @Override
    public int getWorkersHighWatermark() {
        return highWatermark;
    }
}
