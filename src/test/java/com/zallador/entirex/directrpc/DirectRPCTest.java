package com.zallador.entirex.directrpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.IServerCall;
import com.zallador.entirex.aci.IServerRPCMessageHandler;
import com.zallador.entirex.aci.Server;
import com.zallador.entirex.appmon.RPCClientAppMon;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.base.VS;
import com.zallador.entirex.logger.LoggerImplementation;
import com.zallador.entirex.logger.LoggingLevel;

import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The Direct RPC broker: clients over TCP, servers in the same process. */
class DirectRPCTest {

    @TempDir
    Path dir;

    /** An ACI server that answers each message in upper case. */
    static class UpperCaseServer extends Server implements IServerCall {
        @Override
        protected IServerCall createCallHandler() {
            return this;
        }

        @Override
        protected IServerRPCMessageHandler createRpcHandler() {
            return null;
        }

        @Override
        protected int getCommunicationModes() {
            return MODE_ACI;
        }

        @Override
        public void doNonConversation(BrokerMessage m, ByteConstants bc) throws BrokerException {
            m.reply(new BrokerMessage(new String(m.getMessage()).toUpperCase()));
        }

        @Override
        public void doConversation(BrokerMessage m, ByteConstants bc) {
        }

        @Override
        public void doUOW(BrokerMessage m, ByteConstants bc) {
        }

        @Override
        public boolean isRPCServer() {
            return false;
        }
    }

