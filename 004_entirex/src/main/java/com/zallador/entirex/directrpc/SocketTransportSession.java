/*
 * Parses binary broker requests that arrive on a non-blocking socket channel, checks them against
 * the configured security callback, dispatches each one to a Processor, and builds the matching
 * binary replies. SocketListener drives the session through processRead and processWrite, and
 * processRead hands each complete request buffer to processRequest. processRequest decodes a fixed
 * prefix, a string record of key=value pairs, and optional data, extended and binary records. The
 * fields set while parsing (function, puid, charsets, byte order, compression level, API version,
 * security token) stay in place until the next request and are read back by processReply.
 * processReply runs on the reply worker pool and writes a header, payload, string record, binary
 * record and error text as one gathered write. socketHandler has to be assigned before any read or
 * write callback runs, because no code in this class sets it.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.directrpc.worker.WorkerPool;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Transport session for Sockets.
 */
public abstract class SocketTransportSession extends TransportSession {

    /**
     * Selection key of this session's channel; it is cancelled whenever a reply or a buffered
     * write fails.
     */
    private final SelectionKey key;
    /**
     * Set only when the request carried an all-zero puid; processReply returns it to the client as
     * PU.
     */
    private String newpuid;
    /**
     * Holds the 28 puid bytes read from offset 16 of each request; the same array is reused for
     * every request.
     */
    private byte[] puidarray = new byte[28];
    private byte spfxCharset;
    private byte spfxVersion;
    private byte spfxLen;
    private String function;
    private String option;
    private String service;
    private String convid;
    private long wait;
    private int apiVersion;
    private String userid;
    private String puid;
    protected final State state;
    /**
     * Flag word of the request, always read big-endian; its bits select pub-sub rejection,
     * receive-all and AppMon, and they also shape the last byte of the reply signature.
     */
    private int replySignature;
    /**
     * Maximum error text length requested through ETXL=; 0 means the error text is neither
     * truncated nor sent as a separate record.
     */
    private int errorTextLen;
    private Charset charsetForSpfx;
    private Charset charsetForData;
    /**
     * Byte order chosen by the client's order byte; the offset and length fields of both the
     * request and the reply follow it.
     */
    private boolean bigEndian;
    private final Compression compression;
    /**
     * Level from CP= in the request; a nonzero value makes processReply compress the reply payload
     * at the same level.
     */
    private int compressionLevel;
    private boolean receiveAll;
    protected SocketHandler socketHandler;
    /**
     * True only when AppMon is enabled in the configuration and the client set the AppMon bit; it
     * adds 0x04 to the reply signature.
     */
    private boolean appMonSpfx;
    private boolean appMonEnabled;
    protected final String socketAddress;
    protected final SocketChannel socketChannel;
    protected final Processor processor;
    private final SocketListener socketListener;
    private final EncodeDecode encodeDecode;
    private final WorkerPool workerpoolReply;
    /**
     * Reused by every reply of this session for the header and any AppMon string; if content does
     * not fit in the 4 KiB, the overflow exception is caught in processReply and the channel is
     * closed.
     */
    private final ByteBuffer replyBuffer = ByteBuffer.allocate(4 * 1024);
    private String atype;
    private final SecurityInterface securityCallback;
    private boolean isKernelVersionCall;
    /**
     * Security token of the current request; when it is non-null after the security check, it is
     * returned to the client as a binary record.
     */
    private byte[] securityToken;
    private final ParticipantFactory participantFactory;
    private boolean registerAllowed;

    /**
     * Registers the session with the shared state, then gets a processor bound to it; the channel
     * is taken from the key, so the key must belong to a SocketChannel or the cast fails.
     */
    public SocketTransportSession(State state, SelectionKey key, SocketListener socketListener) {
        super(state.getLogger());
        this.socketListener = socketListener;
        this.state = state;
        this.key = key;
        state.addSocketTransportSession(this);
        this.processor = state.createProcessor(this);
        this.socketChannel = (SocketChannel) key.channel();
        Socket socket = this.socketChannel.socket();
        this.socketAddress = socket.toString();
        try {
            // Nagle is turned off so small replies are sent at once; if this fails, the failure is
            // only logged and the session still works.
            socket.setTcpNoDelay(true);
        } catch (SocketException e) {
            logger.logWarning(e.toString());
        }
        this.encodeDecode = state.getEncodeDecode();
        this.compression = new Compression(logger);
        this.workerpoolReply = state.getWorkerPoolReply();
        this.securityCallback = state.getSecurityCallback();
        this.participantFactory = state.getParticipantFactory();
        this.registerAllowed = state.isRegisterAllowed();
    }

    @Override
    protected void cleanup() {
       // When no handler was ever attached there is no socket to close, so cleanup does nothing.
       if (socketHandler != null){
            socketHandler.closeSocket(null,"stop(): closing socket",false);
            }
    }

    // react to key.isWritable() from SocketListener
    public void processWrite() {
        try {
            // Flushes output that was queued earlier; an IOException closes the socket and reports
            // the error text.
            socketHandler.writeViaSelect();
        } catch (IOException e) {
            socketHandler.closeSocket(e.toString(),"Exception during write processing: ",true);
        }
    }

