package com.zallador.entirex.ims;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.appmon.XAIClientAppMon;
import com.zallador.entirex.base.ExtendedSettings;
import com.zallador.entirex.rpcbridge.SocketConnector;
import com.zallador.entirex.rpcbridge.TransporterException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Connect to IMS Connect. This class sends and receives messages from the
 * IMS Connect.
 */
public class IMSConnect extends SocketConnector {

    private static final String PASSWORD_REPLACE = "********";
    private static final int OFFSET_RACF_PASSWORD = 76;
    private String tranCode = null; // Transaction code
    private final String datastoreID; // is 8 bytes in the IMS Connect LL
    private final String ltermName; // is 8 bytes in the IMS Connect LL
    private final ArrayList<byte[]> segments = new ArrayList<>();

    // Optional IMS Connect fields
    private final String racfUserID; // is 8 bytes in the IMS Connect LL
    private final String racfGroupName; // is 8 bytes in the IMS Connect LL
    private final String password; // is 8 bytes in the IMS Connect LL
    private String exitID;
    private final byte syncLevel;    // None | Confirm | Sync point
    private final byte commitMode;   // Commit mode 0/1
    private final boolean sendOnly;    // Send only
    private final boolean resumeTpipe; // Resume TPIPE
    private boolean ackRequired;
    private boolean nakRequired;

    // Timer byte sent for all message types except MSG_TYPE_SEND
    private byte timer;
    private final boolean reRoute;         // Re-route to reRouteName
    private final boolean purgeAsync;      // Purge async messages
    private final String reRouteName;
    private int returnCode = 0;
    private int reasonCode = 0;

    // Control flags
    private final boolean useOldExit;                // Use sample exit
    private String modName;
    private boolean RSM;       // Request Status Message received
    private final Charset charset;

    // True if the charset encodes a blank as 0x20.
    private final boolean ascii;

    // Blank character in the charset.
    private final byte blank;

    // Check DFS response
    private final boolean checkdfs;
    private final String applName;
    private final boolean logExecutionTime;

    byte[] receive_id = new byte[8];
    byte[] receive_id2 = new byte[8];
    byte[] receive_segmentBytes16 = new byte[16];
    private XAIClientAppMon appMon;
    private long callTime;

    static final byte CM0 = 0x40; // Commit then send
    static final byte CM1 = 0x20; // Send then commit
    static final byte SL_NONE = 0x00;
    static final byte SL_CONFIRM = 0x01;
    static final byte SL_SYNCPT = 0x02;
    static final byte SL_PURGE = 0x04; // Purge async messages
    static final byte SL_REROUTE = 0x08; // Re-route
    static final byte IRM_F5_NONE = 0x00;
    static final byte IRM_F5_SINGLE = 0x01;
    static final byte IRM_F5_AUTO = 0x02;
    static final byte IRM_F5_NOAUTO = 0x04;
    static final byte IRM_F5_EBCDIC = 0x40;
    static final byte IRM_F5_OTMA = -128;
    public static final byte SOCKET_PERSISTENT = 0x10;
    public static final byte SOCKET_TYPE_TRANSACTION = 0x40;

    static final String MSG_TYPE_SEND = " ";
    static final String MSG_TYPE_SENDONLY = "S";
    static final String MSG_TYPE_ACK = "A";
    static final String MSG_TYPE_NAK = "N";
    static final String MSG_TYPE_DEALLOCATE = "D";
    static final String MSG_TYPE_RESUME_TPIPE = "R";
    static final String MSG_TYPE_CANCEL_TIMER = "C";

