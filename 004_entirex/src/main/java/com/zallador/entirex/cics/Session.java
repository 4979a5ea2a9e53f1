/*
 * Wraps a socket connection to a CICS ECI listener and runs a CICS session over it. start opens
 * the inherited socket, connectToCics sends a "CCIN" request and records the session name and mode
 * from the reply, and send and receive then exchange length-prefixed frames. sendReceive runs
 * these steps in order for each call. Two flags track state: started for the socket and connected
 * for the CICS session. stop clears both and advances the session id.
 */
package com.zallador.entirex.cics;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.appmon.XAIClientAppMon;
import com.zallador.entirex.cics.bridge.CicsConfiguration;
import com.zallador.entirex.cics.bridge.CicsTransporter;
import com.zallador.entirex.rpcbridge.SocketConnector;
import com.zallador.entirex.rpcbridge.TransporterException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Properties;

public class Session extends SocketConnector {
    /**
     * Socket-level flag, set after the inherited connect succeeds; start does nothing while it is
     * true, until stop or a receive failure clears it.
     */
    protected boolean started;

    // user name, password for call to cics-eci
    private String userName;
    private String password;
    /**
     * Constructor values; sendReceive falls back to them when a dynamic parameter is absent or
     * blank, so a call without overrides after one with overrides switches back and forces a
     * restart.
     */
    private final String defaultUserName;
    private final String defaultPassword;

    // client code page used during message conversion, defaults to Cp437
    private final String clientCodepage;

    // Session id is used as "Network Handle"
    // Session id is also used for tracing
    private int sessionId;

    // session name is returned by connect
    private String sessionName;

    private final String applicationId;

    private final boolean noDisconnect;
    /**
     * Taken from the connect reply; decides whether disconnectFromCics reads a reply to its close
     * request.
     */
    private boolean modeMicroFocus;

    /**
     * CICS-level flag, true only after a connect reply parsed without error; the socket can be
     * open while this is still false.
     */
    private boolean connected;
    private String payloadCodepage;

    public Session(String smartDNS, int eciPort, String userName, String password, int socketTimeOut,
                   String clientCodepage, int sessionId, String sslParam, boolean noDisconnect,
                   String applicationId, String payloadCodepage) {

        super(sslParam, smartDNS, eciPort, socketTimeOut);

        this.userName = userName;
        this.defaultUserName = userName;

        this.password = password;
        this.defaultPassword = password;

        this.clientCodepage = clientCodepage;
        this.payloadCodepage = payloadCodepage;
        this.sessionId = sessionId;
        this.noDisconnect = noDisconnect;
        this.applicationId = applicationId;
    }

    /**
     * The 4-byte length field counts itself, so a value of 104 yields a 100-byte body. Every read
     * failure resets state before rethrowing.
     */
    public Reply receive(XAIClientAppMon appMon) throws IOException {

        Reply reply;
        byte[] replyMessage;

        // Stays 0 in the logs when readInt itself fails.
        int l = 0;
        try {
            l = readInt(); // Network length: 4 bytes
            replyMessage = new byte[l - 4];
            readFully(replyMessage);

            if (appMon != null) {
                appMon.setReturnTimeStamp();
            }
        } catch (SocketTimeoutException ste) {
            Dump.log("During receive: " + ste.toString());
            stop();
            throw ste;
        } catch (NegativeArraySizeException nase) {
            Dump.log("Received corrupt message length: " + l + ", " + nase.toString());
            stop();
            throw nase;
        } catch (OutOfMemoryError oome) {
            Dump.log("Received corrupt message length: " + l + ", " + oome.toString());
            stop();
            throw oome;
        } catch (IOException e) {
            Dump.log("IOException during receive: " + e.toString());
            // we have to clean up the socket
            connected = false;
            started = false;
            super.disconnect();
            throw e;
        }

        reply = new Reply(replyMessage);

        if (Dump.getTrace() > 0) {
            StringBuilder stringBuilder = new StringBuilder(80);
            stringBuilder.append("Reply from CICS ECI, " + socketInfo() + ", session Id=");
            stringBuilder.append(sessionId);
            if (!applicationId.isEmpty()) {
                stringBuilder.append(", application Id=");
                stringBuilder.append(applicationId);
            }
            if (sessionName != null) {
                stringBuilder.append(", session name=");
                stringBuilder.append(sessionName);
            }
            stringBuilder.append(" RETL=" + (l - 4));
            Dump.log(stringBuilder.toString());
        }

        return reply;
    }