    // react to key.isReadable() from SocketListener
    public void processRead() {

        // Re-read on every request, so a change to the AppMon setting takes effect with the next
        // request.
        appMonEnabled = state.getConfig().isAppmondcEnabledInternal();
        ByteBuffer buffer = socketHandler.readFromSocket();
        // A null buffer means nothing is ready to be processed, and the call returns without
        // parsing.
        if (buffer != null) {
            try {
                processRequest(buffer);
            } catch (RuntimeException | EncodeDecodeException | IOException | OutOfMemoryError e) {
                socketHandler.closeSocket(e.toString(), "Exception during read processing: ", true);
            }
        }
    }

    /**
     * Reads the request prefix in a fixed order, because each field's position depends on
     * spfxVersion. Record offsets are relative to the end of the TCP send header. Rejections found
     * after the charset is known go through processor.exception and return early; malformed
     * numbers or offsets throw and close the socket in processRead.
     */
    private void processRequest(ByteBuffer buffer) throws IOException, EncodeDecodeException {
        // Entry time is taken only when AppMon is on, since only AppMonData uses it.
        final long brokerTimeEntry = appMonEnabled ? System.nanoTime() : 0;
        // A new sequence id is taken for each request and returned as SEQID in the reply.
        seqid = Long.toString(state.incrementSeqid());
        // Cleared so that an early return does not leave the function of the previous request in
        // place for the reply.
        function = "";

        buffer.position(16);
        buffer.get(puidarray);
        spfxCharset = buffer.get();
        // The charset byte decides how the prefix strings are decoded; an unknown value closes the
        // socket, because no error reply can be encoded without a charset.
        switch (spfxCharset) {
            case Constants.ASCII_88591:
                charsetForSpfx = state.getWindowsUnixDefaultCharset();
                break;
            case Constants.EBCDIC_IBM:
                charsetForSpfx = state.getIbmMainframeDefaultCharset();
                break;
            case Constants.EBCDIC_SNI:
                charsetForSpfx = state.getSiemensMainframeDefaultCharset();
                break;
            default:
                socketHandler.closeSocket(null,"Character set for " + Byte.toString(spfxCharset) +
                        " not available", true);
                return;
        }
        int bufferLength = socketHandler.getLengthOfRequest();
        // The debug dump reads from position 0 and then restores the position, so parsing resumes
        // at the order byte.
        if (logger.debugEnabled()) {
            int p = buffer.position();
            byte[] ba = new byte[bufferLength];
            buffer.position(0);
            buffer.get(ba);
            logger.dumpBytes("Request data ", ba, charsetForSpfx);
            buffer.position(p);
        }
        int order = buffer.get();
        // Only the value 1 means big-endian; any other byte is treated as little-endian.
        bigEndian = (order == 1);
        spfxVersion = buffer.get();
        spfxLen = buffer.get();
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        final int offString = buffer.getInt();
        final int offData = buffer.getInt();
        // replySignature is always big-endian, so a little-endian client has the order switched
        // around this single read and then restored.
        if (!bigEndian) {
            buffer.order(ByteOrder.BIG_ENDIAN);
        }
        replySignature = buffer.getInt();
        if (!bigEndian) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        if ((replySignature & Constants.PUB_SUB_REQUEST) != 0) {
            processor.exception(Errors.NO_PUB_SUB, null);
            return;
        }
        receiveAll = (replySignature & Constants.RECEIVE_ALL_REQUEST) != 0;
        appMonSpfx = appMonEnabled && ((replySignature & Constants.APP_MON_REQUEST) != 0);
        int offBinary = 0;
        int lenTotal = 0;
        int dataLen = 0;
        int lenBinary = 0;
        int extendedLen = 0;
        int offExtended = 0;
        // Versions above 2 carry offBinary and lenTotal. Older ones derive lenTotal from the
        // received length: with 200 bytes received, the total is 200 minus the send header length
        // plus 4.
        if (spfxVersion > 2) {
            offBinary = buffer.getInt();
            lenTotal = buffer.getInt();
        } else {
            // add 4 bytes to the length derived from the request
            lenTotal = bufferLength - Constants.TCP_SEND_HEADER_LEN + 4;
        }
        // Versions up to 4 map to API version spfxVersion−1, so version 3 gives 2. Version 5 and
        // above start at 0 until an API= key overrides it.
        if (spfxVersion <= 4) {
            apiVersion = spfxVersion - 1;
        } else {
            apiVersion = 0;
        }

        // API version 1, which is spfxVersion 2, is refused before any further fields are read.
        if (apiVersion == 1) {
            processor.exception(Errors.INVALID_API_VERSION, "1");
            return;
        }
        // From version 5 on, two security bytes follow. The AES and exit modes require a security
        // callback, and the no-security mode requires that none is configured; any other value is
        // rejected and shown in hex.
        if (spfxVersion >= 5) {
            buffer.get(); // connectSecurityExit
            byte security = buffer.get(); // securitySysFlag
            switch (security) {
                case Constants.SEC_EXIT_SAG: // OK, AES security
                    if (securityCallback == null) {
                        processor.exception(Errors.INCONSISTENT_SECURITY, "");
                        return;
                    }
                    break;
                case Constants.SEC_EXIT_YES: // OK, only security exit
                    if (securityCallback == null) {
                        processor.exception(Errors.INCONSISTENT_SECURITY, "");
                        return;
                    }
                    else if (apiVersion >= 8) {
                        processor.exception(Errors.INCONSISTENT_SECURITY, ", user security exit not supported");
                        return;
                    }
                    break;
                case Constants.SEC_EXIT_NO: // no security
                    if (securityCallback != null) {
                        processor.exception(Errors.INCONSISTENT_SECURITY, "");
                        return;
                    }
                    break;
                default:
                    logger.logDebug("");
                    processor.exception(Errors.INCONSISTENT_SECURITY,
                            ", invalid security value " +
                                    String.format("%02X ", security));
                    return;
            }
            // securityAttribs is skipped. Version 9 adds offExtended and lenExtended (the latter
            // is skipped), and version 10 adds 4 more reserved bytes.
            buffer.getShort(); // securityAttribs
            if (spfxVersion >= 9) {
                offExtended = buffer.getInt(); // offExtended
                buffer.position(buffer.position() + 4); // lenExtended
                if (spfxVersion >= 10) {
                    buffer.position(buffer.position() + 4); // reserved for NT records
                }
            }
        }
        // The upper version bound is checked only after the version-dependent fields are consumed,
        // so an unsupported version still gets an error reply.
        if (spfxVersion > Constants.MAX_SPFX_VERSION) {
            processor.exception(Errors.SPFX_ERROR, Byte.toString(spfxVersion));
            return;
        }
        // For version 3 and above, the data ends where the string record begins; with offData 60
        // and offString 100, dataLen is 40. Older versions let the data run to lenTotal.
        if (offData > 0) {
            if (spfxVersion > 2) {
                dataLen = offString - offData;
            } else {
                dataLen = lenTotal - offData;
            }
        }
        if (offExtended > 0) {
            // extended record before string record
            extendedLen = offString - dataLen - spfxLen;
        }
        if (offBinary > 0) {
            // Binary records run from offBinary to the end of the request.
            lenBinary = lenTotal - offBinary;
        }
        // The string record takes whatever is left: lenTotal 300 minus extended 20, spfx 60, data
        // 40 and binary 36 leaves 144.
        int lenString = lenTotal - extendedLen - spfxLen - dataLen - lenBinary;
        puid = null;
        // An all-zero puid means the client has none yet; a single nonzero byte makes the whole
        // 28-byte array be decoded.
        for (int i = 0; i < 28; i++) {
            if (puidarray[i] != 0) {
                puid = EncodeDecode.bytesToString(puidarray, charsetForSpfx);
                break;
            }
        }
        newpuid = null;
        if (puid == null) {
            // A generated puid is used for this request and also kept in newpuid, so the reply can
            // hand it to the client.
            newpuid = createPuid(state);
            puid = newpuid;
        }

        // The final byte of the string record is excluded (lenString − 1) when decoding.
        String api = EncodeDecode.bytesToString(buffer, offString + Constants.TCP_SEND_HEADER_LEN, lenString - 1, charsetForSpfx);
        // If LSACI specified switch to new charset
        String s = Util.find(api, "LSACI=");
        // LSACI= changes the prefix charset, and the string record is decoded again with it; an
        // invalid value is only logged and the original charset is kept.
        if (!s.isEmpty()) {
            try {
                Charset cs = encodeDecode.loadCharset(s, charsetForSpfx);
                api = EncodeDecode.bytesToString(buffer, offString + Constants.TCP_SEND_HEADER_LEN, lenString - 1, cs);
                charsetForSpfx = cs;
            } catch (EncodeDecodeException e) {
                logger.logError("Invalid value LSACI=" + s, e);
            }
        }

        // The function name is upper-cased, so all later comparisons match in any case; KERNELVERS
        // skips the security check below.
        function = Util.findToUpper(api, "F=");
        isKernelVersionCall = function.equals("KERNELVERS");
        if (logger.infoEnabled()) {
            logger.log(function + "(PU=" + puid + ',' + api + ')');
        }
        // Message data uses the prefix charset unless LS= names another one; an LS= value that
        // cannot be loaded is rejected with ILLEGAL_LS.
        charsetForData = charsetForSpfx;
        s = Util.find(api, "LS=");
        if (s.length() > 0) {
            try {
                charsetForData = encodeDecode.loadCharset(s);
            } catch (EncodeDecodeException e) {
                processor.exception(Errors.ILLEGAL_LS, s);
                return;
            }
        }

        s = Util.findToUpper(api, ",W=");
        // Wait time defaults to 0 when no ",W=" key is present; otherwise it is converted by
        // Util.getTime.
        wait = 0;
        if (s.length() > 0) {
            wait = Util.getTime(s);
        }
        option = Util.findToUpper(api, "OP=");
        userid = Util.find(api, "UID=");
        String token = Util.find(api, "TK=");
        atype = Util.find(api, "ATYPE=");

        // The service name is SC/SN/SV and is set only when all three keys are present; with any
        // one missing it stays null. The capacity allows three 32-character parts and two slashes.
        StringBuilder sb = new StringBuilder(3 * 32 + 2);
        service = null;
        s = Util.find(api, "SC=");
        if (s.length() != 0) {
            sb.append(s);
            sb.append('/');
            s = Util.find(api, "SN=");
            if (s.length() != 0) {
                sb.append(s);
                sb.append('/');
                s = Util.find(api, "SV=");
                if (s.length() != 0) {
                    sb.append(s);
                    service = sb.toString();
                }
            }
        }

        convid = Util.findToUpper(api, "CID=");
        s = Util.find(api, "ETXL=");
        // ETXL and RL are parsed with Integer.parseInt; a non-numeric value throws a
        // NumberFormatException, which closes the socket in processRead.
        if (s.length() > 0) {
            errorTextLen = Integer.parseInt(s);
        } else {
            errorTextLen = 0;
        }
        int receiveLength = 0;
        if (receiveAll) {
            // With SEND/ALL the receive length is unlimited, and any RL= value is ignored.
            receiveLength = Integer.MAX_VALUE; // in case of SEND/ALL
        } else {
            s = Util.find(api, "RL=");
            if (s.length() > 0) {
                receiveLength = Integer.parseInt(s);
            }
        }

        // An explicit API= key overrides the version derived from spfxVersion; all later version
        // checks, including the one at the reply, use this value.
        if ((s = Util.find(api, "API=")).length() > 0) {
            apiVersion = Integer.parseInt(s);
        }
        boolean roaming = "YES".equals(Util.find(api, "RM="));
        ByteBuffer messageData;
        if (dataLen > 0) {
            // The data is a duplicate view of the request buffer limited to the data record, so no
            // bytes are copied and the parse position of the request stays untouched.
            messageData = buffer.duplicate();
            int pos = offData + Constants.TCP_SEND_HEADER_LEN;
            messageData.position(pos).limit(pos + dataLen);
        }
        else {
            messageData = Util.EMPTY_BUFFER;
        }

        // AppMon data only if enabled and requested by the client
        if (appMonEnabled && "YES".equals(Util.find(api, "APPMON="))) {
            if (extendedLen > 0) {
                setAppMonData(new AppMonData(state, EncodeDecode.bytesToString(buffer, offExtended + Constants.TCP_SEND_HEADER_LEN, extendedLen,
                        charsetForSpfx), Util.find(api, "ANAME="), Util.find(api, "ANODE="), userid,
                        service, brokerTimeEntry));
            }
            else {
                setAppMonData(new AppMonData(state, "", Util.find(api, "ANAME="), Util.find(api, "ANODE="), userid,
                        service, brokerTimeEntry));
            }
        }
        else {
            setAppMonData(null);
        }
        if (logger.debugEnabled()) {
            logger.log("API version " + apiVersion);
        }
        // The final API version, which may come from API=, is bounded here, before any data is
        // decoded or decompressed.
        if (apiVersion > Constants.MAX_APIVERSION) {
            processor.exception(Errors.INVALID_API_VERSION, Integer.toString(apiVersion));
            return;
        }

        s = Util.find(api, "EL=");
        int el = 0;
        // EL= takes effect only when data is present; a positive value sends the data view through
        // Security.cbtenc, and el is also passed on to the SEND and RECEIVE processing.
        if (s.length() > 0 && messageData.remaining() > 0) {
            el = Integer.parseInt(s);
            if (el > 0) {
                Security.cbtenc(messageData);
            }
        }
        s = Util.find(api, "CP=");
        // CP= is honoured only with data present; the level is kept so the reply is compressed the
        // same way. With UCL= present, the data is decompressed to that uncompressed length.
        // Without CP= or without data, the level is reset to 0.
        if (s.length() > 0 && messageData.remaining() > 0) {
            compressionLevel = Integer.parseInt(s);
            s = Util.find(api, "UCL=");
            if (s.length() > 0) {
                messageData = ByteBuffer.wrap(
                        compression.decompress(compressionLevel, Util.getByteArray(messageData), Integer.parseInt(s)));
            }
        } else {
            compressionLevel = 0;
        }

        // lenBinary is remaining buffer <binaryRecords>
        securityToken = null;
        String password = null;
        // Binary records are parsed only when a security callback exists; otherwise they are
        // ignored.
        if (lenBinary > 0 && securityCallback != null) {
            int binaryStart = offBinary + Constants.TCP_SEND_HEADER_LEN;
            // The record area must start at or after the send header and fit inside the buffer; a
            // negative offBinary or an oversized lenBinary closes the socket through processRead.
            if (binaryStart < Constants.TCP_SEND_HEADER_LEN || lenBinary > buffer.limit() - binaryStart) {
                throw new IOException("Invalid binary record offset " + offBinary + " or length " + lenBinary);
            }
            byte[] binary = new byte[lenBinary];
            buffer.position(binaryStart);
            buffer.get(binary);
            ByteBuffer bin = ByteBuffer.wrap(binary);
            if (!bigEndian) {
                bin.order(ByteOrder.LITTLE_ENDIAN);
            }
            if (logger.traceEnabled()) {
                logger.dumpBytes("Binary data ", bin, charsetForSpfx);
            }
            // Each record is a 2-byte type and a 2-byte length followed by its bytes, in the
            // client's byte order. A length that is negative or longer than what remains throws,
            // and an area shorter than 4 bytes fails on the first read.
            do {
                int type = bin.getShort(); // <binaryType>
                int len = bin.getShort(); // <binaryLen>
                if (logger.traceEnabled()) {
                    logger.log("Binary data len=" + len + ",type=" + type);
                }
                if (len < 0 || len > bin.remaining()) {
                    throw new IOException("Invalid binary data len=" + len + ",type=" + type);
                }
                switch (type) {
                    case Constants.BIN_NEWPASSWORD: // <binaryRecordNewPwd>
                        // A new-password record is always rejected, and processing stops here.
                        processor.exception(Errors.NO_NEWPASSWORD, null);
                        return;
                    case Constants.BIN_PASSWORD: // <binaryRecordEncPwd>
                        byte[] pwd = new byte[len];
                        bin.get(pwd);
                        // The password is decrypted in two stages, first with the user id and API
                        // version, then as a security-exit value; it is then decoded in the prefix
                        // charset and trimmed.
                        password = new String(Security.decryptSecExit(
                                Security.decryptStub(userid, pwd, apiVersion)), charsetForSpfx).trim();
                        break;
                    case Constants.BIN_SECTOKEN: // <binaryRecordSecToken>
                        securityToken = new byte[len];
                        bin.get(securityToken);
                        // A token of the wrong length is dropped, so the request is treated as if
                        // it carried no token.
                        if (securityToken.length != Constants.SECURITY_TOKEN_LENGTH) {
                            securityToken = null;
                        }
                        break;
                    default:
                        // Unknown record types are skipped by their declared length.
                        bin.position(bin.position() + len);
                        break;
                }
            } while (bin.hasRemaining());
        }

        // KERNELVERS calls and sessions without a security callback skip participant and password
        // checks entirely.
        if (securityCallback != null && !isKernelVersionCall) {
            // Check if Security Token matches Participant
            if (function.equals("LOGOFF")) {
                // LOGOFF removes the participant before dispatch, without any token comparison.
                participantFactory.removeParticipant(userid, token, puid);
            }
            else {
                Participant p = participantFactory.getParticipant(userid, token, puid);
                if (p != null) {
                    p.noActivity();
                }
                // The client must authenticate again when no participant exists or its token
                // differs from the one sent. Without a password, only LOGON reaches the callback
                // check; every other function gets LOGON_REQUIRED.
                if (p == null || !Arrays.equals(securityToken, p.getSecurityToken())) {
                    if ((password == null) && !function.equals("LOGON")) {
                        processor.exception(Errors.LOGON_REQUIRED, null);
                        return;
                    }
                    if (!securityCallback.check(userid, password)) {
                        processor.exception(Errors.BAD_USERID, null);
                        return;
                    }
                    // A new participant is created, or an existing one has its token renewed; the
                    // resulting token is stored so the reply returns it as a binary record.
                    if (p == null) {
                        p = participantFactory.createParticipant(userid, token, puid);
                    }
                    else {
                        p.updateSecurityToken();
                    }
                    securityToken = p.getSecurityToken();
                }
            }
        }

        try {
            // Dispatches on the function name; a RuntimeException from the processor becomes an
            // error reply at the catch below, and the socket stays open.
            if (isKernelVersionCall) {
                processor.kernelversion(option, service, bigEndian, charsetForSpfx);
            } else if (function.equals("SEND")) {
                Charset c;
                // ETBCIS command services use the SPFX charset
                if ("SAG/ETBCIS/CMD".equals(service) || "SAG/ETBCIS/INFO".equals(service) ||
                        "SAG/ETBCIS/USER-INFO".equals(service)) {
                    c = charsetForSpfx;
                } else {
                    c = charsetForData;
                }
                String corid = Util.find(api, "CORID=");
                // Empty CORID and MSGID values are passed on as null rather than as empty strings.
                if (corid.isEmpty()) {
                    corid = null;
                }
                String msgid = Util.find(api, "MSGID=");
                if (msgid.isEmpty()) {
                    msgid = null;
                }
                Message message = new Message(messageData, c, userid, el, msgid, corid);
                message.setBigEndian(bigEndian);
                processor.send(userid, token, puid, convid, service, message, wait, option, receiveLength, roaming, Util
                        .find(api, "UOWID="));
            } else if (function.equals("RECEIVE")) {
                processor.receive(userid, token, puid, convid, charsetForData, wait, option, service, receiveLength, el);
            } else if (function.equals("LOGON")) {
                processor.logon(userid, token, puid);
            } else if (function.equals("LOGOFF")) {
                processor.logoff(userid, token, puid);
            } else if (function.equals("REGISTER")) {
                // REGISTER is refused unless registration is allowed. An RPC= value starting with
                // Y registers an RPC server, any other value an ACI server, and without RPC= the
                // server may be either.
                if (registerAllowed) {
                    BrokerService.RPCServerFlag rpcFlag = BrokerService.RPCServerFlag.ACI_OR_RPC;
                    String serverDescr = "Server";
                    s = Util.find(api, "RPC=");
                    if (!s.isEmpty()) {
                        rpcFlag = s.startsWith("Y") ? BrokerService.RPCServerFlag.RPC : BrokerService.RPCServerFlag.ACI;
                        serverDescr = s.startsWith("Y") ? "RPC Server" : "ACI Server";
                    }

                    processor.register(userid, token, puid, service, option,
                            Util.find(api, "ANAME="),
                            Util.find(api, "ANODE="),
                            Util.find(api, "AVERS="),
                            false, // internal
                            serverDescr,
                            rpcFlag,
                            true // restricted
                    );
                } else {
                    replyError(Errors.INVALID_FUNCTION, "REGISTER");
                }
            } else if (function.equals("DEREGISTER")) {
                processor.deregister(userid, token, puid, service, option);
            } else if (function.equals("REPLYERROR")) {
                // The data is split into fixed positions: "00100022 text" gives ECC 0010, ECN 0022
                // and TXT "text", with the ninth character skipped. Data shorter than 9 characters
                // throws, which is reported by the catch below.
                Map<String, String> map = new HashMap<>();
                try {
                    s = EncodeDecode.bytesToString(messageData, charsetForData);
                } catch (IllegalArgumentException e) {
                    replyError(Errors.WRONG_CHARSET, e.toString());
                    return;
                }
                map.put("ECC", s.substring(0, 4));
                map.put("ECN", s.substring(4, 8));
                map.put("TXT", s.substring(9));
                Message message = new Message(map);
                processor.send(userid, token, puid, convid, service, message, 0, option, receiveLength, roaming, "");
            } else if (function.equals("EOC")) {
                processor.eoc(userid, token, puid, convid, service);
            } else if (function.equals("SYNCPOINT")) {
                processor.syncpoint(userid, token, puid, convid, service, option, Util.find(api, "UOWID="));
            } else {
                processor.otherCommand(function);
            }
        } catch (RuntimeException e) {
            logger.printStackTraceFatal(e);
            replyError(Errors.PROCESSOR_SOCKET_ERROR, e.toString());
        }
    }