    /**
     * Constructor to connect to the IMS Connect server specified by host and port parameters.
     *
     * @param hostName       Host to connect to
     * @param portNumber     Port to connect to
     * @param datastoreID    Datastore name
     * @param ltermName      LTerm
     * @param racfUserID     RACF User ID
     * @param racfGroupName  RACF Group ID
     * @param password       RACF Password
     * @param syncLevel      synchronization level
     * @param commitMode     commit mode
     * @param sendOnly       SEND ONLY socket has been requested
     * @param resumeTpipe    RESUME TPIPE socket has been requested
     * @param purge          Async purge requested
     * @param reroute        Re-route to the reroute name
     * @param rerouteName    reroute name
     * @param useOldExit     Use old sample exit instead of new one
     * @param timeout        Timeout in milliseconds
     * @param checkDFS       check for DFS messages
     * @param applName       application name
     * @param exitName       Specify exit id
     * @param sslParams      SSL parameters
     * @param charset        Character Set
     */
    public IMSConnect(String hostName, int portNumber, String datastoreID, String ltermName, String racfUserID, String racfGroupName, String password, byte syncLevel,
                      byte commitMode, boolean sendOnly, boolean resumeTpipe, boolean purge, boolean reroute, String rerouteName, boolean useOldExit,
                      int timeout, boolean checkDFS, String applName, String exitName, String sslParams, Charset charset) {

        super(sslParams, hostName, portNumber, timeout);

        this.datastoreID = datastoreID;
        this.ltermName = ltermName;
        this.racfUserID = racfUserID;
        this.racfGroupName = racfGroupName;
        this.password = password;
        this.reRouteName = rerouteName;
        this.syncLevel = syncLevel;
        this.commitMode = commitMode;
        this.sendOnly = sendOnly;
        this.resumeTpipe = resumeTpipe;
        this.timer = 0;
        this.purgeAsync = purge;
        this.reRoute = reroute;
        this.useOldExit = useOldExit;
        // An explicit exit name wins over useOldExit, so useOldExit then changes only how replies
        // are framed, not the exit ID.
        if (exitName != null && exitName.length() > 0) {
            this.exitID = exitName;
        } else if (useOldExit) {
            this.exitID = "*SAMPLE*";
        } else {
            this.exitID = "*SAMPL1*";
        }
        this.checkdfs = checkDFS;
        this.applName = applName;
        this.logExecutionTime = ExtendedSettings.LOG_SERVICE_EXECUTIONTIME;
        this.charset = charset;
        // The first byte of a blank in the charset sets the padding byte. It also picks ASCII
        // (0x20) over the EBCDIC flag in the header.
        this.blank = " ".getBytes(charset)[0];
        this.ascii = blank == 0x20;
    }

    /**
     * Connect to IMS Connect. This will connect the socket and update the appMon with the relevant information
     * if it was set.
     *
     * @param programName program name reported to the appMon.
     *
     * @throws IOException
     * @throws TransporterException
     */
    public void connect(String programName) throws IOException, TransporterException {
        if (appMon != null) {
            appMon.setApplicationName(getTarget() + '/' + datastoreID);
            appMon.setUserId(racfUserID);
            appMon.setProgramName(programName.trim());
        }
        super.connect();
    }

    /**
     * Send ping request to IMS Connect.
     *
     * @param host        Host to connect
     * @param port        Port to connect
     * @param useOldExit  Should use older exit
     * @param exitName    Name of exit
     * @param timeout     Timeout in milliseconds
     * @param sslParams   SSL parameters
     *
     * @return string Response from IMS Connect
     *
     * @throws IMSException
     * @throws IOException
     * @throws TransporterException
     */
    public static String ping(String host, int port, boolean useOldExit, String exitName, int timeout, String sslParams) throws IMSException, IOException,
            TransporterException {

        // A ping sets no datastore, no LTERM and an empty user ID, and uses the platform default
        // charset.
        return new IMSConnect(host, port, null, null, "", null, null, SL_NONE, CM1, false, false, false, false,
                null, useOldExit, timeout, false, null, exitName, sslParams, Charset.defaultCharset()).ping();
    }

    /**
     * Send ping request to IMS Connect.
     *
     * @return string Response from IMS Connect
     *
     * @throws IMSException
     * @throws IOException
     * @throws TransporterException
     */
    public String ping() throws IMSException, IOException,
            TransporterException {
        connect("PING");
        long t = System.nanoTime();
        Dump.log("Sending ping request to " + socketInfo());
        send(MSG_TYPE_SEND, "PING IMS_CONNECT".getBytes(Charset.defaultCharset()), SOCKET_TYPE_TRANSACTION, "", null, 0);
        Dump.log("Receiving response from " + socketInfo());
        // Ping reads exactly one segment and no terminator.
        receive(true);
        if (logExecutionTime) {
            Dump.log((System.nanoTime() - t) / 1000 + " microseconds IMS Connect PING time", 0);
        }
        disconnect();
        return new String(getResponseAsByteArray(), Charset.defaultCharset());
    }

    //send a message without data (e.g. deallocate, ack or nak)
    public void send(String msgType, int useProgramNameLength) throws IOException, IMSException {
        // Control messages carry no text and use the persistent socket type. The timer byte comes
        // from setTimer, not from the socket timeout.
        send(msgType, null, SOCKET_PERSISTENT, "", null, useProgramNameLength);
    }