    /*
      * Send a request to the target
      * <br>Sends an ECI request to the target
      */
    public void send(Request request, XAIClientAppMon appMon)
            throws IOException {
        byte[] requestBuffer = request.getMessage();

        if (Dump.getTrace() >= 2) {
            byte[] data = request.getData();
            int dataLen = (data == null) ? 0 : data.length;

            // The header is the message minus the data: with a 120-byte message and 100 bytes of
            // data, the first 20 bytes are dumped in the ECI protocol code page and the data in
            // the payload code page.
            Dump.dumpBytes("Sending data to CICS (header) ", requestBuffer,
                    requestBuffer.length - dataLen, 2, CicsTransporter.ECI_PROTOCOL_PAGE);
            if (dataLen > 0) {
                Dump.dumpBytes("Sending data to CICS (payload) ", data, 2, payloadCodepage);
            }
        }

        if (Dump.getTrace() >= 1) {
            String programName = request.getProgramName();
            if (programName == null) {
                programName = request.getTransactionName();
            }
            Dump.log("Calling CICS ECI, " + socketInfo() + " BID=" + getTarget() + ",UID=" + userName + ",LS=" +
                    payloadCodepage + ",RPCPGM=" + programName + ",SL=" + requestBuffer.length);
        }

        // Stamped just before the write; setReturnTimeStamp in receive ends the measured round
        // trip.
        if (appMon != null) {
            appMon.setCallTimeStamp();
        }
        writeAndFlush(requestBuffer);
    }

    /**
     * Applies the overrides first, then makes sure the socket and the CICS session exist before
     * one exchange. start and connectToCics return at once when their step is already done.
     */
    public Reply sendReceive(Request request, Properties dynamicParameters,
                             AppMon appMon, int commareaLength) throws IOException, CicsException, TransporterException {

        boolean restart = false;

        String newUserName = getDynamicParameter(dynamicParameters, CicsConfiguration.CICS_ECI_USERID,
                defaultUserName);
        String newPassword = getDynamicParameter(dynamicParameters, CicsConfiguration.CICS_ECI_PASSWORD,
                defaultPassword);
        // If either credential differs from the current one, restart is set. Reverting to the
        // defaults also counts as a change.
        if (newUserName != null && !newUserName.equals(userName)) {
            userName = newUserName;
            restart = true;
        }
        if (newPassword != null && !newPassword.equals(password)) {
            password = newPassword;
            restart = true;
        }
        String newTransactionName = getDynamicParameter(dynamicParameters, CicsConfiguration.CICS_TRANSACTION_ID,
                null);
        // A transaction override is applied only when present; otherwise the request keeps the
        // name it was built with.
        if (newTransactionName != null) {
            request.setTransactionName(newTransactionName);
        }

        request.setCommareaLength(commareaLength);

        // If we do not have a appMon we are not interested in statistics
        XAIClientAppMon xappMon = null;
        // Any other monitor type, or null, leaves xappMon null, so send and receive record no
        // timestamps.
        if (appMon instanceof XAIClientAppMon) {
            xappMon = (XAIClientAppMon) appMon;
            xappMon.setApplicationName(getTarget());
            xappMon.setUserId(userName);
        }

        // start returns early while started is true, so without this stop the old socket and
        // session would stay in use with the new credentials.
        if (restart) {
            stop();
        }

        start();

        connectToCics();

        send(request, xappMon);

        return receive(xappMon);
    }

