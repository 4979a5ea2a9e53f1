package com.zallador.entirex.appmondc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.appmon.BrokerSender;
import com.zallador.entirex.appmon.RPCClientAppMon;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The application monitoring data collector as its users start it: programs in their own processes. */
class CollectorTest {

    @TempDir
    Path dir;

    private Process collector;

    @AfterEach
    void stopCollector() {
        if (collector != null) {
            collector.destroyForcibly();
        }
    }

    /** Runs a main class in a JVM of its own, in the test's directory. */
    private Process java(String output, String... mainAndArgs) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(mainAndArgs));
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve(output).toFile()).start();
    }

    /** Starts the collector with appmondc.properties (the callback, one CSV file) and waits for its port. */
    private int startCollector() throws Exception {
        int port = TestServers.freePort();
        Files.write(dir.resolve("appmondc.properties"), Arrays.asList("entirex.appmondc.port=" + port,
                "entirex.appmondc.timestampindatafilename=no", "entirex.server.monitorport=0",
                "entirex.appmondc.callback.class=com.zallador.entirex.appmondc.DataCollectorTest"));
        Files.createDirectory(dir.resolve("data"));
        collector = java("collector.out", "com.zallador.entirex.appmondc.Collector", "-appmondcDir", "data",
                "-appmondcPort", Integer.toString(port));
        for (int i = 0;; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return port;
            } catch (java.net.ConnectException e) {
                assertTrue(i < 300 && collector.isAlive(), "collector did not start");
                Thread.sleep(100);
            }
        }
    }

    private static String waitFor(Path file, String text) throws Exception {
        String s = "";
        for (int i = 0; i < 100 && !s.contains(text); i++) {
            Thread.sleep(100);
            s = Files.exists(file) ? new String(Files.readAllBytes(file)) : "";
        }
        return s;
    }

    private String log() throws Exception {
        File[] logs = dir.toFile().listFiles((d, name) -> name.startsWith("appmondc") && name.endsWith(".log"));
        return new String(Files.readAllBytes(logs[0].toPath()));
    }

    @Test
    void collectorWritesTheMeasurementsOfAClientAndRefusesMalformedRecords() throws Exception {
        int port = startCollector();
        for (int i = 0; i < 300 && !log().contains("Server SAG/APPLICATIONMONITORING/DATACOLLECTOR started"); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000); // its worker registers the service after the start message
        // a client call, measured the way the client's transport does it; the Broker's part names the collector
        RPCClientAppMon appMon = new RPCClientAppMon();
        appMon.clientStart();
        appMon.setClientInfo("CALC", "EXAMPLE", "RPC/SRV1/CALLNAT", "localhost:1971");
        appMon.setClientStubLeaveTimeStamp();
        appMon.setMeasurementBuffer("EXXBRKCOLLECTORS=localhost:" + port + ",EXXBRKCLIENTDURM=300,EXXBRKTIMBROKERM=100,"
                + "EXXBRKWAITSERVRM=0,EXXBRKSERVERDURM=200,EXXBRKAPPLINAMES=RPC/SRV1/CALLNAT,EXXBRKCLIUSERIDS=ALICE,"
                + "EXXSTBSERVERDURM=150,EXXSRVTIMESPROGM=100,EXXSRVREQULENGTI=40,EXXSRVREPLLENGTI=60,EXXSRVCALLLENGTS=100");
        Thread.sleep(5);
        appMon.setClientStubEnterTimeStamp();
        appMon.clientStop();
        BrokerSender.sendData("EXXBRKCOLLECTORS=localhost:" + port + ",APPMONEVMAPNAMES=AppMonRPC,NOEQUALSIGN");

        String refused = "processEvent failed for MSM: EXXBRKCOLLECTORS=localhost:" + port + ",APPMONEVMAPNAMES=AppMonRPC,NOEQUALSIGN";
        for (int i = 0; i < 100 && !log().contains(refused); i++) {
            Thread.sleep(100);
        }
        assertTrue(log().contains("Invalid measurement \"NOEQUALSIGN\" in message: key=value expected"), log());
        assertTrue(log().contains(refused), log());
        waitFor(dir.resolve("data/appmondc.csv"), "\nRPC,"); // the collector writes the row on its own thread
        List<String> csv = Files.readAllLines(dir.resolve("data/appmondc.csv"));
        assertEquals(2, csv.size(), csv.toString());
        String[] row = csv.get(1).split(",", -1);
        // Scenario, ApplicationName, Address, TimeBroker, TimeServerTransport, TimeServerLayer, TimeServerProgram,
        // Program, ClientUser, LengthRequest, LengthReply, LengthTotal
        assertEquals(Arrays.asList("RPC", "RPC/SRV1/CALLNAT", "localhost:1971/RPC/SRV1/CALLNAT", "100", "50", "50", "100",
                "CALC", "ALICE", "40", "60", "100"), Arrays.asList(row[2], row[3], row[4], row[8], row[10], row[11], row[12],
                row[15], row[18], row[19], row[20], row[21]));
        assertTrue(Long.parseLong(row[5]) >= 5000 && Long.parseLong(row[6]) + Long.parseLong(row[7]) + 300 == Long.parseLong(row[5]),
                csv.get(1));
        // the callback class gets the same KPIs
        assertTrue(waitFor(dir.resolve("collector.out"), "KPI: Program, VAL: CALC").contains("KPI: AppMonScenario, VAL: RPC"));
    }

    @Test
    void shutdownStopsTheRunningCollector() throws Exception {
        startCollector();
        Process shutdown = java("shutdown.out", "-Dentirex.server.properties=appmondc.properties",
                "com.zallador.entirex.appmondc.Shutdown");
        assertTrue(shutdown.waitFor(30, TimeUnit.SECONDS));
        assertEquals("", new String(Files.readAllBytes(dir.resolve("shutdown.out"))));
        assertTrue(collector.waitFor(30, TimeUnit.SECONDS), log());
        assertTrue(log().contains("Server shutdown requested: Shutdown IMMED required"), log());
        // the callback was stopped too: its log is closed
        assertTrue(new String(Files.readAllBytes(dir.resolve("data/appdc.test.log"))).contains("DataCollector Test stopped"));
    }

    @Test
    void brokerLogToolPushesTheTraceMeasurementsToTheCollector() throws Exception {
        Files.write(dir.resolve("java.log"), Arrays.asList(
                "2024-01-15 10:23:45.000/main Trace started: Java version=17",
                "2024-01-15 10:23:45.200/main SEND(UID=ALICE,PU=0000000000000001,SC=RPC,SN=SRV1,SV=CALC,CID=NEW,W=30S,SL=120)",
                "2024-01-15 10:23:45.450/main SEND returns: EC=00000000,TXT=successful,CID=00000000000012AB,RETL=80)",
                "2024-01-15 10:23:45.500/EntireX-Application-Monitoring MSM EXXBRKCLIENTDURM=250,EXXBRKTIMBROKERM=250,"
                        + "EXXBRKAPPLINAMES=RPC/SRV1/CALC,EXXCLIRESPONSETM=900,EXXSTBCLIENTDURM=400,EXXCLIPROGMNAMES=CALC,"
                        + "EXXSTBRKSRVADDRS=localhost:1971/RPC/SRV1/CALC"));
        Process tool = java("tool.out", "com.zallador.entirex.brokerlog.BrokerLogfile", "-appmon", "java.log");
        assertTrue(tool.waitFor(60, TimeUnit.SECONDS));
        List<String> csv = Files.readAllLines(dir.resolve("appmondc.csv"));
        assertEquals(2, csv.size(), csv.toString());
        String[] row = csv.get(1).split(",", -1);
        // without a map name the record counts as an RPC event
        assertEquals(Arrays.asList("RPC", "RPC/SRV1/CALC", "localhost:1971/RPC/SRV1/CALC", "900", "500", "150", "250", "CALC"),
                Arrays.asList(row[2], row[3], row[4], row[5], row[6], row[7], row[8], row[15]));
    }
}
