package com.zallador.entirex.aci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.rpcping.RPCServerPing;
import com.zallador.entirex.stubs.broker.StandInBroker;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Java RPC server on the broker stand-in, serving library EXAMPLE with the server stub
 * ExampleStub: a client stub calls it, RPCPing pings it, RPCServerPing asks its monitoring port.
 * The server is started behind its licence check (init and startServer, as start does after it).
 */
class RPCServerTest {

    private static final String SERVICE = "RPC/EXAMPLE/CALLNAT";
    private static StandInBroker broker;
    private static String brokerId;
    private static int monitorPort;
    private static TestServers.RunningServer server;

    /** Client stub of library EXAMPLE as the Java wrapper writes it. */
    static class Example extends RPCService {
        private static final byte[] CALC_FORMAT = "OA1,0OAV0,0OI4,0,3ON7,2OF8,0OF4,0OI1,0OL1,0OD8,0OB2,0SN12,2SAV0,0SD8,0MI2,0.".getBytes();
        private static final byte[] MISSING_FORMAT = ".".getBytes();
        BigDecimal calcTotal;
        String calcText;
        Date calcNextDay;
        short count;

        Example(Broker broker, String serverAddr) {
            super(broker, serverAddr, "EXAMPLE", false);
        }

        public void calc(String operation, String name, int[] values, BigDecimal factor, double scale, float rate,
                byte level, boolean round, Date day, byte[] key) throws BrokerException {
            int i0;
            buildHeader(CALC_FORMAT, "14", 0, 0, "CALC", true, 2000, false, true);
            marshal.addDataA(operation, 1);
            marshal.addDataAV(name);
            for (i0 = 0; i0 < 3; i0++) marshal.addDataI(Integer.toString(values[i0]), 11);
            marshal.addDataN(factor, 7, 2);
            marshal.addDataF(Double.toString(scale), 15);
            marshal.addDataF(Float.toString(rate), 6);
            marshal.addDataI(Byte.toString(level), 4);
            marshal.addDataA(round ? "X" : " ", 1);
            marshal.addDataD(day, 8);
            marshal.addDataB(key, 2);
            if (!compression) marshal.addDataN(null, 12, 2);
            if (!compression) marshal.addDataAV("");
            if (!compression) marshal.addDataD((Date) null, 8);
            marshal.addDataI(Short.toString(count), 6);
            callServer();
            calcTotal = marshal.getDataN(12, 2);
            calcText = marshal.getDataAV();
            calcNextDay = marshal.getDataD(8);
            count = marshal.getDataI2();
        }

        public void missing() throws BrokerException {
            buildHeader(MISSING_FORMAT, "0", 0, 0, "MISSING", true, 2000, false, false);
            callServer();
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        broker = new StandInBroker();
        brokerId = "localhost:" + broker.start(0);
        monitorPort = TestServers.freePort();
        server = TestServers.startServer(new RPCServer(), "-broker", brokerId, "-server", SERVICE, "-monitorport",
            Integer.toString(monitorPort), "-waitserver", "1S", "-propertyfile", "none.properties");
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
        broker.stop();
    }

    @Test
    void clientStubCallsTheServerProgram() throws Exception {
        Broker b = new Broker(brokerId, "CLIENT");
        Example example = new Example(b, SERVICE);
        example.count = 5;
        Date day = new SimpleDateFormat("yyyyMMdd").parse("20240228");
        example.calc("+", "Ünïcode name", new int[] { 10, 20, 12 }, new BigDecimal("1.50"), 2.0, 0.25f, (byte) -3,
                false, day, new byte[] { (byte) 0xCA, (byte) 0xFE });
        assertEquals(new BigDecimal("61.50"), example.calcTotal); // 42 * 1.50 + 2.0 * 0.25 * -3
        assertEquals("+ Ünïcode name CAFE", example.calcText);
        assertEquals("20240229", new SimpleDateFormat("yyyyMMdd").format(example.calcNextDay));
        assertEquals(8, example.count);

        Example missing = new Example(b, SERVICE);
        BrokerException e = assertThrows(BrokerException.class, missing::missing);
        assertEquals(1001, e.getErrorClass());
        assertEquals(13, e.getErrorCode());
        assertTrue(e.toString().contains("EXAMPLE/MISSING"), e.toString());
    }

    private static String run(Runnable program) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            program.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString().trim();
    }

    @Test
    void rpcPingAnswersFromTheServerAndFailsForAServiceNobodyServes() {
        String answer = run(() -> RPCPing.main(new String[] { "-b", brokerId, "-s", SERVICE }));
        assertTrue(answer.startsWith("EntireX Java RPC Server"), answer);
        String error = run(() -> RPCPing.main(new String[] { "-b", brokerId, "-s", "RPC/NOBODY/CALLNAT" }));
        assertTrue(error.startsWith("Broker Error 0007 0007"), error);
    }

    @Test
    void rpcServerPingReadsTheMonitoringPort() throws Exception {
        Method ping = RPCServerPing.class.getDeclaredMethod("ping", String[].class);
        ping.setAccessible(true);
        int[] rc = new int[1];
        String output = run(() -> rc[0] = invoke(ping, "-h", "localhost", "-p", Integer.toString(monitorPort)));
        assertEquals(0, rc[0], output);
        assertEquals("Pinging localhost:" + monitorPort + " Java RPC Server " + EntireXVersion.getProductVersion()
                + " service " + SERVICE + " on " + brokerId + " State=Running", output);
        int closedPort = TestServers.freePort();
        output = run(() -> rc[0] = invoke(ping, "-h", "localhost", "-p", Integer.toString(closedPort)));
        assertEquals(1, rc[0], output);
        assertTrue(output.startsWith("Pinging localhost:" + closedPort + " failed."), output);
    }

    private static int invoke(Method ping, String... args) {
        try {
            return (Integer) ping.invoke(new RPCServerPing(), (Object) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
