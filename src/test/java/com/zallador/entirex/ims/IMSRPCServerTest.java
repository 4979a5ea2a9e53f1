package com.zallador.entirex.ims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.IMSConnectServer;
import com.zallador.entirex.aci.RPCService;
import com.zallador.entirex.rpcbridge.Bridge;
import com.zallador.entirex.stubs.broker.StandInBroker;

/**
 * An RPC client calls program CALC of library IMSLIB through the IMS Connect RPC server, registered
 * at the broker stand-in; the RPC server calls the IMS Connect peer, which runs the Java server
 * stub ImslibStub.
 */
class IMSRPCServerTest {

  static final String IDL = """
      library 'IMSLIB' is
        program 'CALC' is
          define data parameter
          1 NAME      (A8)    In
          1 AMOUNT    (N5.2)  In
          1 GREETING  (A14)   Out
          1 DOUBLED   (N7.2)  Out
          end-define
      """;
  static final String SERVICE = "RPC/IMSLIB/CALLNAT";
  /** served by an IMS Connect RPC server whose IMS Connect port has no listener */
  static final String SERVICE_PEER_DOWN = "RPC/IMSDOWN/CALLNAT";

  @TempDir
  static Path dir;
  static StandInBroker broker;
  static String brokerId;
  static final List<TestServers.RunningServer> bridges = new ArrayList<>();

  /** Client stub of library IMSLIB as the Java wrapper writes it. */
  static class Imslib extends RPCService {
    static final byte[] CALC_FORMAT = "OA8,0ON5,2SA14,0SN7,2.".getBytes();
    String greeting;
    BigDecimal doubled;

    Imslib(Broker broker, String service) {
      super(broker, service, "IMSLIB", true);
    }

    void calc(String name, BigDecimal amount) throws BrokerException {
      buildHeader(CALC_FORMAT, "4", 0, 0, "CALC", true, 2000, false, false);
      marshal.addDataA(name, 8);
      marshal.addDataN(amount, 5, 2);
      callServer();
      greeting = marshal.getDataA(14);
      doubled = marshal.getDataN(7, 2);
    }
  }

  @BeforeAll
  static void start() throws Exception {
    // the IDL, and its server mapping (IMS MPP, COBOL) beside it
    Path idl = dir.resolve("imslib.idl");
    Files.writeString(idl, IDL);
    // an IMS input message and a separate output message
    Files.writeString(dir.resolve("imslib.svm"), TestServers.svm(IDL, 'M', writer -> writer.setOutSameAsIn(false)));

    int imsPort = TestServers.freePort();
    TestServers.runInBackground("peer",
        () -> IMSConnectServer.main(new String[] { Integer.toString(imsPort), idl.toString() }));

    broker = new StandInBroker();
    brokerId = "localhost:" + broker.start(0);
    startRPCServer(SERVICE, imsPort);
    startRPCServer(SERVICE_PEER_DOWN, TestServers.freePort());
  }

  /** Starts an IMS Connect RPC server for the service, as the Direct RPC runner starts a bridge. */
  static void startRPCServer(String service, int imsPort) throws Exception {
    Path props = dir.resolve(imsPort + ".properties");
    Files.writeString(props, "ims.host=localhost\nims.port=" + imsPort + "\nims.useoldexit=yes\nims.mapping.folder="
        + dir.toString().replace('\\', '/') + "\n");
    Bridge.setup(IMSConfiguration.class);
    bridges.add(TestServers.startServer(new Bridge(), "-broker", brokerId, "-server", service, "-propertyfile",
        props.toString(), "-waitserver", "1S", "-monitorport", "0"));
  }

  @AfterAll
  static void stop() throws Exception {
    for (TestServers.RunningServer b : bridges) b.server().stop();
    for (TestServers.RunningServer b : bridges) b.thread().join(10000);
    broker.stop();
  }

  @Test
  void clientGetsTheReplyComputedBehindIMSConnect() throws Exception {
    Imslib client = new Imslib(new Broker(brokerId, "CLIENT"), SERVICE);
    client.calc("SMITH", new BigDecimal("123.45"));
    assertEquals("HELLO SMITH   ", client.greeting);
    assertEquals(new BigDecimal("246.90"), client.doubled);
  }

  @Test
  void clientGetsTheTransporterErrorWhenIMSConnectIsDown() {
    Imslib client = new Imslib(new Broker(brokerId, "CLIENT"), SERVICE_PEER_DOWN);
    BrokerException e = assertThrows(BrokerException.class, () -> client.calc("SMITH", BigDecimal.ONE));
    assertEquals(2011, e.getErrorClass());
    assertEquals(303, e.getErrorCode());
    assertTrue(e.toString().contains("Connection refused"), e.toString());
  }
}
