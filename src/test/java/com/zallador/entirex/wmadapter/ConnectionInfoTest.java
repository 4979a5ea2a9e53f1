package com.zallador.entirex.wmadapter;

import static com.wm.app.b2b.server.ExampleHost.get;
import static com.wm.app.b2b.server.ExampleHost.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.ExampleHost;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.pkg.art.ns.AdapterServiceNode;
import com.wm.pkg.art.ns.ConnectionDataNode;
import com.wm.pkg.art.ns.ListenerNode;
import com.wm.util.Base64;
import com.wm.util.coder.IDataBinCoder;
import com.zallador.entirex.TestServers;
import com.zallador.entirex.stubs.broker.StandInBroker;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The host services pub.wmentirex.connectioninfo (the connection statistics of the running
 * connections on the broker stand-in) and pub.wmentirex.supportinfo (the support report of a
 * package's namespace, written by a host whose working folder is the test's folder).
 */
@Timeout(60)
class ConnectionInfoTest {

    static final String ADMIN = "com.zallador.entirex.wmadapter.Admin";
    static final String INFO = "pub.wmentirex.connectioninfo";
    static final String IDL = "library 'EXAMPLE' is\n  program 'CALC' is\n    define data parameter\n"
        + "    1 A (I4) In\n    1 SUM (I4) Out\n    end-define\n";

    @TempDir
    static Path dir;
    static StandInBroker broker;
    static String brokerId;
    static TestServers.RunningServer server;
    static EntireXConnectionFactory rpc, nobody;
    static EntireXListenerConnectionFactory listening;

    @BeforeAll
    static void startHost() throws Exception {
        broker = new StandInBroker();
        brokerId = "localhost:" + broker.start(0);
        server = TestServers.startRpcServer(brokerId, "RPC/EXAMPLE/CALLNAT");
        String idl = Files.writeString(dir.resolve("example.idl"), IDL).toString();
        System.setProperty("stub.host.config", dir.toString());
        ExampleHost.install();
        for (String s : new String[] { "brokerList", "brokerInfo", "serviceList", "serviceInfo", "listenerList" }) {
            Service.register(INFO + ":" + s, p -> pub.wmentirex.connectioninfo.class.getMethod(s, IData.class).invoke(null, p));
        }
        Service.register("pub.wmentirex.supportinfo:createInfo", pub.wmentirex.supportinfo::createInfo);
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
        rpc = ExampleHost.enableConnection("wmentirex.test:rpc", false, brokerId, "RPC/EXAMPLE/CALLNAT", idl);
        nobody = ExampleHost.enableConnection("wmentirex.test:nobody", false, brokerId, "RPC/NOBODY/CALLNAT", idl);
        listening = new EntireXListenerConnectionFactory();
        listening.setNodeName("wmentirex.test:listenerConnection");
        listening.setBrokerID(brokerId);
        listening.setServerAddress("RPC/LISTEN/CALLNAT");
        listening.setMetadataInformation(idl);
        listening.startupCallBack();
        // the host's configuration of the listener connection and of one enabled listener on it
        Namespace.current().putNode(new ConnectionDataNode(NSName.create("wmentirex.test:listenerConnection"),
            PackageManager.getPackage("WmEntireX"), "WmEntireX", listening.getClass().getName(), IDataFactory.create()));
        Service.doInvoke(NSName.create("wm.art.dev.listener:createListenerNode"), record("listenerName",
            "wmentirex.test.listeners:listener", "packageName", "WmEntireX", "connectionAlias",
            "wmentirex.test:listenerConnection", "listenerSettings", IDataFactory.create()));
        Service.doInvoke(NSName.create("pub.art.listener:enableListener"), record("listenerName", "wmentirex.test.listeners:listener"));
    }

    @AfterAll
    static void stopHost() throws Exception {
        rpc.shutdownCallBack();
        nobody.shutdownCallBack();
        listening.shutdownCallBack();
        Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
        server.close();
        broker.stop();
    }

