package com.zallador.entirex.wmadapter;

import static com.wm.app.b2b.server.ExampleHost.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.adk.admin.AdapterAdmin;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.info.AdapterTypeInfo;
import com.wm.app.b2b.server.ExampleHost;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCService;
import com.zallador.entirex.TestServers;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.stubs.broker.StandInBroker;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The adapter in the example host: started through Admin:startUp with the wmentirex.cnf of the
 * host's configuration folder, its connections on the broker stand-in (the Java RPC server with
 * the server stub ExampleStub behind it, started behind its licence check), its listeners, and
 * Admin:shutDown. The adapter's licence stays refused. Runs in a JVM of its own (pom: the
 * adapter sets the process-wide state of its host).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(60)
class AdapterHostTest {

    static final String ADMIN = "com.zallador.entirex.wmadapter.Admin";
    static final String EXAMPLE_IDL = """
        library 'EXAMPLE' is
          program 'CALC' is
            define data parameter
            1 OPERATION (A1) In
            1 NAME (AV) In
            1 VALUES (I4/3) In
            1 FACTOR (N7.2) In
            1 SCALE (F8) In
            1 RATE (F4) In
            1 LEVEL (I1) In
            1 ROUND (L) In
            1 DAY (D) In
            1 KEY (B2) In
            1 TOTAL (N12.2) Out
            1 TEXT (AV) Out
            1 NEXT-DAY (D) Out
            1 COUNT (I2) In Out
            end-define
          program 'MISSING' is
            define data parameter
            1 X (A1) In
            end-define
          program 'ADD' is
            define data parameter
            1 A (I4) In
            1 B (I4) In
            1 SUM (I4) Out
            1 TEXT (AV) In Out
            end-define
        """;
    static final String NOTES_IDL = """
        library 'NOTES' is
          program 'NOTE' is
            define data parameter
            1 TEXT (AV) In
            1 PRIORITY (I4) In
            end-define
        """;

    @TempDir
    static Path dir;
    static StandInBroker broker;
    static String brokerId;
    static TestServers.RunningServer server;
    static EntireXAdapter adapter;
    static String exampleIdl, notesIdl;
    static EntireXConnectionFactory rpc, reliable;

    /** A client stub of program ADD, as the Java wrapper writes them. */
    static class AddClient extends RPCService {
        int sum;
        String text;

        AddClient(String serverAddress) {
            super(new Broker(brokerId, "ADDCLIENT"), serverAddress, "EXAMPLE", true);
        }

        void add(int a, int b, String t) throws BrokerException {
            buildHeader("OI4,0OI4,0SI4,0MAV0,0.".getBytes(), "4", 0, 0, "ADD", true, 2000, false, true);
            marshal.addDataI(Integer.toString(a), 11);
            marshal.addDataI(Integer.toString(b), 11);
            marshal.addDataAV(t);
            callServer();
            sum = marshal.getDataI4();
            text = marshal.getDataAV();
        }
    }

    @BeforeAll
    static void startHost() throws Exception {
        broker = new StandInBroker();
        brokerId = "localhost:" + broker.start(0);
        server = TestServers.startRpcServer(brokerId, "RPC/EXAMPLE/CALLNAT");
        // wmentirex.cnf: trace level as a raw character, trace folder, licence file, date and time
        // patterns (none: the defaults), language
        Files.write(dir.resolve("wmentirex.cnf"), ("\u0002\n" + dir + "\n" + dir.resolve("exx99.xml") + "\n\n\nde\n")
            .getBytes(StandardCharsets.ISO_8859_1));
        exampleIdl = Files.writeString(dir.resolve("example.idl"), EXAMPLE_IDL).toString();
        notesIdl = Files.writeString(dir.resolve("notes.idl"), NOTES_IDL).toString();
        System.setProperty("stub.host.config", dir.toString());
        ExampleHost.install();
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
        adapter = EntireXAdapter.getInstance();
    }

    @AfterAll
    static void stopServers() throws Exception {
        server.close();
        broker.stop();
    }

    static String get(IData data, String key) {
        return Objects.toString(ExampleHost.get(data, key), null);
    }

    static IData[] list(IData data, String key) {
        return (IData[]) ExampleHost.get(data, key);
    }

