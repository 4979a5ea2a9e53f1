import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.RPCServer;
import com.zallador.entirex.directrpc.Configuration;
import com.zallador.entirex.directrpc.DirectBrokerImpl;
import com.zallador.entirex.directrpc.DirectRPC;
import com.zallador.entirex.directrpc.InternalTransportSession;
import com.zallador.entirex.dynamicrpc.DynamicDirectRPCService;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.DynamicRPCService;
import com.zallador.entirex.stubs.broker.StandInBroker;

/**
 * DynamicRPCService calls program CALC of library EXAMPLE, described by its IDL only, on the Java
 * RPC server (server stub ExampleStub) behind the broker stand-in. The server is started behind
 * its licence check (init and startServer, as start does after it).
 */
class DynamicRPCServiceTest {

  @TempDir
  Path dir;

  static final String IDL = """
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
      """;

  /** Calls CALC and checks what the server computed. */
  static void assertComputed(DynamicRPCService service) throws Exception {
    Map<String, Object> in = new HashMap<>();
    in.put("OPERATION", "+");
    in.put("NAME", "dynamic");
    in.put("VALUES", new Object[] { "10", "20", "12" });
    in.put("FACTOR", "1.50");
    in.put("SCALE", "2.0");
    in.put("RATE", "0.25");
    in.put("LEVEL", "-3");
    in.put("ROUND", "false");
    in.put("DAY", "Feb 28, 2024");
    in.put("KEY", new byte[] { (byte) 0xCA, (byte) 0xFE });
    in.put("COUNT", "5");
    Map<String, Object> out = new HashMap<>();
    service.call("CALC", in, out, true);
    assertEquals(new BigDecimal("61.5"), new BigDecimal((String) out.get("TOTAL"))); // 42 * 1.50 + 2.0 * 0.25 * -3
    assertEquals("+ dynamic CAFE", out.get("TEXT"));
    assertEquals("Feb 29, 2024", out.get("NEXT-DAY"));
    assertEquals("8", out.get("COUNT"));
  }

  @Test
  void callsTheServerProgramWithoutStubs() throws Exception {
    StandInBroker broker = new StandInBroker();
    String brokerId = "localhost:" + broker.start(0);
    TestServers.RunningServer server = TestServers.startRpcServer(brokerId, "RPC/EXAMPLE/CALLNAT");
    try {
      DynamicRPCService service = new DynamicRPCService(new Broker(brokerId, "CLIENT"), "RPC/EXAMPLE/CALLNAT",
          new ByteArrayInputStream(IDL.getBytes()), false, new TestServers.ParameterMaps());
      assertComputed(service);
    } finally {
      server.close();
      broker.stop();
    }
  }

  @Test
  void callsTheServerProgramInProcessThroughDirectRPC() throws Exception {
    int port = TestServers.freePort();
    Properties p = new Properties();
    p.setProperty("entirex.directrpc.tcpportnumber.1", Integer.toString(port));
    Configuration config = new Configuration(p, "1.0", "2024-01-01", "Dynamic Direct RPC", "Dynamic DRPC " + port);
    DirectRPC drpc = config.getProcessorFactory().createDirectRPC(config, dir.toString(), "directrpc", null, null);
    drpc.start();
    RPCServer server = new RPCServer();
    server.setBrokerImplFactory(b -> new DirectBrokerImpl(new InternalTransportSession(drpc.getState()), b.getUserID(), "Calc"));
    TestServers.RunningServer running = TestServers.startServer(server, "-server", "RPC/EXAMPLE/CALLNAT",
        "-monitorport", "0", "-waitserver", "1S", "-propertyfile", "none.properties");
    try {
      Path idl = Files.writeString(dir.resolve("example.idl"), IDL);
      InternalTransportSession transport = new InternalTransportSession(drpc.getState());
      DynamicDirectRPCService service = new DynamicDirectRPCService(port, transport,
          new DynamicLibrary(idl.toString(), null, false), new TestServers.ParameterMaps(), "RPC/EXAMPLE/CALLNAT",
          "CLIENT", "Dynamic test");
      assertComputed(service);
      service.logoff();
    } finally {
      running.close();
      drpc.stop();
    }
  }
}
