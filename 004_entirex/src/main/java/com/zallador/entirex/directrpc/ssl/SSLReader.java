/*
 * Decrypts inbound TLS records from a socket channel into a caller's buffer with an SSLEngine.
 * sourceBuffer holds raw network bytes in fill mode between calls; read tops it up from the socket
 * when needed, unwraps a record and compacts the rest. read then recurses to decrypt any further
 * buffered records into the same destination, and signals end of stream, underflow or overflow
 * through negative return values.
 */
package com.zallador.entirex.directrpc.ssl;

import com.zallador.entirex.logger.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

class SSLReader {
    private final SocketChannel socketChannel;
    private final SSLEngine sslEngine;
    private final Logger logger;
    private final String id;
    /**
     * Told through resizeSourceBuffer when a record is only partly buffered.
     */
    private SecureSocketHandler secureSocketHandler;

    SSLReader(
            final SecureSocketHandler secureSocketHandler,
            final SSLEngine sslEngine,
            final Logger logger,
            final SocketChannel socketChannel,
            final String id
    ) {
        this.secureSocketHandler = secureSocketHandler;
        this.id = id;
        this.sslEngine = sslEngine;
        this.logger = logger;
        this.socketChannel = socketChannel;
    }

    /**
     * Returns the number of plaintext bytes added to destinationBuffer, or the socket read's own 0
     * or -1, or -1 when the engine reports CLOSED, -2 on underflow, or -3 on destination overflow,
     * but only when ignoreOverflow is set.
     */
    @SuppressWarnings({"checkstyle:BooleanExpressionComplexity", "checkstyle:JavaNCSS"})
    int read(
        final ByteBuffer destinationBuffer,
        final ByteBuffer sourceBuffer,
        final boolean forceRead,
        final boolean ignoreOverflow
    )
            throws IOException {
        int pos = destinationBuffer.position();
        boolean logging = logger.traceEnabled();
        if (logging) {
            logger.log(id + "read() start: sourcebuffer =" + sourceBuffer
                    + " destbuffer=" + destinationBuffer);
        }
        // When forceRead is false and leftover bytes are already buffered, the socket is not read,
        // and only the existing data is unwrapped.
        if (forceRead || sourceBuffer.position() == 0) {
            // read from socket
            int r = socketChannel.read(sourceBuffer);
            if (logging) {
                logger.log(id + "read(): got " + r + " bytes from socket sourcebuffer ="
                        + sourceBuffer);
            }
            if (r == -1) {
                sslEngine.closeInbound();
            }
            // A read of 0 returns 0 without unwrapping. End of stream returns -1 after the
            // engine's inbound side is closed.
            if (r <= 0) {
                return r;
            }
        }
        sourceBuffer.flip();
        if (logging) {
            logger.log(id + "read 2: sourcebuffer =" + sourceBuffer
                    + " destbuffer=" + destinationBuffer);
        }
        SSLEngineResult result;
        try {
            result = sslEngine.unwrap(sourceBuffer, destinationBuffer);
        } catch (IOException e) {
            logger.logError(id + "read error: sourcebuffer =" + sourceBuffer
                    + " destbuffer=" + destinationBuffer);
            throw e;
        }
        if (logging) {
            logger.log(id + "read 3: result=" + result + " sourcebuffer="
                    + sourceBuffer + " destbuffer=" + destinationBuffer);
        }
        // compact keeps any partial record at the front and restores fill mode for the next socket
        // read.
        sourceBuffer.compact();
        if (logging) {
            logger.log(id + "read 4: sourcebuffer =" + sourceBuffer
                    + " destbuffer=" + destinationBuffer);
        }
        SSLEngineResult.Status status = result.getStatus();
        if (status == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
            if (logging) {
                logger.log(id + "read: BUFFER_UNDERFLOW sourcebuffer =" + sourceBuffer
                        + " destbuffer=" + destinationBuffer);
            }
            // The -2 result tells the caller that the record is incomplete and that more socket
            // data is needed.
            secureSocketHandler.resizeSourceBuffer();
            return -2;
        }
        // Only OK while not handshaking counts as data. OK with any handshake status, NEED_TASK
        // for example, reaches the final throw.
        if (status == SSLEngineResult.Status.OK
                && result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {

            // Bytes added by this unwrap: with pos 100 and position 612 afterwards, l is 512.
            int l = destinationBuffer.position() - pos;

            if (sourceBuffer.position() > 0) {
                if (logging) {
                    logger.log(id + "read 5: sourcebuffer =" + sourceBuffer
                            + " destbuffer=" + destinationBuffer);
                }
                // The recursive call never reads the socket, since position is above 0, and it
                // returns -3 instead of throwing on overflow. A negative or zero result adds
                // nothing: l 512 plus r 300 gives 812, while r -2 gives 512.
                int r = read(destinationBuffer, sourceBuffer, false, true);
                if (logging) {
                    logger.log(id + "read 6: sourcebuffer =" + sourceBuffer
                            + " destbuffer=" + destinationBuffer);
                }
                if (r > 0) {
                    return l + r;
                }
                return l;
            } else {
                return l;
            }
        } else {
            if (status == SSLEngineResult.Status.CLOSED) {
                if (logging) {
                    logger.log(id + "read: Status=CLOSED sourcebuffer =" + sourceBuffer
                            + " destbuffer=" + destinationBuffer);
                }
                return -1;
            } else {
                if (status == SSLEngineResult.Status.BUFFER_OVERFLOW && ignoreOverflow) {
                    return -3;
                }
                throw new IOException("SSL Read returns illegal " + result);
            }
        }
    }
}
