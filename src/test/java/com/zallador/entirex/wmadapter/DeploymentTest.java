package com.zallador.entirex.wmadapter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static com.wm.app.b2b.server.ExampleHost.get;
import static com.wm.app.b2b.server.ExampleHost.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.ExampleHost;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.pkg.art.ns.AdapterServiceNode;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ListenerNode;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.stubs.broker.StandInBroker;

/** The deployment services of the adapter, as the development workbench invokes them on the host. */
class DeploymentTest {

    static final String ADMIN = "com.zallador.entirex.wmadapter.Admin";

    static final String CALC_IDL = """
        library 'CALCLIB' is
          program 'CALC' is
            define data parameter
            1 NUMBER (I4) In
            1 NAME (AV) In
            end-define
          program 'NOTE' is
            define data parameter
            1 TEXT (AV) In
            end-define
        """;

    @TempDir
    static Path dir;
    static StandInBroker broker;
    static String brokerId;

    @BeforeAll
    static void startAdapter() throws Exception {
        broker = new StandInBroker();
        brokerId = "localhost:" + broker.start(0);
        System.setProperty("stub.host.config", dir.toString());
        ExampleHost.install();
        PackageManager.addPackage("Acme");
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
    }

    @AfterAll
    static void stopAdapter() throws Exception {
        Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
        broker.stop();
    }

    @Test
    void connectionAndServiceSettingsFollowTheConnectionType() throws Exception {
        IData p = record("connectionType", "CicsConnection");
        Deployment.setConnType(p);
        assertEquals("com.zallador.entirex.wmadapter.CicsConnectionFactory", get(p, "ConnFactoryClass"));
        assertEquals("com.zallador.entirex.wmadapter.CicsClient", get(p, "serviceTemplate"));
        ServiceException e = assertThrows(ServiceException.class, () -> Deployment.setConnType(record("connectionType", "FtpConnection")));
        assertEquals("setConnType: unknown connection type FtpConnection", e.getMessage());

        p = record("host", "cics.example", "port", "1435", "userid", "ALICE", "password", "", "transactionName", "CSMI");
        Deployment.createCICSConnSettings(p);
        IData settings = (IData) get(p, "connSettings");
        assertEquals("ALICE", get(settings, "cicsUserid"));
        assertEquals("CSMI", get(settings, "transactionId"));
        assertNull(get(settings, "cicsPassword")); // empty values are left out
        e = assertThrows(ServiceException.class, () -> Deployment.createConnSettings(record("connectionType", "ACIConnection",
            "serverMapping", "some mapping")));
        assertEquals("ACIConnection does not support CVM/SVM", e.getMessage());

        Path idl = Files.writeString(dir.resolve("calc.idl"), """
            library 'CALCLIB' is
              program 'CALC' is
                define data parameter
                1 NUMBER (I4) In Out
                end-define
            """);
        p = record("functionName", "CALC", "metaData", idl.toString(), "inputParameterNames", new String[] { "NUMBER" });
        Deployment.createASSettings(p);
        IData service = (IData) get(p, "adapterServiceSettings");
        assertEquals("CALC", get(service, "functionName"));
        assertArrayEquals(new String[] { "NUMBER" }, (String[]) get(service, "inputParameterNames"));
        assertEquals("Remove whitespace characters", get(service, "alphanumericParams"));

        p = record();
        Deployment.getConnectionTypes(p);
        // the licence grants none of the types it gates
        assertArrayEquals(new String[] { "true", "false", "true", "true", "false", "true", "false", "false", "true", "false" },
            (String[]) get(p, "lisenseAttribute"));
        p = record("inString", "my.conn name");
        Deployment.replaceInvalidNSChars(p);
        assertEquals("my_9conn_Vname", get(p, "outString"));
    }