    /**
     * Utility method.
     *
     * @param s    string
     * @param b    Byte array
     * @param useProgramNameLength Length of program name
     *
     * @return s if a program name length is in use and s is not empty, else the first 8 bytes of b as a string
     */
    String retrieveProgramName(String s, byte[] b, int useProgramNameLength) throws IMSException {
        int len = retrieveProgNameLength(s, useProgramNameLength);
        if (len > 0) {
            return s;
        }
        return new String(b, 0, 8, charset);
    }

    private int retrieveProgNameLength(String programName, int useProgramNameLength) {
        int len = 0;
        if (useProgramNameLength > 0 && programName != null && programName.length() > 0) {
            len = useProgramNameLength;
        }
        return len;
    }

    /**
     * Send buffer.
     *
     * @param msgType    Message type
     * @param text       Byte array containing text
     * @param socketType The socket type
     * @param progName   Name of the program, i.e. IMS applications
     * @param dynamicParameters properties overriding the configured values
     * @param useProgramNameLength Length of the program name
     *
     * @throws IOException
     * @throws IMSException
     */
    public void send(String msgType, byte[] text, byte socketType, String progName, Properties dynamicParameters, int useProgramNameLength)
            throws IOException, IMSException {
        int segmentLength = computeSegmentLength(dynamicParameters);
        byte irm_f3 = 0;
        int progNameLen = retrieveProgNameLength(progName, useProgramNameLength);
        // The 88 bytes run from the prefix-length short through the application name field. A
        // re-route name adds 8 more, and this value is the one written as the prefix length.
        int prefixLength = 88; // Total length of fields before data length
        if (reRoute) {
            prefixLength += 8;
        }
        // Total length is prefixLength + 8: 4 bytes for the leading total-length int and 4 for the
        // end-of-message LL/ZZ pair written last. Each data segment adds its own 4-byte LL/ZZ
        // header.
        int totalLength = prefixLength + 8; // 4 for the total length and 4 for the terminator

        int segments = 0;
        if (text != null && text.length > 0) {
            int remainingLength = text.length;
            remainingLength += progNameLen; // Program name
            totalLength += progNameLen; // Program name
            // Counts segments by ceiling division of (text + program name) by segmentLength. With
            // 40000 bytes, no program name and the default 32500, two passes run: 40000 and then
            // 7500, giving 2 segments.
            while (remainingLength > 0) {
                remainingLength -= segmentLength;
                segments++;
            }
            totalLength += text.length;
            totalLength += 4 * segments;
        }

        ByteArrayOutputStream messageBuffer = new ByteArrayOutputStream(totalLength);
        DataOutputStream out = new DataOutputStream(messageBuffer);

        irm_f3 = syncLevel;
        if (purgeAsync) {
            irm_f3 |= SL_PURGE;
        }
        if (reRoute) {
            irm_f3 |= SL_REROUTE;
        }
        out.writeInt(totalLength);

        out.writeShort(prefixLength);

        // Set when a re-route name follows
        if (reRoute) {
            out.writeByte(1);
        } else {
            out.writeByte(0);
        }
        out.writeByte(0);

        // Exit identifier
        writeAlpha(out, exitID, 8);

        out.writeInt(0);

        // EBCDIC flag when the charset is not ASCII-based
        if (ascii) {
            out.writeByte(IRM_F5_NONE);
        } else {
            out.writeByte(IRM_F5_EBCDIC);
        }

        // Timer
        if (!MSG_TYPE_SEND.equals(msgType)) {
            out.writeByte(timer);
        } else {
            // Make sure IMS Connect times out one second before the socket timeout.
            int secs = (getSocketTimeout() / 1000) - 1;
            int mins = secs / 60;
            byte val;
            if (mins == 0) {
                val = (byte) (0x27 + secs); // 0x27 == 39
            } else if (mins >= 60) {
                val = (byte) 0x9e;
            } else {
                val = (byte) (0x62 + mins); // 0x62 == 98
            }
            out.writeByte(val);
        }

        out.writeByte(socketType);

        out.writeByte(0x00);
        writeAlpha(out, "", 8);

        out.writeByte(0x00);

        out.write(commitMode); // commit mode

        out.write(irm_f3); // sync level flags

        writeAlpha(out, msgType, 1); // message type
        writeAlpha(out, tranCode, 8);
        writeAlpha(out, getDynamicParameter(dynamicParameters, "ims.datastoreid", datastoreID), 8);
        writeAlpha(out, getDynamicParameter(dynamicParameters, "ims.lterm", ltermName), 8); // LTERM name
        writeAlpha(out, getDynamicParameter(dynamicParameters, "ims.userid", racfUserID), 8); // RACF User ID
        writeAlpha(out, getDynamicParameter(dynamicParameters, "ims.groupid", racfGroupName), 8); // RACF Group ID
        writeAlpha(out, getDynamicParameter(dynamicParameters, "ims.password", password), 8);
        writeAlpha(out, getDynamicParameter(dynamicParameters, "ims.applname", applName), 8);

        if (reRoute) {
            writeAlpha(out, reRouteName, 8);
        }

        // Add a segment to send
        if ((MSG_TYPE_SEND.equals(msgType) || MSG_TYPE_SENDONLY.equals(msgType)) && text != null && segments > 0) {
            // Runs only for send and send-only messages. ACK, NAK and other control messages
            // always go out with just the prefix and the end marker, even when text is passed.
            if (segments == 1) {
                out.writeShort(4 + text.length + progNameLen); // Total Length
                out.writeShort(0); // Flags
                writeAlpha(out, progName, progNameLen);
                out.write(text);
            } else {
                // We need at least two segments
                out.writeShort(4 + segmentLength); // Total Length
                out.writeShort(0); // Flags

                writeAlpha(out, progName, progNameLen);
                // The first segment carries the program name plus text, so its text slice is
                // segmentLength minus progNameLen. Each later segment holds only text.
                int index = segmentLength - progNameLen;
                out.write(text, 0, index);
                int remaining = text.length - index;
                while (remaining > 0) { // more than one segment?
                    if (remaining <= segmentLength) { // send left segment
                        out.writeShort(4 + remaining); // Total Length
                        out.writeShort(0); // Flags
                        out.write(text, index, remaining);
                        remaining = 0;
                    } else { // more than one appended segment
                        out.writeShort(4 + segmentLength); // Total Length
                        out.writeShort(0); // Flags
                        out.write(text, index, segmentLength);
                        remaining -= segmentLength;
                        index += segmentLength;
                    }
                }
            }
        }


        // end-of-message marker
        out.writeShort(4); // Total Length, //LL
        out.writeShort(0); // Flags, ZZ

        out.flush();

        byte[] data = messageBuffer.toByteArray();
        if (appMon != null || logExecutionTime) {
            callTime = System.nanoTime();
        }
        if (appMon != null) {
            appMon.setRequestLength(data.length);
            appMon.setCallTimeStamp(callTime);
        }
        super.writeAndFlush(data);
        if (Dump.getTrace() >= 2) {
            // Hide password in log
            byte[] pwdReplace = PASSWORD_REPLACE.getBytes(charset);
            // The length check keeps the arraycopy inside the buffer. The mask is applied only
            // after writeAndFlush, so the real password still reaches the socket and only the
            // trace copy is altered.
            if (data.length > OFFSET_RACF_PASSWORD + pwdReplace.length) {
                System.arraycopy(pwdReplace, 0, data, OFFSET_RACF_PASSWORD, pwdReplace.length);
            }
            Dump.dumpBytes("Sending data to IMS Connect ", data, 2, charset);
        }
        if (Dump.getTrace() >= 1) {
            Dump.log("Calling IMS Connect, " + socketInfo() + " BID=" + getTarget() + ",UID=" + getDynamicParameter(dynamicParameters, "ims.userid", racfUserID)
                    + ",LS=" + charset.name() + ",RPCPGM=" + progName);
        }

    }

