/*
 * Serves one server-side TLS connection on a non-blocking SocketChannel by routing the base
 * handler's read, write and shutdown through an SSLEngine. The constructor configures the engine
 * and builds four helpers that share it and the channel: SSLHandshake, SSLReader, SSLWriter and
 * SSLShutdown. Reads first drive the handshake until it completes, then decrypt through SSLReader,
 * with sourceReadBuffer carrying encrypted bytes between calls. Writes gather the plain buffers,
 * encrypt them into SSLWriter's buffer and send what the channel accepts, leaving the rest for
 * writeViaSelect.
 */
package com.zallador.entirex.directrpc.ssl;

import com.zallador.entirex.directrpc.Constants;
import com.zallador.entirex.directrpc.Processor;
import com.zallador.entirex.directrpc.SocketHandler;
import com.zallador.entirex.directrpc.SocketListener;
import com.zallador.entirex.directrpc.SocketTransportSession;
import com.zallador.entirex.directrpc.State;
import com.zallador.entirex.directrpc.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLEngine;

public class SecureSocketHandler extends SocketHandler {
    private SSLHandshake handshake;
    private SSLEngine sslEngine;
    private SSLReader reader;
    private SSLWriter writer;
    private ByteBuffer sourceReadBuffer;
    private SSLShutdown shutdownHandler;

    /**
     * Create an instance for secure (encrypted) socket communication
     */
    public SecureSocketHandler(final SocketTransportSession socketTransportSession
            , final State state, final Selector socketSelector, final SocketChannel socketChannel
            , final String socketAddress, final SelectionKey key, final Processor processor, final SocketListener socketListener) {

        super(socketTransportSession, state, socketSelector, socketChannel, socketAddress, processor, key,
                socketListener);
        // Create the SSLEngine
        sslEngine = SSLContextFactory.createSSLEngine();
        // Server, not client
        sslEngine.setUseClientMode(false);
        sslEngine.setNeedClientAuth(state.getConfig().isNeedClientAuth());
        // The packet buffer size logged here is also the size resizeSourceBuffer later asks for.
        logger.logTrace("SSL/TLS packetBufferSize=" + sslEngine.getSession().getPacketBufferSize());

        // One HashSet is reused for every list below, so each logged list has no duplicates and no
        // fixed order.
        Set<String> s = new HashSet<>();
        s.addAll(Arrays.asList(sslEngine.getSupportedProtocols()));
        logger.logDebug("Supported SSL/TLS protocols: " + s);
        s.clear();
        s.addAll(Arrays.asList(sslEngine.getEnabledProtocols()));
        logger.logDebug("Per default enabled SSL/TLS protocols: " + s);

        final String tls_protocols = state.getConfig().getTLSProtocols();
        // An empty setting keeps the engine's default enabled protocols minus SSLv3; any other
        // value replaces them entirely, so "TLSv1.2,TLSv1.3" enables just those two.
        if (tls_protocols.isEmpty()) {
            // Keep the defaults without SSLv3
            s.remove("SSLv3");
        } else {
            // Use only user defined protocols
            s.clear();
            // The split is on commas alone, so spaces around a name stay part of it.
            s.addAll(Arrays.asList(tls_protocols.split(",")));
        }
        sslEngine.setEnabledProtocols(s.toArray(new String[0]));
        logger.logDebug("Enabled SSL/TLS protocols: " + s);

        s.clear();
        s.addAll(Arrays.asList(sslEngine.getSupportedCipherSuites()));
        logger.logDebug("Supported cipher suites: " + s);
        s.clear();
        s.addAll(Arrays.asList(sslEngine.getEnabledCipherSuites()));
        logger.logDebug("Per default enabled cipher suites: " + s);

        String cipher_suites = state.getConfig().getCipherSuites();
        // With an empty setting the engine's default cipher suites stay enabled.
        if (!cipher_suites.isEmpty()) {
            s.clear();
            s.addAll(Arrays.asList(cipher_suites.split(",")));
            sslEngine.setEnabledCipherSuites(s.toArray(new String[0]));
            logger.logDebug("Enabled cipher suites: " + s);
            s = null;
        }
        cipher_suites = null;

        // Initialize SSL Manager
        handshake = new SSLHandshake(this, sslEngine, key, logger, socketChannel, sessionId);
        reader = new SSLReader(this, sslEngine, logger, socketChannel, sessionId);
        writer = new SSLWriter(sslEngine, socketChannel, logger, sessionId);
        shutdownHandler = new SSLShutdown(sslEngine, logger, socketChannel, sessionId);
    }

    /**
     * Closing the TLS session is left to SSLShutdown, which uses the same engine and channel.
     */
    @Override
    protected void shutdown() throws IOException {
        logger.logTrace(sessionId + "shutdown");
        shutdownHandler.shutdown();
    }