    @Test
    void aNodeNameIsFreeUntilTheNodeExists() throws Exception {
        String document = "<doc><Values><packageName>WmEntireX</packageName><nodeName>acme.conn:calc</nodeName></Values></doc>";
        IData p = record("node", document);
        Deployment.canCreateNode(p);
        assertEquals("true", get(p, "canCreateNode"));
        Namespace.current().putNode(new ConnectionDataNode(NSName.create("acme.conn:calc"), PackageManager.getPackage("WmEntireX"),
            "WmEntireX", "EntireXConnectionFactory", IDataFactory.create()));
        p = record("node", document);
        Deployment.canCreateNode(p);
        assertEquals("false", get(p, "canCreateNode"));
        assertEquals("1", get(p, "exxIsVersion"));

        p = record("node", "<doc><Values><packageName>WmEntireX</packageName></Values></doc>");
        Deployment.canCreateNode(p);
        assertEquals("false", get(p, "canCreateNode"));
        assertEquals("nodeName is null", get(p, "reason"));
    }

    static String[] names(IData[] list, String key) {
        return Arrays.stream(list).map(d -> (String) get(d, key)).toArray(String[]::new);
    }

    static String[] dependencies(String pkg) throws Exception {
        IData[] list = (IData[]) get(Service.doInvoke("wm.server.packages", "getDependenciesList", record("package", pkg)), "dependList");
        return Arrays.stream(list).map(d -> get(d, "package") + ";" + get(d, "version")).toArray(String[]::new);
    }

    @Test
    void aPackageGetsOneDependencyOnTheAdapterOfTheInstalledVersion() throws Exception {
        // the adapter's version (the jar's, "1.0-SNAPSHOT") has no three numbers: the dependency takes 0.0.0
        Service.doInvoke("wm.server.packages", "addDepend", record("package", "Acme", "allow", "WmEntireX;x"));
        Deployment.addPackageDependency(record("packageName", "Acme"));
        assertArrayEquals(new String[] { "WmEntireX;0.0.0" }, dependencies("Acme"));
        Deployment.addPackageDependency(record("packageName", "Acme"));
        assertArrayEquals(new String[] { "WmEntireX;0.0.0" }, dependencies("Acme"));
        Deployment.addPackageDependency(record("packageName", "WmEntireX")); // a system package: left as it is
        assertArrayEquals(new String[0], dependencies("WmEntireX"));
    }

    @Test
    void aNewerDependencyIsNotReplacedByTheOlderInstalledVersion() throws Exception {
        // the host reports the package's version as the product version: an adapter 10.5.0
        String jarVersion = EntireXVersion.getProductVersion();
        EntireXVersion.setProductVersion("10.5.0");
        Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
        try {
            PackageManager.addPackage("Newer");
            Service.doInvoke("wm.server.packages", "addDepend", record("package", "Newer", "allow", "WmEntireX;11.2.0"));
            Deployment.addPackageDependency(record("packageName", "Newer"));
            assertArrayEquals(new String[] { "WmEntireX;11.2.0" }, dependencies("Newer"));
        } finally {
            EntireXVersion.setProductVersion(jarVersion);
            Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
            Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
        }
    }

    @Test
    void namesPackagesAndConnectionsOfTheNamespace() throws Exception {
        IData p = record("node", "<doc><Values><nsName>acme.conn:calc_1</nsName></Values></doc>");
        Deployment.isNameValid(p);
        assertEquals("1", get(p, "exxIsVersion"));
        ServiceException e = assertThrows(ServiceException.class,
            () -> Deployment.isNameValid(record("node", "<doc><Values><nsName>acme..conn:my calc</nsName></Values></doc>")));
        assertEquals("invalid namespace name: acme..conn:my calc", e.getMessage());

        p = record();
        Deployment.listEnabledPackages(p);
        assertTrue(Arrays.asList((String[]) get((IData) get(p, "packages"), "packages")).containsAll(Arrays.asList("WmEntireX", "Acme")));

        ExampleHost.enableConnection("acme.conn:rpc", false, brokerId, "RPC/CALC/CALLNAT", Files.writeString(dir.resolve("list.idl"), CALC_IDL).toString())
            .shutdownCallBack();
        p = record();
        Deployment.listConnections(p);
        IData[] connections = (IData[]) get(p, "listConnections");
        IData rpc = Arrays.stream(connections).filter(c -> "acme.conn:rpc".equals(get(c, "connectionAlias"))).findFirst().orElseThrow();
        assertEquals("EntireX RPC Connection", get(rpc, "connectionType"));
    }

