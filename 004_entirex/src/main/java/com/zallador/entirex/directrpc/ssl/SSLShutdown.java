/*
 * Closes the outbound side of an SSLEngine and sends the resulting closing records over a socket
 * channel. shutdown calls closeOutbound, then repeats wrap and write until the engine reports
 * outbound done. wrap refills networkWriteBuffer with the engine's next record, and write pushes
 * it out, waiting on a short-lived selector whenever the channel accepts nothing. The inbound side
 * is never read here.
 */
package com.zallador.entirex.directrpc.ssl;

import com.zallador.entirex.directrpc.Util;
import com.zallador.entirex.logger.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

class SSLShutdown {
    private SSLEngine sslEngine;
    /**
     * Sized to the session's packet buffer size, so one wrapped record always fits.
     */
    private ByteBuffer networkWriteBuffer;
    private SocketChannel socketChannel;
    private Logger logger;
    private String sessionId;

    SSLShutdown(
        final SSLEngine sslEngine,
        final Logger logger,
        final SocketChannel sc,
        final String sessionId
    ) {
        this.sessionId = sessionId;
        this.logger = logger;
        this.sslEngine = sslEngine;
        int s = sslEngine.getSession().getPacketBufferSize();
        networkWriteBuffer = ByteBuffer.allocate(s);
        socketChannel = sc;
    }

    void shutdown() throws IOException {
        // closeOutbound has to come first: only then does wrap produce the closing record, and
        // only then can isOutboundDone become true.
        sslEngine.closeOutbound();
        while (!sslEngine.isOutboundDone()) {
            logger.logTrace(sessionId + "shutdown " + sslEngine.isOutboundDone()
                    + " | " + sslEngine.getHandshakeStatus());
            // Get close message
            wrap();
            logger.logTrace(sessionId + "shutdown " + sslEngine.isOutboundDone()
                    + " | " + sslEngine.getHandshakeStatus());
            // And send it to peer.
            write();
            logger.logTrace(sessionId + "shutdown " + sslEngine.isOutboundDone()
                    + " | " + sslEngine.getHandshakeStatus());
        }
    }

    private void write() throws IOException {
        int w = socketChannel.write(networkWriteBuffer);
        logger.logTrace(sessionId + "shutdown: socketChannel.write written=" + w + " buffer=" + networkWriteBuffer);
        // A single pass of write ends early here, and a full buffer is retried only after the
        // channel accepted 0 bytes.
        if (w == -1) {
            return;
        }
        // Each iteration writes again, waiting up to a second for the channel to become writable
        // when nothing could be written, until all bytes are sent; a peer that reads nothing in
        // that time does not get the rest.
        while (networkWriteBuffer.hasRemaining()) {
            if (w == 0 && !awaitWritable()) {
                return;
            }
            w = socketChannel.write(networkWriteBuffer);
            logger.logTrace(sessionId + "shutdown: socketChannel.write written=" + w + " buffer=" + networkWriteBuffer);
            if (w == -1) {
                return;
            }
        }
    }

    /**
     * Opens a new Selector on each call. The channel must be in non-blocking mode for register to
     * succeed, and closing the selector cancels the registration again.
     */
    private boolean awaitWritable() throws IOException {
        Selector selector = Selector.open();
        try {
            socketChannel.register(selector, SelectionKey.OP_WRITE);
            // True when the channel becomes writable within 1000 ms. A 0 result means a timeout,
            // and write then stops.
            return selector.select(1000L) > 0;
        } finally {
            selector.close();
        }
    }

    private void wrap() throws IOException {
        // clear discards whatever the previous pass left. After flip, only the bytes this wrap
        // produced remain ready to write.
        networkWriteBuffer.clear();
        SSLEngineResult result = sslEngine.wrap(Util.EMPTY_BUFFER, networkWriteBuffer);
        logger.logTrace(sessionId + "shutdown: after wrap " + result + "destinationbuffer=" + networkWriteBuffer);
        networkWriteBuffer.flip();
    }
}
