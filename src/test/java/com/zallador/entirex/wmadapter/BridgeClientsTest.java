package com.zallador.entirex.wmadapter;

import static com.wm.app.b2b.server.ExampleHost.record;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.cci.record.WmRecordFactory;
import com.wm.adk.error.AdapterConnectionException;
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
import com.zallador.entirex.aci.IMSConnectServer;
import com.zallador.entirex.TestServers;
import com.zallador.entirex.stubs.applinx.StandInApplinXServer;
import com.zallador.entirex.cobconverter.CobolConverterClient;
import com.zallador.entirex.cobconverter.CobolConverterConnectionFactory;
import com.zallador.entirex.stubs.broker.StandInBroker;
import com.zallador.entirex.stubs.cics.StandInCicsRegion;

/** The client services of the bridge connections, run by the example host on their connections. */
class BridgeClientsTest {

    static final String ADMIN = "com.zallador.entirex.wmadapter.Admin";

    @TempDir
    static Path dir;

    @BeforeAll
    static void startAdapter() throws Exception {
        System.setProperty("stub.host.config", dir.toString());
        ExampleHost.install();
        Service.doInvoke(ADMIN, "startUp", IDataFactory.create());
    }

    @AfterAll
    static void stopAdapter() throws Exception {
        Service.doInvoke(ADMIN, "shutDown", IDataFactory.create());
    }

    static String out(IData output, String key) {
        return (String) ExampleHost.get((IData) ExampleHost.get(output, "outRec"), key);
    }

    @Test
    void applinxClientCallsTheProcedureOfTheTerminalHostServer() throws Exception {
        StandInApplinXServer server = new StandInApplinXServer(0);
        try {
            Path idl = Files.writeString(dir.resolve("apx.idl"), """
                library 'ORDERS.SHOP' is
                  program 'GREET' is
                    define data parameter
                    1 NAME  (AV) In Out
                    1 COUNT (I4) In Out
                    end-define
                """);
            ApplinXConnectionFactory f = new ApplinXConnectionFactory();
            f.setNodeName("test:applinx");
            f.setHost("localhost");
            f.setPort(Integer.toString(server.getPort()));
            f.setMetadataInformation(idl.toString());
            EntireXBridgeConnection conn = (EntireXBridgeConnection) f.createManagedConnectionObject(null, null);
            ApplinXClient service = new ApplinXClient();
            service.setNodeName("test:greet");
            service.setFunctionName("GREET");
            IData output = ExampleHost.runService(service, conn, record("NAME", "smith", "COUNT", "42"));
            assertEquals("false", IDataUtil.getString(output.getCursor(), "errorFlag"), output.toString());
            assertEquals("SMITH", out(output, "NAME"));
            assertEquals("42", out(output, "COUNT"));
        } finally {
            server.close();
        }
    }

    @Test
    void aciClientSendsTheRecordToTheAciServerAndReturnsItsRecord() throws Exception {
        StandInBroker broker = new StandInBroker();
        String brokerId = "localhost:" + broker.start(0);
        try {
            BrokerService server = new BrokerService(new Broker(brokerId, "ACISERVER"), "ACLASS/ASERVER/ASERVICE");
            server.register();
            Thread t = new Thread(() -> {
                try {
                    // greets the name and doubles the amount
                    BrokerMessage m = server.receive("30S");
                    String record = new String(m.getMessage(), StandardCharsets.ISO_8859_1);
                    long doubled = Long.parseLong(record.substring(9, 16)) * 2;
                    String reply = String.format("%-12s+%09d", "HELLO " + record.substring(0, 8).trim(), doubled);
                    m.reply(new BrokerMessage(reply.getBytes(StandardCharsets.ISO_8859_1)));
                } catch (BrokerException e) {
                    e.printStackTrace();
                }
            });
            t.start();
            Path idl = Files.writeString(dir.resolve("aci.idl"), """
                library 'ACILIB' is
                  program 'CALC' is
                    define data parameter
                    1 NAME      (A8)    In
                    1 AMOUNT    (N5.2)  In
                    1 GREETING  (A12)   Out
                    1 DOUBLED   (N7.2)  Out
                    end-define
                """);
            ACIConnectionFactory f = new ACIConnectionFactory();
            f.setNodeName("test:aci");
            f.setBrokerID(brokerId);
            f.setMetadataInformation(idl.toString());
            EntireXBridgeConnection conn = (EntireXBridgeConnection) f.createManagedConnectionObject(null, null);
            ACIClient service = new ACIClient();
            service.setNodeName("test:calc");
            service.setFunctionName("CALC");
            IData output = ExampleHost.runService(service, conn, record("NAME", "SMITH", "AMOUNT", "123.45"));
            t.join(10000);
            assertEquals("false", IDataUtil.getString(output.getCursor(), "errorFlag"), output.toString());
            assertEquals("HELLO SMITH", out(output, "GREETING"));
            assertEquals("246.9", out(output, "DOUBLED"));
            conn.destroy();
        } finally {
            broker.stop();
        }
    }