    /**
     * Examples: " ABC " gives "ABC", while "   ", a missing key or null properties give
     * defaultValue.
     */
    private static String getDynamicParameter(Properties dynamicParameters, String key, String defaultValue) {
        if (dynamicParameters == null) {
            return defaultValue;
        }

        String value = dynamicParameters.getProperty(key);
        if (value == null) {
            return defaultValue;
        }

        value = value.trim();
        if (value.length() > 0) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Starts an instance of the Session, inits outputStream, and inputStream, but does not !!
     * connect to CICS
     */
    protected void start() throws IOException, TransporterException {
        if (started) {
            return;
        }
        super.connect();
        started = true;
    }

    /**
     * Stops the Session, disconnects from ECI and closes output and input streams
     */
    public void stop() {
        if (noDisconnect) {
            Dump.log("Do not send session close to CICS");
        } else {
            disconnectFromCics();
        }
        started = false;
        connected = false;
        super.disconnect();
        // The next connection gets a new id, and the old session name is dropped with the session
        // it belonged to.
        sessionId++;
        sessionName = null;
    }

    /**
     * Connect to CICS
     */
    private void connectToCics() throws IOException, CicsException {

        // connected is set only at the end, so if send, receive or parseMessage throws, the next
        // call tries the connect again.
        if (connected) {
            return;
        }

        Request request = new Request(this, "CCIN");

        send(request, null);
        Reply reply = receive(null);

        if (Dump.getTrace() >= 2) {
            Dump.dumpBytes("Received data from CICS (header) ", reply.getResponse(), 2, CicsTransporter.ECI_PROTOCOL_PAGE);
        }

        reply.parseMessage();
        sessionName = reply.getSessionName();
        modeMicroFocus = reply.isModeMicroFocus();

        Dump.log("Connect to CICS ECI successful ," + socketInfo() + ", session name=" + sessionName);

        connected = true;
    }

    /**
     * Disconnect from CICS
     */
    private void disconnectFromCics() {

        // Cleared before sending, so when the nested receive fails and its handler calls stop,
        // this close sequence is not entered again.
        if (connected) {
            Dump.log("Disconnecting from the host...");
            connected = false;

            try {
                Request request = new Request(this, "CCIN", false);
                send(request, null);
                // Only in Micro Focus mode is a reply read; otherwise the reply line is logged
                // without reading from the socket.
                if (modeMicroFocus) {
                    Reply reply = receive(null);
                    if (Dump.getTrace() >= 2) {
                        Dump.dumpBytes("Received data from CICS (header) ", reply.getResponse(), 2, CicsTransporter.ECI_PROTOCOL_PAGE);
                    }
                } else {
                    StringBuilder stringBuilder = new StringBuilder(80);
                    stringBuilder.append("Reply from CICS ECI, " + socketInfo() + ", session Id=");
                    stringBuilder.append(sessionId);
                    if (!applicationId.isEmpty()) {
                        stringBuilder.append(", application Id=");
                        stringBuilder.append(applicationId);
                    }
                    if (sessionName != null) {
                        stringBuilder.append(", session name=");
                        stringBuilder.append(sessionName);
                    }
                    Dump.log(stringBuilder.toString());
                }
            } catch (IOException ioe) {
                // Logged and swallowed so that stop still goes on to drop the socket.
                Dump.loga("Disconnect from the host failed:" + ioe.toString());
            } finally {
                connected = false;
            }
        }
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public String getClientCodepage() {
        return clientCodepage;
    }

    public short getSessionId() {
        return (short) sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    /**
     * Runs a full start, connect and stop cycle and reports the outcome as text instead of
     * throwing; a successful ping also advances the session id.
     */
    public String ping() {
        String response;

        try {
            start();
            connectToCics();
            stop();
            response = new Date().toString() + " PING succeeded.";
        } catch (IOException | CicsException | TransporterException ioe) {
            response = "Error: " + ioe.toString();
        }

        return response;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