    @Test
    void aReliableListenerConnectionGetsItsListenerNotificationsAndTriggers() throws Exception {
        EntireXReliableListenerConnectionFactory f = new EntireXReliableListenerConnectionFactory();
        f.setNodeName("acme.conn:listen");
        f.setBrokerID(brokerId);
        f.setServerAddress("RPC/LISTEN/CALLNAT");
        f.setMetadataInformation(Files.writeString(dir.resolve("listen.idl"), CALC_IDL).toString());
        Namespace.current().putNode(new ConnectionDataNode(NSName.create("acme.conn:listen"), PackageManager.getPackage("Acme"),
            "WmEntireX", f.getClass().getName(), record("brokerID", brokerId)));
        f.startupCallBack();
        Namespace.current().putNode(new BaseService(NSName.create("acme.services:calc"), PackageManager.getPackage("Acme"), null, "flow"));
        IData create = record("createAdapterListener", "true", "connectionAlias", "acme.conn:listen", "connectionType",
            "ReliableRpcListenerConnection", "packageName", "Acme", "serviceNames", new String[] { "acme.services:calc" },
            "programNames", new String[] { "CALC" }, "serviceTemplate", "com.zallador.entirex.wmadapter.RPCClient",
            "folderName", "acme.listen", "listenerName", "calls");
        Deployment.createRpcConnection1(create);

        ListenerNode listener = (ListenerNode) Namespace.current().getNode(NSName.create("acme.listen:calls"));
        assertEquals("CALC", get(listener.getListenerProperties(), "programNames"));
        assertEquals("enabled", CreateConnection.getListenerState("acme.listen:calls"));
        IData settings = (IData) get(Namespace.current().getNode(NSName.create("acme.listen:callsCALC")).getAsData(), "notificationSettings");
        assertArrayEquals(new String[] { "NUMBER", "NAME" }, (String[]) get(settings, "outputParameterNames"));
        IData state = Service.doInvoke("pub.art.notification", "queryListenerNotificationState", record("notificationName", "acme.listen:callsCALC"));
        assertEquals("enabled", get(state, "notificationState"));
        IData[] conditions = (IData[]) get(Namespace.current().getNode(NSName.create("acme.listen:callsCALCTrigger")).getAsData(), "conditions");
        assertEquals("acme.services:calc", get(conditions[0], "serviceName"));
        assertEquals("acme.listen:callsCALCPublishDocument", get(((IData[]) get(conditions[0], "messageTypeFilterPairs"))[0], "messageType"));
        IData references = record("node", "<doc><Values><nodeName>acme.conn:listen</nodeName></Values></doc>");
        Deployment.getReferencedNodes(references);
        assertArrayEquals(new String[] { "acme.listen:calls" }, (String[]) get(references, "nodeNames"));
        assertThrows(ServiceException.class, () -> Deployment.getReferencedNodes(record("node",
            "<doc><Values><nodeName>acme.conn:none</nodeName></Values></doc>")));

        // a second listener is refused; an update adds the program to the listener
        ServiceException e = assertThrows(ServiceException.class, () -> Deployment.createRpcConnection1(create));
        assertTrue(e.getMessage().contains("already has a listener"), e.getMessage());
        Namespace.current().putNode(new BaseService(NSName.create("acme.services:note"), PackageManager.getPackage("Acme"), null, "flow"));
        IData update = record("createAdapterListener", "true", "update", "true", "connectionAlias", "acme.conn:listen", "connectionType",
            "ReliableRpcListenerConnection", "packageName", "Acme", "serviceNames", new String[] { "acme.services:note" },
            "programNames", new String[] { "NOTE" }, "serviceTemplate", "com.zallador.entirex.wmadapter.RPCClient",
            "folderName", "acme.listen", "listenerName", "calls");
        Deployment.createRpcConnection1(update);
        listener = (ListenerNode) Namespace.current().getNode(NSName.create("acme.listen:calls"));
        assertEquals("CALC NOTE", get(listener.getListenerProperties(), "programNames"));
        assertEquals("acme.services:calc acme.services:note", get(listener.getListenerProperties(), "serviceNames"));
        assertEquals("enabled", CreateConnection.getListenerState("acme.listen:calls"));
        assertTrue(Namespace.current().nodeExists(NSName.create("acme.listen:callsNOTETrigger")));

        Deployment.deleteAdapterServiceNode(record("nodeName", "acme.listen:callsNOTETrigger"));
        assertTrue(!Namespace.current().nodeExists(NSName.create("acme.listen:callsNOTETrigger")));
        e = assertThrows(ServiceException.class, () -> Deployment.deleteAdapterServiceNode(record("nodeName", "acme.listen:gone")));
        assertEquals("Node acme.listen:gone is null", e.getMessage());
        f.shutdownCallBack();
    }

