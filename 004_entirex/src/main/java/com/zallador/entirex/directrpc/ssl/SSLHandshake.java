/*
 * Runs a non-blocking TLS handshake on a socket channel as a state machine. handshake() loops on a
 * MyStatus value and calls read, unwrap, runTasks, wrap or write; each of these sets the next
 * status from the SSLEngine's result or handshake status. A call returns on HANDSHAKE_COMPLETED,
 * SOCKET_CLOSED or SOCKET_READ. Because every call starts again at READ, a handshake that stopped
 * for more peer data resumes with a fresh socket read. Inbound bytes pass through
 * networkReadBuffer into plainSSLBuffer, and outbound records are built in networkWriteBuffer,
 * which wrap fills and write drains.
 */
package com.zallador.entirex.directrpc.ssl;

import com.zallador.entirex.directrpc.Util;
import com.zallador.entirex.logger.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * A SSLEngine handshake for DirectRPC.
 */
class SSLHandshake {
    /**
     * HANDSHAKE_COMPLETED, SOCKET_CLOSED and SOCKET_READ end a handshake() call; every other value
     * makes the loop run one more step.
     */
    enum MyStatus {
        /**
         * The state machine is ready to read data on the socket.
         */
        READ,

        /**
         * The handshake is completed.
         */
        HANDSHAKE_COMPLETED,

        /**
         * The socket is closed.
         */
        SOCKET_CLOSED,

        /**
         * The handshake waits for more data from the socket.
         */
        SOCKET_READ,

        /**
         * The state machine is ready to run a task.
         */
        RUN_TASK,

        /**
         * The State machine is ready to handle the ByteBuffer from the socket channel with unwrap.
         */
        UNWRAP,

        /**
         * The State machine is ready to handle the ByteBuffer to socket channel with wrap.
         */
        WRAP,

        /**
         * The state machine is ready to write data on the socket.
         */
        WRITE
    }

    private SecureSocketHandler secureSocketHandler;
    /**
     * Supplied on each handshake() call and kept in fill mode between steps: read appends to it,
     * and unwrap flips it, consumes a record and compacts it back.
     */
    private ByteBuffer networkReadBuffer;
    /**
     * Receives any plaintext that unwrap yields during the handshake; it is not read anywhere in
     * this class.
     */
    private ByteBuffer plainSSLBuffer;
    private int applicationBufferSize;
    /**
     * Kept in drain mode between wrap and write, so hasRemaining() tells whether part of a record
     * is still unsent.
     */
    private ByteBuffer networkWriteBuffer;
    private SocketChannel socketChannel;
    private SSLEngine sslEngine;
    /**
     * Set only from the engine's handshake session, and read when the handshake completes for
     * logging and the certificate check.
     */
    private SSLSession session;
    private MyStatus status;
    private Logger logger;
    private String sessionId;

    SSLHandshake(
            final SecureSocketHandler secureSocketHandler, final SSLEngine sslEngine,
            final SelectionKey key, final Logger logger, final SocketChannel sc, final String sessionId
    ) {
        this.secureSocketHandler = secureSocketHandler;
        this.sessionId = sessionId;
        this.logger = logger;
        this.sslEngine = sslEngine;
        // Packet buffer size is the largest TLS record the engine can produce, so one wrap always
        // fits.
        int s = sslEngine.getSession().getPacketBufferSize();
        networkWriteBuffer = ByteBuffer.allocate(s);
        // position and limit for writing:
        networkWriteBuffer.position(0);
        // With limit 0 the buffer holds nothing to send until wrap fills and flips it.
        networkWriteBuffer.limit(0);
        socketChannel = sc;
        applicationBufferSize = sslEngine.getSession().getApplicationBufferSize();
        // Capacity is the session's application buffer size plus 512; for example, a reported
        // 16384 gives 16896 bytes.
        plainSSLBuffer = ByteBuffer.allocate(applicationBufferSize + 512);
    }

