/*
 * Carries bridge requests to CICS over a CICSSocketListener, which does the socket I/O itself.
 * start builds the listener from the machine's configuration. The session methods then send single
 * command bytes through it, and sendReceive sends request buffers. Every I/O failure is logged and
 * the listener disconnected through logExceptionAndCloseSocketConnection. Non-timeout failures of
 * sendReceive, startSession and ping are retried once, while timeouts fail at once. Receive-only,
 * send-only and reliable-send calls are refused with a TransporterException.
 */
package com.zallador.entirex.cics.socketlistener;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.appmon.XAIClientAppMon;
import com.zallador.entirex.rpcbridge.BridgeMachine;
import com.zallador.entirex.rpcbridge.BridgeProperties;
import com.zallador.entirex.rpcbridge.ByteBufferRequestResponseData;
import com.zallador.entirex.rpcbridge.CobolTransporter;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TransporterException;
import com.zallador.entirex.rpcbridge.TransporterProperties;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Properties;

class CICSSocketListenerTransporter extends CobolTransporter {

    // The socketListener of this transporter
    private CICSSocketListener socketListener;

    // The error class of this transporter as found in the configuration.
    private String errorClass;

    /**
     * Leaves socketListener and errorClass null until start runs; every method except shutdown
     * dereferences socketListener without a null check.
     */
    public CICSSocketListenerTransporter() {
    }

    /**
     * Takes an already built listener and error class, so the fields are set without calling
     * start.
     */
    CICSSocketListenerTransporter(BridgeMachine machine,
                                  CICSSocketListener socketListener,
                                  String errorClass) {
        super(machine);
        this.socketListener = socketListener;
        this.errorClass = errorClass;
    }

    @Override
    public void start(BridgeMachine machine) throws TransporterException {
        super.start(machine);
        Configuration cfg = getConfiguration();
        super.init(cfg);
        // errorClass is kept only for the error code text that sendReceive writes to the dump on
        // failure.
        errorClass = cfg.getErrorClass();
        BridgeProperties props = getPropAccess();
        try {
            // Both charset exceptions map to the same INVALID_ENCODING error, so a bad configured
            // encoding fails start itself rather than a later call.
            socketListener = new CICSSocketListener(cfg, props);
        } catch (UnsupportedCharsetException e) {
            throw new TransporterException(CICSSocketListenerError.INVALID_ENCODING, e);
        } catch (IllegalCharsetNameException e) {
            throw new TransporterException(CICSSocketListenerError.INVALID_ENCODING, e);
        }
    }

    @Override
    public RequestResponseData sendReceive(TransporterProperties dynamicProps,
                                           RequestResponseData brd)
            throws TransporterException {
        // The dynamic parameters may be null: credentials are still passed on, but the user
        // transaction id is read only when parameters exist.
        Properties p = getMachine().getDynamicParameters();
        socketListener.processCredentials(p, dynamicProps);
        if (p != null) {
            socketListener.setUserTransactionId(p.getProperty("cics.sl.user.transaction.id"));
        }
        // Starts with tryReconnect true, which allows one retry, so the private overload recurses
        // at most once.
        return sendReceive(brd, true, dynamicProps);
    }

    private RequestResponseData sendReceive(RequestResponseData brd, boolean tryReconnect, TransporterProperties props)
            throws TransporterException {
        try {
            return new ByteBufferRequestResponseData(socketListener.sendReceive(brd, props));
        } catch (SocketTimeoutException ste) {
            logExceptionAndCloseSocketConnection("CICS call failed:", ste);
            // The logged error code is errorClass followed by the literal 0105.
            Dump.log("Reply from CICS, TXT=" + ste.toString() + ",EC=" + errorClass + "0105");
            throw new TransporterException(CICSSocketListenerError.IOEXCEPTION_IN_CALL_TO_CICS, ste);
        } catch (IOException ioe) {
            logExceptionAndCloseSocketConnection("CICS call failed:", ioe);
            // After the disconnect, the same request is sent once more with tryReconnect false, so
            // a second IOException is thrown instead of retried.
            if (tryReconnect) {
                return sendReceive(brd, false, props);
            } else {
                Dump.log("Reply from CICS, TXT=" + ioe.toString() + ",EC=" + errorClass + "0105");
                throw new TransporterException(CICSSocketListenerError.IOEXCEPTION_IN_CALL_TO_CICS, ioe);
            }
        }
    }