    @Override
    protected void reply(final Message message) {
        // The reply is built and written on the reply worker pool rather than on the calling
        // thread.
        workerpoolReply.runInWorker(new Runnable() {
            @Override
            public void run() {
                processReply(message);
            }
        });
    }

    /**
     * Completes the reply string map, optionally compresses the payload and adds AppMon and
     * error-text records, then assembles the header. The first 4 bytes of the header are filled in
     * last, once the total length is known.
     */
    private void processReply(Message message) {
        ByteBuffer payload = message.getData();
        Map<String, String> replyStringAsMap = message.getReplyString();

        try {
            if (logger.traceEnabled()) {
                logger.log("Send reply data to " + this.socketChannel.socket().getRemoteSocketAddress());
            }

            // Add SEQID
            replyStringAsMap.put("SEQID", seqid);

            // This is a new PU.  Include it.
            if (newpuid != null) {
                // PU is sent only when this request generated a new puid.
                replyStringAsMap.put("PU", newpuid);
            }
            
            int payloadLen = 0;
            if (payload.remaining() > 0) {
                // Compression is applied only when the request used CP= and the payload is not
                // empty. A 1000-byte payload that compresses to 300 adds UCL=1000 and RETL=300,
                // and payloadLen becomes 300.
                if (compressionLevel != 0) {
                    replyStringAsMap.put("CP", Integer.toString(compressionLevel));
                    replyStringAsMap.put("UCL", Integer.toString(payload.remaining()));
                    payload = compression.compress(compressionLevel, payload);
                    replyStringAsMap.put("RETL", Integer.toString(payload.remaining()));
                }
                payloadLen = payload.remaining();
            }

            int extendedLen = 0;
            String appMonString = "";
            AppMonData appMonData = getAppMonData();
            if (appMonData != null) {
                // On the server side, the AppMon string is returned only for RECEIVE. On the
                // client side, the exit time is stamped and the values are computed, but only when
                // a collector ID exists or the client accepts an empty one.
                if (appMonData.isServer()) {
                    replyStringAsMap.put("APPMON", "YES");
                    if (function.equals("RECEIVE")) {
                        appMonString = appMonData.getAppMonString();
                        extendedLen = appMonString.length();
                        if (logger.infoEnabled()) {
                            logger.log("MSM " + appMonString);
                        }
                    }
                } else if (appMonData.hasCollectorID() || clientSupportsEmptyCollectorID()) {
                    replyStringAsMap.put("APPMON", "YES");
                    appMonData.setBrokerTimeExit();
                    appMonData.computeAllValues();
                    appMonString = appMonData.getAppMonString();
                    extendedLen = appMonString.length();
                    if (logger.infoEnabled()) {
                        logger.log("MSM " + appMonString);
                    }
                }
            }
            int extendedErrorTextLen = 0;
            if (errorTextLen > 0) {
                // The error text is truncated to ETXL and later sent again as its own record; the
                // returned length is added into lenTotal.
                extendedErrorTextLen = updateErrorText(errorTextLen, replyStringAsMap);
            }
            // Clients below API version 11 never receive MSGID or CORID, which matches
            // createMessageID returning null for them.
            if (apiVersion < 11) {
                replyStringAsMap.remove("MSGID");
                replyStringAsMap.remove("CORID");
            }
            ByteBuffer aciString = EncodeDecode.stringToBytes(keyVal(true, replyStringAsMap, errorTextLen, null), charsetForSpfx);

            if (logger.infoEnabled()) {
                String s = null;
                // The log line shows the puid only when it was not newly created, because a new
                // one is already in the map as PU.
                if (newpuid == null) {
                    s = puid;
                }
                logger.log("  " + function + " returns: " + keyVal(false, replyStringAsMap, -1, s));
            }

            // Construct reply header
            replyBuffer.clear();
            // The first 4 bytes are left for the total length. The signature, payload length and
            // two fixed words that follow are always big-endian.
            replyBuffer.position(4);
            replyBuffer.order(ByteOrder.BIG_ENDIAN);
            replyBuffer.putInt(Constants.MAGIC_SIGNATURE);
            replyBuffer.putInt(payloadLen);
            replyBuffer.putInt(0x01010002);
            replyBuffer.putInt(0);

            // From the charset byte on, the offsets and lengths use the client's byte order; the
            // prefix fields of the request are echoed back.
            if (!bigEndian) {
                replyBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }
            replyBuffer.put(spfxCharset);
            replyBuffer.put((byte)(bigEndian ? 1 : 0));
            replyBuffer.put(spfxVersion);
            replyBuffer.put(spfxLen);
            // Without a payload, the data offset is 0. With spfxLen 60, extended 20 and payload
            // 300, the words are 380 (end of data) and 80 (start of data).
            if (payloadLen == 0) {
                replyBuffer.putInt(spfxLen + extendedLen);
                replyBuffer.putInt(0);
            } else {
                replyBuffer.putInt(spfxLen + extendedLen + payloadLen);
                replyBuffer.putInt(spfxLen + extendedLen);
            }
            replyBuffer.order(ByteOrder.BIG_ENDIAN);
            int replyLastByte;
            // The signature's last byte is 0x08 for receive-all (except on KERNELVERS), 0x00 or
            // 0x80 for a kernel security request depending on whether a callback exists, and 0xE2
            // otherwise; AppMon ORs in 0x04.
            if (receiveAll && !isKernelVersionCall) {
                replyLastByte = 0x08;
            }
            else if ((replySignature & Constants.KERNEL_SECURITY_REQUEST) == Constants.KERNEL_SECURITY_REQUEST) {
                if (securityCallback == null) {
                    replyLastByte = 0x00;
                } else {
                    replyLastByte = 0x80;
                }
            }
            else {
                replyLastByte = 0xE2;
            }
            if (appMonSpfx) {
                replyLastByte |= 0x04;
            }

            replyBuffer.putInt(0x5cc1d500 | replyLastByte);
            if (!bigEndian) {
                replyBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }
            int binaryOffset = 0;
            int binaryLen = 0;
            // The binary record follows the spfx prefix, string record, extended record and
            // payload, so its offset is the sum of their lengths.
            if (securityToken != null) {
                binaryOffset = spfxLen + aciString.remaining() + extendedLen + payloadLen;
                binaryLen = 36;
            }
            replyBuffer.putInt(binaryOffset); // offBinary
            // lenTotal counts every part of the reply after the send header, including the
            // truncated error text and the binary record.
            replyBuffer.putInt(spfxLen + aciString.remaining() + extendedLen + payloadLen + extendedErrorTextLen +
                    binaryLen); // lenTotal
            int extendedErrorTextOffset = 0;
            // Version 5 and above add a connect record word, always big-endian. Version 9 adds
            // offExtended, which equals spfxLen when an AppMon string is present, plus a length
            // word whose position is remembered so it can be patched once the total is known.
            if (spfxVersion >= 5) {
                replyBuffer.order(ByteOrder.BIG_ENDIAN);
                replyBuffer.putInt(0x03000000); // connectRecordIdentifier/connectConnections
                if (!bigEndian) {
                    replyBuffer.order(ByteOrder.LITTLE_ENDIAN);
                }
                if (spfxVersion >= 9) {
                    if (extendedLen > 0) {
                        replyBuffer.putInt(spfxLen);
                    }
                    else {
                        replyBuffer.putInt(0);
                    }
                    if (errorTextLen > 0) {
                        extendedErrorTextOffset = replyBuffer.position();
                    }
                    replyBuffer.putInt(0);       // lenExtended
                    if (spfxVersion >= 10) {
                        replyBuffer.putInt(0);       // NT feature
                    }
                }
            }
            if (extendedLen > 0) {
                // The AppMon string is written into replyBuffer directly after the header fields,
                // so it is sent as part of the header buffer.
                EncodeDecode.stringToBytes(appMonString, charsetForSpfx, replyBuffer);
            }
            replyBuffer.flip();

            // Total so far: header bytes including the 4-byte length field, plus payload and
            // string record; the binary record and error text are added below.
            int len = replyBuffer.remaining() + payloadLen + aciString.remaining();
            ByteBuffer binaryData = Util.EMPTY_BUFFER;
            if (binaryOffset > 0) {
                binaryData = ByteBuffer.allocate(binaryLen);
                if (!bigEndian) {
                    binaryData.order(ByteOrder.LITTLE_ENDIAN);
                }
                binaryData.putShort(Constants.BIN_SECTOKEN); // <binaryType>
                binaryData.putShort(Constants.SECURITY_TOKEN_LENGTH); //<binaryLen>
                binaryData.put(securityToken);
                binaryData.flip();
                len += binaryLen;
            }
            ByteBuffer extendedErrorText = Util.EMPTY_BUFFER;
            if (extendedErrorTextOffset > 0) {
                extendedErrorText = EncodeDecode.stringToBytes(replyStringAsMap.get("TXT"), charsetForSpfx);
                replyBuffer.position(extendedErrorTextOffset);
                // The remembered word is patched with the running total less 20, so a total of 400
                // stores 380; the error text length is added only afterwards.
                replyBuffer.putInt(len - 20);
                len += extendedErrorText.remaining();
            }

            replyBuffer.position(0);
            replyBuffer.order(ByteOrder.BIG_ENDIAN);
            // The total length is written big-endian at offset 0 and counts its own 4 bytes.
            replyBuffer.putInt(len);
            replyBuffer.position(0);

            if (logger.debugEnabled()) {
                logger.dumpBytes("Reply header ", replyBuffer, charsetForSpfx);
                logger.dumpBytes("Reply payload ", payload, charsetForData);
                logger.dumpBytes("Reply acistring ", aciString, charsetForSpfx);
                logger.dumpBytes("Reply extendedErrorText ", extendedErrorText, charsetForSpfx);
                logger.dumpBytes("Reply binaryData ", binaryData, charsetForSpfx);
            }

            // The write order must match the offsets written above: header, payload, string
            // record, binary record, error text.
            ByteBuffer[] buffers = new ByteBuffer[]{replyBuffer, payload, aciString, binaryData, extendedErrorText};
            socketHandler.write2(buffers);
        } catch (RuntimeException | IOException e) {
            logger.printStackTraceError(e);
            try {
                this.socketChannel.close();
            } catch (IOException e1) {
                logger.printStackTraceError(e1);
            }
            logger.logDebug("Cancel key " + SocketListener.printKey(key));
            key.cancel();
        }
    }