    private int computeSegmentLength(Properties dynamicParameters) {
        if (dynamicParameters != null) {
            String s = dynamicParameters.getProperty("ims.segment.length");
            if (s != null) {
                try {
                    int i = Integer.parseInt(s);
                    // Accepts 100 through 32763, so that 4 bytes of LL/ZZ still fit in a signed
                    // 16-bit segment length. A bad or unparsable value falls back to 32500.
                    if (i < 100 || i > (32767 - 4)) {
                        Dump.log("Illegal value " + s + " for ims.segment.length, using default " + (32767 - 267));
                        return 32767 - 267;
                    } else {
                        Dump.log("Using segment length " + i);
                        return i;
                    }
                } catch (NumberFormatException nfe) {
                    Dump.log("Illegal value " + s + " for ims.segment.length, using default " + (32767 - 267));
                    return 32767 - 267;
                }
            }
        }
        return 32767 - 267;
    }

    private String getDynamicParameter(Properties dynamicParameters, String key, String defaultValue) {
        if (dynamicParameters == null) {
            return defaultValue;
        }
        return dynamicParameters.getProperty(key, defaultValue);
    }

    private void writeAlpha(DataOutputStream out, String s, int len) throws IOException, IMSException {
        // A zero length writes nothing, which is how an unused program name takes no space in the
        // message.
        if (len == 0) {
            return;
        }
        if (s == null) {
            s = "";
        }
        byte[] b = s.getBytes(charset);
        // Truncates one character at a time, so a multibyte character is never split. The field is
        // then padded to len with the charset's blank. A null string is written as all blanks.
        while (b.length > len) {
            s = s.substring(0, s.length() - 1);
            b = s.getBytes(charset);
        }
        out.write(b);
        int j = len - b.length;
        for (int i = 0; i < j; i++)
            out.write(blank);
    }

