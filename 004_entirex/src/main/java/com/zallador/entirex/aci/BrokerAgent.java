package com.zallador.entirex.aci;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Java BrokerAgent: accepts client connections on a transport (plain or SSL) and relays each
 * request frame to the Broker and the Broker's answer back, one thread per client.
 */
public final class BrokerAgent implements Runnable {

  private static final String NEWLINE = System.getProperty("line.separator");

  /** Usage text of the common arguments. */
  public static final String USAGE1 =
      "where trace:       ON or OFF" + NEWLINE +
      "      port:        port number the agent listens on" + NEWLINE +
      "      brokerid:    broker ID of the Broker to relay to, e.g. host:1971" + NEWLINE +
      "      commandport: not used" + NEWLINE;

  /** Usage text of the bind address. */
  public static final String USAGE_BINDADDRESS =
      "where bindAddress: local address to listen on (default: all addresses)" + NEWLINE;

  private static ThreadGroup workers = new ThreadGroup("BrokerAgent Worker Threads");

  private final SocketTransport source;
  private final String brokerId;
  private final boolean trace;
  private String clientId;

  private BrokerAgent(SocketTransport source, String brokerId, boolean trace) {
    this.source = source;
    this.brokerId = brokerId;
    this.trace = trace;
  }

  /**
   * Runs the agent until the process ends.
   *
   * @param trace true prints every relayed frame
   * @param transportUrl where to listen, e.g. "tcp://:5560" or "ssl://:5560?key_store=...&key_passwd=..."
   * @param brokerId the Broker to relay to
   * @param bindAddress local address to listen on, null for all
   */
  public static void runAgent(boolean trace, String transportUrl, String brokerId, String bindAddress) {
    EntireXVersion.setComponentName("BrokerAgent");
    try {
      SocketTransport listener = new SocketTransport(transportUrl, 0);
      ServerSocket serverSocket = listener.getServerSocket();
      serverSocket.bind(bindAddress == null ? new InetSocketAddress(listener.getPort())
          : new InetSocketAddress(bindAddress, listener.getPort()));
      System.out.println(now() + EntireXVersion.getVersionString() + ", running on port "
          + serverSocket.getLocalPort() + ", relaying to " + brokerId);
      while (true) {
        Socket agentSocket = serverSocket.accept();
        InetAddress ia = agentSocket.getInetAddress();
        String clientId = ia.getHostAddress() + '[' + agentSocket.getPort() + ']';
        System.out.println(now() + "New Client Connection accepted from " + clientId);
        new Thread(workers, new BrokerAgent(new SocketTransport(agentSocket), brokerId, trace), clientId).start();
      }
    } catch (BrokerIOException e) {
      System.out.println(now() + "BrokerAgent Error: " + e.getMessage());
    } catch (IOException e) {
      System.out.println(now() + "BrokerAgent Error: " + e.toString());
    }
  }

  /**
   * Relays the requests of one client connection.
   */
  @Override
  public void run() {
    clientId = Thread.currentThread().getName();
    SocketTransport target = null;
    try {
      target = new SocketTransport(brokerId, 0);
      while (true) {
        byte[] request = readFrame(source, 0);
        if (request == null) {
          System.out.println(now() + "...Client " + clientId + " has terminated normally");
          return;
        }
        BrokerOutputStream out = target.openOutputStream(request.length);
        out.write(request, 0, request.length);
        target.closeOutputStream();
        byte[] reply = readFrame(target, 0);
        if (reply == null) {
          throw new EOFException("Broker closed the connection");
        }
        target.finish();
        out = source.openOutputStream(reply.length);
        out.write(reply, 0, reply.length);
        source.closeOutputStream();
      }
    } catch (BrokerIOException e) {
      writeBack(903, "terminated abnormally...\n...Reason: " + e.getMessage());
    } catch (InterruptedIOException e) {
      writeBack(903, "terminated abnormally...\n...Reason: " + e.toString());
    } catch (IOException e) {
      writeBack(903, "terminated abnormally...\n...Reason: " + e.toString());
    } finally {
      source.disconnect();
      if (target != null) {
        target.disconnect();
      }
    }
  }

  /**
   * @return one whole frame including its length, or null at the end of the stream
   */
  private byte[] readFrame(SocketTransport t, int wait) throws IOException {
    DataInputStream in = t.openInputStream(wait);
    int len;
    try {
      len = in.readInt();
    } catch (EOFException e) {
      return null;
    }
    t.checkLength(len);
    byte[] b = new byte[len];
    BrokerImplTransport.serInt(b, 0, len);
    in.readFully(b, 4, len - 4);
    t.closeInputStream();
    if (trace) {
      System.out.println(now() + (t == source ? "Request " : "Reply ") + len + " bytes");
    }
    return b;
  }

  /**
   * Writes an error reply to the client and logs it.
   */
  private void writeBack(int err, String msg) {
    System.out.println(now() + "...Client " + clientId + " " + msg);
    try {
      BrokerOutputStream out = source.openOutputStream(0);
      BrokerTransportError.error(out, err);
      source.closeOutputStream();
    } catch (IOException e) {
      System.out.println(now() + "...writeBackError (might be ignored): " + e.toString());
    }
  }

  private static synchronized String getDateTimeString() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
  }

  static String now() {
    return getDateTimeString() + "/" + Thread.currentThread().getName() + " ";
  }
}