    /**
     * With a TXT of 120 characters and ETXL 80, TXT is cut to 80 characters in the map and 80 is
     * returned; a shorter TXT keeps its own length.
     */
    private int updateErrorText(int errorTextLen, Map<String, String> replyStringAsMap) {
        String txt = replyStringAsMap.get("TXT");
        int txtLen = txt.length();
        if (txtLen > errorTextLen) {
            txt = txt.substring(0, errorTextLen);
            replyStringAsMap.put("TXT", txt);
            return errorTextLen;
        }
        return txtLen;
    }

    private boolean clientSupportsEmptyCollectorID() {
        // Java clients, and any client at API version 13 or above, accept an AppMon reply without
        // a collector ID.
        return "Java".equals(atype) || apiVersion >= 13;
    }

    public void writeBuffer(ByteBuffer buffer, int count) {
        try {
            // Setting the position to count and then flipping sends bytes 0 to count−1. A single
            // write is made and its byte count is only logged; afterwards the key goes back to
            // waiting for reads.
            buffer.position(count);
            buffer.flip();
            final int written = this.socketChannel.write(buffer);
            if (logger.traceEnabled()) {
                logger.log("writeBuffer to SocketChannel " + this.socketChannel
                        + ", length=" + written
                        + ", key=" + this.key);
            }
            this.socketListener.setKeyReadable(this.key);
        } catch (IOException e) {
            logger.printStackTraceError(e);
            try {
                this.socketChannel.close();
            } catch (IOException e1) {
                logger.printStackTraceError(e1);
            }
            logger.logDebug("Cancel key " + SocketListener.printKey(key));
            this.key.cancel();
        }
    }

