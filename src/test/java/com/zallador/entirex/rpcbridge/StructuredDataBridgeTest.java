package com.zallador.entirex.rpcbridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.base.ByteConstants;

/** A bridge whose target takes structured data: the request record in, the reply record out. */
class StructuredDataBridgeTest {

  /** CALC: NAME (A8) In, AMOUNT (N5.2) In, GREETING (A12) Out, DOUBLED (N7.2) Out. */
  static final String FORMAT = "OA8,0ON5,2SA12,0SN7,2.";

  static final ByteConstants BC = ByteConstants.getInstance("ISO-8859-1");

  /** A target that greets the name and doubles the amount, or fails with error 303. */
  static class Target extends CobolTransporter {
    String record;
    boolean down;

    @Override
    public RequestResponseData sendReceive(TransporterProperties props, RequestResponseData message) throws TransporterException {
      if (down) throw new TransporterException(303, "target down");
      record = new String(((ByteArrayRequestResponseData) message).getByteArray(), StandardCharsets.ISO_8859_1);
      BigDecimal doubled = new BigDecimal(record.substring(9, 16)).movePointLeft(2).multiply(BigDecimal.valueOf(2));
      String out = String.format("%-12s%s%09d", "HELLO " + record.substring(0, 8).trim(), "+", doubled.movePointRight(2).intValue());
      return new ByteArrayRequestResponseData(out.getBytes(StandardCharsets.ISO_8859_1));
    }
    @Override public RequestResponseData receiveOnly(TransporterProperties props) { return null; }
    @Override public void sendOnly(TransporterProperties props, RequestResponseData message) { }
    @Override public void reliableSend(TransporterProperties props, RequestResponseData message) { }
    @Override public void startSession(TransporterProperties props) { }
    @Override public void commitSession(TransporterProperties props) { }
    @Override public void abortSession(TransporterProperties props) { }
    @Override public void shutdown() { }
    @Override public String ping() { return "up"; }
    @Override public void setAppMon(AppMon appMon) { }
  }

  static class StructConfiguration extends Configuration {
    StructConfiguration(Target target) {
      super(target, "Test", MessageType.MSG_TYPE_STRUCT_DATA, ImplementationType.IMPL_RPC_SERVER);
      Properties p = new Properties();
      p.setProperty(TARGET_ENCODING, "ISO-8859-1");
      setBridgeProperties(new StandardPropertiesImplementation(p));
      setSourceMsgType(MessageType.MSG_TYPE_RPC_MESSAGE);
    }
    @Override public String getErrorClass() { return "2099"; }
  }

  /** The request as a server receives it from the broker. */
  static RPCMessage request(String valueBuffer) throws Exception {
    Properties p = new Properties();
    p.put("LB", "EXAMPLE");
    p.put("PM", "CALC");
    RPCMessage m = new RPCMessage(FORMAT.getBytes(StandardCharsets.ISO_8859_1),
        valueBuffer.getBytes(StandardCharsets.ISO_8859_1), p, 2000, BC);
    return new RPCMessage(m.getRPCMessage(), BC);
  }

  @Test
  void valueBufferBecomesARecordAndTheReplyRecordAValueBuffer() throws Exception {
    Target target = new Target();
    BridgeMachine machine = new BridgeMachine(new StructConfiguration(target));
    machine.start();

    RPCMessage reply = machine.processRequestReply(request("SMITH   +0012345"), null);

    assertEquals("SMITH   +0012345", target.record);
    RPCMessage received = new RPCMessage(reply.getRPCMessage(), BC, true);
    assertEquals("HELLO SMITH +000024690", new String(received.getRPCValuebuffer(), StandardCharsets.ISO_8859_1));
  }

  @Test
  void transporterErrorBecomesAnErrorReplyWithTheErrorClass() throws Exception {
    Target target = new Target();
    target.down = true;
    BridgeMachine machine = new BridgeMachine(new StructConfiguration(target));
    machine.start();

    RPCMessage reply = machine.processRequestReply(request("SMITH   +0012345"), null);

    assertTrue(machine.hasError());
    RPCMessageException e = assertThrows(RPCMessageException.class, () -> new RPCMessage(reply.getRPCMessage(), BC, true));
    assertEquals(303, e.getRPCProtocolError());
    assertEquals("target down", e.getErrorMessage());
    assertEquals("20990303", reply.getProperties().getProperty("EC"));
  }
}
