/*
 * Holds one socket to a host:port target, opened by connect over SSL/TLS when SSL parameters are
 * given and over a plain socket otherwise, and wraps it in 4096-byte buffered data streams.
 * Callers connect first, then exchange data through writeAndFlush and the read helpers, which use
 * the streams connect created. disconnect clears the connected flag and closes the socket so the
 * next connect opens a new one, while the SSLTransport built from the parameters is kept and
 * reused.
 */
package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.PlainSocketTransport;
import com.zallador.entirex.aci.SSLTransport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is able to establish a socket connection to a host
 * and to exchange messages with the host. An optional encryption using
 * SSL/TLS is supported.
 */
public class SocketConnector  {

	private final String target;
	private final String hostName;
	private final int portNumber;
	private final int socketTimeout;
	private final String sslParams;
	private SSLTransport ssl;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private String socketInfo;
	/**
	 * Becomes true only after both streams exist; connect returns early while it is true, and
	 * disconnect clears it before closing, even if closing fails.
	 */
	protected boolean connected = false;

    public SocketConnector(
        final String sslParams,
        final String hostName,
        final int portNumber,
        final int timeout) {
        super();
		// The host must be nonempty and the port nonzero; the timeout is raised to at least 1000
		// ms, so 0 or 500 becomes 1000 while 5000 is kept.
		if (hostName.isEmpty())
		{
			throw new IllegalArgumentException("No host name specified");
		}
		if (portNumber == 0)
		{
			throw new IllegalArgumentException("No port number specified");
		}
		this.sslParams = sslParams;
		this.hostName = hostName;
		this.portNumber = portNumber;
		this.target = hostName + ':' + portNumber;
		this.socketTimeout = Math.max(1000, timeout);
    }

	protected int getSocketTimeout()
	{
		return socketTimeout;
	}

	protected String getTarget() {
		return target;
	}
	/**
	 * Connect to host and port depending on SSL parameters.
	 */
	protected void connect() throws IOException, TransporterException
	{
		if (connected) return;
		try {
			Properties properties;
			if (sslParams != null && ! sslParams.isEmpty())
			{
				Dump.log("Connecting using SSL/TLS to the host " +
						target +
						" with socket timeout " +
						socketTimeout +
						"ms");
				// Parsing and SSLTransport creation happen only on the first SSL connect; later
				// reconnects just ask it for a new socket.
				if (ssl == null)
				{
					properties = createProperties(sslParams);
					Dump.log("Using SSL parameters " + properties.keySet());
					ssl = new SSLTransport(hostName, portNumber, properties);
				}
				socket = ssl.getSocket(socketTimeout);
			}
			else
			{
				Dump.log("Connecting to the host " +
						target +
						" with socket timeout " +
						socketTimeout +
						"ms");
				socket = PlainSocketTransport.getSocket(hostName, portNumber, socketTimeout);
			}
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 4096));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 4096));
			socketInfo = socket.toString();
			connected = true;
			Dump.log(socketInfo + " connected to " + target);
		} catch (IOException ioe) {
			// The failure is rethrown as a new IOException naming the target and cause text;
			// connected stays false, so a later connect tries again.
			Dump.log("Cannot connect to " + target + ": " + ioe.toString());
			throw new IOException("Cannot connect to " + target + ": " + ioe.toString());
		}
	}

	public void disconnect()
	{
		connected = false;
		if (socket != null)
		{
			Dump.log("Disconnecting " + socketInfo + " from " + this.target);
			try
			{
				socket.close();
			} catch (IOException ioe)
			{
				Dump.log("Disconnect failed: " + ioe.toString());
			}
			Dump.flush();
			socket = null;
		}
	}

	protected String socketInfo()
	{
		return socketInfo;
	}

	/**
	 * Parses key=value pairs split by &, lowercasing keys only: "Mode=On&name=k=v" gives mode to
	 * On and name to k=v, since values are read up to the next &. A trailing key without = ends
	 * parsing and is dropped.
	 */
	private Properties createProperties(String sslParams)
	{
		Properties params = new Properties();
		StringTokenizer tokens = new StringTokenizer(sslParams, "=", true);
		try
		{
			while (tokens.hasMoreTokens())
			{
				String key = tokens.nextToken("=").toLowerCase();
				tokens.nextToken(); //skip delimiter
				String value = tokens.nextToken("&");
				params.put(key, value);
				tokens.nextToken(); //skip delimiter
			}
		} catch (NoSuchElementException nsee)
		{
			// end of parameters
		}
		return params;
	}

	/**
	 * Flushing sends the whole array at once instead of leaving part of it in the 4096-byte
	 * buffer.
	 */
	protected void writeAndFlush(byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}

	protected int readInt() throws IOException {
		return in.readInt();
	}

	/**
	 * The signed 16-bit value is widened to int, so 0xFFFF on the wire reads as -1.
	 */
	protected int readShort() throws IOException {
		return in.readShort();
	}

	protected byte readByte() throws IOException {
		return in.readByte();
	}

	protected void readFully(byte[] data) throws IOException
	{
		// Blocks until all requested bytes arrive, or throws EOFException if the stream ends
		// first.
		in.readFully(data, 0, data.length);
	}

	protected void readFully(byte[] data, int off, int len) throws IOException
	{
		in.readFully(data, off, len);
	}

	/**
	 * Reads until end of stream, and any IOException is treated as the end. The buffer starts at
	 * 2096 bytes and grows when it is full. The result is an empty array when
	 * nothing was read.
	 */
	protected byte[] readRemaining()
	{
		ByteBuffer buf = ByteBuffer.allocate(2096);
		int b;
		try {
			for (b = in.read(); b >= 0; b = in.read())
			{
				if (!buf.hasRemaining())
				{
					// Capacity doubles on each fill, 2096 then 4192 then 8384; flip exposes the
					// bytes read so far so put copies exactly those.
					ByteBuffer bigger = ByteBuffer.allocate(buf.capacity() * 2);
					buf.flip();
					bigger.put(buf);
					buf = bigger;
				}
				buf.put((byte)b);
			}
		} catch (IOException ignore) {
		}
		if (buf.position() == 0)
		{
			return new byte[0];
		}
		// position equals the number of bytes read; flip and get copy exactly that many into the
		// result.
		byte[] ba = new byte[buf.position()];
		buf.flip();
		buf.get(ba);
		return ba;
	}


}
