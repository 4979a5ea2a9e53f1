package com.zallador.entirex.rpcbridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.zallador.entirex.TestServers;
import com.zallador.entirex.stubs.broker.StandInBroker;

/**
 * The RPC server and the listener for IBM MQ with a queue manager that is not there; the
 * conversions of MQUtil between the data and MQ messages in the queue manager's CCSID; the
 * listener's RPC client calling a Java RPC server at the broker stand-in.
 */
class WMQBridgeTest {

  static final Charset EBCDIC = Charset.forName("Cp500");

  @TempDir
  Path dir;

  /** A queue in memory: what is put can be got. */
  static class MemoryQueue extends MQQueue {
    final Deque<MQMessage> messages = new ArrayDeque<>();

    @Override
    public void put(MQMessage msg, MQPutMessageOptions pmo) {
      messages.add(msg);
    }

    @Override
    public void get(MQMessage msg, MQGetMessageOptions gmo) {
      MQMessage m = messages.remove();
      try {
        byte[] b = new byte[m.getMessageLength()];
        m.seek(0);
        m.readFully(b);
        msg.characterSet = m.characterSet;
        msg.format = m.format;
        msg.write(b);
        msg.seek(0);
      } catch (java.io.IOException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** A user exit that records its calls. */
  static class Exit implements WMQBridgeExit {
    final List<String> calls = new ArrayList<>();

    @Override
    public void beforePut(MQMessage msg, MQPutMessageOptions pmo) {
      calls.add("beforePut " + msg.format.trim());
    }

    @Override
    public void beforeGet(MQGetMessageOptions gmo) {
      calls.add("beforeGet");
    }

    @Override
    public void afterGet(MQMessage msg) {
      calls.add("afterGet " + msg.characterSet);
    }
  }

  static WMQConfiguration configuration(boolean isListener, int port) {
    Properties p = new Properties();
    p.setProperty("entirex.wmqbridge.host", "localhost");
    p.setProperty("entirex.wmqbridge.port", Integer.toString(port));
    p.setProperty("entirex.wmqbridge.channel", "SYSTEM.DEF.SVRCONN");
    p.setProperty("entirex.wmqbridge.queuemanager", "QM1");
    p.setProperty("entirex.wmqbridge.inputqueue", "RPC.REPLY");
    p.setProperty("entirex.wmqbridge.outputqueue", "RPC.REQUEST");
    p.setProperty("entirex.wmqbridge.listenqueue", "RPC.LISTEN");
    WMQConfiguration c = new WMQConfiguration(isListener);
    c.setBridgeProperties(new StandardPropertiesImplementation(p));
    c.setSourceMsgType(Configuration.MessageType.MSG_TYPE_RPC_MESSAGE);
    return c;
  }

  @Test
  void queueManagerNotThereGivesTheBridgeErrorForServerAndListener() throws Exception {
    int closedPort = TestServers.freePort();
    for (boolean isListener : new boolean[] { false, true }) {
      WMQConfiguration c = configuration(isListener, closedPort);
      BridgeMachine machine = new BridgeMachine(c);
      TransporterException e = assertThrows(TransporterException.class, () -> c.getTargetTransporter().start(machine));
      assertEquals(RPCErrors.MQ_ERR_CREA_QMANAGER, e.getErrorNumber());
      assertTrue(e.getMessage().contains("2538"), e.getMessage()); // MQRC_HOST_NOT_AVAILABLE

    }
  }

  @Test
  void dataGoIntoMQMessagesInTheCcsidAndComeBack() throws Exception {
    WMQConfiguration c = configuration(false, 1414);
    MemoryQueue queue = new MemoryQueue();
    Exit exit = new Exit();
    MQPutMessageOptions pmo = new MQPutMessageOptions();

    MQUtil.sendMessage("SMITH   +0012345".getBytes(), new MQMessage(), pmo, queue, false, 1, exit, c, 500);

    MQMessage put = queue.messages.peek();
    assertEquals("MQSTR   ", put.format);
    assertEquals(500, put.characterSet);
    byte[] onQueue = new byte[put.getMessageLength()];
    put.seek(0);
    put.readFully(onQueue);
    assertArrayEquals("SMITH   +0012345".getBytes(EBCDIC), onQueue);
    assertEquals(0x2000 | 4, pmo.options & (0x2000 | 4 | 2)); // fail if quiescing, outside a unit of work

    byte[] got = MQUtil.receiveMessage(new MQMessage(), new MQGetMessageOptions(), queue, true, 100, 0, exit, c,
        Configuration.MessageType.MSG_TYPE_STRUCT_DATA);
    assertArrayEquals("SMITH   +0012345".getBytes(), got);
    assertEquals(List.of("beforePut MQSTR", "beforeGet", "afterGet 500"), exit.calls);

    queue.put(put, pmo);
    WMQBridgeExit failing = new Exit() {
      @Override
      public void afterGet(MQMessage msg) {
        throw new IllegalStateException("exit failed");
      }
    };
    TransporterException e = assertThrows(TransporterException.class, () -> MQUtil.receiveMessage(new MQMessage(),
        new MQGetMessageOptions(), queue, false, 100, 0, failing, c, Configuration.MessageType.MSG_TYPE_STRUCT_DATA));
    assertEquals(RPCErrors.MQ_ERR_UEXIT_GETA, e.getErrorNumber());
  }

  @Test
  void listenerCallsTheLibraryOfEachMessagesProgram() throws Exception {
    Path idl = dir.resolve("two.idl");
    Files.writeString(idl, """
        library 'EXAMPLE' is
          program 'NOPE' is
            define data parameter
            1 X (A4) In
            end-define
        library 'IMSLIB' is
          program 'CALC' is
            define data parameter
            1 NAME      (A8)    In
            1 AMOUNT    (N5.2)  In
            1 GREETING  (A14)   Out
            1 DOUBLED   (N7.2)  Out
            end-define
        """);
    StandInBroker broker = new StandInBroker();
    String brokerId = "localhost:" + broker.start(0);
    try (TestServers.RunningServer server = TestServers.startRpcServer(brokerId, "RPC/SRV1/CALLNAT")) {
      // the listener's RPC client, no library name configured: each message's program names it
      WMQConfiguration c = new WMQConfiguration(true);
      Properties p = new Properties();
      p.setProperty("entirex.bridge.idl", idl.toString());
      p.setProperty("entirex.server.brokerid", brokerId);
      p.setProperty("entirex.server.serveraddress", "RPC/SRV1/CALLNAT");
      c.setBridgeProperties(new StandardPropertiesImplementation(p));
      RPCClient client = new RPCClient(c);

      // natural marshalling
      assertEquals("HELLO SMITH   +000024690", new String(client.callServer("SMITH   +0012345".getBytes(), false, "CALC", true, false)));
      TransporterException e = assertThrows(TransporterException.class, () -> client.callServer("ABCD".getBytes(), false, "NOPE", false, false));
      assertTrue(e.getMessage().contains("EXAMPLE/NOPE"), e.getMessage());
      assertEquals("HELLO SMITH   +000024690", new String(client.callServer("SMITH   +0012345".getBytes(), false, "CALC", false, false)));
    } finally {
      broker.stop();
    }
  }
}
