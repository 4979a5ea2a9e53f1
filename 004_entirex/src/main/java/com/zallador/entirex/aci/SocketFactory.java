/*
 * Abstract source of client and server sockets. The constructor takes host, port and parameters
 * but stores none of them. initSocket is a shared helper that connects a given socket and applies
 * its options.
 */
package com.zallador.entirex.aci;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

abstract class SocketFactory {

  SocketFactory(String host, int port, Properties params) {
  }

  abstract Socket getSocket(int timeout) throws IOException;

  abstract ServerSocket getServerSocket() throws IOException;

  static void initSocket(Socket socket, String host, int port, int timeout) throws IOException {

    InetSocketAddress inet = new InetSocketAddress(host, port);
    Dump.log("Trying to connect to " + inet.toString() + (inet.isUnresolved() ? " (unresolved)" : ""));
    socket.connect(inet, timeout);
    // The same timeout serves as both the connect timeout and the read timeout.
    socket.setSoTimeout(timeout);
    // Disabling Nagle's algorithm sends small messages without waiting to coalesce them.
    socket.setTcpNoDelay(true);
  }
}
