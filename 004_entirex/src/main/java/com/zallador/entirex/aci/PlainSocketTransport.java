/*
 * Supplies plain TCP sockets for the host and port fixed at construction. Each new socket is
 * passed with the timeout to the inherited initSocket.
 */
package com.zallador.entirex.aci;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public final class PlainSocketTransport extends SocketFactory {
	
	final String host;
	final int port;
	
	PlainSocketTransport(String host,int port, Properties params) {
		super(host, port, params);
		this.host = host;
		this.port = port;
	}

	@Override
	Socket getSocket(int timeout) throws IOException {
		return getSocket(host, port, timeout);
	}
	
	/**
	 * Static, so callers can obtain a socket for any host and port without an instance.
	 */
	public static Socket getSocket(String host, int port, int timeout) throws IOException {
		Socket socket = new Socket();
		initSocket(socket,host,port,timeout);
		return socket;
	}
	
	@Override
	ServerSocket getServerSocket() throws IOException {
		// The no-argument constructor returns an unbound server socket.
		return new ServerSocket();
	}

}
