package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

/**
 * One client connection. Length-prefixed requests are read across as many selector wakeups as
 * needed, and the channel is closed on EOF, read errors or an invalid header.
 */
public abstract class SocketHandler {
	// save read buffers to fill consecutively
	private ByteBuffer oldBuffer = null;

	protected SocketChannel socketChannel;
	private String socketAddress;
	private State state;
	private int totalCount;
	/**
	 * Integer.MAX_VALUE means the header has not been parsed yet.
	 */
	private int lengthOfRequest;

	protected Logger logger;

	private SocketTransportSession socketTransportSession;

	private Selector socketSelector;
	private SelectionKey key;

	private SocketListener socketListener;
	// unique sessionId
	protected String sessionId;

	/**
	 * Shared by all handlers, e.g. port 5000 and the third handler give "5000$2 ", and the
	 * trailing space separates log text.
	 */
	private static final AtomicInteger ids = new AtomicInteger(0);

	/**
	 * Constructor
	 *
	 * @param socketTransportSession the transport session for this socket
	 * @param state State
	 * @param socketSelector the selector for this socket
	 * @param socketChannel the SocketChannel for this socket
	 * @param socketAddress the SocketAddress for this socket
	 * @param processor the processor
	 * @param key the SelectionKey for this socket
	 * @param socketListener the socket listener
	 */
	public SocketHandler(SocketTransportSession socketTransportSession, State state,
			Selector socketSelector, SocketChannel socketChannel, String socketAddress,
			Processor processor, SelectionKey key, SocketListener socketListener) {
		// unique sessionId
		sessionId = "" + socketListener.getPort() + '$' + ids.getAndIncrement() + ' ';

		this.socketListener = socketListener;
		this.key = key;
		this.state = state;
		logger = state.getLogger();
		this.socketChannel = socketChannel;
		this.socketAddress = socketAddress;
		this.socketTransportSession = socketTransportSession;
		totalCount = 0;
		this.socketSelector = socketSelector;

	}

	/**
	 * get message length
	 *
	 * @return message length
	 */
	public int getLengthOfRequest() {
		return lengthOfRequest;
	}

	/**
	 * close socket, log + cancel key
	 *
	 * @param exceptionMessage exception text, null if none
	 * @param msg log message
	 * @param remove whether to remove the transport session
	 */
	public void closeSocket(String exceptionMessage, String msg, boolean remove) {
		// close the socket
		try {

			boolean debugEnabled = logger.debugEnabled();

			// Ordinary closes log only at debug level; closes with an exception text log as fatal.
			if (exceptionMessage == null) {
				if (debugEnabled) {
					logger.log(sessionId + msg + " " + socketAddress);
				}
			} else {
				logger.logFatal(sessionId + msg + " " + socketAddress + " (" + exceptionMessage + ")");
			}

			if (remove && state != null) {
				state.removeSocketTransportSession(socketTransportSession);
			}

			// shutdown input and output
			try {
				shutdown();

			} catch (IOException e) {
				logger.logInfo("Exception during shutdown socket " + socketAddress + ": " + e.toString());
			}

			// The key is detached and cancelled before the channel closes, so the selector no
			// longer dispatches to this handler.
			SelectionKey key = socketChannel.keyFor(socketSelector);
			if (key != null) {
				if (debugEnabled) {
					logger.log(sessionId + "Unattach and cancel key " + SocketListener.printKey(key));
				}
				key.attach(null);
				// cancel key
				key.cancel();
			}

			if (debugEnabled) {
				logger.log(sessionId + "closing channel");
			}
			socketChannel.close();
			if (debugEnabled) {
				logger.log(sessionId + "channel closed");
			}
		} catch (IOException | RuntimeException e) {
			// Close errors are only logged, so any error path can call this.
			logger.logError("Exception during close from socket " + socketAddress + ": " + e.toString());
		}
	}

	/**
	 * shutdown socket
	 */
	protected abstract void shutdown() throws IOException;

