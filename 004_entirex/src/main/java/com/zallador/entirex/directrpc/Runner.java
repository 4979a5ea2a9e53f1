/*
 * Starts a Direct RPC environment and, depending on one command-line word, runs a Java RPC server,
 * an XML RPC server, a bridge, or nothing on top of it. main maps the word to a Type, display
 * name, property prefix and optional bridge class. start builds DirectRPC from
 * entirex.<prefix>.properties and initialises it with a license check, then runs the chosen
 * server. That server uses this class as its BrokerImplFactory, so its broker connections go
 * through internal transport sessions on the same DirectRPC state. Once the server returns or
 * fails, start stops DirectRPC and shuts down its logger.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerImpl;
import com.zallador.entirex.aci.BrokerImplFactory;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.aci.RPCServer;
import com.zallador.entirex.base.PasswordEncrypt;
import com.zallador.entirex.base.VS;
import com.zallador.entirex.cics.socketlistener.CICSSocketListenerConfiguration;
import com.zallador.entirex.directrpc.ssl.KeyStoreFactory;
import com.zallador.entirex.directrpc.ssl.SimpleKeyStoreFactory;
import com.zallador.entirex.directrpc.ssl.SimpleTrustStoreFactory;
import com.zallador.entirex.directrpc.ssl.TrustStoreFactory;
import com.zallador.entirex.logger.LoggingLevel;
import com.zallador.entirex.rpcbridge.Bridge;
import com.zallador.entirex.xml.rt.XMLRPCServer;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * 
 * Runner starts a complete DirectRPC server environment. For an overview of Direct RPC architecture see
 * {@link DirectRPC}.
 * <p>
 * Exactly one command line argument selects what is started on top of Direct RPC:
 * </p>
 * <ul>
 * <li>jrpc - start Java RPC Server</li>
 * <li>xmlrpc - start XMLRPC Server</li>
 * <li>{@code {brokerimpl}} - start a bridge, currently {@code cicssl}</li>
 * <li>runner - only Direct RPC is started without Broker implementation</li>
 * </ul>
 */
public class Runner implements BrokerImplFactory {
    /**
     * Because this is true, every server type sets registerAllowed to false.
     */
    static final boolean RESTRICTED_USAGE = true;
    /**
     * Each row holds the command word, display name, property prefix, and the configuration class
     * name loaded via Class.forName.
     */
    private static final String[][] BRIDGES = { { "cicssl", "CICS SocketListener RPC Server", "cicssllite",
            CICSSocketListenerConfiguration.class.getName() } };

    private ProcessorFactory processorFactory;
    /**
     * Assigned in start before any server runs; createBrokerImpl reads its state.
     */
    private DirectRPC directRPC;
    private final String name;
    private final String prefix;
    private final Type type;
    private final Class<?> bridgeClass;
    /**
     * Created in start; it supplies the license file name and the license output.
     */
    private RunnerLicenseCheck licCheck;

    private enum Type {
        JRPC, XMLRPC, BRIDGE, RUNNER
    }

    private Runner() {
        this(Type.RUNNER, "Direct RPC", "runner", null);
    }

    private Runner(final Type type, final String name, final String prefix) {
        this(type, name, prefix, null);
    }

    private Runner(final String name, final String prefix, final String bridgeClass) throws ClassNotFoundException {
        // Bridge names get a " Lite" suffix. The class is loaded immediately, so an unknown class
        // name fails in main with ClassNotFoundException.
        this(Type.BRIDGE, name + " Lite", prefix, Class.forName(bridgeClass));
    }

    private Runner(final Type type, final String name, final String prefix, final Class<?> bridgeClass) {
        this.type = type;
        // The prefixed name becomes both the component name and the names given to Configuration.
        this.name = "EntireX " + name;
        this.prefix = prefix;
        this.bridgeClass = bridgeClass;
    }