    /**
     * Shared by all failure paths: it dumps msg followed by the exception text, then disconnects
     * the listener.
     */
    private void logExceptionAndCloseSocketConnection(final String msg, final IOException e) {
        String errorMessage = msg + " " + e;
        Dump.log(errorMessage);
        socketListener.disconnect();
    }

    @Override
    public void startSession(TransporterProperties props) throws TransporterException {
        socketListener.processCredentials(getMachine().getDynamicParameters(), props);
        startSession(true);
    }

    private void startSession(boolean tryReconnect) throws TransporterException {
        try {
            // Session start sends command byte 7; commitSession sends 8 and abortSession sends 9.
            socketListener.sendCommand((byte) 7);
        } catch (SocketTimeoutException ste) {
            logExceptionAndCloseSocketConnection("CICS transaction start failed:", ste);
            throw new TransporterException(CICSSocketListenerError.IOEXCEPTION_IN_CALL_TO_CICS,
                                           ste);
        } catch (IOException ioe) {
            logExceptionAndCloseSocketConnection("CICS transaction start failed:", ioe);
            if (tryReconnect) {
                // One retry after disconnecting, as in sendReceive; a second failure ends in the
                // else branch and throws.
                startSession(false);
            } else {
                throw new TransporterException(CICSSocketListenerError.IOEXCEPTION_IN_CALL_TO_CICS,
                                               ioe);
            }
        }
    }

    @Override
    public void shutdown() {
        // The listener is null when the no-argument constructor was used and start never ran or
        // failed.
        if (this.socketListener != null) {
            socketListener.disconnect();
        }
    }

    @Override
    public void abortSession(TransporterProperties props) throws TransporterException {
        try {
            // A single attempt only: any IOException, timeouts included, disconnects and throws.
            socketListener.sendCommand((byte) 9);
        } catch (IOException ioe) {
            String errorMessage = "CICS rollback failed:";
            logExceptionAndCloseSocketConnection(errorMessage, ioe);
            throw new TransporterException(CICSSocketListenerError.IOEXCEPTION_IN_CALL_TO_CICS, ioe);
        }
    }

    @Override
    public void commitSession(TransporterProperties props) throws TransporterException {
        try {
            socketListener.sendCommand((byte) 8);
        } catch (IOException ioe) {
            String errorMessage = "CICS commit failed:";
            logExceptionAndCloseSocketConnection(errorMessage, ioe);
            throw new TransporterException(CICSSocketListenerError.IOEXCEPTION_IN_CALL_TO_CICS, ioe);
        }
    }

    @Override
    public String ping() {
        try {
            return socketListener.ping();
        } catch (SocketTimeoutException ste) {
            logExceptionAndCloseSocketConnection("CICS ping failed:", ste);
            // Timeouts give up at once; other IOExceptions get one more attempt below.
            return "Error: " + ste.toString();
        } catch (IOException ioe) {
            String errorMessage = "CICS ping failed:";
            logExceptionAndCloseSocketConnection(errorMessage, ioe);
            // Try a second time
            try {
                return socketListener.ping();
            } catch (IOException ioe2) {
                logExceptionAndCloseSocketConnection(errorMessage, ioe2);
                return "Error: " + ioe2.toString();
            }
        }
    }

    @Override
    public void setAppMon(AppMon appmon) {
        // Any other AppMon type is ignored, so this call then leaves the listener untouched.
        if (appmon instanceof XAIClientAppMon) {
            socketListener.setAppMon((XAIClientAppMon) appmon);
        }
    }

    @Override
    public RequestResponseData receiveOnly(TransporterProperties props) throws TransporterException {
        // Always throws; requests to CICS go only through sendReceive as a paired request and
        // reply.
        throw new TransporterException(CICSSocketListenerError.RECEIVE_ONLY_NOT_SUPPORTED);
    }

    @Override
    public void sendOnly(TransporterProperties props, RequestResponseData brd) throws TransporterException {
        throw new TransporterException(CICSSocketListenerError.SEND_ONLY_NOT_SUPPORTED);
    }

    @Override
    public void reliableSend(TransporterProperties props, RequestResponseData brd) throws TransporterException {
        throw new TransporterException(CICSSocketListenerError.RELIABLE_SEND_NOT_SUPPORTED);
    }
}
