package com.zallador.entirex.cics.bridge;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.appmon.XAIClientAppMon;
import com.zallador.entirex.cics.CicsException;
import com.zallador.entirex.cics.Reply;
import com.zallador.entirex.cics.Request;
import com.zallador.entirex.cics.Session;
import com.zallador.entirex.rpcbridge.BridgeMachine;
import com.zallador.entirex.rpcbridge.ByteBufferRequestResponseData;
import com.zallador.entirex.rpcbridge.CobolTransporter;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.RPCErrors;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TransporterException;
import com.zallador.entirex.rpcbridge.TransporterProperties;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This transporter uses the IBM CICS ECI protocol. Conversations are not supported.
 */
public class CicsTransporter extends CobolTransporter {
    /**
     * Upper bound, exclusive, for the random starting session id, so that id still fits in the
     * short returned by Session.
     */
    private static final int MAX_SESSION_NUMBER = 32768;
    private static final String DEFAULT_CLIENT_CODEPAGE = "Cp437";
    public static final java.nio.charset.Charset ECI_PROTOCOL_PAGE = Charset.forName("Cp037");

    private Session cicsSession;

    private static final Random NUMBER_GENERATOR = new SecureRandom();

    private String transactionId = "CPMI";

    private AppMon appMon;

    private String payloadCodepage;
    /**
     * Shared by all transporters in the process so that each started one gets a different
     * application id suffix.
     */
    private static AtomicInteger applicationIdPostfix = new AtomicInteger(0);

    /**
     * See {@link com.zallador.entirex.rpcbridge.Transporter#init(Configuration)}
     */
    public void init(Configuration configuration) {
        super.init(configuration);
    }

    /**
     * See {@link com.zallador.entirex.rpcbridge.Transporter#start(BridgeMachine)}
     */
    public void start(BridgeMachine machine) throws TransporterException {
        super.start(machine);

        String applicationId = "";
        String applicationIdPrefix = getPropAccess().getStringProperty(CicsConfiguration.CICS_ECI_APPLID_PREFIX, null);
        // Builds an 8-character id from a prefix of at most 5 characters and a counter. For
        // example, prefix "APP" and counter 7 give "APP00007"; prefix "AB" and counter 1234567
        // keep the last 6 digits and give "AB234567". Longer prefixes leave the id empty.
        if (applicationIdPrefix != null && applicationIdPrefix.length() <= 5) {
            String postfix = Integer.toString(applicationIdPostfix.getAndIncrement());
            if (postfix.length() + applicationIdPrefix.length() < 8) {
                StringBuilder buffer = new StringBuilder(applicationIdPrefix);
                while (postfix.length() + buffer.length() < 8) {
                    buffer.append('0');
                }
                applicationIdPrefix = buffer.toString();
            } else if (postfix.length() + applicationIdPrefix.length() > 8) {
                // keep only the last digits of the postfix so the application id has 8 characters
                postfix = postfix.substring(postfix.length() + applicationIdPrefix.length() - 8);
            }
            applicationId = applicationIdPrefix + postfix;
        }

        // payload codepage is used for conversion of payload to server
        // client codepage is the payload codepage if it is a cp125x codepage, otherwise Cp437
        payloadCodepage = getPropAccess().getStringProperty("entirex.bridge.targetencoding");
        // Only cp125x target encodings are used as the client code page; every other encoding
        // falls back to Cp437.
        String clientCodepage = payloadCodepage.toLowerCase(Locale.ENGLISH);
        if (!clientCodepage.startsWith("cp125")) {
            clientCodepage = DEFAULT_CLIENT_CODEPAGE;
        }

        // A random starting session id keeps separate bridge instances from beginning with the
        // same handle.
        cicsSession = new Session(getPropAccess().getStringProperty(CicsConfiguration.CICS_ECI_HOST),
                getPropAccess().getIntProperty(CicsConfiguration.CICS_ECI_PORT),
                getPropAccess().getStringProperty(CicsConfiguration.CICS_ECI_USERID),
                getPropAccess().getStringProperty(CicsConfiguration.CICS_ECI_PASSWORD),
                getPropAccess().getIntProperty(CicsConfiguration.CICS_ECI_SOCKET_TIMEOUT),
                clientCodepage,
                getNextSessionNumber(),
                getPropAccess().getStringProperty(CicsConfiguration.CICS_SSL_PARAMS),
                getPropAccess().getBooleanProperty(CicsConfiguration.CICS_NO_DISCONNECT),
                applicationId,
                payloadCodepage);

        transactionId = getPropAccess().getStringProperty(CicsConfiguration.CICS_TRANSACTION_ID, transactionId);
    }

    /**
     * See {@link com.zallador.entirex.rpcbridge.Transporter#receiveOnly(TransporterProperties)}
     */
    public RequestResponseData receiveOnly(TransporterProperties props)
            throws TransporterException {
        throw new TransporterException(RPCErrors.CICS_ERR_RECEIVE_ONLY, "Receive only not supported");
    }

    /**
     * See {@link com.zallador.entirex.rpcbridge.Transporter#reliableSend(TransporterProperties, RequestResponseData)}
     */
    public void reliableSend(TransporterProperties props, RequestResponseData message)
            throws TransporterException {
        throw new TransporterException(RPCErrors.CICS_ERR_SEND_ONLY, "Send only not supported");
    }

    /**
     * See {@link com.zallador.entirex.rpcbridge.Transporter#sendOnly(TransporterProperties, RequestResponseData)}
     */
    public void sendOnly(TransporterProperties props, RequestResponseData message)
            throws TransporterException {
        // Runs a full request and reply; the reply is discarded.
        sendReceive(props, message);
    }