    @SuppressWarnings({"checkstyle:MagicNumber", "checkstyle:JavaNCSS"})
    void handshake(ByteBuffer networkReadBuffer) throws IOException {
        // A null handshake session leaves the session captured by an earlier call in place.
        SSLSession s = sslEngine.getHandshakeSession();
        if (s != null) {
            session = s;
        }
        // let's do the first read, always needed by the server on the first hello.
        status = MyStatus.READ;
        // The caller's buffer replaces the field on every call, so any buffer kept from an earlier
        // underflow is dropped here.
        this.networkReadBuffer = networkReadBuffer;
        // Leaves only through a return in a terminal state or through an exception thrown by a
        // step.
        while (true) {
            logger.logTrace(sessionId + "handshake status: " + status + " | " + sslEngine.getHandshakeStatus());
            switch (status) {
                case SOCKET_CLOSED:
                    // stop handshake, the socket is already closed for some reason
                    return;
                case HANDSHAKE_COMPLETED:
                    // Without a captured session, completion returns with no logging and no
                    // certificate check.
                    if (session != null) {
                        Certificate[] cs = null;
                        X509Certificate peerCertificate = null;
                        try {
                            // getPeerCertificates throws SSLPeerUnverifiedException when the peer
                            // sent no certificate; then cs and peerCertificate stay null. Element
                            // 0 of the chain is the peer's own certificate.
                            cs = session.getPeerCertificates();
                            peerCertificate = (X509Certificate) cs[0];
                        } catch (SSLPeerUnverifiedException e) {
                            logger.logDebug(sessionId + "SSL Session: " + e.getMessage());
                        }
                        if (logger.debugEnabled()) {
                            logger.log(sessionId + "SSL Session: Protocol = " + session.getProtocol());
                            logger.log(sessionId + "SSL Session: CipherSuite = " + session.getCipherSuite());
                            Principal p = session.getLocalPrincipal();
                            if (p != null) {
                                logger.log(sessionId + "SSL Session: LocalPrincipal = " + p.getName());
                            }
                            // The peer principal lookup can throw the same exception, and it is
                            // caught separately so that host and port are still logged.
                            try {
                                p = session.getPeerPrincipal();
                                if (p != null) {
                                    logger.log(sessionId + "SSL Session: PeerPrincipal = " + p.getName());
                                }
                                if (cs != null) {
                                    logger.log(sessionId + "SSL Session: length of peer's certificate chain = "
                                            + cs.length);
                                }
                                if (peerCertificate != null && logger.traceEnabled()) {
                                    logger.log(sessionId + "SSL Session: peer's certificate = "
                                            + peerCertificate.toString());
                                }
                            } catch (SSLPeerUnverifiedException e) {
                                logger.log(sessionId + "SSL Session: " + e.getMessage());
                            }
                            logger.log(sessionId + "SSL Session: PeerHost = " + session.getPeerHost());
                            logger.log(sessionId + "SSL Session: PeerPort = " + session.getPeerPort());
                        }
                        // Only the validity dates are checked, against the current time.
                        // SSLHandshakeException is an IOException, so an expired or not-yet-valid
                        // peer certificate fails the handshake() call.
                        try {
                            if (peerCertificate != null) {
                                peerCertificate.checkValidity();
                            }
                        } catch (CertificateExpiredException e) {
                            throw new SSLHandshakeException("Certificate expired, " + e.getMessage());
                        } catch (CertificateNotYetValidException e) {
                            throw new SSLHandshakeException("Certificate is not yet valid, " + e.getMessage());
                        }
                    }
                    return;
                // Any partial record stays in networkReadBuffer, and the next call's READ appends
                // to it.
                case SOCKET_READ:
                    // stop handshake, the server will do the reading later
                    return;
                case READ:
                    read();
                    break;
                case WRAP:
                    wrap();
                    break;
                case WRITE:
                    write();
                    break;
                case RUN_TASK:
                    runTasks();
                    break;
                case UNWRAP:
                    unwrap();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * If the channel takes only part of the record, status stays WRITE, so the loop calls write
     * again at once until every byte has gone out.
     */
    private void write() throws IOException {
        int w = socketChannel.write(networkWriteBuffer);
        if (logger.traceEnabled()) {
            logger.log(sessionId + "handshake: socketChannel.write written=" + w
                    + " buffer=" + networkWriteBuffer);
        }
        if (networkWriteBuffer.hasRemaining()) {
            return;
        }
        // if we finished writing the network byte, then go check the handshake status.
        switch (sslEngine.getHandshakeStatus()) {
            case FINISHED:
                status = MyStatus.HANDSHAKE_COMPLETED;
                break;
            case NEED_UNWRAP:
                status = MyStatus.SOCKET_READ;
                break;
            case NEED_WRAP:
                status = MyStatus.WRAP;
                break;
            case NOT_HANDSHAKING:
                status = MyStatus.HANDSHAKE_COMPLETED;
                break;
            case NEED_TASK:
                throw new IOException("write(): NEED_TASK - unexpected");
            default:
                break;
        }
    }

    /**
     * Wraps an empty application buffer, so the engine emits only handshake records. clear then
     * flip leaves networkWriteBuffer holding just the bytes produced.
     */
    private void wrap() throws IOException {
        networkWriteBuffer.clear();
        SSLEngineResult result = sslEngine.wrap(Util.EMPTY_BUFFER, networkWriteBuffer);
        if (logger.traceEnabled()) {
            logger.log(sessionId + "handshake: after wrap " + result + "destinationbuffer="
                    + networkWriteBuffer);
        }
        networkWriteBuffer.flip();
        // Any status other than OK, such as BUFFER_OVERFLOW or CLOSED, aborts the handshake.
        if (result.getStatus() == SSLEngineResult.Status.OK) {
            SSLEngineResult.HandshakeStatus s = result.getHandshakeStatus();
            // FINISHED, NEED_UNWRAP and NEED_WRAP all go to WRITE, so the record is sent before
            // the next step, and write then asks the engine what follows. NEED_TASK goes to
            // RUN_TASK without a write.
            switch (s) {
                case FINISHED:
                    status = MyStatus.WRITE;
                    break;
                case NEED_UNWRAP:
                    status = MyStatus.WRITE;
                    break;
                case NEED_WRAP:
                    status = MyStatus.WRITE;
                    break;
                case NOT_HANDSHAKING:
                    throw new IOException("handshake wrap(): unexpected handshake status: " + s);
                case NEED_TASK:
                    status = MyStatus.RUN_TASK;
                    break;
                default:
                    break;
            }
        } else {
            throw new IOException("handshake wrap(): unexpected result: " + result.getStatus());
        }
    }

    @SuppressWarnings("checkstyle:BooleanExpressionComplexity")
    private void read() throws IOException {
        boolean traceEnabled = logger.traceEnabled();
        if (traceEnabled) {
            logger.log(sessionId + "handshake.read: start sourceBuffer=" + networkReadBuffer);
        }
        // On a non-blocking channel this can return 0 with nothing ready; that still leads to
        // UNWRAP, which then reports underflow and ends the call.
        int w = socketChannel.read(networkReadBuffer);
        if (traceEnabled) {
            logger.log(sessionId + "handshake: socketChannel.read read=" + w
                    + " buffer=" + networkReadBuffer);
        }
        if (w == -1) {
            // End of stream tells the engine that no more inbound data will come, and the call
            // ends through SOCKET_CLOSED.
            sslEngine.closeInbound();
            logger.logTrace(sessionId + "handshake.read: closeInbound");
            status = MyStatus.SOCKET_CLOSED;
        } else {
            status = MyStatus.UNWRAP;
        }
        if (traceEnabled) {
            logger.log(sessionId + "handshake.read: stop sourceBuffer=" + networkReadBuffer);
        }
    }

    private void unwrap() throws IOException {
        boolean traceEnabled = logger.traceEnabled();
        if (traceEnabled) {
            logger.log(sessionId + "handshake.unwrap: start sourceBuffer=" + networkReadBuffer);
        }
        // flip exposes the received bytes. unwrap consumes at most one record, and compact moves
        // the leftover bytes to the front, so a partial record survives for the next read.
        networkReadBuffer.flip();
        if (traceEnabled) {
            logger.log(sessionId + "handshake.unwrap: after flip sourceBuffer=" + networkReadBuffer);
        }
        SSLEngineResult result = sslEngine.unwrap(networkReadBuffer, plainSSLBuffer);
        if (traceEnabled) {
            logger.log(sessionId + "handshake.unwrap: after unwrap sourceBuffer=" + networkReadBuffer);
            logger.log(sessionId + "handshake: after unwrap " + result + " sourceBuffer="
                    + networkReadBuffer + " destinationbuffer=" + plainSSLBuffer);
        }
        networkReadBuffer.compact();
        if (traceEnabled) {
            logger.log(sessionId + "handshake.unwrap: after compact sourceBuffer=" + networkReadBuffer);
        }
        switch (result.getStatus()) {
            case OK:
                switch (result.getHandshakeStatus()) {
                    case FINISHED:
                        status = MyStatus.HANDSHAKE_COMPLETED;
                        break;
                    // Unwraps again without reading, to handle further records already in the
                    // buffer. When none are complete, the next unwrap underflows and the call ends
                    // through SOCKET_READ.
                    case NEED_UNWRAP:
                        status = MyStatus.UNWRAP;
                        break;
                    case NEED_WRAP:
                        status = MyStatus.WRAP;
                        break;
                    case NOT_HANDSHAKING:
                        throw new IOException("Not_handshaking during initial handshake");
                    case NEED_TASK:
                        status = MyStatus.RUN_TASK;
                        break;
                    default:
                        break;
                }
                break;
            case BUFFER_UNDERFLOW:
                // wait for more data from the socket
                networkReadBuffer = secureSocketHandler.resizeSourceBuffer();
                status = MyStatus.SOCKET_READ;
                break;
            default:
                // BUFFER_OVERFLOW and CLOSED both end up here as an IOException.
                throw new IOException("unwrap(): Received " + result.getStatus());
        }
    }

    /**
     * Runs delegated tasks one after another on the calling thread until the engine has none left,
     * then asks the engine what comes next.
     */
    private void runTasks() {
        Runnable runnable;
        while ((runnable = sslEngine.getDelegatedTask()) != null) {
            logger.logTrace(sessionId + "handshake: run task");
            runnable.run();
        }
        status = handshakeStatusToMyStatus(sslEngine.getHandshakeStatus());
    }

    /**
     * Unlike the mapping in write, NEED_UNWRAP goes straight to UNWRAP here, without returning for
     * a socket read, because the bytes already buffered may hold the next record.
     */
    private static MyStatus handshakeStatusToMyStatus(final SSLEngineResult.HandshakeStatus handshakeStatus) {
        switch (handshakeStatus) {
            case FINISHED:
                return MyStatus.HANDSHAKE_COMPLETED;
            case NEED_UNWRAP:
                return MyStatus.UNWRAP;
            case NEED_WRAP:
                return MyStatus.WRAP;
            case NOT_HANDSHAKING:
                // NOT_HANDSHAKING after the tasks means the handshake has ended, as in write().
                return MyStatus.HANDSHAKE_COMPLETED;
            case NEED_TASK:
                return MyStatus.RUN_TASK;
            default:
                return null;
        }
    }

    /**
     * Gets the actual state.
     * @return the actual state.
     */
    public MyStatus getHandshakeStatus() {
        // After handshake() returns, this tells the caller why it stopped: for example,
        // SOCKET_READ when more peer data is needed.
        return status;
    }

}
