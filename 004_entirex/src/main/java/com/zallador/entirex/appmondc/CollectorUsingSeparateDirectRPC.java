/*
 * Connects a data collector to an in-process DirectRPC instance instead of a separate broker. Each
 * broker it creates, and the collector's own service registration, runs over an
 * InternalTransportSession built from the shared DirectRPC state. Properties passed in as a map
 * are kept and returned as a Properties copy. The directory named by "entirex.appmondc.directory"
 * is created if missing, both by the map constructor and by processProperties. Deregistration in
 * stop happens only if start ran first and left ts set, while finalShutdown runs on every stop.
 */
package com.zallador.entirex.appmondc;

import java.util.Properties;

public class CollectorUsingSeparateDirectRPC extends com.zallador.entirex.appmondc.AbstractCollector implements com.zallador.entirex.aci.BrokerImplFactory {
    public static final java.lang.String DATA_COLLECTOR_DESCRIPTION_NAME = "Internal Data Collector";
    private java.util.Map<java.lang.String,java.lang.String> appmondcProperties;
    private com.zallador.entirex.directrpc.InternalTransportSession ts;

    /**
     * Returns a new Properties on each call, so callers may change it freely; with no map set the
     * result is empty.
     */
    public Properties getProperties() {
        Properties p = new Properties();
        if (appmondcProperties != null) {
            p.putAll(appmondcProperties);
        }
        return p;
    }

    public CollectorUsingSeparateDirectRPC(java.util.Properties prop) throws com.zallador.entirex.appmondc.CollectorException {
        super(prop);
    }
    public CollectorUsingSeparateDirectRPC() {
        super();
    }
    public CollectorUsingSeparateDirectRPC(com.zallador.entirex.directrpc.DirectRPC thedrpc, java.util.Map<java.lang.String,java.lang.String> prop) {
        super();
        directRPC = thedrpc;
        appmondcProperties = prop;
        // A null map, or a map without "entirex.appmondc.directory", makes this line throw
        // NullPointerException, because new File(null) rejects a null path.
        java.io.File appmondcDirectory = new java.io.File(appmondcProperties.get("entirex.appmondc.directory"));
        if (!appmondcDirectory.exists()) {
            // create directory
            try {
                // createDirectory makes only the last path element, so a missing parent fails with
                // IOException; that is only logged and construction still succeeds.
                java.nio.file.Files.createDirectory(appmondcDirectory.toPath());
            }
            catch (java.io.IOException e) {
                log.error("Creating appmondc directory failed: "+e.toString());
            }
        }
    }
    /**
     * Every call opens its own session on the shared DirectRPC state, separate from the ts session
     * that start and stop use.
     */
    public com.zallador.entirex.aci.BrokerImpl createBrokerImpl(com.zallador.entirex.aci.Broker broker) {
        com.zallador.entirex.directrpc.InternalTransportSession transportSession = new com.zallador.entirex.directrpc.InternalTransportSession(directRPC.getState());
        return new com.zallador.entirex.directrpc.DirectBrokerImpl(transportSession, broker.getUserID(), DATA_COLLECTOR_DESCRIPTION_NAME);
    }
    public void stop() {
        if (ts != null) {
            try {
                ts.deregister("appmondcuser", "SAG/APPLICATIONMONITORING/DATACOLLECTOR");
                ts.logoff("appmondcuser");
                // ts is cleared only after both calls succeed; if either throws, ts stays set and
                // a later stop tries again.
                ts = null;
            }
            catch (com.zallador.entirex.directrpc.DirectRPCException e) {
                log.error("Stopping Data Collector failed: "+e.toString());
            }
        }
        finalShutdown();
    }
    public void start() {
        // Replaces any earlier session without deregistering it; if register fails the error is
        // only logged and ts stays set, so stop will still attempt deregistration.
        ts = new com.zallador.entirex.directrpc.InternalTransportSession(directRPC.getState());
        try {
            ts.register("appmondcuser", "SAG/APPLICATIONMONITORING/DATACOLLECTOR", "Application Monitoring Data Collector", "", DATA_COLLECTOR_DESCRIPTION_NAME, com.zallador.entirex.aci.BrokerService.RPCServerFlag.ACI, false);
        }
        catch (com.zallador.entirex.directrpc.DirectRPCException e) {
            log.error("Starting Data Collector failed: "+e.toString());
        }
    }

    protected void processProperties() {
        super.processProperties();
        Properties p = getProperties();
        if (appmondcProperties != null) {
            p.putAll(appmondcProperties);
        }
        java.io.File appmondcDirectory = new java.io.File(p.getProperty("entirex.appmondc.directory"));
        if (!appmondcDirectory.exists()) {
            // create directory
            try {
                java.nio.file.Files.createDirectory(appmondcDirectory.toPath());
            }
            catch (java.io.IOException e) {
                log.error("Creating appmondc directory failed: "+e.toString());
            }
        }
    }
}