    @Test
    @Order(1)
    void startUpReadsTheConfigurationListsTheConnectionTypesAndReportsTheRefusedLicence() throws Exception {
        assertSame(adapter, AdapterAdmin.getAdapter("WmEntireX"));
        IData properties = Service.doInvoke(ADMIN, "getProperties", IDataFactory.create());
        assertEquals("2", get(properties, "traceLevel"));
        assertEquals(dir.toString(), get(properties, "tracefileLoc"));
        assertEquals("de", get(properties, "locale"));

        AdapterTypeInfo types = new AdapterTypeInfo();
        adapter.fillAdapterTypeInfo(types, Locale.ENGLISH);
        assertEquals(11, types.getConnectionFactories().size());
        assertTrue(types.getConnectionFactories().contains(EntireXConnectionFactory.class.getName()));
        assertTrue(types.getConnectionFactories().contains("com.zallador.entirex.cobconverter.CobolConverterConnectionFactory"));
        assertEquals(List.of(EntireXListener.class.getName()), types.getListenerTypes());
        assertEquals(List.of(AsyncListening.class.getName()), types.getNotificationTypes());

        IData licence = Service.doInvoke("com.zallador.entirex.wmadapter.License", "getProperties", IDataFactory.create());
        assertEquals("1008 0001: License key file " + dir.resolve("exx99.xml") + " not found", get(licence, "licenseErrormessage"));
        assertEquals("No", get(licence, "directRpcLicense"));
        assertTrue(get(licence, "brokerRpcLicense").startsWith("Possible mismatch"));
        // the gates of the refused licence: the in-process broker and the Direct RPC connections
        adapter.startDirectRPC();
        assertEquals("License check failed: " + get(licence, "licenseErrormessage"), adapter.getDirectRPCStartupError());
        EntireXDirectConnectionFactory direct = new EntireXDirectConnectionFactory();
        AdapterException refused = assertThrows(AdapterException.class, () -> direct.createManagedConnectionObject(null, null));
        assertTrue(refused.getMessage().contains(get(licence, "licenseErrormessage")), refused.getMessage());
    }

    @Test
    @Order(2)
    void rpcServiceCallsTheProgramOfTheServerBehindTheBroker() throws Exception {
        rpc = ExampleHost.enableConnection("test:rpc", false, brokerId, "RPC/EXAMPLE/CALLNAT", exampleIdl);
        WmManagedConnection connection = rpc.getConnection();
        RPCClient calc = new RPCClient(false);
        calc.setNodeName("test:calc");
        calc.setFunctionName("CALC");
        IData output = ExampleHost.runService(calc, connection, record("OPERATION", "+", "NAME", "adapter",
            "VALUES", new String[] { "10", "20", "12" }, "FACTOR", "1.50", "SCALE", "2.0", "RATE", "0.25", "LEVEL", "-3",
            "ROUND", "false", "DAY", "Feb 28, 2024", "KEY", new byte[] { (byte) 0xCA, (byte) 0xFE }, "COUNT", "5"));
        assertEquals("false", get(output, "errorFlag"));
        IData outRec = (IData) ExampleHost.get(output, "outRec");
        assertEquals("61.5", get(outRec, "TOTAL")); // 42 * 1.50 + 2.0 * 0.25 * -3
        assertEquals("+ adapter CAFE", get(outRec, "TEXT"));
        assertEquals("Feb 29, 2024", get(outRec, "NEXT-DAY"));
        assertEquals("8", get(outRec, "COUNT"));

        RPCClient missing = new RPCClient(false);
        missing.setNodeName("test:missing");
        missing.setFunctionName("MISSING");
        output = ExampleHost.runService(missing, connection, record("X", "x"));
        assertEquals("true", get(output, "errorFlag"));
        assertEquals("10010013", get(output, "errorCode"));
        assertTrue(get(output, "errorMessage").contains("EXAMPLE/MISSING"), get(output, "errorMessage"));
    }

    @Test
    @Order(3)
    void reliableServiceSendsInAUnitOfWorkThatCommitsOrRollsBack() throws Exception {
        BrokerService receiver = new BrokerService(new Broker(brokerId, "NOTES"), "RPC/NOTES/CALLNAT");
        receiver.register();
        reliable = ExampleHost.enableConnection("test:reliable", true, brokerId, "RPC/NOTES/CALLNAT", notesIdl);
        WmManagedConnection connection = reliable.getConnection();
        LocalTransaction tx = connection.getLocalTransaction();
        ReliableRPCClient note = new ReliableRPCClient();
        note.setNodeName("test:note");
        note.setFunctionName("NOTE");
        tx.begin();
        assertEquals("false", get(ExampleHost.runService(note, connection, record("TEXT", "rolled back", "PRIORITY", "1")), "errorFlag"));
        tx.rollback();
        tx.begin();
        assertEquals("false", get(ExampleHost.runService(note, connection, record("TEXT", "committed", "PRIORITY", "2")), "errorFlag"));
        tx.commit();

        BrokerMessage m = receiver.receive("10S");
        assertTrue(m.getUnitofWork() != null);
        RPCMessage request = new RPCMessage(m.getMessage(), ByteConstants.getInstance());
        assertEquals("NOTE", request.getProgramName().trim());
        String values = new String(request.getRPCValuebuffer(), StandardCharsets.UTF_8);
        assertTrue(values.contains("committed") && !values.contains("rolled back"), values);
    }

