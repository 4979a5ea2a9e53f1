/*
 * Example that plays the integration-server host's part for the adapter of 001_com (no host
 * program is rebuilt): it installs the adapter's package, registers its Admin and License services
 * and the host services the adapter invokes, starts the adapter through Admin:startUp, creates an
 * RPC connection node and one connection, runs the RPC client service on it with the parameters
 * given, shows the connection and service statistics and shuts everything down.
 *
 *   java -Dstub.host.config=<dir> ... com.wm.app.b2b.server.ExampleHost
 *        <rpc|reliable|reliable-rollback> <broker id> <server address> <IDL file> <program> [<name>=<value> ...]
 *
 * "reliable" runs the call in a local transaction of a reliable connection and commits it;
 * "reliable-rollback" rolls it back. enableListener plays the host's part for a listener node.
 */
package com.wm.app.b2b.server;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.cci.record.WmRecordFactory;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.info.AdapterTypeInfo;
import com.wm.adk.notification.NotificationEvent;
import com.wm.adk.notification.WmAsyncListenerNotification;
import com.wm.adk.notification.WmConnectedListener;
import com.wm.adk.service.WmServiceTemplate;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.wmadapter.Admin;
import com.zallador.entirex.wmadapter.EntireXAdapter;
import com.zallador.entirex.wmadapter.EntireXConnectionFactory;
import com.zallador.entirex.wmadapter.EntireXReliableConnectionFactory;
import com.zallador.entirex.wmadapter.License;
import com.zallador.entirex.wmadapter.RPCClient;
import com.zallador.entirex.wmadapter.ReliableRPCClient;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

public class ExampleHost {

    static final String ADMIN = "com.zallador.entirex.wmadapter.Admin";

    /** Installs the package and registers the services; Admin:startUp then starts the adapter. */
    public static void install() {
        Package pkg = PackageManager.addPackage("WmEntireX");
        pkg.getState().setLoaded(ADMIN);
        Service.register("wm.server.packages:packageInfo", p -> {
            IDataCursor c = p.getCursor();
            if (PackageManager.getPackage(IDataUtil.getString(c, "package")) == null) {
                throw new ServiceException("package " + IDataUtil.getString(c, "package") + " not installed");
            }
            // the package ships the jar, so it carries the jar's version
            IDataUtil.put(c, "version", EntireXVersion.getProductVersion());
            IDataUtil.put(c, "time", EntireXVersion.getProductDate());
            c.destroy();
        });
        Service.register("pub.art.connection:getConnectionStatistics", p -> {
            IDataCursor c = p.getCursor();
            WmManagedConnectionFactory f = WmManagedConnectionFactory.lookup(IDataUtil.getString(c, "aliasName"));
            if (f == null) {
                throw new ServiceException("no connection " + IDataUtil.getString(c, "aliasName"));
            }
            IData stats = IDataFactory.create();
            IDataCursor s = stats.getCursor();
            s.insertAfter("TotalConnections", Integer.toString(f.getConnectionCount()));
            s.destroy();
            IDataUtil.put(c, "connectionStatistics", stats);
            c.destroy();
        });
        Service.register("wm.server.admin:getServerHost", p -> {
            IDataCursor c = p.getCursor();
            IDataUtil.put(c, "serverHost", "localhost");
            IDataUtil.put(c, "serverPort", System.getProperty("stub.host.port", "5555"));
            c.destroy();
        });
        Service.register("wm.server.ns:getNode", p -> {
            IDataCursor c = p.getCursor();
            NSNode node = Namespace.current().getNode(NSName.create(IDataUtil.getString(c, "name")));
            if (node != null) {
                IDataUtil.put(c, "node", node);
            }
            c.destroy();
        });
        Service.register("wm.server.ns:getNodes", p -> {
            IDataCursor c = p.getCursor();
            IDataUtil.put(c, "nodes", Namespace.current().getChildren(IDataUtil.getString(c, "package"),
                    IDataUtil.getString(c, "interface")));
            c.destroy();
        });
        Service.register(ADMIN + ":startUp", Admin::startUp);
        Service.register(ADMIN + ":shutDown", Admin::shutDown);
        Service.register(ADMIN + ":getProperties", Admin::getProperties);
        Service.register(ADMIN + ":getConnectionStatistics", Admin::getConnectionStatistics);
        Service.register(ADMIN + ":getServiceStatistics", Admin::getServiceStatistics);
        Service.register("com.zallador.entirex.wmadapter.License:getProperties", License::getProperties);
    }

