package com.zallador.entirex.brokerlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** BrokerLogfile on the trace layouts it reads; the samples are in src/test/resources/brokerlog. */
class BrokerLogfileTest {

    @TempDir
    Path dir;

    private static String trace(String name) throws Exception {
        return Paths.get(BrokerLogfileTest.class.getResource("/brokerlog/" + name).toURI()).toString();
    }

    /** Runs the conversion as BrokerLogfile does and returns the lines of the CSV. */
    private List<String> csv(String name, boolean all, boolean overview, String date) throws Exception {
        Path out = dir.resolve(name + ".csv");
        BLog.blog(trace(name), out.toString(), all, overview, null, null, null, null, date, ',', 0, false, false);
        return Files.readAllLines(out);
    }

    /** Row i of the CSV, keyed by the column names of the header. */
    private static Map<String, String> row(List<String> lines, int i) {
        String[] names = lines.get(0).split(",", -1);
        String[] values = lines.get(i).split(",", -1);
        Map<String, String> row = new HashMap<>();
        for (int c = 0; c < names.length; c++) {
            row.put(names[c], values[c]);
        }
        return row;
    }

    @Test
    void writesCsvReportsFailedCallsAndShowsUsage() throws Exception {
        Path out = dir.resolve("kernel.csv");
        Path none = dir.resolve("none.csv");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            BrokerLogfile.main(new String[] {"-long", trace("kernel.log"), out.toString()});
            BrokerLogfile.main(new String[] {trace("notalog.txt"), none.toString()});
            BrokerLogfile.main(new String[0]);
        } finally {
            System.setErr(stderr);
        }
        List<String> lines = Files.readAllLines(out);
        assertEquals(4, lines.size());
        assertTrue(lines.get(0).startsWith("Req,Reply,Phys Userid,") && lines.get(0).endsWith(",PartnerSeqid"));
        assertFalse(Files.exists(none));
        String text = err.toString();
        assertTrue(text.contains("Error 13 in trace file (line 32): Call failed: 0002 0007 service not registered"), text);
        assertTrue(text.contains("Processed 3 calls") && text.contains("Processed 0 calls"), text);
        assertTrue(text.contains("EntireX Trace Utility, Version: ") && text.contains("usage: BrokerLogfile"), text);
    }

    @Test
    void kernelTracePairsRecordsByUniqueIdAndDecodesThem() throws Exception {
        List<String> lines = csv("kernel.log", true, false, "2024-01-15");
        assertEquals(4, lines.size());
        assertEquals("S_0", row(lines, 1).get("User"));   // REGISTER marks a server
        Map<String, String> send = row(lines, 2);
        assertEquals("11", send.get("Req"));
        assertEquals("18", send.get("Reply"));
        assertEquals("HOST0001--00001234--ALICE", send.get("Phys Userid"));
        assertEquals("send w=30s", send.get("Function"));
        assertEquals("rpc/srv1/calc", send.get("Service"));
        assertEquals("*00000000000012AB", send.get("Convid"));   // reply string over two lines
        assertEquals("ascii / ISO-8859-1", send.get("Charset"));   // key string over two lines
        assertEquals("pwd0", send.get("Security"));
        assertEquals("'00.500'", send.get("TimeDiff"));
        assertEquals("9", send.get("PartnerSeqid"));
        assertEquals("2024-01-15", send.get("Date"));
        Map<String, String> failed = row(lines, 3);
        assertEquals("0002 0007 service not registered", failed.get("Error"));
        assertEquals("pwd1", failed.get("Security"));   // another password, another alias

        assertEquals(1, csv("kernel.log", false, false, "2024-01-16").size());
        List<String> users = csv("kernel.log", false, true, null);
        assertEquals("Phys Userid,Userid,Certuid,Token,User,Service", users.get(0));
        assertTrue(users.contains("HOST0001--00001234--ALICE,ALICE,,,C_1,rpc/srv1/nosuch"), users.toString());
        assertTrue(users.contains("HOST0001--00005678--SRVUSER,SRVUSER,,,S_0,rpc/srv1/calc"), users.toString());
    }

    @Test
    void javaTracePairsByThreadAndReadsErrorAndBridgeLines() throws Exception {
        List<String> lines = csv("java.log", true, false, null);
        assertEquals(6, lines.size());
        assertTrue(lines.get(0).startsWith("Thread,Req,Reply,"));
        Map<String, String> receive = row(lines, 4);
        assertEquals("Worker-2", receive.get("Thread"));
        assertEquals("receive w=5s", receive.get("Function"));
        assertEquals("0013 0003 wait timeout occurred", receive.get("Error"));
        assertEquals("'05.000'", receive.get("TimeDiff"));
        Map<String, String> cics = row(lines, 5);
        assertEquals("cics_eci", cics.get("Function"));
        assertEquals("localhost:3000", cics.get("Brokerid"));
        assertEquals("11", cics.get("Reply"));
    }

    @Test
    void dotNetAndDirectRpcTracesPairByThreadAndByPuid() throws Exception {
        List<String> net = csv("dotnet.log", false, false, null);
        assertEquals("Req,Reply,Phys Userid,Userid,Certuid,Token,User,Function,Error,Service,Convid,Uowid,Uowstatus,Slen,Retl,Cuid", net.get(0));
        assertEquals("4,5,00000000000000B1,BOB,,,C_0,send w=30s,,rpc/srv1/calc,*0000000000000042,,,64,32,", net.get(2));
        assertEquals("6,7,00000000000000B1,BOB,,,C_0,logoff,,,,,,,,", net.get(3));

        List<String> direct = csv("directrpc.log", false, false, null);
        assertEquals(3, direct.size());
        assertEquals("2,4,DIRECTPU0001,SRVUSER,,,S_0,register,,rpc/srv1/calc,,,,,,", direct.get(1));
        // the reply comes on another thread and is found by its PU=
        assertEquals("3,5,DIRECTPU0002,CARL,,,C_1,send w=10s,,rpc/srv1/calc,*0000000000000077,,,50,20,", direct.get(2));
    }

    @Test
    void cStubTraceJoinsContinuedLinesAndSkipsRepeatedReplies() throws Exception {
        List<String> lines = csv("cstub.log", false, false, null);
        assertEquals(4, lines.size());
        assertEquals("2,4,Thread-1a2b,DAVE,,,C_0,logon,,,,,,,,", lines.get(1));
        // reply over two lines; the repeated reply of line 7 is not taken
        assertEquals("5,6,Thread-1a2b,DAVE,,,C_0,send w=30s,,rpc/srv1/calc,*0000000000000099,,,99.,44.,", lines.get(2));
        Map<String, String> receive = row(lines, 3);
        assertEquals("10", receive.get("Reply"));
        assertEquals("0000 0074 broker not active.", receive.get("Error"));
    }
}