    /** The connection the factory makes behind its licence check, as createManagedConnectionObject goes on. */
    static EntireXBridgeConnection behindTheLicenceCheck(EntireXBridgeConnectionFactory f) throws Exception {
        Properties props = new Properties();
        f.addProperties(props);
        return f.createBridgeConnection(props);
    }

    /** Writes the server mapping (COBOL, the given interface type) of the IDL's program beside a copy of the IDL. */
    static Path withMapping(Path idl, String name, char interfaceType, boolean outSameAsIn) throws Exception {
        Files.writeString(dir.resolve(name + ".svm"),
                TestServers.svm(Files.readString(idl), interfaceType, writer -> writer.setOutSameAsIn(outSameAsIn)));
        return Files.copy(idl, dir.resolve(name + ".idl"));
    }

    @Test
    void licenceGatedClientsAreRefusedAndBehindTheCheckCicsImsAndTheConverterAnswer() throws Exception {
        Path idl = Files.writeString(dir.resolve("cics.idl"), """
            library 'CICSLIB' is
              program 'UPPER' is
                define data parameter
                1 TEXT (A40) In Out
                end-define
            """);
        CicsConnectionFactory cics = new CicsConnectionFactory();
        IMSConnectionFactory ims = new IMSConnectionFactory();
        CobolConverterConnectionFactory converter = new CobolConverterConnectionFactory();
        for (EntireXBridgeConnectionFactory f : new EntireXBridgeConnectionFactory[] { cics, ims, converter }) {
            f.setNodeName("test:gated");
            f.setMetadataInformation(idl.toString());
            AdapterConnectionException e = assertThrows(AdapterConnectionException.class, () -> f.createManagedConnectionObject(null, null));
            assertTrue(e.getMessage().contains("createManagedConnectionObject: 1008 0001: License key file "), e.getMessage());
        }

        StandInCicsRegion region = new StandInCicsRegion(0, 0, "ISO-8859-1", null, null, null, null);
        try {
            cics.setHost("localhost");
            cics.setPort(Integer.toString(region.getEciPort()));
            cics.setEncoding("ISO-8859-1");
            EntireXBridgeConnection conn = behindTheLicenceCheck(cics);
            CicsClient service = new CicsClient();
            service.setNodeName("test:upper");
            service.setFunctionName("UPPER");
            IData output = ExampleHost.runService(service, conn, record("TEXT", "hello, cics"));
            assertEquals("HELLO, CICS", out(output, "TEXT"), output.toString());
        } finally {
            region.close();
        }

        // the IMS transaction runs behind the IMS Connect peer, which calls the server stub ImslibStub
        Path imsIdl = Files.writeString(dir.resolve("imslib.idl"), """
            library 'IMSLIB' is
              program 'CALC' is
                define data parameter
                1 NAME      (A8)    In
                1 AMOUNT    (N5.2)  In
                1 GREETING  (A14)   Out
                1 DOUBLED   (N7.2)  Out
                end-define
            """);
        Path imsMapped = withMapping(imsIdl, "ims", 'M', false);
        int imsPort = TestServers.freePort();
        TestServers.runInBackground("peer", () -> IMSConnectServer.main(new String[] { Integer.toString(imsPort), imsMapped.toString() }));
        ims.setHost("localhost");
        ims.setPort(Integer.toString(imsPort));
        ims.setMetadataInformation(imsMapped.toString());
        IMSClient calc = new IMSClient();
        calc.setNodeName("test:calc");
        calc.setFunctionName("CALC");
        IData answer = ExampleHost.runService(calc, behindTheLicenceCheck(ims), record("NAME", "SMITH", "AMOUNT", "123.45"));
        assertEquals("HELLO SMITH", out(answer, "GREETING"), answer.toString());
        assertEquals("246.9", out(answer, "DOUBLED"));

        // the converter turns the record into the program's parameters, and back, by the IDL and
        // its server mapping (COBOL, CICS DFHCOMMAREA)
        converter.setMetadataInformation(withMapping(idl, "convert", 'D', true).toString());
        converter.setEncoding("ISO-8859-1");
        EntireXBridgeConnection conn = behindTheLicenceCheck(converter);
        CobolConverterClient service = new CobolConverterClient();
        service.setNodeName("test:convert");
        service.setFunctionName("UPPER");
        WmRecord input = WmRecordFactory.getFactory().createWmRecord("Input");
        IDataUtil.put(input.getIData().getCursor(), "cobolInput", String.format("%-40s", "from cobol").getBytes(StandardCharsets.ISO_8859_1));
        IData output = service.execute(conn, input).getIData();
        assertEquals("from cobol", out(output, "TEXT"), output.toString());
        output = ExampleHost.runService(service, conn, record("TEXT", "to cobol"));
        IDataCursor c = output.getCursor();
        assertArrayEquals(String.format("%-40s", "to cobol").getBytes(StandardCharsets.ISO_8859_1), (byte[]) IDataUtil.get(c, "cobolOutput"), output.toString());
    }