    @Test
    void theIdlOfAPackageDescribesItsServices() throws Exception {
        PackageManager.addPackage("Orders");
        NSRecord in = new NSRecord(null, "in", 0);
        NSField id = NSRecordUtil.createField("ID", 1, 0, null, null);
        id.setContentType(Datatype.create("int"));
        in.addField(id);
        in.addField(NSRecordUtil.createField("ITEMS", 1, 1, null, null));
        NSRecord address = (NSRecord) NSRecordUtil.createField("ADDRESS", 2, 0, null, null);
        address.addField(NSRecordUtil.createField("CITY", 1, 0, null, null));
        in.addField(address);
        NSRecord out = new NSRecord(null, "out", 0);
        out.addField(NSRecordUtil.createField("ID", 1, 0, null, null));
        out.addField(NSRecordUtil.createField("STATUS", 1, 0, null, null));
        Namespace.current().putNode(new BaseService(NSName.create("orders.api:placeOrder"), PackageManager.getPackage("Orders"),
            new NSSignature(in, out), "java"));
        NSRecord blob = new NSRecord(null, "in", 0);
        blob.addField(NSRecordUtil.createField("DATA", 3, 0, null, null)); // an object of no known type
        Namespace.current().putNode(new AdapterServiceNode(NSName.create("orders.adapter:send"), PackageManager.getPackage("Orders"),
            new NSSignature(blob, null), "WmEntireX", "orders.conn:rpc"));
        Namespace.current().putNode(new BaseService(NSName.create("orders.api:raw"), PackageManager.getPackage("Orders"),
            new NSSignature(blob, null), "java"));
        for (String name : new String[] { "orders.api:placeOrder", "orders.api:gone", "orders.adapter:send", "orders.api:raw" }) {
            PackageManager.getPackage("Orders").getState().setLoaded(name);
        }

        IData p = record("node", "<doc><Values><packageName>Orders</packageName><preferAliasNames>false</preferAliasNames></Values></doc>");
        Deployment.createIDLW(p);
        assertEquals("", get(p, "exxError"));
        String idl = (String) get(p, "result");
        assertTrue(idl.contains("Library 'Orders' Is"), idl);
        assertTrue(idl.contains("/* orders.api:gone ignored, Unknown service"), idl);
        assertTrue(idl.contains("Program 'PLACEORDER' Is\t/* orders.api:placeOrder"), idl);
        assertTrue(idl.replace("\r", "").contains("""
            \t\t1 ID (I4) inout
            \t\t1 ITEMS (AV/V) in
            \t\t1 ADDRESS in
            \t\t\t2 CITY (AV)\s
            \t\t1 STATUS (AV) out
            """), idl);
        // an object is a binary of the adapter's services; other services with one stay commented out
        assertTrue(idl.contains("Program 'SEND' Is\t/* orders.adapter:send"), idl);
        assertTrue(idl.contains("\t\t1 DATA (BV) in"), idl);
        assertTrue(idl.contains("/*\tProgram 'RAW' Is\t/* orders.api:raw"), idl);

        p = record("node", "<doc><Values><packageName>Nowhere</packageName></Values></doc>");
        Deployment.createIDLW(p);
        assertEquals("Package \"Nowhere\" not found", get(p, "exxError"));
    }
}