    private void receive() throws IOException, IMSException {
        receive(false);
    }


    /**
     * Receive from IMS Connect server.
     *
     * @param singleSegment If true expect a single segment in the response
     *
     * @throws IOException
     * @throws IMSException
     */
    private void receive(boolean singleSegment) throws IOException, IMSException {
        segments.clear();
        returnCode = 0;
        reasonCode = 0;
        RSM = false;
        int segLength;
        int totalLength = 0;
        ByteArrayOutputStream dumpBuffer = null;
        DataOutputStream dump = null;
        int logLevel = Dump.getTrace();
        // The newer exit prefixes each reply with a 4-byte total length. The old sample exit does
        // not, so the first short read there is already the first segment's LL.
        if (!useOldExit) {
            // The first four bytes hold the total message length
            totalLength = super.readInt();
            segLength = super.readShort();
            if (logLevel >= 2) {
                dumpBuffer = new ByteArrayOutputStream(segLength + 100);
                dump = new DataOutputStream(dumpBuffer);
                dump.writeInt(totalLength);
            }
        } else {
            segLength = super.readShort();
            if (logLevel >= 2) {
                dumpBuffer = new ByteArrayOutputStream(segLength + 100);
                dump = new DataOutputStream(dumpBuffer);
            }
        }
        if (appMon != null || logExecutionTime) {
            final long returnTime = System.nanoTime();
            if (appMon != null) {
                appMon.setReturnTimeStamp(returnTime);
            }
            if (logExecutionTime) {
                Dump.log((returnTime - callTime) / 1000 + " microseconds IMS Connect TCP/IP Transport time", 0);
            }
        }
        byte xsm_flg = super.readByte();
        byte flags2 = super.readByte();
        if (dump != null) {
            dump.writeShort(segLength);
            dump.writeByte(xsm_flg);
            dump.writeByte(flags2);
        }
        boolean done = singleSegment;
        byte[] segmentBytes = null;

        String dfsErrorMessage = null;

        String identifier = null;
        // A 20-byte segment (LL 4 + 16) may be a *REQMOD* or *REQSTS* control record. Otherwise
        // its 16 bytes are rebuilt into the reusable buffer as ordinary data. That buffer is
        // shared, so a later 20-byte reply overwrites an array still held in segments.
        if (segLength == 20) { // may be a *REQMOD* or *REQSTS* message
            super.readFully(receive_id);
            identifier = new String(receive_id, charset);
            if (identifier.equals("*REQMOD*")) {
                super.readFully(receive_id2);
                modName = new String(receive_id2, charset);
                if (dump != null) {
                    dump.write(receive_id);
                    dump.write(receive_id2);
                }
            } else if (identifier.equals("*REQSTS*")) { // Request Status Message
                // A status message ends the reply at once, and no *CSMOKY* terminator is read
                // after it.
                RSM = true;
                returnCode = super.readInt();
                reasonCode = super.readInt();
                if (dump != null) {
                    dump.write(receive_id);
                    dump.writeInt(returnCode);
                    dump.writeInt(reasonCode);
                }
                done = true;
            } else {
                segmentBytes = receive_segmentBytes16;
                System.arraycopy(receive_id, 0, segmentBytes, 0, 8);
                super.readFully(segmentBytes, 8, 8);
                if (dump != null) {
                    dump.write(segmentBytes);
                }
            }
        } else {
            segmentBytes = new byte[segLength - 4]; // we already read LL
            super.readFully(segmentBytes);
            if (dump != null) {
                dump.write(segmentBytes);
            }
        }

        // Check for DFS messages
        if (segmentBytes != null) {
            int index = 0;
            // If the first byte is neither ASCII nor EBCDIC 'D', a one-byte prefix is assumed. The
            // DFS text is then taken from offset 1 with the same count trimmed from the end.
            if ((segmentBytes[0] != 'D') && (segmentBytes[0] & 0xff) != 0xc4) {
                index = 1;
            }
            // A DFS reply is kept out of segments and raised as an IMSException only after the
            // rest of the reply has been read. A status message takes precedence over it.
            boolean dfsError = checkdfs ? new String(segmentBytes, index, 3, charset).equals("DFS") : false;
            if (dfsError) {
                dfsErrorMessage = new String(segmentBytes, index, (segmentBytes.length - 2 * index), charset);
            } else {
                segments.add(segmentBytes);
            }
        }
        // Reads LL-prefixed segments until the 8-byte *CSMOKY* end marker, which is never stored.
        // With singleSegment set, as for ping, this loop is skipped.
        while (!done) {

            int recordLength = super.readShort();

            // Get first 2-byte flags
            xsm_flg = super.readByte();
            flags2 = super.readByte();

            segmentBytes = new byte[recordLength - 4]; // we already read LL

            super.readFully(segmentBytes);
            if (dump != null) {
                dump.writeShort(recordLength);
                dump.writeByte(xsm_flg);
                dump.write(flags2);
                dump.write(segmentBytes);
            }
            if (segmentBytes.length == 8 && new String(segmentBytes, charset).equals("*CSMOKY*")) {
                done = true;
            } else {
                segments.add(segmentBytes);
            }
        }
        Dump.log("Reply from IMS Connect, " + socketInfo());
        if (dumpBuffer != null) {
            Dump.dumpBytes("Received data from IMS Connect " + socketInfo() + " ", dumpBuffer.toByteArray(), 2, charset.name());
        }

        // The ACK-required flag is taken from each reply, so it reflects only the latest reply.
        ackRequired = (xsm_flg & 0x20) == 0x20;

        if (RSM) {
            // Keep the connection for return codes 20, 40 and 44
            if (returnCode != 20 && returnCode != 40 && returnCode != 44) {
                disconnect();
            }
            String suffix = "";
            if (returnCode == 32 || returnCode == 36 || returnCode == 40) {
                suffix = " (IRM_TIMER value has expired)";
            } else if (returnCode == 44) {
                suffix = " (Cancel Timer has completed successfully)";
            } else if (returnCode == 4 || returnCode == 8 || returnCode == 12) {
                // Reason-code text is added only for return codes 4, 8 and 12. Any other code gets
                // no suffix.
                switch (reasonCode) {
                    case 4:
                        suffix = " (Input data exceeds buffer size)";
                        break;
                    case 5:
                        suffix = " (Negative length value)";
                        break;
                    case 6:
                        suffix = " (IRM length invalid)";
                        break;
                    case 7:
                        suffix = " (Total message length invalid)";
                        break;
                    case 8:
                        suffix = " (OTMA NAK with no sense code or RC)";
                        break;
                    case 9:
                        suffix = " (Contents of buffer invalid)";
                        break;
                    case 10:
                        suffix = " (Output data exceeds buffer size)";
                        break;
                    case 11:
                        suffix = " (Invalid unicode definition)";
                        break;
                    case 12:
                        suffix = " (Invalid message, no data)";
                        break;
                    case 16:
                        suffix = " (Do not know who client is)";
                        break;
                    case 20:
                        suffix = " (OTMA segment length error)";
                        break;
                    case 24:
                        suffix = " (FIC missing)";
                        break;
                    case 28:
                        suffix = " (LIC missing)";
                        break;
                    case 32:
                        suffix = " (Sequence number error)";
                        break;
                    case 34:
                        suffix = " (Unable to locate context token)";
                        break;
                    case 36:
                        suffix = " (Protocol error)";
                        break;
                    case 40:
                        suffix = " (Security violation)";
                        break;
                    case 44:
                        suffix = " (Message incomplete)";
                        break;
                    case 48:
                        suffix = " (Incorrect message length)";
                        break;
                    case 56:
                        suffix = " (Duplicate Client ID used; the client ID is currently in use)";
                        break;
                    case 57:
                        suffix = " (Invalid token is being used - internal error)";
                        break;
                    case 58:
                        suffix = " (Invalid client status - internal error)";
                        break;
                    case 59:
                        suffix = " (Cancel Timer completed successfully)";
                        break;
                    case 53:
                        suffix = " (Security failure - no password in OTMA user data header)";
                        break;
                    case 54:
                        suffix = " (Security failure - no user ID in OTMA security header)";
                        break;
                    case 55:
                        suffix = " (Security failure - no password in OTMA user data and no user ID in OTMA security header)";
                        break;
                    case 52:
                        suffix = " (Security failure - no security data in OTMA security header)";
                        break;
                    case 51:
                        suffix = " (Security failure - no OTMA security header)";
                        break;
                    case 60:
                        suffix = " (Component not found)";
                        break;
                    case 61:
                        suffix = " (Function not found)";
                        break;
                    case 62:
                        suffix = " (Datastore not found)";
                        break;
                    case 63:
                        suffix = " (IMS Connect in shutdown)";
                        break;
                    case 64:
                        suffix = " (Datastore/IMSplex in stop or close process)";
                        break;
                    case 65:
                        suffix = " (Datastore communication error)";
                        break;
                    case 66:
                        suffix = " (Datastore/IMSplex was stopped by command)";
                        break;
                    case 67:
                        suffix = " (Datastore/IMSplex communication error to pending client)";
                        break;
                    case 68:
                        suffix = " (Security failure)";
                        break;
                    case 69:
                        suffix = " (IMS Connect protocol error)";
                        break;
                    case 70:
                        suffix = " (Component not found)";
                        break;
                    case 71:
                        suffix = " (Function not found)";
                        break;
                    case 72:
                        suffix = " (Datastore not found)";
                        break;
                    case 73:
                        suffix = " (IMS Connect in shutdown)";
                        break;
                    case 74:
                        suffix = " (Datastore/IMSplex in stop or close process)";
                        break;
                    case 75:
                        suffix = " (Datastore communication error)";
                        break;
                    case 76:
                        suffix = " (Datastore/IMSplex was stopped by command)";
                        break;
                    case 77:
                        suffix = " (Datastore/IMSplex communication error to pending client)";
                        break;
                    case 78:
                        suffix = " (Security failure. RACF\u00AE call failed, IMS Connect call failed. See IMS Connect error message on system console)";
                        break;
                    case 79:
                        suffix = " (IMS Connect protocol error. See IMS Connect error message on system console)";
                        break;
                    case 80:
                        suffix = " (The IMSplex connection is not active. The STOPIP command was issued or the SCI address space is not active)";
                        break;
                    case 93:
                        suffix = " (Invalid commit mode of 1 specified on the RESUME TPIPE request)";
                        break;
                    case 94:
                        suffix = " (Request)";
                        break;
                    case 95:
                        suffix = " (Conversation)";
                        break;
                    case 96:
                        suffix = " (Request and conversation)";
                        break;
                    case 97:
                        suffix = " (Deallocate confirmed)";
                        break;
                    case 98:
                        suffix = " (Deallocate abort)";
                        break;
                    case 99:
                        suffix = " (Default reason code)";
                        break;
                }
            }
            throw new IMSException("IMS Connect returned error with return code " + returnCode + " and reason code " + reasonCode + suffix);
        } else if (dfsErrorMessage != null) {
            throw new IMSException("IMS returned DFS message: " + dfsErrorMessage);
        }
    }