    /**
     * @param args Server name
     * @throws Throwable Any error
     */
    public static void main(final String[] args) throws Throwable {
        // Any argument count other than one prints "invalid usage" and starts nothing.
        if (args.length == 1) {
            final Runner runner;
            switch (args[0]) {
            case "jrpc":
                runner = new Runner(Type.JRPC, "Java RPC Server Lite", "jrpclite");
                break;
            case "xmlrpc":
                runner = new Runner(Type.XMLRPC, "XML/SOAP RPC Server Lite", "xmlrpclite");
                break;
            case "runner":
                runner = new Runner();
                break;
            default:
                // Other words are looked up in BRIDGES; for example, "cicssl" gives "CICS
                // SocketListener RPC Server Lite" with prefix cicssllite.
                String[] bridge = null;
                for (final String[] bridgeEntry : BRIDGES) {
                    if (args[0].equals(bridgeEntry[0])) {
                        bridge = bridgeEntry;
                        break;
                    }
                }
                if (bridge == null) {
                    System.err.println("invalid usage");
                    return;
                }
                runner = new Runner(bridge[1], bridge[2], bridge[3]);
            }
            runner.start();
        } else
            System.err.println("invalid usage");
    }

    /**
     * Runs in order: component name, license check, DirectRPC creation, init, then the selected
     * server. Exceptions from init or the server are printed, and teardown still runs afterwards.
     * Anything thrown before the try, or a Throwable that is not an Exception, skips teardown.
     */
    private void start() throws Throwable {

        EntireXVersion.setComponentName(name);
        this.licCheck = new RunnerLicenseCheck();
        this.directRPC = createDirectRPC(this.type, this.prefix);
        try {
            this.directRPC.init(this.licCheck);
            switch (this.type) {
            case JRPC:
                this.directRPC.getState().setRegisterAllowed(!RESTRICTED_USAGE);
                Dump.setLogger(this.directRPC.getLogger());
                // These system properties are set before the server object is created, pointing it
                // at the license file, the same property file, and the mapped trace level.
                System.setProperty("entirex.license.location", this.licCheck.getLicenseFilename());
                System.setProperty("entirex.server.properties", "entirex." + this.prefix + ".properties");
                System.setProperty("entirex.trace", getLoggingLevel(this.directRPC.getLoggingLevel()));
                final RPCServer jserver = new RPCServer();
                jserver.setBrokerImplFactory(this);
                jserver.setAdditionalShutdownHandler(this.directRPC.getShutdownHandler());
                jserver.start(new String[0]);
                break;
            case XMLRPC:
                this.directRPC.getState().setRegisterAllowed(!RESTRICTED_USAGE);
                Dump.setLogger(this.directRPC.getLogger());
                System.setProperty("entirex.license.location", this.licCheck.getLicenseFilename());
                System.setProperty("entirex.server.properties", "entirex." + this.prefix + ".properties");
                System.setProperty("entirex.trace", getLoggingLevel(this.directRPC.getLoggingLevel()));
                final XMLRPCServer xserver = new XMLRPCServer();
                xserver.setBrokerImplFactory(this);
                xserver.setAdditionalShutdownHandler(this.directRPC.getShutdownHandler());
                xserver.start(new String[0]);
                break;
            case BRIDGE:
                runBridgeServer(this.bridgeClass);
                break;
            case RUNNER:
                this.licCheck.printLicense(this.directRPC.getLogger());
                this.licCheck.printDaysUntilExpirationDate(this.directRPC.getLogger(), 0);
                try {
                    // The plain runner only keeps the main thread alive; an interrupt ends the
                    // wait and leads to teardown.
                    Thread.sleep(Long.MAX_VALUE);
                } catch (final InterruptedException e) {
                }
                break;
            }
        } catch (final Exception e) {
            System.err.println("Error: " + e.getMessage());
        }

        // The terminate flag is set before stop, and the logger is shut down last.
        this.directRPC.setTerminate(true);
        this.directRPC.stop();
        this.directRPC.getLogger().shutdown();
    }

