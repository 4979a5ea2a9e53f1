package com.zallador.entirex.aci;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.stubs.broker.StandInBroker;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * An IDL tester on Tester2, run as "-batch" (one call, no window) against the Java RPC server of
 * library EXAMPLE (ExampleStub) on the broker stand-in; the server starts behind its licence
 * check, as in RPCServerTest.
 */
class Tester2Test {

    private static final String SERVICE = "RPC/EXAMPLE/CALLNAT";

    /** Client stub of program CALC in the form Tester2 loads: no-argument constructor, defaults. */
    public static class Example extends RPCService {
        public static final String DEFAULT_BROKERID = "localhost";
        public static final String DEFAULT_SERVER = "RPC/SRV1/CALLNAT";
        private static final byte[] CALC_FORMAT = "OA1,0OAV0,0OI4,0,3ON7,2OF8,0OF4,0OI1,0OL1,0OD8,0OB2,0SN12,2SAV0,0SD8,0MI2,0.".getBytes();
        public BigDecimal calcTotal;
        private short calcCount;

        public Example() {
            this(null);
        }

        public Example(Broker broker) {
            super(broker, DEFAULT_SERVER, "EXAMPLE", false);
        }

        public void setCalcCount(short count) {
            calcCount = count;
        }

        public short getCalcCount() {
            return calcCount;
        }

        public String calc(String operation, String name, int[] values, BigDecimal factor, double scale, float rate,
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
            marshal.addDataI(Short.toString(calcCount), 6);
            callServer();
            calcTotal = marshal.getDataN(12, 2);
            String text = marshal.getDataAV();
            marshal.getDataD(8);
            calcCount = marshal.getDataI2();
            return text;
        }
    }

    /** The tester of program CALC: parameters by position, the result, a field, a property. */
    public static class CalcTester extends Tester2 {
        @Override
        protected void setFields() {
            addField("1  OPERATION (A1)", true, false, PARAM, "0");
            addField("1  NAME (AV)", true, false, PARAM, "1");
            addField("1  VALUES (I4/3)", true, false, PARAM, "2");
            addField("1  FACTOR (N5.2)", true, false, PARAM, "3");
            addField("1  SCALE (F8)", true, false, PARAM, "4");
            addField("1  RATE (F4)", true, false, PARAM, "5");
            addField("1  LEVEL (I1)", true, false, PARAM, "6");
            addField("1  ROUND (L)", true, false, PARAM, "7");
            addField("1  DAY (D)", true, false, PARAM, "8");
            addField("1  KEY (B2)", true, false, PARAM, "9");
            addField("1  COUNT (I2)", true, true, GETSET, "count");
            addField("1  TOTAL (N12.2)", false, true, FIELD, "total");
            addField("1  TEXT (AV)", false, true, RESULT, "text");
        }
    }

    private static String batch(String brokerId, String service) throws Exception {
        String day = DateFormat.getDateInstance(DateFormat.LONG).format(new SimpleDateFormat("yyyyMMdd").parse("20240228"));
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            new CalcTester().test(new String[] { "-batch", "-b", brokerId, "-s", service, "+", "Tester", "10;20;12",
                "1.50", "2.0", "0.25", "-3", "X", day, "CAFE", "5" }, Example.class, "calc");
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void batchTesterCallsTheProgramAndShowsItsOutputs() throws Exception {
        StandInBroker broker = new StandInBroker();
        String brokerId = "localhost:" + broker.start(0);
        try (TestServers.RunningServer server = TestServers.startRpcServer(brokerId, SERVICE)) {
            String out = batch(brokerId, SERVICE);
            assertTrue(out.contains("Input values:\n1  OPERATION (A1) : +\n1  NAME (AV) : Tester\n1  VALUES (I4/3) : 10;20;12\n"), out);
            // 42 * 1.50 + 2.0 * 0.25 * -3 = 61.5, rounded (ROUND X) to 62; COUNT 5 + 3 values
            assertTrue(out.contains("Output values:\n1  COUNT (I2) : 8\n1  TOTAL (N12.2) : 62.00\n1  TEXT (AV) : + Tester CAFE\n"), out);

            out = batch(brokerId, "RPC/NOBODY/CALLNAT");
            assertTrue(out.contains("Broker Error 0007 0007") && !out.contains("Output values:"), out);
        } finally {
            broker.stop();
        }
    }
}