    static IData invoke(String folder, String service, Object... namesAndValues) throws Exception {
        try {
            return Service.doInvoke(folder, service, record(namesAndValues));
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    @Test
    void brokerListAndInfoShowTheBrokerOfTheConnections() throws Exception {
        assertEquals(List.of(brokerId), Arrays.asList((String[]) get(invoke(INFO, "brokerList", "refreshData", "0"), "brokerIDs")));
        IData info = invoke(INFO, "brokerInfo", "brokerID", " " + brokerId.toUpperCase() + " ");
        assertEquals("false", get(info, "errorFlag"));
        assertTrue(((String) get(info, "message")).startsWith("Broker stand-in"), info.toString());
        ServiceException e = assertThrows(ServiceException.class, () -> invoke(INFO, "brokerInfo", "brokerID", "localhost:1"));
        assertEquals("BrokerID 'localhost:1' not found in connection list", e.getMessage());
    }

    @Test
    void serviceListAndInfoShowTheServersOfTheConnectionsAndAreCached() throws Exception {
        assertEquals(List.of("wmentirex.test:nobody", "wmentirex.test:rpc"),
            Arrays.stream((String[]) get(invoke(INFO, "serviceList", "refreshData", "0"), "connections")).sorted().toList());
        IData info = invoke(INFO, "serviceInfo", "connection", "wmentirex.test:rpc", "refreshData", "0");
        assertEquals("false", get(info, "errorFlag"));
        assertTrue(((String) get(info, "message")).startsWith("EntireX "), info.toString());
        info = invoke(INFO, "serviceInfo", "connection", "wmentirex.test:nobody");
        assertEquals("true", get(info, "errorFlag"));
        assertTrue(((String) get(info, "message")).contains("0007"), info.toString());
        ServiceException e = assertThrows(ServiceException.class, () -> invoke(INFO, "serviceInfo", "connection", "wmentirex.test:none"));
        assertEquals("Connection 'wmentirex.test:none' not found", e.getMessage());

        // a connection enabled afterwards shows once the cached statistics are older than refreshData
        EntireXConnectionFactory late = ExampleHost.enableConnection("wmentirex.test:late", false, brokerId,
            "RPC/EXAMPLE/CALLNAT", dir.resolve("example.idl").toString());
        try {
            assertEquals(2, ((String[]) get(invoke(INFO, "serviceList"), "connections")).length);
            assertEquals(3, ((String[]) get(invoke(INFO, "serviceList", "refreshData", "-1"), "connections")).length);
        } finally {
            late.shutdownCallBack();
        }
    }

    @Test
    void listenerListShowsTheListenerConnectionAndTheStateOfItsListeners() throws Exception {
        IData[] listeners = (IData[]) get(invoke(INFO, "listenerList", "refreshData", "0"), "listeners");
        assertEquals(1, listeners.length);
        assertEquals("{name=wmentirex.test:listenerConnection, brokerID=" + brokerId + ", serverAddress=RPC/LISTEN/CALLNAT, "
            + "listenerStatus=okay, listenerText= wmentirex.test.listeners:listener enabled}", listeners[0].toString());
    }

    @Test
    void supportReportListsTheServicesListenersAndConnectionsOfThePackage() throws Exception {
        Path resources = Files.createDirectories(dir.resolve("packages/WmEntireX/resources"));
        Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), ConnectionInfoTest.class.getName(), dir.toString(), "WmEntireX")
            .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("host.out").toFile()).start();
        assertEquals(0, host.waitFor());
        String out = Files.readString(dir.resolve("host.out"));
        assertTrue(out.contains("result=File <ISinstance>/packages/WmEntireX/resources/WmEntireX.txt on host localhost created"), out);
        List<String> report = Files.readAllLines(resources.resolve("WmEntireX.txt"));
        assertTrue(report.get(0).matches("Created on .* from IS package WmEntireX on Integration Server localhost:5555 by .*"), report.get(0));
        for (String line : new String[] {
            "wmentirex.test.services:calc is an Adapter Service, Adapter Type Name=WmEntireX, Connection Name=wmentirex.test:rpc",
            "  Function Name=CALC",
            "      program 'CALC' is",
            "wmentirex.test.services.flows:add is a Service of type flow",
            "wmentirex.tools:note is a Service of type flow",
            "wmentirex.test.listeners:listener is an Adapter Listener, Adapter Type Name=WmEntireX, Connection Name=other.connections:listenerConnection",
            "wmentirex.test:rpc is an Adapter Connection, Package=WmEntireX, Adapter Type Name=WmEntireX",
            "  Connection Type=EntireXConnectionFactory",
            "other.connections:listenerConnection is an Adapter Connection, Package=Other, Adapter Type Name=WmEntireX" }) {
            assertTrue(report.contains(line), line + " not in " + report);
        }
        assertFalse(report.toString().contains("other.services:foreign"), report.toString());

