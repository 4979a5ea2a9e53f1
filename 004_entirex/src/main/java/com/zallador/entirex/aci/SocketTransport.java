package com.zallador.entirex.aci;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Transport over a socket. The address is a broker ID: "host[:port][?name=value&...]" (port 1971
 * by default), "tcp://..." and "ssl://..." (sockets from PlainSocketTransport or SSLTransport; the
 * parameters go to the socket factory, "socketpoolsize=n" selects a SocketPool), or
 * "http://host[:port]/path" for the HTTP tunnel (one HTTP/1.0 POST per call).
 */
final class SocketTransport extends BrokerTransport {

  static final int DEFAULT_PORT = 1971;
  private static final String HTTP = "http://";
  private static final String SSL = "ssl://";
  private static final String TCP = "tcp://";
  private static final String HTTP_OK = "200";

  private String host;
  private int port;
  private String tunnelPath;
  private SocketFactory factory;
  private SocketPool pool;
  private final boolean persistent;

  private Socket socket;
  private boolean reused;
  private DataInputStream in;
  private Socket inSocket;
  private OutputStream outStream;
  private BrokerOutputStream out;

  /**
   * @param brokerId the address of the Broker, or of the port to listen on
   * @param persistence 0 keeps the socket open from one call to the next; any other value closes
   *          it after each call
   */
  SocketTransport(String brokerId, int persistence) throws BrokerIOException {
    persistent = persistence == 0;
    String address = brokerId.trim();
    Properties params = new Properties();
    boolean ssl = false;
    port = DEFAULT_PORT;
    if (address.toLowerCase().startsWith(HTTP)) {
      address = address.substring(HTTP.length());
      port = 80;
      int slash = address.indexOf('/');
      tunnelPath = slash < 0 ? "/" : address.substring(slash);
      address = slash < 0 ? address : address.substring(0, slash);
    } else {
      if (address.toLowerCase().startsWith(SSL)) {
        ssl = true;
        address = address.substring(SSL.length());
      } else if (address.toLowerCase().startsWith(TCP)) {
        address = address.substring(TCP.length());
      }
      int q = address.indexOf('?');
      if (q >= 0) {
        for (String param : address.substring(q + 1).split("&")) {
          int eq = param.indexOf('=');
          if (eq > 0) {
            params.setProperty(param.substring(0, eq).trim().toLowerCase(), param.substring(eq + 1).trim());
          }
        }
        address = address.substring(0, q);
      }
    }
    int colon = address.lastIndexOf(':');
    host = address;
    if (colon >= 0) {
      host = address.substring(0, colon);
      try {
        port = Integer.parseInt(address.substring(colon + 1).trim());
      } catch (NumberFormatException e) {
        throw new BrokerIOException("0311", new String[] {host, address.substring(colon + 1), e.toString()});
      }
    }
    factory = ssl ? new SSLTransport(host, port, params) : new PlainSocketTransport(host, port, params);
    String poolSize = params.getProperty("socketpoolsize");
    if (poolSize != null) {
      try {
        pool = SocketPool.getPool(brokerId, Integer.parseInt(poolSize));
      } catch (NumberFormatException e) {
        throw new BrokerIOException("0311", new String[] {host, Integer.toString(port), e.toString()});
      }
    }
  }

  /**
   * Transport over a socket accepted from a client.
   */
  SocketTransport(Socket socket) {
    this.socket = socket;
    persistent = true;
    host = socket.getInetAddress().getHostAddress();
    port = socket.getPort();
  }

  int getPort() {
    return port;
  }

  String getHost() {
    return host;
  }

  /**
   * @return an unbound server socket of the kind given by the address (plain or SSL)
   */
  ServerSocket getServerSocket() throws IOException {
    return factory.getServerSocket();
  }

  /**
   * @return true if the current socket was open before this call, so a broken connection may be
   *         retried on a new one
   */
  boolean isReused() {
    return reused;
  }