    /**
     * Concatenate multiple byte array segments into single byte array.
     *
     * @return Byte array response
     */
    public byte[] getResponseAsByteArray() {
        // A single segment is returned as is, with no copy made. Otherwise every segment is joined
        // in arrival order, and an empty list gives an empty array.
        if (segments.size() == 1) {
            byte[] result = segments.get(0);
            if (appMon != null) {
                appMon.setReplyLength(result.length);
            }
            return result;
        }
        Iterator<byte[]> it = segments.iterator();
        int len = 0;
        while (it.hasNext()) {
            final byte[] b = it.next();
            len += b.length;
        }
        final byte[] result = new byte[len];
        int index = 0;
        it = segments.iterator();
        while (it.hasNext()) {
            final byte[] b = it.next();
            System.arraycopy(b, 0, result, index, b.length);
            index += b.length;
        }
        if (appMon != null) {
            appMon.setReplyLength(result.length);
        }
        return result;
    }

    /**
     * Send and receive buffer from IMS Connect to run an IMS program.
     *
     * @param progName   Name of the program to run
     * @param tranText   byte array to be used
     * @param dynamicParameters properties overriding the configured values
     * @param useProgramNameLength Length of the program name
     *
     * @throws IOException
     * @throws IMSException
     */
    public void sendReceive(String progName, byte[] tranText, Properties dynamicParameters, int useProgramNameLength) throws IOException, IMSException {
        // The transaction code sent in the header is the program name for this call. It is kept
        // for toString and later ACK/NAK sends.
        tranCode = progName;
        send(MSG_TYPE_SEND, tranText, SOCKET_PERSISTENT, progName, dynamicParameters, useProgramNameLength);

        receive();
        boolean forceNAK = false;
        // Acknowledge replies as long as IMS Connect requires it
        while (!isRSM()) {
            if (isAckRequired() && (isNakRequired() || forceNAK)) {
                Dump.log("Sending NAK...");
                setTimer((byte) 0xE9);
                send(MSG_TYPE_NAK, useProgramNameLength);
            } else if (isAckRequired()) {
                Dump.log("Sending ACK...");
                setTimer((byte) 0xE9);
                send(MSG_TYPE_ACK, useProgramNameLength);
            }

            if (!isAckRequired()) {
                break;
            }
            Dump.log("Receiving ACK/NAK response...");
            receive();
        }
        Dump.log("IMS Connect status code: " + returnCode + "(X'" + Integer.toHexString(returnCode) + "'), reason code: " + reasonCode + "(X'"
                + Integer.toHexString(reasonCode) + "')");
    }

