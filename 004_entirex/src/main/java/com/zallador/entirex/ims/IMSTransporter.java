/*
 * Carries RPC requests to IMS over IMS Connect, one request/response exchange per call. start
 * reads the properties, works out how many program-name characters serve as the transaction code
 * and which charset to use, and builds the IMSConnect object. sendReceive, shutdown and setAppMon
 * then use that object, so start must run first. Send-only, receive-only and conversational calls
 * are refused with TransporterException, and commit and abort do nothing.
 */
package com.zallador.entirex.ims;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.rpcbridge.BridgeMachine;
import com.zallador.entirex.rpcbridge.ByteBufferRequestResponseData;
import com.zallador.entirex.rpcbridge.CobolTransporter;
import com.zallador.entirex.rpcbridge.RPCErrors;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TransporterException;
import com.zallador.entirex.rpcbridge.TransporterProperties;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public class IMSTransporter extends CobolTransporter {

    /**
     * Created in start and shared by every later exchange, ping excepted.
     */
    private IMSConnect ims;

    // Number of program name characters used as transaction code (0 = not used)
    private int useProgramNameLength;

    // Used character set
    private Charset charset;

    @Override
    public void start(BridgeMachine machine) throws TransporterException {
        super.start(machine);

        // Reset first so a missing property means 0. "yes", any value starting with 'y', or "true"
        // (in any case) gives 10; a number gives itself with negatives clamped, e.g. "-3" gives 0
        // and "8" gives 8; anything else gives 0.
        useProgramNameLength = 0;
        String s = getPropAccess().getStringProperty(IMSConfiguration.IMS_USE_PROGRAM_NAME);
        if (s.length() > 0) {
            if (s.toLowerCase().startsWith("y") || s.toLowerCase().equals("true")) {
                useProgramNameLength = 10;
            } else {
                try {
                    useProgramNameLength = Math.max(0, Integer.parseInt(s));
                } catch (NumberFormatException ignore) {
                    useProgramNameLength = 0;
                }
            }
        }
        // An empty target encoding falls back to the JVM default charset; an unsupported name ends
        // start with an IMS error naming the encoding.
        s = getPropAccess().getStringProperty("entirex.bridge.targetencoding");
        try {
            charset = s.isEmpty() ? Charset.defaultCharset() : Charset.forName(s);
        } catch (UnsupportedCharsetException e) {
            throw new TransporterException(RPCErrors.IMS_ERR_ERROR, s + " is an unsupported encoding");
        }
        // Host, port, datastore, LTERM, credentials, exit, timeout, DFS check, application name
        // and SSL settings come from properties; the remaining arguments are fixed.
        ims = new IMSConnect(getPropAccess().getStringProperty(IMSConfiguration.IMS_HOST),
                getPropAccess().getIntProperty(IMSConfiguration.IMS_PORT),
                getPropAccess().getStringProperty(IMSConfiguration.IMS_DATASTORE_ID),
                getPropAccess().getStringProperty(IMSConfiguration.IMS_LTERM),
                getPropAccess().getStringProperty(IMSConfiguration.IMS_USERID),
                getPropAccess().getStringProperty(IMSConfiguration.IMS_GROUPID),
                getPropAccess().getStringProperty(IMSConfiguration.IMS_PASSWORD),
                (byte) 0x00,
                (byte) 0x20,
                false,
                false,
                false,
                false,
                null,
                getPropAccess().getBooleanProperty(IMSConfiguration.IMS_USE_OLDEXIT),
                getPropAccess().getIntProperty(IMSConfiguration.IMS_SOCKET_TIMEOUT),
                getPropAccess().getBooleanProperty(IMSConfiguration.IMS_CHECK_DFS),
                getPropAccess().getStringProperty(IMSConfiguration.IMS_APPL_NAME),
                getPropAccess().getStringProperty(IMSConfiguration.IMS_EXITNAME),
                getPropAccess().getStringProperty(IMSConfiguration.IMS_SSL_PARAMS),
                charset);
    }

    @Override
    public RequestResponseData receiveOnly(TransporterProperties props) throws TransporterException {
        throw new TransporterException(RPCErrors.IMS_ERR_RECEIVE_ONLY, "Receive only not " +
                "supported");
    }

    @Override
    public void reliableSend(TransporterProperties props, RequestResponseData message) throws TransporterException {
        throw new TransporterException(RPCErrors.IMS_ERR_SEND_ONLY, "Send only not supported");
    }

    @Override
    public void sendOnly(TransporterProperties props, RequestResponseData message) throws TransporterException {
        throw new TransporterException(RPCErrors.IMS_ERR_SEND_ONLY, "Send only not supported");
    }

    @Override
    public RequestResponseData sendReceive(TransporterProperties props, RequestResponseData message) throws TransporterException {
        try {
            // The target program is passed as the transaction name and the first attempt allows
            // one retry; an IMSException is logged and wrapped in a TransporterException.
            return sendReceive(props.getTargetProgram(), message, true);
        } catch (IMSException e) {
            Dump.printStackTrace(e);
            throw new TransporterException(RPCErrors.IMS_ERR_ERROR, e);
        }
    }

    /**
     * Connects using the program name derived from the target and message, sends, and wraps the
     * response bytes. The request must be a ByteBufferRequestResponseData, or the cast throws.
     */
    private RequestResponseData sendReceive(String targetTransaction, RequestResponseData brd, boolean retry) throws
            IMSException, TransporterException {
        try {
            byte[] message = ((ByteBufferRequestResponseData) brd).getByteArray();
            ims.connect(ims.retrieveProgramName(targetTransaction, message, useProgramNameLength));
            ims.sendReceive(targetTransaction, message, getMachine().getDynamicParameters(), useProgramNameLength);
            return new ByteBufferRequestResponseData(ims.getResponseAsByteArray());
        } catch (IOException e) {
            // On an I/O error the connection is dropped and the exchange is tried once more with
            // retry off. A socket timeout skips the retry, and a second failure is thrown as a
            // TransporterException.
            if (e instanceof SocketTimeoutException) {
                retry = false;
            }
            Dump.printStackTrace(e);
            ims.disconnect();
            if (retry) {
                return sendReceive(targetTransaction, brd, false);
            }
            throw new TransporterException(RPCErrors.IMS_ERR_ERROR, e);
        }
    }


    @Override
    public void startSession(TransporterProperties props) throws TransporterException {
        throw new TransporterException(RPCErrors.IMS_ERR_CONVERSATION,
                "Conversations not supported");
    }

    @Override
    public void shutdown() {
        // Covers the case where start never created the connection.
        if (ims != null) {
            ims.disconnect();
        }
    }

    /**
     * Nothing to roll back, since startSession refuses conversations.
     */
    @Override
    public void abortSession(TransporterProperties props) {
    }

    @Override
    public void commitSession(TransporterProperties props) {
    }

    @Override
    public String ping() {
        try {
            // Runs its own check with the configured host, port, exit and SSL settings instead of
            // going through the ims connection.
            return IMSConnect.ping(getPropAccess().getStringProperty(IMSConfiguration.IMS_HOST),
                    getPropAccess().getIntProperty(IMSConfiguration.IMS_PORT),
                    getPropAccess().getBooleanProperty(IMSConfiguration.IMS_USE_OLDEXIT),
                    getPropAccess().getStringProperty(IMSConfiguration.IMS_EXITNAME),
                    0,
                    getPropAccess().getStringProperty(IMSConfiguration.IMS_SSL_PARAMS));
        } catch (IMSException | IOException | TransporterException e) {
            // Failures are returned as an "Error: " string instead of thrown, so the caller gets a
            // message either way.
            Dump.log(e.toString());
            return "Error: " + e.toString();
        }
    }

    @Override
    public void setAppMon(AppMon appMon) {
        // Relies on start having created ims.
        ims.setAppMon(appMon);
    }
}