        assertEquals("Package \"WmNone\" not found", get(invoke("pub.wmentirex.supportinfo", "createInfo", "packageName", "WmNone"), "result"));
    }

    /**
     * The host of the support report, run in its instance folder (the first argument): the package
     * WmEntireX with an adapter service, flow services in nested and sibling folders, a listener whose
     * connection lies in another package and a connection; then createInfo of the package given.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("stub.host.config", args[0]);
        ExampleHost.install();
        Service.register("pub.wmentirex.supportinfo:createInfo", pub.wmentirex.supportinfo::createInfo);
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
        Package pkg = PackageManager.getPackage("WmEntireX");
        Package other = PackageManager.addPackage("Other");
        String idl = args[0] + "/example.idl";
        Namespace ns = Namespace.current();
        ns.putNode(new ConnectionDataNode(NSName.create("wmentirex.test:rpc"), pkg, "WmEntireX",
            EntireXConnectionFactory.class.getName(), record("brokerID", "localhost:1971", "propertyFile", idl)));
        ns.putNode(new ConnectionDataNode(NSName.create("other.connections:listenerConnection"), other, "WmEntireX",
            EntireXListenerConnectionFactory.class.getName(), record("serverAddress", "RPC/LISTEN/CALLNAT")));
        AdapterServiceNode calc = new AdapterServiceNode(NSName.create("wmentirex.test.services:calc"), pkg, null,
            "WmEntireX", "wmentirex.test:rpc");
        IDataUtil.put(calc.getAsData().getCursor(), "IRTNODE_PROPERTIES", record("serviceTemplateName",
            RPCClient.class.getName(), "templateProperties", record("functionName", "CALC", "metaData", idl)));
        ns.putNode(calc);
        ServerAPI.registerFlowService("WmEntireX", NSName.create("wmentirex.test.services.flows:add"), null, null);
        ServerAPI.registerFlowService("WmEntireX", NSName.create("wmentirex.tools:note"), null, null);
        ServerAPI.registerFlowService("Other", NSName.create("other.services:foreign"), null, null);
        IData listenerProperties = record("programNames", "CALC", "serviceNames", "wmentirex.test.services.flows:add");
        ListenerNode listener = new ListenerNode(NSName.create("wmentirex.test.listeners:listener"), pkg, listenerProperties);
        ByteArrayOutputStream coded = new ByteArrayOutputStream();
        new IDataBinCoder().encode(coded, record("connDataNodeName", "other.connections:listenerConnection",
            "adapterTypeName", "WmEntireX", "listenerProperties", listenerProperties));
        IDataUtil.put(listener.getAsData().getCursor(), "IRTNODE_PROPERTY",
            new String(Base64.encode(coded.toByteArray()), StandardCharsets.UTF_8));
        ns.putNode(listener);
        System.out.println("result=" + get(invoke("pub.wmentirex.supportinfo", "createInfo", "packageName", args[1]), "result"));
        Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
        System.exit(0);
    }
}
