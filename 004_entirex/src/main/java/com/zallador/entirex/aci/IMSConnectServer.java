package com.zallador.entirex.aci;

import com.zallador.entirex.ims.server.IMSServerHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The <code>IMSConnectServer</code> accepts socket connections and lets an
 * <code>IMSServerHandler</code> process the requests of each client in its
 * own thread.
 */
public final class IMSConnectServer implements Runnable {
  /**
   * Socket timeout when waiting for a request.
   */
  static final int SOCKET_TIMEOUT = 1000 * 30;

  /**
   * Listener and worker state.
   */
  private volatile boolean idle = false;
  private volatile boolean shutdown = false;
  private volatile boolean shutdownClient = false;
  private ThreadGroup workers = new ThreadGroup("BrokerAgent Worker Threads");

  /**
   * A string that uniquely identifies the connection from which this thread
   * has been created. We will use this string as the name for the thread.
   */
  private String clientId;

  /**
   * An InputStream to read a message from the client.
   */
  private DataInputStream in;

  private final BrokerTransport source;
  private String idlFile;

  private IMSConnectServer(SocketTransport sourceTransport, String idlFileName) {
    source = sourceTransport;
    idlFile = idlFileName;
  }

  /**
   * Creates a stand-alone IMS Connect Server.
   * Arguments: port, IDL file.
   */
  public static void main(String[] argv) {
    // argv[0] is the port and argv[1] the IDL file; both are required, otherwise this throws
    // ArrayIndexOutOfBoundsException.
    new IMSConnectServer(null, argv[1]).runAgent(argv[0]);
  }

  /**
   * The listener loop for BrokerAgents.
   */
  private void runAgent(String port) {
    EntireXVersion.setComponentName("IMS Connect Server");
    try {
      SocketTransport socketTransport = new SocketTransport("localhost:" + port, 0);
      ServerSocket mySocket = socketTransport.getServerSocket();

      mySocket.bind(new InetSocketAddress(socketTransport.getPort()));
      // The timeout makes accept return every 30 seconds, so the loop can recheck the shutdown
      // flag.
      mySocket.setSoTimeout(SOCKET_TIMEOUT);
      System.out.println(now() + EntireXVersion.getVersionString() + ", running on port " + mySocket.getLocalPort());

      do {
        try {
          Socket agentSocket = mySocket.accept();
          SocketTransport source = new SocketTransport(agentSocket);

          // We now give the connection a user friendly name.
          InetAddress ia = agentSocket.getInetAddress();
          String clientId = ia.getHostAddress() + '[' + agentSocket.getPort() + ']';
          synchronized (workers) {
            // Each connection gets its own instance, holding only its own transport, in the shared
            // worker group that doShutdown counts.
            Thread t = new Thread(workers, new IMSConnectServer(source, idlFile), clientId);
            System.out.println();
            System.out.println(now() + "New Client Connection accepted from " + clientId);
            t.start();
          }
        }
        catch (InterruptedIOException e) {
          // Accept timed out; check the shutdown flag again
        }
      }
      while (!shutdown);
      mySocket.close();
      System.out.println(now() + "...BrokerAgent stopped serving, waiting for threads to finish...");
      // This flag belongs to the listener instance; worker instances have their own copy, which
      // this line does not change.
      shutdownClient = true;
    }
    catch (BrokerIOException e) {
      System.out.println(now() + "BrokerAgent Error: " + e.getMessage());
    }
    catch (IOException e) {
      System.out.println(now() + "BrokerAgent Error: " + e.toString());
    }
  }

  /**
   * Processes the requests of one client connection.
   */
  @Override
  public final void run() {
    // We retrieve the given name we defined when the thread started.
    clientId = Thread.currentThread().getName();
    boolean clientIsStub = true;

    try {
      IMSServerHandler handler = new IMSServerHandler(idlFile);
      in = source.openInputStream(0);
      // Serves one request after another on the same connection until an exception ends the loop.
      while (!shutdownClient) {
        byte[] data = handler.process(in);
        int len = data.length;
        BrokerOutputStream out = source.openOutputStream(len);
        out.write(data, 0, len);
        source.closeOutputStream();
      }
    }
    catch (IllegalAccessError e) {
      // Every failure path reports to the client and then tries a shutdown; finally still
      // disconnects even after writeBack has already disconnected.
      writeBack(904, clientIsStub, ": illegal Request Type");
      return;
    }
    catch (BrokerIOException e) {
      writeBack(903, clientIsStub, "terminated abnormally...\n...Reason: " + e.getMessage());
      return;
    }
    catch (InterruptedIOException e) {
      writeBack(903, clientIsStub, "terminated abnormally...\n...Reason: " + e.toString());
      return;
    }
    catch (IOException e) {
      writeBack(903, clientIsStub, "terminated abnormally...\n...Reason: " + e.toString());
      return;
    }
    catch (Exception e) {
      writeBack(903, clientIsStub, "terminated abnormally...\n...Reason: " + e.toString());
      e.printStackTrace();
      return;
    }
    finally {
      source.disconnect();
    }
  }

  /**
   * Write an error message back to the client and log it.
   * Then check whether the BrokerAgent can shut down.
   *
   * @param err The error number
   * @param clientIsStub Set to true if this is a stub
   * @param msg The error message as String
   */
  private void writeBack(int err, boolean clientIsStub, String msg) {
    System.out.println(now() + "...Client " + clientId + " " + msg);
    writeBack(source, err, clientIsStub);
    doShutdown();
  }

  /**
   * BrokerAgent shutdown, if no clients exist
   */
  private void doShutdown() {
    // A count of at most one means the calling worker is the only thread still active in the
    // group.
    if (idle && workers.activeCount() <= 1) {
      shutdown = true;
    }
  }

  /**
   * Helper method to write error message back to the other side. The parameter
   * err specifies the error number.
   */
  private static void writeBack(BrokerTransport source, int err, boolean clientIsStub) {
    try {
      BrokerOutputStream out = source.openOutputStream(0);
      if (clientIsStub) {
        BrokerTransportError.error(out, err);
      }
      else {
        byte[] b;
        if (err == 900) {
          b = sendBack("BrokerAgent request rejected due to shutdown");
        }
        else {
          b = sendBack("BrokerAgent request rejected due to error " + err);
        }
        // The length prefix counts its own four bytes plus the message, e.g. a 40-byte message is
        // sent with prefix 44.
        out.writeInt(b.length + 4);
        out.write(b, 0, b.length);
      }
      source.closeOutputStream();
      source.disconnect();
    }
    catch (BrokerIOException e) {
      System.out.println(now() + "...writeBackError (might be ignored): " + e.getMessage());
    }
    catch (IOException e) {
      System.out.println(now() + "...writeBackError (might be ignored): " + e.toString());
    }
  }

  /**
   * Helper method to convert an error string to a UTF-8 byte array,
   * falling back to the default encoding.
   */
  private static byte[] sendBack(String msg) {
    try {
      return msg.getBytes("utf-8");
    }
    catch (UnsupportedEncodingException e) {
      System.out.println(now() + e.getMessage() + " - using default encoding");
      return msg.getBytes();
    }
    catch (IllegalArgumentException e) {
      System.out.println(now() + e.getMessage() + " - using default encoding");
      return msg.getBytes();
    }
  }

  /**
   * Helper method to get the current time.
   */
  private static synchronized String getDateTimeString() {
    Date myDate = new Date();
    // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    return formater.format(myDate);
  }

  /**
   * Helper method to get the current time and the threadname.
   */
  static String now() {
    return getDateTimeString() + "/" + Thread.currentThread().getName() + " ";
  }
}