  private void connect() throws IOException {
    reused = socket != null;
    if (socket == null && pool != null) {
      socket = pool.getSocket();
      reused = socket != null;
    }
    if (socket == null) {
      if (Dump.logging) {
        Dump.log("Try to connect to " + host + " on port " + port);
      }
      socket = factory.getSocket(BrokerConfig.getTransportTimeoutMilliseconds());
    }
  }

  @Override
  protected void checkLength(int bufferLen) throws BrokerIOException {
    if (bufferLen < BrokerImplTransport.RECV_HEADER_LEN) {
      throw new BrokerIOException("0310", new String[] {Integer.toString(bufferLen)});
    }
  }

  @Override
  protected BrokerOutputStream openOutputStream(int len) throws IOException {
    connect();
    outStream = new BufferedOutputStream(socket.getOutputStream(), 4096);
    if (tunnelPath == null) {
      out = new BrokerOutputStream(outStream, len);
    } else {
      byte[] header = ("POST " + tunnelPath + " HTTP/1.0\r\n" + "Content-type: application/octet-stream\r\n"
          + "Content-length: " + len + "\r\n\r\n").getBytes("ISO-8859-1");
      if (Dump.logging) {
        Dump.log("HTTP call: POST " + tunnelPath + " to " + host + ':' + port);
      }
      out = new BrokerOutputStream(outStream, len + header.length);
      out.write(header, 0, header.length);
    }
    return out;
  }

  @Override
  protected void closeOutputStream() throws IOException {
    out.flush();
    out = null;
  }

  @Override
  protected DataInputStream openInputStream(int transportWait) throws IOException {
    if (transportWait == 0) {
      socket.setSoTimeout(0);
    } else {
      socket.setSoTimeout(BrokerConfig.getTransportTimeoutMilliseconds() + Math.max(transportWait, 0));
    }
    // One stream per socket, so bytes read ahead are kept for the next frame.
    if (in == null || inSocket != socket) {
      in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 4096));
      inSocket = socket;
    }
    if (tunnelPath != null) {
      readTunnelHeader();
    }
    return in;
  }

  /**
   * Reads the HTTP header of the answer; only "200" is accepted.
   */
  private void readTunnelHeader() throws IOException {
    String status = null;
    StringBuilder line = new StringBuilder();
    while (true) {
      int b = in.read();
      if (b < 0) {
        throw new IOException("HTTP Server closed the connection");
      }
      if (b == '\n') {
        int len = line.length();
        if (len > 0 && line.charAt(len - 1) == '\r') {
          line.setLength(len - 1);
        }
        if (line.length() == 0) {
          break;
        }
        if (Dump.logging) {
          Dump.log("HTTPHeader: " + line);
        }
        if (status == null) {
          status = line.toString();
        }
        line.setLength(0);
      } else {
        line.append((char) b);
      }
    }
    String[] words = status == null ? new String[0] : status.split(" ");
    if (words.length < 2 || !words[1].equals(HTTP_OK)) {
      throw new IOException("HTTP Server returned " + status);
    }
  }

  @Override
  protected void closeInputStream() throws IOException {
    // the stream stays with its socket
  }

  @Override
  protected void finish() {
    if (socket == null) {
      return;
    }
    if (tunnelPath != null || !persistent) {
      disconnect();
    } else if (pool != null) {
      pool.freeSocket(socket);
      socket = null;
    }
  }

  @Override
  protected void disconnectFromApplication() {
    disconnect();
  }

  @Override
  protected void disconnect() {
    in = null;
    out = null;
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) {
        // already closed
      }
      socket = null;
    }
  }

  @Override
  protected String getConnInfo() {
    if (socket == null) {
      return "getConnInfo: not connected.";
    }
    return "Connected to " + socket.getInetAddress() + " on port " + socket.getPort() + " from port "
        + socket.getLocalPort() + " of " + socket.getLocalAddress();
  }

  public String toString() {
    return "SocketTransport " + host + ':' + port;
  }
}