    @Test
    void converterOfInterfaceTypeBatchTakesTheParametersOneAfterAnother() throws Exception {
        Path idl = Files.writeString(dir.resolve("batch.idl"), """
            library 'BATCHLIB' is
              program 'TWO' is
                define data parameter
                1 NAME   (A10) In Out
                1 NUM    (N3)  In Out
                1 RESULT (A5)  Out
                end-define
            """);
        CobolConverterConnectionFactory converter = new CobolConverterConnectionFactory();
        converter.setMetadataInformation(withMapping(idl, "batch", 'B', true).toString());
        converter.setEncoding("ISO-8859-1");
        EntireXBridgeConnection conn = behindTheLicenceCheck(converter);
        CobolConverterClient service = new CobolConverterClient();
        service.setNodeName("test:batch");
        service.setFunctionName("TWO");
        WmRecord input = WmRecordFactory.getFactory().createWmRecord("Input");
        IDataUtil.put(input.getIData().getCursor(), "cobolInput", "from cobol042HELLO".getBytes(StandardCharsets.ISO_8859_1));
        IData output = service.execute(conn, input).getIData();
        assertEquals("from cobol", out(output, "NAME"), output.toString());
        assertEquals("42", out(output, "NUM"));
        assertEquals("HELLO", out(output, "RESULT"));
        output = ExampleHost.runService(service, conn, record("NAME", "to cobol", "NUM", "7"));
        IDataCursor c = output.getCursor();
        assertArrayEquals("to cobol  007\0\0\0\0\0".getBytes(StandardCharsets.ISO_8859_1), (byte[]) IDataUtil.get(c, "cobolOutput"), output.toString());
    }

    @Test
    void converterOfInterfaceTypeBatchCutsTheInputOfAnOutOnlyProgramWithSeparateLayouts() throws Exception {
        Path idl = Files.writeString(dir.resolve("outonly.idl"), """
            library 'BATCHLIB' is
              program 'GET' is
                define data parameter
                1 NAME   (A10) Out
                1 NUM    (N3)  Out
                end-define
            """);
        CobolConverterConnectionFactory converter = new CobolConverterConnectionFactory();
        converter.setMetadataInformation(withMapping(idl, "outonly", 'B', false).toString());
        converter.setEncoding("ISO-8859-1");
        CobolConverterClient service = new CobolConverterClient();
        service.setNodeName("test:outonly");
        service.setFunctionName("GET");
        WmRecord input = WmRecordFactory.getFactory().createWmRecord("Input");
        IDataUtil.put(input.getIData().getCursor(), "cobolInput", "from cobol042".getBytes(StandardCharsets.ISO_8859_1));
        IData output = service.execute(behindTheLicenceCheck(converter), input).getIData();
        assertEquals("from cobol", out(output, "NAME"), output.toString());
        assertEquals("42", out(output, "NUM"));
    }
}
