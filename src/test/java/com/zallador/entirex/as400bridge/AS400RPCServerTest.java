package com.zallador.entirex.as400bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCService;
import com.zallador.entirex.base.ByteBufferUtil;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.cobol.ProgramRequestResponseData;
import com.zallador.entirex.rpcbridge.Bridge;
import com.zallador.entirex.rpcbridge.BridgeMachine;
import com.zallador.entirex.rpcbridge.Formatter;
import com.zallador.entirex.rpcbridge.StandardPropertiesImplementation;
import com.zallador.entirex.stubs.broker.StandInBroker;

/**
 * The RPC server for IBM i with a host that is not there: the RPC client gets the transporter's
 * error; and the conversion of an RPC request into the parameters of the program call, with the
 * SVM mapping from the mapping folder.
 */
class AS400RPCServerTest {

  static final String IDL = """
      library 'ASLIB' is
        program 'CALC' is
          define data parameter
          1 NAME      (A8)    In
          1 AMOUNT    (N5.2)  In
          1 GREETING  (A12)   Out
          1 DOUBLED   (N7.2)  Out
          end-define
      """;
  static final Charset EBCDIC = Charset.forName("Cp037");

  @TempDir
  static Path dir;
  static StandInBroker broker;
  static String brokerId;
  static TestServers.RunningServer bridge;

  static class Aslib extends RPCService {
    Aslib(Broker broker, String service) {
      super(broker, service, "ASLIB", true);
    }

    void calc(String name, BigDecimal amount) throws BrokerException {
      buildHeader("OA8,0ON5,2SA12,0SN7,2.".getBytes(), "4", 0, 0, "CALC", true, 2000, false, false);
      marshal.addDataA(name, 8);
      marshal.addDataN(amount, 5, 2);
      callServer();
    }
  }

  static Properties as400Properties() {
    Properties p = new Properties();
    p.setProperty("as400.host", "nohost.invalid");
    p.setProperty("as400.userid", "RPCUSER");
    p.setProperty("as400.password", "secret");
    p.setProperty("as400.programpath", "/QSYS.LIB/%library%.LIB/%program%.PGM");
    p.setProperty("as400.mapping.folder", dir.toString());
    return p;
  }

  @BeforeAll
  static void start() throws Exception {
    // the server mapping of CALC: a call (interface type B) of the COBOL program ASCALC
    Files.writeString(dir.resolve("aslib.svm"), TestServers.svm(IDL, 'B', writer -> writer.setTargetName("ASCALC")));

    broker = new StandInBroker();
    brokerId = "localhost:" + broker.start(0);
    Path props = dir.resolve("as400.properties");
    try (var out = Files.newOutputStream(props)) {
      as400Properties().store(out, null);
    }
    Bridge.setup(AS400Configuration.class);
    bridge = TestServers.startServer(new Bridge(), "-broker", brokerId, "-server", "RPC/ASLIB/CALLNAT", "-propertyfile",
        props.toString(), "-waitserver", "1S", "-monitorport", "0");
  }

  @AfterAll
  static void stop() throws Exception {
    bridge.close();
    broker.stop();
  }

  @Test
  void clientGetsTheProgramCallErrorWhenTheHostIsNotThere() {
    Aslib client = new Aslib(new Broker(brokerId, "CLIENT"), "RPC/ASLIB/CALLNAT");
    BrokerException e = assertThrows(BrokerException.class, () -> client.calc("SMITH", BigDecimal.ONE));
    assertEquals(2015, e.getErrorClass());
    assertEquals(51, e.getErrorCode());
    assertTrue(e.toString().contains("nohost.invalid"), e.toString());
  }

  /** The RPC request arrives in the target encoding, as the broker converts it for the server. */
  @Test
  void requestBecomesTheParametersOfTheProgramCallAndItsOutputTheReply() throws Exception {
    Properties settings = as400Properties();
    settings.setProperty("entirex.bridge.targetencoding", "Cp037");
    AS400Configuration configuration = new AS400Configuration();
    configuration.setBridgeProperties(new StandardPropertiesImplementation(settings));
    configuration.setSourceMsgType(AS400Configuration.MessageType.MSG_TYPE_RPC_MESSAGE);
    new BridgeMachine(configuration).start();
    ByteConstants bc = ByteConstants.getInstance("Cp037");
    Properties p = new Properties();
    p.put("LB", "ASLIB");
    p.put("PM", "CALC");
    RPCMessage request = new RPCMessage(new RPCMessage("OA8,0ON5,2SA12,0SN7,2.".getBytes(EBCDIC),
        "SMITH   +0012345".getBytes(EBCDIC), p, 2000, bc).getRPCMessage(), bc);
    Formatter formatter = new Formatter(null, configuration, request);
    assertEquals("ASCALC", formatter.getTargetProgram());

    ProgramRequestResponseData call = (ProgramRequestResponseData) configuration.getTransformer()
        .internToExtern(formatter, ByteBuffer.wrap(request.getRPCValuebuffer()), 2000);

    assertArrayEquals(new int[] { 8, 7, 12, 9 }, call.getParameterLengths());
    assertArrayEquals("SMITH   ".getBytes(EBCDIC), call.getParameterValues()[0]);
    assertArrayEquals("0012345".getBytes(EBCDIC), call.getParameterValues()[1]);
    assertNull(call.getParameterValues()[2]);

    ProgramRequestResponseData output = new ProgramRequestResponseData(new byte[][] { null, null,
        "HELLO SMITH ".getBytes(EBCDIC), "000024690".getBytes(EBCDIC) }, null);
    byte[] reply = ByteBufferUtil.getByteArray(configuration.getTransformer().externToIntern(formatter, output));
    assertEquals("HELLO SMITH +000024690", new String(reply, EBCDIC));
  }
}
