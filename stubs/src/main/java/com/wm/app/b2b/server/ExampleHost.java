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
 * "reliable-rollback" rolls it back. enableListener plays the host's part for a listener node;
 * enableConnection puts the connection node into the namespace, as the host does.
 *
 * install() also registers plain stand-ins of the host's development services that the adapter's
 * deployment services call by name: package dependencies, namespace names, packages, nodes and
 * their dependents, adapter connections and their resource domains (asked from the adapter's
 * connection), listener, notification and trigger nodes, and whether a listener or notification
 * is enabled. They keep only that state; an enabled listener node does not listen (enableListener
 * below does that).
 */
package com.wm.app.b2b.server;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.cci.record.WmRecordFactory;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.admin.AdapterAdmin;
import com.wm.adk.info.AdapterTypeInfo;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;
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
import com.wm.pkg.art.ns.AdapterServiceNode;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ListenerNode;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.wmadapter.Admin;
import com.zallador.entirex.wmadapter.DeploymentImpl;
import com.zallador.entirex.wmadapter.EntireXAdapter;
import com.zallador.entirex.wmadapter.EntireXConnectionFactory;
import com.zallador.entirex.wmadapter.EntireXReliableConnectionFactory;
import com.zallador.entirex.wmadapter.License;
import com.zallador.entirex.wmadapter.RPCClient;
import com.zallador.entirex.wmadapter.ReliableRPCClient;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

public class ExampleHost {

    static final String ADMIN = "com.zallador.entirex.wmadapter.Admin";
    static final String NOTIFICATION = "AdapterNotification";