    /**
     * Returns a string representation of the IMS Connect details and message information.
     */
    @Override
    public String toString() {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        pw.println("IMS Connect information:");
        pw.println("\tHost      :\t" + getTarget());
        pw.println("\texitID    :\t" + exitID);
        pw.print("\tsyncLevel :\t");
        switch (syncLevel) {
            case SL_NONE:
                pw.print("NONE\n");
                break;
            case SL_CONFIRM:
                pw.print("CONFIRM\n");
                break;
            case SL_SYNCPT:
                pw.print("SYNCPOINT\n");
                break;
            default:
                pw.print("UNKNOWN\n");
                break;
        }
        pw.print("\tcommitMode:\t");
        switch (commitMode) {
            case CM0:
                pw.print("0 - COMMIT THEN SEND\n");
                break;
            case CM1:
                pw.print("1 - SEND THEN COMMIT\n");
                break;
            default:
                pw.print("UNKNOWN!\n");
                break;
        }
        pw.println("\tSend Only:\t" + sendOnly);
        pw.println("\tPurge    :\t" + purgeAsync);
        pw.println("\tReRoute   :\t" + reRoute);
        if (reRoute) {
            pw.println("\t      Name:\t" + reRouteName);
        }

        pw.print("IMS information:\n");
        pw.println("\tDatastore :\t" + datastoreID);
        pw.println("\tLTerm     :\t" + ltermName);
        if (resumeTpipe) {
            pw.println("RESUME TPIPE");
        } else {
            pw.println("Transaction information:");
            pw.println("\tCode      :\t" + tranCode);
        }
        pw.flush();
        return sw.getBuffer().toString();
    }

    /**
     * Returns the live list, which the next receive clears and refills.
     */
    public ArrayList<byte[]> getResponse() {
        return segments;
    }

    public boolean isResumeTpipe() {
        return resumeTpipe;
    }

    public boolean isSendOnly() {
        return sendOnly;
    }

    public boolean isAckRequired() {
        return ackRequired;
    }

    public boolean isNakRequired() {
        return nakRequired;
    }

    public void setTimer(byte value) {
        timer = value;
    }

    public boolean isRSM() {
        return RSM;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getModName() {
        return modName;
    }

    /**
     * Only an XAIClientAppMon is kept. Any other monitor, including null, leaves the current one
     * unchanged.
     */
    public void setAppMon(AppMon appMon) {
        if (appMon instanceof XAIClientAppMon) {
            this.appMon = (XAIClientAppMon) appMon;
        }
    }
}