	/**
	 * read a complete request from the socket
	 *
	 * @return ByteBuffer read from socket, null if the request is not yet complete or the socket was closed
	 */
	ByteBuffer readFromSocket() {

		boolean traceEnabled = logger.traceEnabled();

		if (traceEnabled) {
			logger.log(sessionId + "Got data from " + socketAddress
					+ ", channel=" + socketChannel);
		}
		ByteBuffer buffer;
		int count;
		try {
			if (oldBuffer != null) {
				buffer = oldBuffer;
				oldBuffer = null;
			} else {
				// A new request starts with a fresh buffer and reset counters.
				buffer = ByteBuffer.allocate(Constants.DEFAULT_BUFFER_SIZE);

				lengthOfRequest = Integer.MAX_VALUE;
				totalCount = 0;
			}
			count = read(buffer);
			if (traceEnabled) {
				logger.log("read returned " + count + " bytes");
			}
			if (count == -1) {
				// EOF
				closeSocket(null, "EOF reached on socket", true);
				return null;
			}
			if (count == 0) {
				// no data available yet, check more data in the next read event
				// register key with oldBuffer
				oldBuffer = buffer;
				// wait for more data
				socketListener.setKeyReadable(key);
				return null;
			}

			totalCount += count;
			if (traceEnabled) {
				logger.log(sessionId + "Got " + count + " bytes (total=" + totalCount + ") from socket " + socketAddress
						+ " buffer=" + buffer);
			}
		} catch (IOException | RuntimeException | OutOfMemoryError e) {
			// here we catch all exceptions from a "transmission line"
			// - e.g. the client application killed between sending and receiving its answer
			if (e instanceof ClosedChannelException || "An existing connection was forcibly closed by the remote host".equals(e.getMessage())) {
				closeSocket(null, "Existing connection closed by the remote host", true);
			} else {
				// Handshake failures and OutOfMemoryError skip the stack trace but still close
				// with the exception text.
				if (!(e instanceof SSLHandshakeException) && !(e instanceof OutOfMemoryError)) {
					logger.printStackTraceError(e);
				}
				closeSocket(e.toString(), "Exception during read from socket", true);
			}
			return null;
		}

		try {
			// The header is parsed once, when at least 8 bytes are in: a big-endian total length
			// at offset 0, which covers the header too, and a magic int at offset 4.
			if (lengthOfRequest == Integer.MAX_VALUE
					&& totalCount >= 8) {
				buffer.order(ByteOrder.BIG_ENDIAN);
				lengthOfRequest = buffer.getInt(0);
				if (traceEnabled) {
					logger.log(sessionId + "Try to read request with length " + lengthOfRequest);
				}

				// The upper bound keeps lengthOfRequest + 128 from overflowing; Integer.MAX_VALUE
				// - 127 plus 128 would wrap negative.
				if (lengthOfRequest < Constants.MINIMUM_SEND_LEN || lengthOfRequest > Integer.MAX_VALUE - 128) {
					byte[] ba = new byte[count];
					buffer.position(0);
					buffer.get(ba);
					if (logger.debugEnabled()) {
						logger.dumpBytes("Request data ", ba, Charset.defaultCharset());
					}

					closeSocket(null, "invalid send header length: " + lengthOfRequest, true);
					return null;
				}
				int magic = buffer.getInt(4);
				if (magic != Constants.MAGIC_SIGNATURE) {
					byte[] ba = new byte[count];
					buffer.position(0);
					buffer.get(ba);

					if (logger.debugEnabled()) {
						logger.dumpBytes("Request data ", ba, Charset.defaultCharset());
					}

					closeSocket(null, "magic signature not found: " + magic, true);
					return null;
				}

				try {
					// resize input buffer if necessary:
					// buffer was initially created with length 29200
					buffer = Util.checkBuffer(logger, buffer, lengthOfRequest + 128);
				} catch (OutOfMemoryError e) {
					closeSocket(null, "OutOfMemoryError: " + (lengthOfRequest + 128), true);
					return null;
				}

			}

			// For a partial request, limit and position are set explicitly because the buffer may
			// have been replaced, so the next read appends after the totalCount bytes already
			// received.
			if (totalCount < lengthOfRequest) {
				// continue reading on next wakeup
				buffer.limit(buffer.capacity());
				buffer.position(totalCount);
				oldBuffer = buffer;
				// wait for more data
				socketListener.setKeyReadable(key);
				return null;
			}

			// Hands out the bytes from 0 to the current position.
			buffer.flip();

			if (traceEnabled) {
				logger.log("readFromSocket returns " + buffer);
			}
			return buffer;

		} catch (RuntimeException e) {
			// Runtime errors while checking the header close the socket with the exception text.
			logger.printStackTraceError(e);

			closeSocket(e.toString(), "Exception during processing: ", true);
			return null;
		}
	}

	protected abstract int read(ByteBuffer buffer) throws IOException;

	/**
	 * write buffer to opened socket
	 *
	 * @param buffer ByteBuffer
	 * @throws IOException
	 */
	public abstract void write(ByteBuffer[] buffer) throws IOException;

	/**
	 * set key writable
	 */
	protected void setKeyWritable() {
		socketListener.setKeyWritable(key);
	}

	/**
	 * set key readable
	 */
	protected void setKeyReadable() {
		socketListener.setKeyReadable(key);
	}

	/**
	 * Write message to opened socket. Send on blocking error SelectionKey.OP_WRITE event to signal further sending
	 *
	 * @throws IOException exception during writing to socket
	 */
	public abstract void writeViaSelect() throws IOException;

	/**
	 * get session id
	 *
	 * @return session id
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * write reply on socket log error on failure
	 *
	 * @param buffer buffer to send
	 */
	public void write2(ByteBuffer[] buffer) {
		// Errors never propagate. A closed channel only cancels the key; other failures also close
		// the channel.
		try {
			write(buffer);
			if (logger.traceEnabled()) {
				logger.log("Write reply to SocketChannel " + socketChannel);
			}
		} catch (ClosedChannelException e) {
			logger.logDebug("Socket write error: " + e.toString());
			logger.logDebug("Cancel key " + SocketListener.printKey(key));
			key.cancel();
		} catch (IOException | RuntimeException e) {
			// write error
			logger.printStackTraceError(e);
			try {
				socketChannel.close();
			} catch (IOException e1) {
				logger.printStackTraceError(e1);
			}
			logger.logDebug("Cancel key " + SocketListener.printKey(key));
			key.cancel();
		}
	}
}
