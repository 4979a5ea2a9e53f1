import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class TurboBrokerAgentTest {

  /** One length-prefixed frame (the length counts its own four bytes). */
  private static byte[] frame(String body) {
    byte[] b = body.getBytes();
    byte[] f = new byte[b.length + 4];
    int len = f.length;
    f[0] = (byte) (len >>> 24); f[1] = (byte) (len >>> 16); f[2] = (byte) (len >>> 8); f[3] = (byte) len;
    System.arraycopy(b, 0, f, 4, b.length);
    return f;
  }

  private static byte[] readFrame(DataInputStream in) throws Exception {
    int len = in.readInt();
    byte[] f = new byte[len];
    f[0] = (byte) (len >>> 24); f[1] = (byte) (len >>> 16); f[2] = (byte) (len >>> 8); f[3] = (byte) len;
    in.readFully(f, 4, len - 4);
    return f;
  }

  /** Starts the agent on agentPort relaying to targetPort, and connects a client to it. */
  static Socket startAgentAndConnect(int agentPort, int targetPort) throws Exception {
    Thread agent = new Thread(() -> {
      try {
        TurboBrokerAgent.main(new String[] {"T1", "" + agentPort, "localhost:" + targetPort});
      } catch (Exception e) {
        // the accept loop never ends; the thread is a daemon
      }
    });
    agent.setDaemon(true);
    agent.start();
    Socket client = null;
    for (int i = 0; i < 50 && client == null; i++) {
      try {
        client = new Socket("localhost", agentPort);
      } catch (java.net.ConnectException e) {
        Thread.sleep(100);
      }
    }
    return client;
  }

  @Test
  void relaysRequestAndReplyBetweenClientAndTarget() throws Exception {
    try (ServerSocket target = new ServerSocket(0); ServerSocket probe = new ServerSocket(0)) {
      int agentPort = probe.getLocalPort();
      probe.close();
      Socket client = startAgentAndConnect(agentPort, target.getLocalPort());
      byte[] big = frame("x".repeat(10000));
      try (Socket c = client) {
        DataOutputStream out = new DataOutputStream(c.getOutputStream());
        DataInputStream in = new DataInputStream(c.getInputStream());
        out.write(big);
        out.flush();
        try (Socket host = target.accept()) {
          DataInputStream hin = new DataInputStream(host.getInputStream());
          assertArrayEquals(big, readFrame(hin));
          host.getOutputStream().write(frame("REPLY"));
          assertArrayEquals(frame("REPLY"), readFrame(in));
        }
      }
    }
  }

  @Test
  void closesTheClientWhenTheTargetCannotBeReached() throws Exception {
    int targetPort;
    int agentPort;
    try (ServerSocket gone = new ServerSocket(0); ServerSocket probe = new ServerSocket(0)) {
      targetPort = gone.getLocalPort();
      agentPort = probe.getLocalPort();
    }
    try (Socket c = startAgentAndConnect(agentPort, targetPort)) {
      c.setSoTimeout(10000);
      // nothing listens at the target: the agent ends the session and the client sees its end
      assertEquals(-1, c.getInputStream().read());
    }
  }
}