    @Test
    @Order(3)
    void reliableTransactionWithNothingSentEndsWithTheAdaptersError() throws Exception {
        EntireXConnectionFactory failing = ExampleHost.enableConnection("test:failing", true, brokerId, "RPC/NOTES/CALLNAT", notesIdl);
        try {
            WmManagedConnection connection = failing.getConnection();
            LocalTransaction tx = connection.getLocalTransaction();
            ReliableRPCClient note = new ReliableRPCClient();
            note.setNodeName("test:failingNote");
            note.setFunctionName("NOTE");
            for (boolean commit : new boolean[] { true, false }) {
                tx.begin();
                // a conversion error before the message goes out
                assertEquals("true", get(ExampleHost.runService(note, connection, record("TEXT", "x", "PRIORITY", "high")), "errorFlag"));
                ResourceException e = assertThrows(ResourceException.class, commit ? tx::commit : tx::rollback);
                assertTrue(e.getMessage().contains("800.603"), e.getMessage());
            }
        } finally {
            failing.shutdownCallBack();
        }
        // the example host after the same call: shuts the adapter down and ends with an error status
        Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dstub.host.config=" + dir.resolve("host"),
            "-cp", System.getProperty("java.class.path"), ExampleHost.class.getName(), "reliable", brokerId, "RPC/NOTES/CALLNAT",
            notesIdl, "NOTE", "PRIORITY=high").redirectErrorStream(true).redirectOutput(dir.resolve("host.out").toFile()).start();
        boolean ended = host.waitFor(30, TimeUnit.SECONDS);
        host.destroyForcibly();
        String out = Files.readString(dir.resolve("host.out"));
        assertTrue(ended && host.exitValue() == 1, out);
        assertTrue(out.contains("800.603") && out.contains("WmEntireX Adapter is shutting down"), out);
    }

    @Test
    @Order(4)
    void connectionStatisticsPingTheBrokerAndTheServersOfTheRunningConnections() throws Exception {
        EntireXConnectionFactory nobody = ExampleHost.enableConnection("test:nobody", false, brokerId, "RPC/NOBODY/CALLNAT", exampleIdl);
        IData statistics = Service.doInvoke(ADMIN, "getConnectionStatistics", IDataFactory.create());
        IData[] brokers = list(statistics, "brokers");
        assertEquals(1, brokers.length);
        assertEquals(brokerId, get(brokers[0], "brokerID"));
        assertEquals("false", get(brokers[0], "isError"));
        assertTrue(get(brokers[0], "brokerStatus").startsWith("Broker stand-in"), get(brokers[0], "brokerStatus"));
        IData[] services = list(statistics, "services");
        assertEquals(List.of("test:nobody", "test:reliable", "test:rpc"),
            java.util.Arrays.stream(services).map(s -> get(s, "name")).sorted().toList());
        for (IData s : services) {
            switch (get(s, "name")) {
            case "test:rpc" -> {
                assertEquals("RPC", get(s, "type"));
                assertEquals("false", get(s, "isError"));
                assertTrue(get(s, "serverStatus").startsWith("EntireX "), get(s, "serverStatus"));
            }
            case "test:reliable" -> assertEquals("Reliable RPC", get(s, "type"));
            default -> {
                assertEquals("true", get(s, "isError"));
                assertTrue(get(s, "serverStatus").contains("0007"), get(s, "serverStatus"));
            }
            }
        }
        nobody.shutdownCallBack();
    }

    @Test
    @Order(5)
    void listenerRunsTheServiceOfTheProgramAndTheClientGetsItsAnswer() throws Exception {
        Service.register("test.listener:add", pipeline -> {
            IDataCursor c = pipeline.getCursor();
            int sum = Integer.parseInt(IDataUtil.getString(c, "A")) + Integer.parseInt(IDataUtil.getString(c, "B"));
            IDataUtil.put(c, "SUM", Integer.toString(sum));
            IDataUtil.put(c, "TEXT", IDataUtil.getString(c, "TEXT").toUpperCase(Locale.ROOT));
            c.destroy();
        });
        EntireXListenerConnectionFactory factory = new EntireXListenerConnectionFactory();
        factory.setNodeName("test:listenerConnection");
        factory.setBrokerID(brokerId);
        factory.setServerAddress("RPC/LISTEN/CALLNAT");
        factory.setMetadataInformation(exampleIdl);
        factory.startupCallBack();
        EntireXListener listener = new EntireXListener();
        listener.setProgramNames("ADD CALC");
        listener.setServiceNames("test.listener:add test.listener:none");
        try (AutoCloseable listening = ExampleHost.enableListener(listener, "test:listener", "test:listenerConnection")) {
            AddClient client = new AddClient("RPC/LISTEN/CALLNAT");
            client.add(20, 22, "forty-two");
            assertEquals(42, client.sum);
            assertEquals("FORTY-TWO", client.text);
            // a program the listener maps to no service: the listener's error 310
            AddClient unmapped = new AddClient("RPC/LISTEN/CALLNAT") {
                @Override
                void add(int a, int b, String t) throws BrokerException {
                    buildHeader("OI4,0.".getBytes(), "1", 0, 0, "SUB", true, 2000, false, false);
                    marshal.addDataI(Integer.toString(a), 11);
                    callServer();
                }
            };
            BrokerException e = assertThrows(BrokerException.class, () -> unmapped.add(1, 2, ""));
            assertEquals(800, e.getErrorClass());
            assertEquals(310, e.getErrorCode());
        } finally {
            factory.shutdownCallBack();
        }
    }

    @Test
    @Order(6)
    void asyncListeningNotifiesTheServiceOfEachMessageOfAReliableUnit() throws Exception {
        LinkedBlockingQueue<IData> notified = new LinkedBlockingQueue<>();
        Service.register("test:noteReceived", notified::add);
        EntireXListenerConnectionFactory factory = new EntireXReliableListenerConnectionFactory();
        factory.setNodeName("test:reliableListenerConnection");
        factory.setBrokerID(brokerId);
        factory.setServerAddress("RPC/ASYNC/CALLNAT");
        factory.setMetadataInformation(notesIdl);
        factory.startupCallBack();
        EntireXListener listener = new EntireXListener();
        listener.setProgramNames("NOTE");
        listener.setServiceNames("test:noteReceived");
        AsyncListening notification = new AsyncListening();
        notification.setEventName("NOTE");
        notification.setNodeNames("test:noteReceived", "test:reliableListenerConnection");
        try (AutoCloseable listening = ExampleHost.enableListener(listener, "test:reliableListener",
                "test:reliableListenerConnection", notification)) {
            EntireXConnectionFactory sender = ExampleHost.enableConnection("test:asyncSender", true, brokerId,
                "RPC/ASYNC/CALLNAT", notesIdl);
            WmManagedConnection connection = sender.getConnection();
            ReliableRPCClient note = new ReliableRPCClient();
            note.setNodeName("test:asyncNote");
            note.setFunctionName("NOTE");
            LocalTransaction tx = connection.getLocalTransaction();
            tx.begin();
            ExampleHost.runService(note, connection, record("TEXT", "hello", "PRIORITY", "7"));
            ExampleHost.runService(note, connection, record("TEXT", "two", "PRIORITY", "1"));
            ExampleHost.runService(note, connection, record("TEXT", "three", "PRIORITY", "1"));
            tx.commit();
            sender.shutdownCallBack();
            IData received = notified.poll(20, TimeUnit.SECONDS);
            assertTrue(received != null, "no notification");
            assertEquals("hello", get(received, "TEXT"));
            assertEquals("7", get(received, "PRIORITY"));
            // the commit after each message keeps the unit open for the next one
            for (String text : new String[] { "two", "three" }) {
                received = notified.poll(20, TimeUnit.SECONDS);
                assertTrue(received != null, "no notification of " + text);
                assertEquals(text, get(received, "TEXT"));
            }
        } finally {
            factory.shutdownCallBack();
        }
    }

    @Test
    @Order(7)
    void shutDownStopsTheAdapter() throws Exception {
        rpc.shutdownCallBack();
        reliable.shutdownCallBack();
        Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
        assertNull(AdapterAdmin.getAdapter("WmEntireX"));
        // a stopped adapter answers no admin service
        IData properties = Service.doInvoke(ADMIN, "getProperties", IDataFactory.create());
        assertNull(get(properties, "traceLevel"));
    }
}