    /** Per package the packages it depends on, as "package;version". */
    static final Map<String, Set<String>> dependencies = new ConcurrentHashMap<String, Set<String>>();
    /** The node a listener, notification or publishable document node is made for. */
    static final Map<String, String> uses = new ConcurrentHashMap<String, String>();
    /** "enabled" or "disabled", per listener and notification node. */
    static final Map<String, String> states = new ConcurrentHashMap<String, String>();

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
            out(p, "serverHost", "localhost");
            out(p, "serverPort", System.getProperty("stub.host.port", "5555"));
        });
        Service.register("wm.server.ns:getNode", p -> {
            NSNode node = Namespace.current().getNode(NSName.create(in(p, "name")));
            if (node != null) {
                out(p, "node", node);
            }
        });
        Service.register("wm.server.ns:getNodes", p -> out(p, "nodes",
                Namespace.current().getChildren(in(p, "package"), in(p, "interface"))));
        installDevelopmentServices();
        Service.register(ADMIN + ":startUp", Admin::startUp);
        Service.register(ADMIN + ":shutDown", Admin::shutDown);
        Service.register(ADMIN + ":getProperties", Admin::getProperties);
        Service.register(ADMIN + ":getConnectionStatistics", Admin::getConnectionStatistics);
        Service.register(ADMIN + ":getServiceStatistics", Admin::getServiceStatistics);
        Service.register("com.zallador.entirex.wmadapter.License:getProperties", License::getProperties);
    }

    static void installDevelopmentServices() {
        Service.register("wm.server.packages:getDependenciesList", p -> {
            List<IData> list = new ArrayList<IData>();
            for (String d : dependencies.getOrDefault(pkg(in(p, "package")).getName(), Set.of())) {
                list.add(record("package", d.substring(0, d.indexOf(';')), "version", d.substring(d.indexOf(';') + 1)));
            }
            out(p, "dependList", list.toArray(new IData[0]));
        });
        Service.register("wm.server.packages:addDepend", p -> dependencies.computeIfAbsent(pkg(in(p, "package")).getName(),
                k -> new LinkedHashSet<String>()).add(in(p, "allow")));
        Service.register("wm.server.packages:delDepend", p -> {
            IDataCursor c = p.getCursor();
            dependencies.getOrDefault(pkg(in(p, "package")).getName(), new LinkedHashSet<String>())
                    .removeAll(List.of(IDataUtil.getStringArray(c, "dependsList")));
            c.destroy();
        });
        Service.register("wm.server.ns:isNameValid", p -> {
            // folders and node name: not empty, none of the characters the adapter replaces in names
            String name = in(p, "nsName");
            boolean valid = name != null && name.split(":", -1).length <= 2;
            for (String part : valid ? name.split("[.:]", -1) : new String[0]) {
                valid &= !part.isEmpty() && DeploymentImpl.replaceInvalidNamespaceCharacters(part).equals(part);
            }
            if (!valid) {
                throw new ServiceException("invalid namespace name: " + name);
            }
        });
        Service.register("wm.server.ns:getEnabledPackages", p -> {
            List<String> names = new ArrayList<String>();
            for (Package k : PackageManager.getAllPackages()) {
                names.add(k.getName());
            }
            out(p, "packages", names.toArray(new String[0]));
        });
        Service.register("wm.server.ns:deleteNode", p -> {
            NSNode n = node(in(p, "node_nsName"), null);
            if (!n.getPackage().getName().equals(in(p, "node_pkg"))) {
                throw new ServiceException(n.getNSName() + " is not in package " + in(p, "node_pkg"));
            }
            Namespace.current().removeNode(n.getNSName());
            uses.remove(n.getNSName().getFullName());
            states.remove(n.getNSName().getFullName());
        });
        Service.register("wm.server.ns:unLockNode", p -> node(in(p, "node_nsName"), null));
        Service.register("wm.server.ns.dependency:getDependent", p -> {
            NSNode used = node(in(p, "node"), null);
            List<IData> referencedBy = new ArrayList<IData>();
            for (NSNode n : Namespace.current().getNodes()) {
                String name = n.getNSName().getFullName();
                if (used.getNSName().getFullName().equals(n instanceof AdapterServiceNode
                        ? ((AdapterServiceNode) n).getConnectionName() : uses.get(name))) {
                    referencedBy.add(record("name", name, "type", n.getNodeTypeObj().getType()));
                }
            }
            out(p, "dependent", record("name", used.getNSName().getFullName(), "type", used.getNodeTypeObj().getType(),
                    "referencedBy", referencedBy.toArray(new IData[0])));
        });
        Service.register("pub.art.connection:listAdapterConnections", p -> {
            List<IData> list = new ArrayList<IData>();
            for (NSNode n : Namespace.current().getNodes()) {
                if (n instanceof ConnectionDataNode && ((ConnectionDataNode) n).getAdapterTypeName().equals(in(p, "adapterTypeName"))) {
                    list.add(record("connectionAlias", n.getNSName().getFullName()));
                }
            }
            out(p, "connectionDataList", list.toArray(new IData[0]));
        });
        Service.register("wm.art.admin.connection:getResourceConfiguration", p -> {
            // the display name of the connection type, from the adapter's bundle
            ConnectionDataNode n = (ConnectionDataNode) node(in(p, "connectionAlias"), ConnectionDataNode.class);
            out(p, "mcfDisplayName", AdapterAdmin.getAdapter(n.getAdapterTypeName()).getAdapterResourceBundleManager()
                    .getString(n.getConnectionFactoryTypeName() + ".DISPLAYNAME", Locale.getDefault()));
        });
        Service.register("wm.art.metadata:resourceDomainLookupValues", p -> {
            // a connection of the enabled connection node is asked for the domain it registers
            WmManagedConnectionFactory f = WmManagedConnectionFactory.lookup(in(p, "connectionAlias"));
            if (f == null) {
                throw new ServiceException("connection " + in(p, "connectionAlias") + " is not enabled");
            }
            String domain = in(p, "resourceDomainName");
            IDataCursor c = p.getCursor();
            String[] values = IDataUtil.getStringArray(c, "values");
            c.destroy();
            String[][] qualifiers = new String[values == null ? 0 : values.length][];
            for (int i = 0; i < qualifiers.length; i++) {
                qualifiers[i] = new String[] { values[i] };
            }
            WmManagedConnection connection = f.getConnection();
            try {
                WmAdapterAccess access = new WmAdapterAccess();
                connection.registerResourceDomain(access);
                ResourceDomainValues[] found;
                if (access.getResourceDomains().containsKey(domain)) {
                    found = new ResourceDomainValues[] { access.getResourceDomains().get(domain) };
                } else if (access.getResourceDomainLookups().containsKey(domain)) {
                    found = connection.adapterResourceDomainLookup(in(p, "serviceTemplate"), domain, qualifiers);
                } else {
                    throw new ServiceException("no resource domain " + domain);
                }
                IData[] result = new IData[found.length];
                for (int i = 0; i < found.length; i++) {
                    IData[] named = new IData[found[i].getValues().length];
                    for (int j = 0; j < named.length; j++) {
                        named[j] = record("name", found[i].getValues()[j]);
                    }
                    result[i] = record("resourceDomainName", found[i].getName(), "values", named);
                }
                out(p, "resourceDomainValues", result);
            } finally {
                connection.destroy();
            }
        });
        Service.register("wm.art.dev.listener:createListenerNode", p -> {
            String name = newNode(in(p, "listenerName"));
            node(in(p, "connectionAlias"), ConnectionDataNode.class);
            Namespace.current().putNode(new ListenerNode(NSName.create(name), pkg(in(p, "packageName")), (IData) get(p, "listenerSettings")));
            uses.put(name, in(p, "connectionAlias"));
            states.put(name, "disabled");
        });
        Service.register("wm.art.dev.listener:updateListenerNode", p -> {
            NSNode n = node(in(p, "listenerName"), ListenerNode.class);
            node(in(p, "connectionAlias"), ConnectionDataNode.class);
            Namespace.current().putNode(new ListenerNode(n.getNSName(), n.getPackage(), (IData) get(p, "listenerSettings")));
            uses.put(n.getNSName().getFullName(), in(p, "connectionAlias"));
        });
        Service.register("wm.art.dev.notification:createListenerNotificationNode", p -> {
            String name = newNode(in(p, "notificationName"));
            newNode(name + "PublishDocument");
            Package pkg = pkg(in(p, "packageName"));
            putNotification(p, name, pkg, in(p, "notificationTemplate"));
            states.put(name, "disabled");
        });
        Service.register("wm.art.dev.notification:updateListenerNotificationNode", p -> {
            NSNode n = node(in(p, "notificationName"), null);
            if (!NOTIFICATION.equals(n.getNodeTypeObj().getType())) {
                throw new ServiceException(n.getNSName() + " is no notification");
            }
            putNotification(p, n.getNSName().getFullName(), n.getPackage(), in(n.getAsData(), "notificationTemplate"));
        });
        Service.register("pub.art.listener:enableListener", p -> setState(p, "listenerName", true, "enabled"));
        Service.register("pub.art.listener:disableListener", p -> setState(p, "listenerName", true, "disabled"));
        Service.register("pub.art.listener:queryListenerState", p -> setState(p, "listenerName", true, null));
        Service.register("pub.art.notification:enableListenerNotification", p -> setState(p, "notificationName", false, "enabled"));
        Service.register("pub.art.notification:disableListenerNotification", p -> setState(p, "notificationName", false, "disabled"));
        Service.register("pub.art.notification:queryListenerNotificationState", p -> setState(p, "notificationName", false, null));
        Service.register("pub.trigger:createTrigger", p -> {
            NSNode trigger = new NSNode(NSName.create(newNode(in(p, "triggerName"))), "Trigger", pkg(in(p, "package")));
            if (get(p, "conditions") != null) {
                out(trigger.getAsData(), "conditions", get(p, "conditions"));
            }
            Namespace.current().putNode(trigger);
        });
    }

    /** The notification node and its publishable document, made for the listener node. */
    static void putNotification(IData p, String name, Package pkg, String template) throws ServiceException {
        node(in(p, "listenerNode"), ListenerNode.class);
        NSNode notification = new NSNode(NSName.create(name), NOTIFICATION, pkg);
        IDataCursor c = notification.getAsData().getCursor();
        c.insertAfter("notificationTemplate", template);
        c.insertAfter("notificationSettings", get(p, "notificationSettings"));
        c.destroy();
        NSNode document = new NSNode(NSName.create(name + "PublishDocument"), "record", pkg);
        c = document.getAsData().getCursor();
        IDataCursor def = ((IData) get(p, "publishableRecordDef")).getCursor();
        c.insertAfter("fieldNames", IDataUtil.get(def, "fieldNames"));
        c.insertAfter("fieldTypes", IDataUtil.get(def, "fieldTypes"));
        def.destroy();
        c.destroy();
        Namespace.current().putNode(notification);
        Namespace.current().putNode(document);
        uses.put(name, in(p, "listenerNode"));
        uses.put(name + "PublishDocument", name);
    }

    /** Sets (or, for null, reports) the state of the listener or notification node named under the key. */
    static void setState(IData p, String key, boolean listener, String state) throws ServiceException {
        NSNode n = node(in(p, key), listener ? ListenerNode.class : null);
        if (!listener && !NOTIFICATION.equals(n.getNodeTypeObj().getType())) {
            throw new ServiceException(n.getNSName() + " is no notification");
        }
        if (state == null) {
            out(p, listener ? "listenerState" : "notificationState", states.get(n.getNSName().getFullName()));
        } else {
            states.put(n.getNSName().getFullName(), state);
        }
    }

    static Package pkg(String name) throws ServiceException {
        if (PackageManager.getPackage(name) == null) {
            throw new ServiceException("package " + name + " not installed");
        }
        return PackageManager.getPackage(name);
    }

    /** The node of that name (of that class, unless null). */
    static NSNode node(String name, Class<?> type) throws ServiceException {
        NSNode n = name == null ? null : Namespace.current().getNode(NSName.create(name));
        if (n == null || type != null && !type.isInstance(n)) {
            throw new ServiceException("no " + (type == null ? "node " : type.getSimpleName() + " ") + name);
        }
        return n;
    }

    /** The name, if no node has it yet. */
    static String newNode(String name) throws ServiceException {
        if (name == null || Namespace.current().nodeExists(NSName.create(name))) {
            throw new ServiceException("node " + name + " already exists");
        }
        return name;
    }

    /** A value of the document (tests read the host's answers with it too). */
    public static Object get(IData p, String key) {
        IDataCursor c = p.getCursor();
        Object value = IDataUtil.get(c, key);
        c.destroy();
        return value;
    }

    static String in(IData p, String key) {
        Object value = get(p, key);
        return value instanceof String ? (String) value : null;
    }

    static void out(IData p, String key, Object value) {
        IDataCursor c = p.getCursor();
        IDataUtil.put(c, key, value);
        c.destroy();
    }

    /** A document of the names and values given in turn (tests build their pipelines with it too). */
    public static IData record(Object... namesAndValues) {
        IData data = IDataFactory.create();
        IDataCursor c = data.getCursor();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            c.insertAfter((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        c.destroy();
        return data;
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
        Namespace.current().putNode(new ConnectionDataNode(NSName.create(node), PackageManager.getPackage("WmEntireX"), "WmEntireX",
                f.getClass().getName(), record("brokerID", brokerId, "serverAddress", serverAddress, "metadataInformation", idl,
                "transactionType", f.getTransactionType())));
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
        try {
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
        } finally {
            Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
        }
        System.out.println("adapter stopped");
    }
}
