package com.zallador.entirex.aci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.entirex.stubs.broker.StandInBroker;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client API against the broker stand-in: a server registers, receives and replies; a client
 * sends with wait, holds a conversation ended by EOC, and gets the Broker's error for an unknown
 * service. Over TCP and over SSL.
 */
class BrokerClientTest {

  private static StandInBroker broker;
  private static int port;
  private static int sslPort;
  private static File keyStore;

  @BeforeAll
  static void startBroker() throws Exception {
    keyStore = EchoServer.keyStore();
    broker = new StandInBroker();
    port = broker.start(0);
    sslPort = broker.startSsl(0, keyStore.getPath(), "secret");
  }

  @AfterAll
  static void stopBroker() {
    broker.stop();
  }

  private static void clientCalls(String brokerId, String serviceName) throws Exception {
    List<String> seen = new CopyOnWriteArrayList<>();
    EchoServer.start(brokerId, serviceName, seen);
    Broker b = new Broker(brokerId, "CLIENT");
    b.logon();
    BrokerService service = new BrokerService(b, serviceName);

    assertEquals("ECHO:hello", new String(service.sendReceive(new BrokerMessage("hello"), "10S").getMessage()));

    Conversation conversation = new Conversation(service);
    assertEquals("ECHO:one", new String(conversation.sendReceive(new BrokerMessage("one"), "10S").getMessage()));
    assertEquals("ECHO:two", new String(conversation.sendReceive(new BrokerMessage("two"), "10S").getMessage()));
    conversation.end();
    for (int i = 0; i < 50 && !seen.contains("EOC"); i++) {
      Thread.sleep(100);
    }
    assertEquals(List.of("hello", "one", "two", "EOC"), seen);
    assertNull(conversation.receive("1S"));

    BrokerService unknown = new BrokerService(b, "NO/SUCH/SERVICE");
    BrokerException e = assertThrows(BrokerException.class, () -> unknown.sendReceive(new BrokerMessage("x"), "5S"));
    assertEquals(7, e.getErrorClass());
    assertEquals(7, e.getErrorCode());
    b.logoff();
  }

  @Test
  void serverAndClientOverTcp() throws Exception {
    clientCalls("localhost:" + port, "ACLASS/ASERVER/TCP");
  }

  @Test
  void serverAndClientOverSsl() throws Exception {
    clientCalls("ssl://localhost:" + sslPort + "?trust_store=" + keyStore.getPath() + "&trust_passwd=secret", "ACLASS/ASERVER/SSL");
  }
}
