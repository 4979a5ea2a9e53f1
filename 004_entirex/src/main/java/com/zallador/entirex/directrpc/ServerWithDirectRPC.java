package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerImpl;
import com.zallador.entirex.aci.BrokerImplFactory;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.directrpc.ssl.KeyStoreFactory;
import com.zallador.entirex.directrpc.ssl.SimpleKeyStoreFactory;
import com.zallador.entirex.logger.LoggerImplementation;
import com.zallador.entirex.logger.LoggingLevel;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Combines a {@link com.zallador.entirex.aci.Server} and a Direct RPC object in one single process.
 * The server uses this object as its {@link BrokerImplFactory}, so its broker calls are handled by Direct RPC.
 */
public final class ServerWithDirectRPC implements BrokerImplFactory {

    private ProcessorFactory processorFactory;
    private DirectRPC drpc;

    /**
     * Constructor for the combined server object and Direct RPC object.
     *  
     * @param server            the server that uses this Direct RPC object
     * @param version           the version number of this RPC Server
     * @param portNumber        the port on which Direct RPC listens
     * @param useSSL            listen on the SSL port instead of the TCP port
     * @param level             the log level of Direct RPC
     * @param productTitle      the title of Direct RPC
     * @param jmxNname          the name which is used as JMX name
     * @param logger            logger implementation passed to Direct RPC
     * @throws GeneralSecurityException if an unrecoverable error is encountered while initializing the DirectRPC state.
     * @throws IOException if an unrecoverable error is encountered while initializing the DirectRPC state.
     */
    public ServerWithDirectRPC(com.zallador.entirex.aci.Server server, String version, int portNumber, boolean useSSL, LoggingLevel level, String productTitle, String jmxNname, final LoggerImplementation logger) throws GeneralSecurityException, IOException {
        Configuration config;
        config = new Configuration(version, EntireXVersion.getProductDate(), productTitle, jmxNname);
        processorFactory = config.getProcessorFactory();
        // setup the configuration for Direct RPC:
        if (useSSL) {
            // Direct RPC listens on exactly one port: the unused kind is set to 0 for listener 1.
            config.setTCPPortNumber(1, 0);
            config.setSSLPortNumber(1, portNumber);
        } else {
            config.setTCPPortNumber(1, portNumber);
            config.setSSLPortNumber(1, 0);
        }
        config.setLogLevel(level);
        // Direct RPC registers no shutdown handler of its own; its handler is passed to the server
        // below instead.
        config.setRegisterShutdownHandler(false);
        config.setAutoStart(true);
        config.setJmxEnabled(true);
        config.setStatisticsOnly(true);
        // Runs after the defaults above and before createDirectRPC, so subclass changes take
        // effect. The main thread is set afterwards, so a subclass cannot change it.
        updateConfig(config);
        config.setMainThread(Thread.currentThread());
        drpc = processorFactory.createDirectRPC(config, logger);
        if (useSSL) {
            // The password property value must be non-null, or toCharArray fails and the
            // constructor throws.
            final KeyStoreFactory keyStoreFactory = new SimpleKeyStoreFactory(server
                    .getProperty("entirex.appmondc.keystore"), server.getProperty(
                    "entirex.appmondc.keystore.password").toCharArray());
            // The key store can only be set here, once drpc exists.
            drpc.getState().setKeyStoreFactory(keyStoreFactory);
        }
        // Comes last because createBrokerImpl needs drpc; from here on the server's broker calls
        // go through Direct RPC.
        server.setBrokerImplFactory(this);
        server.setAdditionalShutdownHandler(drpc.getShutdownHandler());
    }

    /**
     * initialize the server.
     *
     * @throws DirectRPCStartupException if an unrecoverable error is encountered while initializing the DirectRPC state.
     */
    public void process() throws DirectRPCStartupException {
        drpc.init(null);
    }

    /**
     * stop the direct RPC.
     */
    public void stop() {
        drpc.stop();
    }

    /**
     * Allows sub classes to update the configuration.
     *
     * @param config
     *            configuration of this instance
     */
    protected void updateConfig(Configuration config) {
    }


    /**
     * Implementation of interface {@link BrokerImplFactory}. Create a Broker implementation that uses Direct RPC.
     * {@inheritDoc }
     */
    public BrokerImpl createBrokerImpl(final Broker broker) {
        // Each broker gets its own session on the shared Direct RPC state, with that broker's user
        // ID.
        return new DirectBrokerImpl(new InternalTransportSession(drpc.getState()), broker.getUserID(), "Data Collector");
    }

    /**
     * Returns the current logging level.
     *
     * @return      the logging level.
     */
    public String getLogLevel() {
        return drpc.getLoggingLevel();
    }


    public void setLogLevel(String level) {
        drpc.changeLoggingLevel(level);
    }


    public LoggerImplementation getLogger() {
        return drpc.getLogger();
    }


    /**
     * @return direct RPC
     */
    public DirectRPC getDirectRPC() {
        return drpc;
    }
}