    /**
     * Call SSLHandshake handler
     *
     * @return 1 handshake is completed and data is pending, 0 no data available yet,
     * -1 report socket closed
     * @throws IOException
     */
    private int handshake() throws IOException {

        // Allocated on the first handshake and kept for the session, since it may still hold
        // encrypted bytes when the handshake ends.
        if (sourceReadBuffer == null) {
            sourceReadBuffer = ByteBuffer.allocate(Constants.DEFAULT_BUFFER_SIZE);
        }

        handshake.handshake(sourceReadBuffer);
        final SSLHandshake.MyStatus status = handshake.getHandshakeStatus();
        if (logger.traceEnabled()) {
            logger.log(sessionId + "after handshake: " + status + ", sourceBuffer="  + sourceReadBuffer);
        }

        switch (status) {
            case HANDSHAKE_COMPLETED:
                // A completed handshake with nothing left in sourceReadBuffer means no application
                // data yet; a position above zero means bytes arrived after the handshake messages
                // and read should decrypt them now.
                if (sourceReadBuffer.position() == 0) {
                    return 0;
                }
                return 1;
            case SOCKET_CLOSED:
                return -1;
            case SOCKET_READ:
                return 0;
            default:
                throw new IOException("handshake() returns illegal status " + status);
        }
    }

    /**
     * Call SSLReader to read and decrypt
     */
    @Override
    protected int read(final ByteBuffer buffer) throws IOException {

        boolean forceRead = true;

        if (handshake.getHandshakeStatus() != SSLHandshake.MyStatus.HANDSHAKE_COMPLETED) {

            // 0 (waiting) and -1 (closed) go straight back to the caller.
            final int handshakeResult = handshake();
            if (handshakeResult <= 0) {
                return handshakeResult;
            }
            // Bytes left over from the handshake reach the reader with forceRead false; once the
            // handshake is done, later calls keep it true.
            forceRead = false;
        }

        if (sourceReadBuffer == null) {
            sourceReadBuffer = ByteBuffer.allocate(Constants.DEFAULT_BUFFER_SIZE);
        }

        final boolean logging = logger.traceEnabled();
        if (logging) {
            logger.log(sessionId + "before read: buffer=" + buffer + " sourceBuffer=" + sourceReadBuffer);
        }

        int count = reader.read(buffer, sourceReadBuffer, forceRead, false);

        if (logging) {
            logger.log(sessionId + "read returns: " + count + " buffer=" + buffer + " sourceBuffer=" + sourceReadBuffer);
        }

        // -2 means no data
        if (count == -2) {
            // SSLReader signals no data with -2; the caller gets 0, which keeps -1 meaning a
            // closed socket.
            count = 0;
        }

        return count;
    }

    /**
     * Encrypt source buffer
     */
    private void wrapBuffer(final ByteBuffer sourceWriteBuffer) throws IOException {
        writer.wrap(sourceWriteBuffer);
    }

    /**
     * Write destination buffer (ready to write on channel) to channel
     */
    private void writeBuffer() throws IOException {

        // SSLWriter.write returns true while encrypted bytes from the last wrap are still unsent;
        // they stay in its buffer for writeViaSelect to retry.
        final boolean hasRemaining = writer.write();
        if (hasRemaining) {
            if (logger.traceEnabled()) {
                logger.log(sessionId + "write pending");
            }
            // Wait until the channel is writable again
            super.setKeyWritable();
            return;
        } else {
            if (logger.traceEnabled()) {
                logger.log(sessionId + "write completed");
            }
            // Once everything is sent the key goes back to read interest.
            super.setKeyReadable();
        }
    }

    /**
     * Write plain text, call SSLWriter.wrap() and SSLWriter.write()
     */
    @Override
    public void write(ByteBuffer[] sourceBuffers) throws IOException {

        // Gathering into one buffer lets a single wrap cover every part, for example buffers with
        // 10 and 5 bytes remaining give a 15-byte buffer.
        int length = 0;
        for (int i = 0; i < sourceBuffers.length; i++) {
            length += sourceBuffers[i].remaining();
        }

        // Concatenate into one big buffer
        final ByteBuffer bigBuffer = ByteBuffer.allocate(length);
        for (int i = 0; i < sourceBuffers.length; i++) {
            // put consumes each source, moving its position to its limit.
            bigBuffer.put(sourceBuffers[i]);
        }
        // flip sets position 0 and limit to length, so wrap sees exactly the gathered bytes.
        bigBuffer.flip();

        wrapBuffer(bigBuffer);

        writeBuffer();
    }

    @Override
    public void writeViaSelect() throws IOException {
        if (logger.traceEnabled()) {
            logger.log(sessionId + "writeViaSelect");
        }
        // Resends only what the last wrap left unsent; nothing new is encrypted here.
        writeBuffer();
    }

    /**
     * Passes the session's packet buffer size to Util.checkBuffer and keeps the buffer it returns;
     * before the first read or handshake sourceReadBuffer is null and null is returned.
     */
    public ByteBuffer resizeSourceBuffer() {
        if (sourceReadBuffer != null) {
            sourceReadBuffer = Util.checkBuffer(logger, sourceReadBuffer, sslEngine.getSession().getPacketBufferSize());
        }
        return sourceReadBuffer;
    }
}
