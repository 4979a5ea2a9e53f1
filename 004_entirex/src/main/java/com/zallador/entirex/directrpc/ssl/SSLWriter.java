package com.zallador.entirex.directrpc.ssl;

import com.zallador.entirex.directrpc.Util;
import com.zallador.entirex.logger.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

/**
 * SSLWriter is using SSLEngine.wrap() to write encrypted data from application.
 */
class SSLWriter {
    private SSLEngine sslEngine;
    private ByteBuffer destinationBuffer; // Encrypted buffer ready to be written on the SocketChannel
    private SocketChannel socketChannel;

    private Logger logger;
    private String id;

    /**
     * Create a SSLWriter instance to be used to write through SSLEngine and SocketChannel
     */
    SSLWriter(final SSLEngine sslEngine, final SocketChannel socketChannel, final Logger logger, final String id) {
        this.sslEngine = sslEngine;
        this.logger = logger;
        this.id = id;
        this.socketChannel = socketChannel;
    }

    /**
     * Write destinationBuffer on SocketChannel
     *
     * @return true if some data was not written, false if all data has been written
     * @throws IOException
     */
    boolean write() throws IOException {
        final boolean logging = logger.traceEnabled();
        if (logging) {
            logger.log(id + "SSLWriter: before writeBuffer buffer=" + destinationBuffer);
        }
        final int written = socketChannel.write(destinationBuffer);
        if (logging) {
            logger.log(id + "SSLWriter: after writeBuffer buffer=" + destinationBuffer + " written=" + written);
        }
        // Any bytes left behind stay in destinationBuffer; writeViaSelect sends them once the
        // channel is writable again, and wrap must not be called in between or they are lost.
        return destinationBuffer.hasRemaining();
    }

    /**
     * Encrypt plain text sourceBuffer into destinationBuffer
     *
     * @throws IOException
     */
    void wrap(final ByteBuffer sourceBuffer) throws IOException {

        // Not allocated yet or too small
        if ((destinationBuffer == null) || (destinationBuffer.capacity() < sourceBuffer.capacity() + 29200)) {
            // Headroom of 29200 bytes on top of the plain text covers the TLS record overhead,
            // e.g. a 1000 byte source gets a 30200 byte destination, so an overflow is rare.
            destinationBuffer = ByteBuffer.allocate(sourceBuffer.capacity() + 29200);
        } else {
            // Reuse destinationBuffer, it has enough room for the encryption overhead
            destinationBuffer.clear();
        }
        final boolean logging = logger.traceEnabled();
        // Wrapping will encrypt buffer
        for (;;) {
            if (logging) {
                logger.log(id + "SSLWriter: source before wrap: " + sourceBuffer);
                logger.log(id + "SSLWriter: destination before wrap: " + destinationBuffer);
            }
            final SSLEngineResult result = sslEngine.wrap(sourceBuffer, destinationBuffer);
            if (logging) {
                logger.log(id + "SSLWriter: source after wrap: " + sourceBuffer);
                logger.log(id + "SSLWriter: destination after wrap: " + destinationBuffer);
            }
            // On overflow the engine consumed nothing, so the loop retries the same source with a
            // buffer of twice the capacity; bytes already wrapped stay in place.
            if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                // Result.BUFFER_OVERFLOW:
                // Not enough room to accept all of the remaining data in destinationBuffer for writing
                if (logging) {
                    logger.log(id + "resize destinationBuffer: " + destinationBuffer.capacity());
                }
                try {
                    destinationBuffer = Util.checkBuffer(logger, destinationBuffer, 2 * destinationBuffer.capacity());
                } catch (final OutOfMemoryError e) {
                    throw new IOException("OutOfMemoryError: " + (2 * destinationBuffer.capacity()));
                }
            } else if ((result.getStatus() != SSLEngineResult.Status.OK)
                    || (result.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING)) {
                throw new IOException("SSL Write returns illegal " + result);
            }
            // One wrap produces at most one record, so the loop repeats until the whole source is
            // consumed.
            if (!sourceBuffer.hasRemaining()) {
                break;
            }
        }
        // Flip so write() sends from position zero up to the encrypted length.
        destinationBuffer.flip();
    }

}