    /**
     * Uses the same setup as the JRPC and XMLRPC cases. Bridge.setup must receive the
     * configuration class before a Bridge is created, and the server starts only if init returns
     * true.
     */
    private void runBridgeServer(final Class<?> bridgeClass) throws Exception {
        this.directRPC.getState().setRegisterAllowed(!RESTRICTED_USAGE);
        Dump.setLogger(this.directRPC.getLogger());
        System.setProperty("entirex.license.location", this.licCheck.getLicenseFilename());
        System.setProperty("entirex.server.properties", "entirex." + this.prefix + ".properties");
        System.setProperty("entirex.trace", getLoggingLevel(this.directRPC.getLoggingLevel()));
        Bridge.setup(bridgeClass);
        final Bridge bridge = new Bridge();
        bridge.setBrokerImplFactory(this);
        bridge.setAdditionalShutdownHandler(this.directRPC.getShutdownHandler());
        if (bridge.init(new String[0]))
            bridge.startServer();
    }

    private DirectRPC createDirectRPC(final Type type, final String prefix) throws Throwable {
        final Properties props = new Properties();
        // The file is resolved against the working directory; if it is missing, an exception
        // propagates out of main.
        final File directRPCConfigurationFile = new File("entirex." + prefix + ".properties");
        try (FileInputStream is = new FileInputStream(directRPCConfigurationFile)) {
            props.load(is);
        }
        // Receives the file name and the freshly loaded properties before Configuration is built
        // from them.
        PasswordEncrypt.encryptPasswords(directRPCConfigurationFile.getName(), props);
        final Configuration config = new Configuration(props, EntireXVersion.getProductVersion(),
                EntireXVersion.getProductDate(), this.name, this.name);

        /*
         * Only the plain runner registers its own shutdown handler.
         */
        config.setRegisterShutdownHandler(type == Type.RUNNER);
        config.setAutoStart(true);
        config.setMainThread(Thread.currentThread());
        final String host = config.getHostName();
        // Exits with status 1 unless the configured host name equals one of two fixed names; this
        // check runs before any processor factory is obtained.
        if (!"runner-host-a.example".equals(host) && !"runner-host-b.example".equals(host)) {
            System.out.println("Not possible on " + host);
            System.exit(1);
        }

        config.setAppmondcEnabledInternal(false);
        this.processorFactory = config.getProcessorFactory();

        final VS vs = new VS();
        // The same VS instance is passed to createDirectRPC and registered as the logger's
        // statistics callback.
        final DirectRPC dir = this.processorFactory.createDirectRPC(config, null, prefix, null, vs);
        dir.getLogger().setStatisticsCallback(vs);
        // Key and trust store factories are installed only when at least one SSL port is
        // configured.
        if (config.getSSLPortNumbers() > 0) {
            final KeyStoreFactory keyStoreFactory = new SimpleKeyStoreFactory(config.getKeyStoreName(),
                    config.getKeyStorePassword());
            dir.getState().setKeyStoreFactory(keyStoreFactory);
            final TrustStoreFactory trustStoreFactory = new SimpleTrustStoreFactory(config.getTrustStoreName());
            dir.getState().setTrustStoreFactory(trustStoreFactory);
        }
        return dir;
    }

    @Override
    public BrokerImpl createBrokerImpl(final Broker broker) {
        // Every broker gets a new internal transport session on the shared DirectRPC state, using
        // the broker's user ID and this runner's name.
        return new DirectBrokerImpl(new InternalTransportSession(this.directRPC.getState()), broker.getUserID(),
                this.name);
    }

    /**
     * Maps a level name to a trace digit: OFF, FATAL and ERROR give 0, WARNING and INFO give 1,
     * DEBUG gives 2, TRACE gives 3. A name that is not a constant makes valueOf throw
     * IllegalArgumentException.
     */
    private String getLoggingLevel(final String loggingLevel) {
        switch (LoggingLevel.valueOf(loggingLevel)) {
        case OFF:
        case FATAL:
        case ERROR:
            return "0";
        case WARNING:
        case INFO:
            return "1";
        case DEBUG:
            return "2";
        case TRACE:
            return "3";
        default:
            return "0";
        }
    }

}
