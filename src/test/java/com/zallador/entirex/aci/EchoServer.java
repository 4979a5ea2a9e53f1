package com.zallador.entirex.aci;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Test helper: an ACI echo server on a Broker, a key store, waiting for a port. */
final class EchoServer {

  private EchoServer() {
  }

  /**
   * Registers for the service and answers each message with "ECHO:" + text in a daemon thread;
   * what it received, and "EOC" at each end of a conversation, goes to seen.
   */
  static void start(String brokerId, String serviceName, List<String> seen) throws Exception {
    BrokerService service = new BrokerService(new Broker(brokerId, "SERVER"), serviceName);
    service.register();
    Thread t = new Thread(() -> {
      try {
        while (true) {
          BrokerMessage m = service.receive("YES");
          Conversation conversation = m.getConversation();
          while (m != null) {
            String text = new String(m.getMessage());
            seen.add(text);
            m.reply(new BrokerMessage("ECHO:" + text));
            m = conversation == null ? null : conversation.receive("30S");
          }
          if (conversation != null) {
            seen.add("EOC");
            conversation.end();
          }
        }
      } catch (BrokerException e) {
        seen.add(e.getMessage());
      }
    });
    t.setDaemon(true);
    t.start();
  }

  /** A PKCS12 key store for localhost, password "secret". */
  static File keyStore() throws Exception {
    File keyStore = new File(Files.createTempDirectory("broker").toFile(), "broker.p12");
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-alias", "broker", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext",
        "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
        "-storepass", "secret", "-keypass", "secret").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    return keyStore;
  }

  /** Waits until something listens on the port. */
  static void awaitPort(int port) throws Exception {
    for (int i = 0; i < 100; i++) {
      try (java.net.Socket s = new java.net.Socket("localhost", port)) {
        return;
      } catch (java.net.ConnectException e) {
        Thread.sleep(100);
      }
    }
  }
}