    /** Sends and waits for the reply, while the server may not have registered yet. */
    static String call(BrokerService service, String text) throws Exception {
        for (int i = 0;; i++) {
            try {
                return new String(service.sendReceive(new BrokerMessage(text), "10S").getMessage());
            } catch (BrokerException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    void clientOverTcpReachesServerRegisteredInProcess() throws Exception {
        int port = TestServers.freePort();
        UpperCaseServer server = new UpperCaseServer();
        // the server program's thread: Direct RPC interrupts it when the server has stopped
        Thread t = new Thread(() -> {
            try {
                LoggerImplementation logger = LoggerImplementation.createLogger("Direct RPC test", 500, LoggingLevel.ERROR,
                        dir.toString(), "directrpc", "DirectRPC-Test-Logger");
                new ServerWithDirectRPC(server, "1.0", port, false, LoggingLevel.ERROR, "Direct RPC test",
                        "Direct RPC test " + port, logger).process();
                server.init(new String[] {"-server", "ACLASS/ASERVER/UPPER", "-monitorport", "0", "-waitserver", "1S"});
                server.startServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.start();
        TestServers.awaitRunning(server);
        try {
            BrokerService service = new BrokerService(new Broker("localhost:" + port, "CLIENT"), "ACLASS/ASERVER/UPPER");
            assertEquals("HELLO DIRECT RPC", call(service, "hello direct rpc"));
            service.getBroker().logoff();
        } finally {
            server.stop();
            t.join(10000);
        }
    }

    @Test
    void internalCollectorWritesTheMeasurementsOfClientCalls() throws Exception {
        int port = TestServers.freePort();
        Properties p = new Properties();
        p.setProperty("entirex.directrpc.tcpportnumber.1", Integer.toString(port));
        p.setProperty("entirex.directrpc.use.internalappmondc", "true");
        p.setProperty("entirex.directrpc.applicationmonitoring.enabled", "true");
        Configuration config = new Configuration(p, "1.0", "2024-01-01", "Direct RPC with collector", "DRPC appmon " + port);
        Map<String, String> appmondc = new HashMap<>();
        appmondc.put("entirex.appmondc.directory", dir.toString());
        appmondc.put("entirex.appmondc.timestampindatafilename", "no");
        DirectRPC drpc = config.getProcessorFactory().createDirectRPC(config, dir.toString(), "directrpc", appmondc, null);
        drpc.start();
        UpperCaseServer server = new UpperCaseServer();
        server.setBrokerImplFactory(b -> new DirectBrokerImpl(new InternalTransportSession(drpc.getState()), b.getUserID(), "Upper"));
        TestServers.RunningServer running = TestServers.startServer(server, "-server", "ACLASS/ASERVER/UPPER",
                "-monitorport", "0", "-waitserver", "1S");
        try {
            BrokerService service = new BrokerService(new Broker("localhost:" + port, "CLIENT"), "ACLASS/ASERVER/UPPER");
            RPCClientAppMon appMon = new RPCClientAppMon();
            service.setAppMon(appMon);
            appMon.clientStart();
            appMon.setClientInfo("UPPER", "ALIB", "ACLASS/ASERVER/UPPER", "localhost:" + port);
            assertEquals("MEASURED", call(service, "measured"));
            appMon.clientStop();
            Path csv = dir.resolve("appmondc.csv");
            for (int i = 0; i < 100 && !Files.exists(csv); i++) {
                Thread.sleep(100);
            }
            List<String> lines = Files.readAllLines(csv);
            assertEquals(2, lines.size(), lines.toString());
            String[] row = lines.get(1).split(",", -1);
            assertEquals("RPC", row[2]);
            assertEquals("ACLASS/ASERVER/UPPER", row[3]);
            assertEquals("UPPER", row[15]);
            assertTrue(Long.parseLong(row[5]) > 0, lines.get(1));
        } finally {
            running.close();
            drpc.stop();
        }
    }

    @Test
    void attachServerIsToldOfAMessageSentBeforeItsReceive() throws Exception {
        int port = TestServers.freePort();
        Properties p = new Properties();
        p.setProperty("entirex.directrpc.tcpportnumber.1", Integer.toString(port));
        Configuration config = new Configuration(p, "1.0", "2024-01-01", "Direct RPC with attach server", "DRPC attach " + port);
        DirectRPC drpc = config.getProcessorFactory().createDirectRPC(config, dir.toString(), "directrpc", null, null);
        drpc.start();
        try {
            BrokerService attach = new BrokerService(new Broker("localhost:" + port, "ATTACH"), "ACLASS/ASERVER/ATTACHED");
            attach.registerAttach();
            new BrokerService(new Broker("localhost:" + port, "CLIENT"), "ACLASS/ASERVER/ATTACHED").send(new BrokerMessage("work"));
            attach.setDefaultWaittime("5S");
            assertEquals("ACLASS/ASERVER/ATTACHED", attach.receiveAttachInfo().serverAddress);
        } finally {
            drpc.stop();
        }
    }

    @Test
    void runnersLicenceCheckRefusesTheStart() throws Exception {
        // Direct RPC as Runner configures it; the host-name gate of Runner stays in force, so this begins behind it
        int port = TestServers.freePort();
        Properties p = new Properties();
        p.setProperty("entirex.directrpc.tcpportnumber.1", Integer.toString(port));
        p.setProperty("entirex.directrpc.autostart", "true");
        Configuration config = new Configuration(p, "1.0", "2024-01-01", "EntireX Direct RPC", "Runner " + port);
        DirectRPC drpc = config.getProcessorFactory().createDirectRPC(config, dir.toString(), "runner", null, new VS());
        DirectRPCStartupException e = assertThrows(DirectRPCStartupException.class, () -> drpc.init(new RunnerLicenseCheck()));
        assertTrue(e.getMessage().startsWith("License check failed: "), e.getMessage());
        assertThrows(ConnectException.class, () -> new Socket("localhost", port).close());
    }

    @ParameterizedTest
    @CsvSource({"jrpc, entirex.jrpclite.properties", "runner, entirex.runner.properties"})
    void runnerRefusesToStartOnThisHost(String mode, String propertyFile) throws Exception {
        // Runner as its user starts it, in its own JVM, with its configuration in the working directory
        int port = TestServers.freePort();
        Files.writeString(dir.resolve(propertyFile), "entirex.directrpc.tcpportnumber.1=" + port + "\n");
        Process runner = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Runner.class.getName(), mode).directory(dir.toFile())
                .redirectErrorStream(true).start();
        String output = new String(runner.getInputStream().readAllBytes());
        assertTrue(runner.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, runner.exitValue(), output);
        assertTrue(output.startsWith("Not possible on "), output);
        assertThrows(ConnectException.class, () -> new Socket("localhost", port).close());
    }
}