    @Override
    protected boolean isExternal() {
        return true;
    }

    @Override
    protected void reply(Service service) {
        // The 116 bytes are 2+2+4+4+4+4 bytes of fixed fields plus three 32-byte name parts, all
        // in the client's byte order.
        ByteBuffer out = ByteBuffer.allocate(116);
        out.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) 1); // version
        out.putShort((short) 0); // marshalling
        out.putInt(1); // number services
        out.putInt(service.getInstances() - 1); // instance number
        { // counters for PubSub only
            out.putInt(0);
            out.putInt(0);
        }
        // The service name is expected to have exactly three slash-separated parts; each part is
        // padded to 32 characters and encoded in the prefix charset.
        String[] s = service.getName().split("/");
        out.put(Util.aFixed(s[0], 32).getBytes(charsetForSpfx));
        out.put(Util.aFixed(s[1], 32).getBytes(charsetForSpfx));
        out.put(Util.aFixed(s[2], 32).getBytes(charsetForSpfx));
        out.flip();
        Message message = new Message(out, charsetForSpfx, null, null);
        HashMap<String, String> map = new HashMap<>();
        map.put("TXT", "Attach Service required");
        map.put("ECC", "0010");
        map.put("ECN", "0022");
        message.setReplyString(map);
        // Sent through reply(Message), so this reply also goes through the worker pool and the
        // normal header assembly.
        reply(message);
    }

    public String getSessionId() {
        return socketHandler.getSessionId();
    }

    @Override
    protected String createMessageID() {
        // Message ids are UUIDs only for API version 11 and above; older clients get null.
        return (apiVersion >= 11) ? UUID.randomUUID().toString() : null;
    }
}
