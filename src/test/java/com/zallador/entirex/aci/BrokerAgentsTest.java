package com.zallador.entirex.aci;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.ba.SSLBrokerAgent;
import com.zallador.entirex.stubs.broker.StandInBroker;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * The three agents relay a client's calls to the broker stand-in: TurboBrokerAgent (plain),
 * SSLBrokerAgent (SSL to the client, plain to the Broker) and, with a display, the old
 * ba.BrokerAgent in command mode.
 */
class BrokerAgentsTest {

  private static void call(String brokerId, String text) throws Exception {
    Broker b = new Broker(brokerId, "CLIENT");
    BrokerService service = new BrokerService(b, "ACLASS/ASERVER/AGENTS");
    assertEquals("ECHO:" + text, new String(service.sendReceive(new BrokerMessage(text), "10S").getMessage()));
    b.disconnect();
  }

  @Test
  void agentsRelayToTheBroker() throws Exception {
    StandInBroker broker = new StandInBroker();
    String brokerId = "localhost:" + broker.start(0);
    List<String> seen = new CopyOnWriteArrayList<>();
    EchoServer.start(brokerId, "ACLASS/ASERVER/AGENTS", seen);

    int turbo = TestServers.freePort();
    // TurboBrokerAgent stands in the default package
    java.lang.reflect.Method turboMain = Class.forName("TurboBrokerAgent").getMethod("main", String[].class);
    TestServers.runInBackground("turbo", () -> {
      try {
        turboMain.invoke(null, (Object) new String[] {"T1", "" + turbo, brokerId});
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    EchoServer.awaitPort(turbo);
    call("localhost:" + turbo, "via turbo");

    File keyStore = EchoServer.keyStore();
    int ssl = TestServers.freePort();
    TestServers.runInBackground("ssl", () -> SSLBrokerAgent.main(
        new String[] {"OFF", "" + ssl, "key_store=" + keyStore.getPath(), "secret", brokerId}));
    EchoServer.awaitPort(ssl);
    call("ssl://localhost:" + ssl + "?trust_store=" + keyStore.getPath() + "&trust_passwd=secret", "via ssl");

    assertEquals(List.of("via turbo", "via ssl"), seen);

    // the old agent is an AWT Frame even in command mode, so it needs a display (xvfb-run)
    if (!java.awt.GraphicsEnvironment.isHeadless()) {
      int old = TestServers.freePort();
      TestServers.runInBackground("old",
          () -> com.zallador.entirex.ba.BrokerAgent.main(new String[] {"OFF", "" + old, brokerId}));
      EchoServer.awaitPort(old);
      call("localhost:" + old, "via old agent");
      assertEquals(List.of("via turbo", "via ssl", "via old agent"), seen);
    }
    broker.stop();
  }
}
