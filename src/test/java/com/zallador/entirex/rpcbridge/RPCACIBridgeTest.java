package com.zallador.entirex.rpcbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCService;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.stubs.broker.StandInBroker;

/**
 * The RPC ACI bridge: the structured data of an RPC call go as a flat record to an ACI server
 * registered at the broker stand-in, and its record comes back as the RPC reply. Once behind an
 * RPC server started by RPCACIRPCServer.main, once in-process as the adapter's ACI connection runs it.
 */
class RPCACIBridgeTest {

  static final String IDL = """
      library 'ACILIB' is
        program 'CALC' is
          define data parameter
          1 NAME      (A8)    In
          1 AMOUNT    (N5.2)  In
          1 GREETING  (A12)   Out
          1 DOUBLED   (N7.2)  Out
          end-define
      """;
  static final String ACI_SERVICE = "ACLASS/ASERVER/ASERVICE";
  /** served by an RPC ACI bridge whose ACI service nobody serves */
  static final String SERVICE_NO_ACI_SERVER = "RPC/ACINONE/CALLNAT";
  static final ByteConstants BC = ByteConstants.getInstance();

  @TempDir
  static Path dir;
  static StandInBroker broker;
  static String brokerId;
  static final List<String> records = new CopyOnWriteArrayList<>();

  /** Client stub of library ACILIB as the Java wrapper writes it. */
  static class Acilib extends RPCService {
    String greeting;
    BigDecimal doubled;

    Acilib(Broker broker, String service) {
      super(broker, service, "ACILIB", true);
    }

    void calc(String name, BigDecimal amount) throws BrokerException {
      buildHeader("OA8,0ON5,2SA12,0SN7,2.".getBytes(), "4", 0, 0, "CALC", true, 2000, false, false);
      marshal.addDataA(name, 8);
      marshal.addDataN(amount, 5, 2);
      callServer();
      greeting = marshal.getDataA(12);
      doubled = marshal.getDataN(7, 2);
    }
  }

  /** The ACI server: greets the name of the record and doubles its amount. */
  static void startAciServer() throws Exception {
    BrokerService service = new BrokerService(new Broker(brokerId, "ACISERVER"), ACI_SERVICE);
    service.register();
    Thread t = new Thread(() -> {
      try {
        while (true) {
          BrokerMessage m = service.receive("YES");
          String record = new String(m.getMessage(), StandardCharsets.ISO_8859_1);
          records.add(record);
          long doubled = Long.parseLong(record.substring(9, 16)) * 2;
          String reply = String.format("%-12s+%09d", "HELLO " + record.substring(0, 8).trim(), doubled);
          m.reply(new BrokerMessage(reply.getBytes(StandardCharsets.ISO_8859_1)));
        }
      } catch (BrokerException e) {
        records.add(e.toString());
      }
    });
    t.setDaemon(true);
    t.start();
  }

  static Properties aciProperties(String aciService) {
    Properties p = new Properties();
    p.setProperty("entirex.rpcacibridge.brokerid", brokerId);
    p.setProperty("entirex.rpcacibridge.serveraddress", aciService);
    p.setProperty("entirex.rpcacibridge.userid", "ACIBRIDGE");
    p.setProperty("entirex.rpcacibridge.password", "");
    p.setProperty("entirex.rpcacibridge.security", "auto");
    p.setProperty("entirex.rpcacibridge.encryptionlevel", "No_Encryption");
    p.setProperty("entirex.rpcacibridge.waittime", "30S");
    return p;
  }

  @BeforeAll
  static void start() throws Exception {
    broker = new StandInBroker();
    brokerId = "localhost:" + broker.start(0);
    startAciServer();

    startBridge("RPC/ACILIB/CALLNAT", ACI_SERVICE);
    startBridge(SERVICE_NO_ACI_SERVER, "ACLASS/NOBODY/ASERVICE");
  }

  /** Starts RPCACIRPCServer as its user does, with a property file. */
  static void startBridge(String service, String aciService) throws Exception {
    Path props = dir.resolve(service.replace('/', '_') + ".properties");
    try (var out = Files.newOutputStream(props)) {
      aciProperties(aciService).store(out, null);
    }
    TestServers.runInBackground(service, () -> RPCACIRPCServer.main(new String[] { "-broker", brokerId, "-server",
        service, "-propertyfile", props.toString(), "-waitserver", "1S", "-monitorport", "0" }));
  }

  @AfterAll
  static void stop() throws Exception {
    broker.stop();
  }

  @Test
  void rpcCallReachesTheAciServerAsRecordAndItsRecordIsTheReply() throws Exception {
    Acilib client = new Acilib(new Broker(brokerId, "CLIENT"), "RPC/ACILIB/CALLNAT");
    TestServers.callUntilRegistered(() -> {
      client.calc("SMITH", new BigDecimal("123.45"));
      return null;
    });

    assertTrue(records.contains("SMITH   +0012345"), records.toString());
    assertEquals("HELLO SMITH ", client.greeting);
    assertEquals(new BigDecimal("246.90"), client.doubled);
  }

  @Test
  void aciServiceNobodyServesGivesTheBridgeError() {
    Acilib client = new Acilib(new Broker(brokerId, "CLIENT"), SERVICE_NO_ACI_SERVER);
    BrokerException e = assertThrows(BrokerException.class, () -> TestServers.callUntilRegistered(() -> {
      client.calc("SMITH", BigDecimal.ONE);
      return null;
    }));
    assertEquals(1018, e.getErrorClass());
    assertTrue(e.toString().contains("ACLASS/NOBODY/ASERVICE not registered"), e.toString());
  }

  @Test
  void adapterCallsTheAciServerInProcess() throws Exception {
    Path idl = dir.resolve("acilib.idl");
    Files.writeString(idl, IDL);
    DynamicLibrary library = new DynamicLibrary(idl.toString(), null, false);
    ISAdapterBridge adapterBridge = new ISAdapterBridge(new RPCACIConfiguration(), aciProperties(ACI_SERVICE));
    Properties p = new Properties();
    p.put("LB", "ACILIB");
    p.put("PM", "CALC");
    RPCMessage request = new RPCMessage(new RPCMessage(library.getProgram("CALC").getFormat().getBytes(),
        "JONES   +0000150".getBytes(), p, 2000, BC).getRPCMessage(), BC);

    RPCMessage reply = adapterBridge.call(library.getProgram("CALC").getFormatBufferEntries(), request, null, false);
    adapterBridge.stop();

    assertTrue(records.contains("JONES   +0000150"), records.toString());
    assertEquals("HELLO JONES +000000300", new RPCMessage(reply.getRPCMessage(), BC, true).getRPCValuebufferString());
  }
}