    /** An RPC connection node: its factory, started as the host does when the node is enabled. */
    public static EntireXConnectionFactory enableConnection(String node, boolean reliable, String brokerId,
                                                            String serverAddress, String idl) throws Exception {
        EntireXConnectionFactory f = reliable ? new EntireXReliableConnectionFactory() : new EntireXConnectionFactory();
        f.setNodeName(node);
        f.setBrokerID(brokerId);
        f.setServerAddress(serverAddress);
        f.setMetadataInformation(idl);
        f.setTransactionType(reliable ? "local" : "none");
        f.startupCallBack();
        return f;
    }

    /**
     * A listener node on a listener connection node, enabled as the host does: the listener starts,
     * then a host thread calls waitForData in a loop and hands what a reliable connection returns to
     * the first notification that supports it. Closing disables the node.
     */
    public static AutoCloseable enableListener(WmConnectedListener listener, String node, String connectionNode,
                                               WmAsyncListenerNotification... notifications) throws ResourceException {
        listener.setNodeNames(node, connectionNode);
        listener.listenerStartup();
        AtomicBoolean enabled = new AtomicBoolean(true);
        Thread host = new Thread(() -> {
            while (enabled.get()) {
                try {
                    Object data = listener.waitForData();
                    for (WmAsyncListenerNotification n : notifications) {
                        if (n.supports(data)) {
                            n.runNotification(new NotificationEvent(data));
                            break;
                        }
                    }
                } catch (ResourceException e) {
                    System.err.println(node + ": " + e); // the host logs it and listens on
                }
            }
        }, node);
        host.setDaemon(true);
        host.start();
        return () -> {
            enabled.set(false);
            listener.shutdownCallBack(null);
            host.join(10000);
            listener.listenerShutdown();
        };
    }

    /** Runs the adapter service node on the connection with the program's inputs as inRec. */
    public static IData runService(WmServiceTemplate service, WmManagedConnection connection, IData inRec) throws Exception {
        WmRecord input = WmRecordFactory.getFactory().createWmRecord("Input");
        IDataCursor c = input.getIData().getCursor();
        c.insertAfter("inRec", inRec);
        c.insertAfter("throwException", "false");
        c.destroy();
        return service.execute(connection, input).getIData();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("usage: ExampleHost <rpc|reliable|reliable-rollback> <broker id> <server address> <IDL file> <program> [<name>=<value> ...]");
            System.exit(2);
        }
        boolean reliable = args[0].startsWith("reliable");
        install();
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
        EntireXAdapter adapter = EntireXAdapter.getInstance();
        System.out.println("adapter: " + adapter.getAdapterName() + " " + adapter.getAdapterVersion());
        AdapterTypeInfo types = new AdapterTypeInfo();
        adapter.fillAdapterTypeInfo(types, Locale.ENGLISH);
        System.out.println("connection types: " + types.getConnectionFactories());
        System.out.println("licence: " + Service.doInvoke("com.zallador.entirex.wmadapter.License", "getProperties", IDataFactory.create()));

        EntireXConnectionFactory factory = enableConnection("example:connection", reliable, args[1], args[2], args[3]);
        WmManagedConnection connection = factory.getConnection();
        RPCClient service = reliable ? new ReliableRPCClient() : new RPCClient(false);
        service.setNodeName("example:" + args[4]);
        service.setFunctionName(args[4]);
        IData inRec = IDataFactory.create();
        IDataCursor c = inRec.getCursor();
        for (int i = 5; i < args.length; i++) {
            c.insertAfter(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        c.destroy();
        LocalTransaction tx = connection.getLocalTransaction();
        if (tx != null) {
            tx.begin();
        }
        System.out.println("output: " + runService(service, connection, inRec));
        if (tx != null) {
            if (args[0].endsWith("rollback")) {
                tx.rollback();
            } else {
                tx.commit();
            }
            System.out.println("transaction: " + (args[0].endsWith("rollback") ? "rolled back" : "committed"));
        }
        System.out.println("connections: " + Service.doInvoke(ADMIN, "getConnectionStatistics", IDataFactory.create()));
        System.out.println("services: " + Service.doInvoke(ADMIN, "getServiceStatistics", IDataFactory.create()));
        connection.destroy();
        factory.shutdownCallBack();
        Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
        System.out.println("adapter stopped");
    }
}