    /**
     * See {@link com.zallador.entirex.rpcbridge.Transporter#sendReceive(TransporterProperties, RequestResponseData)}
     */
    public RequestResponseData sendReceive(TransporterProperties props, RequestResponseData message)
            throws TransporterException {

        String targetProgram = props.getTargetProgram();
        try {
            return sendReceive(targetProgram, message, true);

        } catch (CicsException e) {
            Dump.printStackTrace(e);
            throw new TransporterException(RPCErrors.CICS_ERR_ERROR, e);
        } catch (IOException e) {
            Dump.printStackTrace(e);
            throw new TransporterException(RPCErrors.CICS_ERR_ERROR, e);
        }
    }

    /**
     * Helper method for CICS-specific handling of sending and receiving data.
     *
     * @param targetProgram the program to call
     * @param message       the data to send
     * @param shouldRetry   - pass true here
     * @return the received reply
     * @throws CicsException      - if CICS returned an error
     * @throws IOException        if IO failed
     * @throws TransporterException if transport error occurred
     */
    private RequestResponseData sendReceive(String targetProgram, RequestResponseData message, boolean shouldRetry)
            throws CicsException, TransporterException, IOException {

        ByteBufferRequestResponseData byteBufferData = (ByteBufferRequestResponseData) message;
        ByteBuffer buffer = byteBufferData.getByteBuffer();

        try {
            // The header starts with a 4-byte COMMAREA length, capped at 32759, followed by 8 more
            // header bytes that are skipped.
            int commareaLength = Math.min(32759, buffer.getInt());
            buffer.position(buffer.position() + 8); // skip the rest of the header
            byte[] requestMessage = new byte[buffer.remaining()]; // remaining message length
            buffer.get(requestMessage);

            // If we do not have a appMon we are not interested in statistics
            XAIClientAppMon xappMon = null;
            if (appMon instanceof XAIClientAppMon) {
                xappMon = (XAIClientAppMon) appMon;
                // Note: xappMon.setApplicationName(applicationName) is set in Session
                xappMon.setProgramName(targetProgram);
            }

            Request request = new Request(cicsSession, transactionId, targetProgram, requestMessage);

            Reply reply = cicsSession.sendReceive(request, getMachine().getDynamicParameters(), appMon, commareaLength);

            try {
                byte[] responseMessage = reply.parseMessage();

                if (Dump.getTrace() >= 2) {
                    byte[] response = reply.getResponse();
                    Dump.dumpBytes("Received data from CICS (header) ", response,
                            response.length - responseMessage.length, 2, ECI_PROTOCOL_PAGE);
                    Dump.dumpBytes("Received data from CICS (payload) ", responseMessage, 2, payloadCodepage);
                }

                // If CICS returns an empty COMMAREA we use
                // the sent COMMAREA instead for the response message.
                if (responseMessage.length == 0) {
                    responseMessage = requestMessage;
                }
                if (responseMessage.length < commareaLength) {
                    byte[] help = new byte[commareaLength];
                    System.arraycopy(responseMessage, 0, help, 0, responseMessage.length);
                    responseMessage = help;
                }

                if (xappMon != null) {
                    xappMon.setRequestLength(requestMessage.length);
                    xappMon.setReplyLength(responseMessage.length);
                }

                return new ByteBufferRequestResponseData(responseMessage);

            } catch (CicsException cicsEx) {
                // A CICS error leaves the connection in an unknown state, so it is closed and the
                // next call reconnects.
                cicsSession.stop();
                throw cicsEx;
            }
        } catch (SocketTimeoutException e) {
            throw new TransporterException(RPCErrors.CICS_ERR_ERROR, e);
        } catch (IOException e) {
            Dump.printStackTrace(e);
            // close socket and log off
            cicsSession.stop();

            if (!shouldRetry) {
                throw new TransporterException(RPCErrors.CICS_ERR_ERROR, e);
            }
            // retry after reconnect
            buffer.flip(); // rewind the buffer for the retry
            return sendReceive(targetProgram, message, false);
        }
    }

    /**
     * See {@link com.zallador.entirex.rpcbridge.Transporter#startSession(TransporterProperties)}
     */
    public void startSession(TransporterProperties props)
            throws TransporterException {
        throw new TransporterException(RPCErrors.CICS_ERR_CONVERSATION, "Conversations not supported");
    }

    /**
     * See {@link com.zallador.entirex.rpcbridge.Transporter#shutdown()}
     */
    public void shutdown() {
        if (cicsSession != null) {
            cicsSession.stop();
        }
    }

    /**
     * This Method is not used for this transporter.
     * See {@link com.zallador.entirex.rpcbridge.Transporter#abortSession(TransporterProperties)}
     */
    public void abortSession(TransporterProperties props) {}

    /**
     * This Method is not used for this transporter.
     * See {@link com.zallador.entirex.rpcbridge.Transporter#commitSession(TransporterProperties)}
     */
    public void commitSession(TransporterProperties props) {}

    /**
     *  Implementation of the Transporter Method "ping".
     *
     *  @return the result of the ping command.
     */
    public String ping() {
        return cicsSession.ping();
    }

    /**
     * @return the next session number
     */
    private int getNextSessionNumber() {
        // Returns a value from 0 to 32767.
        return NUMBER_GENERATOR.nextInt(MAX_SESSION_NUMBER);
    }

    /**
     * see {@link com.zallador.entirex.rpcbridge.Transporter#setAppMon(AppMon)}
     */
    public void setAppMon(AppMon appMon) {
        this.appMon = appMon;
    }
}
