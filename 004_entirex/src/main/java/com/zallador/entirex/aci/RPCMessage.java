package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

import java.util.Properties;

/**
 * An RPC message: header, format buffer, value buffer and string buffer. The layout depends on
 * the RPC version, which is the first four digits of the message; the message hands each field
 * to the handler of its version (1110 to 1140, 2000 to 2040, 2050 and later).
 * <p>
 * Packet types: 1 open conversation, 2 in conversation, 3 close conversation with commit,
 * 4 close conversation with backout, 5 call, 6 internal command (ping), 7 inquire,
 * 8 change password.
 */
public class RPCMessage {

    private static final String PING_COMMAND = "PING";
    private static final int INQUIRE_VERSION = 1110;
    private static final int DEFAULT_VERSION = 2000;

    private static String serverIdentity = "EntireX Java RPC Server";
    private static int defaultCompression = 0;

    private final RPCMessageHandler handler;
    private final ByteConstants encodingConstants;
    private int rpcVersion;

    /**
     * Parses a received request.
     *
     * @param message the message
     * @param constants the encoding of the message
     * @throws RPCMessageException if the message is no valid RPC message or carries an error
     */
    public RPCMessage(byte[] message, ByteConstants constants) throws RPCMessageException {
        this(message, constants, false);
    }

    /**
     * Parses a received message.
     *
     * @param message the message
     * @param constants the encoding of the message
     * @param isResponse true if the message is the reply to a call
     * @throws RPCMessageException if the message is no valid RPC message or carries an error
     */
    public RPCMessage(byte[] message, ByteConstants constants, boolean isResponse) throws RPCMessageException {
        encodingConstants = (constants == null) ? ByteConstants.getInstance() : constants;
        if (message == null || message.length < 4) {
            throw new InvalidRPCMessageException(21, "No RPC message");
        }
        int version = 0;
        for (int i = 0; i < 4; i++) {
            int d = message[i] - encodingConstants.digit0;
            if (d < 0 || d > 9) {
                throw new InvalidRPCMessageException(21, "No RPC version at the start of the message");
            }
            version = version * 10 + d;
        }
        rpcVersion = supportedVersion(version);
        switch (rpcVersion) {
        case 1110:
            handler = new RPCMessageHandler1110(message, encodingConstants, isResponse);
            break;
        case 1120:
            handler = new RPCMessageHandler1120(message, encodingConstants, isResponse);
            break;
        case 1130:
            handler = new RPCMessageHandler1130(message, encodingConstants, isResponse);
            break;
        case 1140:
            handler = new RPCMessageHandler1140(message, encodingConstants, isResponse);
            break;
        case 2010:
            handler = new RPCMessageHandler2010(message, encodingConstants, isResponse);
            break;
        case 2020:
            handler = new RPCMessageHandler2020(message, encodingConstants, isResponse);
            break;
        case 2030:
            handler = new RPCMessageHandler2030(message, encodingConstants, isResponse);
            break;
        case 2040:
            handler = new RPCMessageHandler2040(message, encodingConstants, isResponse);
            break;
        case 2000:
            handler = new RPCMessageHandler2000(message, encodingConstants, isResponse, version);
            break;
        default:
            rpcVersion = version;
            handler = new RPCMessageHandler2050(message, encodingConstants, isResponse, version);
            break;
        }
    }

    /**
     * Creates a message to be sent.
     *
     * @param formatBuffer the format buffer, ended by '.'
     * @param valueBuffer the value buffer
     * @param properties the string buffer entries; the entries PacketType, NumberParameter,
     *        RPCError, UserError (Integer) and LanguageCode go into the header
     * @param version the RPC version
     * @param constants the encoding of the message
     * @throws RPCMessageException if the version is not supported
     */
    public RPCMessage(byte[] formatBuffer, byte[] valueBuffer, Properties properties, int version,
            ByteConstants constants) throws RPCMessageException {
        encodingConstants = (constants == null) ? ByteConstants.getInstance() : constants;
        rpcVersion = supportedVersion(version);
        switch (rpcVersion) {
        case 1110:
            handler = new RPCMessageHandler1110(formatBuffer, valueBuffer, properties, encodingConstants);
            break;
        case 1120:
            handler = new RPCMessageHandler1120(formatBuffer, valueBuffer, properties, encodingConstants);
            break;
        case 1130:
            handler = new RPCMessageHandler1130(formatBuffer, valueBuffer, properties, encodingConstants);
            break;
        case 1140:
            handler = new RPCMessageHandler1140(formatBuffer, valueBuffer, properties, encodingConstants);
            break;
        case 2010:
            handler = new RPCMessageHandler2010(formatBuffer, valueBuffer, properties, this, encodingConstants);
            break;
        case 2020:
            handler = new RPCMessageHandler2020(formatBuffer, valueBuffer, properties, this, encodingConstants);
            break;
        case 2030:
            handler = new RPCMessageHandler2030(formatBuffer, valueBuffer, properties, this, encodingConstants);
            break;
        case 2040:
            handler = new RPCMessageHandler2040(formatBuffer, valueBuffer, properties, this, encodingConstants);
            break;
        case 2000:
            handler = new RPCMessageHandler2000(formatBuffer, valueBuffer, properties, encodingConstants, version);
            break;
        default:
            rpcVersion = version;
            handler = new RPCMessageHandler2050(formatBuffer, valueBuffer, properties, encodingConstants, version);
            break;
        }
    }

    /**
     * Maps a version to the handler that serves it: the highest handler version not above it.
     */
    private static int supportedVersion(int version) throws RPCMessageException {
        int[] versions = { 2050, 2040, 2030, 2020, 2010, 2000, 1140, 1130, 1120, 1110 };
        for (int v : versions) {
            if (version >= v) {
                return v;
            }
        }
        throw new InvalidRPCMessageException(21, "RPC version " + version + " not supported");
    }

    // === requests and replies ==========================================

    /**
     * Sends the request through the service and waits for the reply.
     *
     * @return the reply
     * @throws BrokerException if the broker reports an error
     * @throws RPCMessageException if the reply is no valid RPC message or carries an error
     */
    public static RPCMessage send(BrokerService service, RPCMessage request) throws BrokerException, RPCMessageException {
        BrokerMessage reply = service.sendReceive(new BrokerMessage(request.getRPCMessage()));
        return new RPCMessage(reply.getMessage(), request.getEncodingConstants(), true);
    }

    /**
     * Sends the reply to the given request message.
     */
    public static void reply(BrokerMessage request, RPCMessage reply) throws BrokerException {
        request.reply(new BrokerMessage(reply.getRPCMessage()));
    }

    /**
     * Sends the reply to the given request message on the broker's connection; with roaming the
     * broker keeps the server's application monitoring data with the reply.
     */
    public static void reply(BrokerMessage request, RPCMessage reply, Broker broker, boolean roaming) throws BrokerException {
        reply(request, reply);
    }

    /**
     * Creates the reply to this request: same version, format buffer, library and program, with
     * the given value buffer.
     */
    public RPCMessage createResponse(byte[] valueBuffer) {
        Properties p = new Properties();
        p.put("LB", getLibraryName());
        p.put("PM", getProgramName());
        p.put("PacketType", Integer.valueOf(getPacketType()));
        p.put("NumberParameter", Integer.valueOf((int) getNumberParameter()));
        RPCMessage response;
        try {
            response = new RPCMessage(getRPCFormatbuffer(), valueBuffer, p, rpcVersion, encodingConstants);
        } catch (RPCMessageException e) {
            throw new IllegalStateException(e); // the request's own version is supported
        }
        response.setCompression(getCompression());
        response.setReliable(isReliable());
        return response;
    }

    /**
     * Creates the ping request that a server answers with its identity.
     */
    public static RPCMessage createPingRequest(ByteConstants constants) throws BrokerException {
        Properties p = new Properties();
        p.put("PacketType", Integer.valueOf(6));
        try {
            return new RPCMessage(null, PING_COMMAND.getBytes(constants.getCharset()), p, DEFAULT_VERSION, constants);
        } catch (RPCMessageException e) {
            throw brokerException(e);
        }
    }

    /**
     * The callers of the ping and inquire messages report broker errors only: an invalid RPC
     * message becomes a BrokerException of the RPC protocol class.
     */
    private static BrokerException brokerException(RPCMessageException e) {
        return BrokerExceptionFactory.createBrokerException(e.toString(), RPCMessageException.getErrorClass(),
                e.getErrorCode(), e);
    }

    /**
     * @return the command of an internal request (packet type 6), e.g. PING
     */
    public String parsePingRequest() {
        return getRPCValuebufferString();
    }

    /**
     * Creates the answer to a ping request.
     *
     * @param identity the identity of the server, e.g. its name and version
     */
    public RPCMessage createPingResponse(String identity) throws RPCMessageException {
        Properties p = new Properties();
        p.put("PacketType", Integer.valueOf(6));
        return new RPCMessage(null, identity.getBytes(encodingConstants.getCharset()), p, rpcVersion, encodingConstants);
    }

    /**
     * @return the server identity of a ping reply
     * @throws RPCMessageException if the reply is no valid RPC message or carries an error
     */
    public static String parsePingResponse(byte[] message, ByteConstants constants) throws BrokerException {
        try {
            return new RPCMessage(message, constants, true).getRPCValuebufferString();
        } catch (RPCMessageException e) {
            throw brokerException(e);
        }
    }

    /**
     * Creates an inquire request: which RPC version the server of the library supports.
     */
    public static RPCMessage createInquireRequest(String library, ByteConstants constants) throws BrokerException {
        Properties p = new Properties();
        p.put("PacketType", Integer.valueOf(7));
        if (library != null) {
            p.put("LB", library);
        }
        try {
            return new RPCMessage(null, null, p, INQUIRE_VERSION, constants);
        } catch (RPCMessageException e) {
            throw brokerException(e);
        }
    }

    public static RPCMessage createInquireResponse(int version, ByteConstants constants) throws RPCMessageException {
        return createInquireResponse(version, null, null, constants);
    }

    /**
     * Creates the answer to an inquire request.
     *
     * @param version the highest RPC version the server supports
     * @param productVersion the version of the server, may be null
     * @param productName the name of the server, may be null
     */
    public static RPCMessage createInquireResponse(int version, String productVersion, String productName,
            ByteConstants constants) throws RPCMessageException {
        Properties p = new Properties();
        p.put("PacketType", Integer.valueOf(7));
        p.put("MV", Integer.toString(version));
        p.put("MC", "Y");
        if (productVersion != null) {
            p.put("PV", productVersion);
        }
        if (productName != null) {
            p.put("PN", productName);
        }
        return new RPCMessage(null, null, p, INQUIRE_VERSION, constants);
    }

    /**
     * Reads the RPC version a server supports from its inquire reply, and records for the given
     * key server whether it supports mixed case passwords.
     *
     * @param keyServerVersion the key of the server for the mixed case password support
     * @return the highest RPC version the server supports
     */
    public static int parseInquireResponse(byte[] message, ByteConstants constants, String keyServerVersion)
            throws BrokerException {
        Properties p;
        try {
            p = new RPCMessage(message, constants, true).getProperties();
        } catch (RPCMessageException e) {
            throw brokerException(e);
        }
        if (keyServerVersion != null) {
            NatSecurity.putMixedCasePasswordSupport(keyServerVersion, "Y".equals(p.getProperty("MC")));
        }
        try {
            return Integer.parseInt(p.getProperty("MV", Integer.toString(INQUIRE_VERSION)).trim());
        } catch (NumberFormatException e) {
            throw brokerException(new InvalidRPCMessageException(RPCMessageException.ERROR_CODE_INVALID_STRING_BUFFER, "Invalid version in inquire reply: " + p.getProperty("MV")));
        }
    }

    public static RPCMessage createRPCServerErrorMessage(String errorClass, String errorCode, String text) {
        return createRPCServerErrorMessage(errorClass, errorCode, text, DEFAULT_VERSION, ByteConstants.getInstance());
    }

    /**
     * Creates an error reply. The error class and number go into the string buffer as EC (as in a
     * broker error), the number also into the RPC error field of the header, the text as ET.
     */
    public static RPCMessage createRPCServerErrorMessage(String errorClass, String errorCode, String text,
            int version, ByteConstants constants) {
        Properties p = new Properties();
        p.put("EC", errorClass + errorCode);
        p.put("ET", (text == null) ? "" : text);
        int code;
        try {
            code = Integer.parseInt(errorCode.trim());
        } catch (NumberFormatException e) {
            code = RPCMessageException.ERROR_CODE_INTERNAL_ERROR;
        }
        p.put("RPCError", Integer.valueOf((code == 0) ? RPCMessageException.ERROR_CODE_INTERNAL_ERROR : code));
        try {
            return new RPCMessage(null, null, p, version, constants);
        } catch (RPCMessageException e) {
            try {
                return new RPCMessage(null, null, p, DEFAULT_VERSION, constants);
            } catch (RPCMessageException e2) {
                throw new IllegalStateException(e2);
            }
        }
    }

    // === checks ========================================================

    public void checkMessage() throws RPCMessageException {
        handler.checkMessage();
    }

    /**
     * Rejects a call that needs server side mapping (COBOL metadata of the client stub), which
     * this server does not have.
     */
    public void checkMessageServerMapping() throws RPCMessageException {
        if (getProperties().getProperty("SM") != null) {
            throw new RPCMessageException(RPCMessageException.ERROR_CODE_INTERNAL_ERROR,
                    "Server side mapping not supported for program " + getProgramName());
        }
    }

    // === defaults ======================================================

    public static String getDefaultLanguageCode() {
        return "";
    }

    public static String getDefaultLibraryName() {
        return "";
    }

    public static long getDefaultNumberParameter() {
        return 0;
    }

    public static int getDefaultPacketType() {
        return 5;
    }

    public static String getDefaultPassword() {
        return "";
    }

    public static String getDefaultProgramName() {
        return "";
    }

    public static String getDefaultUserID() {
        return "";
    }

    static int getDefaultCompression() {
        return defaultCompression;
    }

    public static void setDefaultCompression(int compression) {
        defaultCompression = compression;
    }

    public static String getServerIdentity() {
        return serverIdentity;
    }

    public static void setServerIdentity(String identity) {
        serverIdentity = identity;
    }

    // === fields ========================================================

    public int getRPCVersion() {
        return rpcVersion;
    }

    public ByteConstants getEncodingConstants() {
        return encodingConstants;
    }

    public String getEncoding() {
        return encodingConstants.getCharacterEncoding();
    }

    public byte[] getRPCMessage() {
        return handler.getRPCMessage();
    }

    public byte[] getRPCFormatbuffer() {
        return handler.getRPCFormatbuffer();
    }

    public String getRPCFormatbufferString() {
        byte[] b = handler.getRPCFormatbuffer();
        return (b == null) ? "" : new String(b, encodingConstants.getCharset());
    }

    public void setNullRPCFormatbuffer() {
        handler.setNullRPCFormatbuffer();
    }

    public byte[] getRPCValuebuffer() {
        return handler.getRPCValuebuffer();
    }

    public String getRPCValuebufferString() {
        byte[] b = handler.getRPCValuebuffer();
        return (b == null) ? "" : new String(b, encodingConstants.getCharset());
    }

    public void setRPCValuebuffer(byte[] valueBuffer) {
        handler.setRPCValuebuffer(valueBuffer);
    }

    /**
     * @return the string buffer entries; empty if the string buffer cannot be parsed
     */
    public Properties getProperties() {
        try {
            return handler.getRPCProperties();
        } catch (RPCMessageException e) {
            return new Properties();
        }
    }

    /**
     * Replaces the string buffer entries. LB, PM and UID also set the library, program and user
     * ID of the header.
     */
    public void setProperties(Properties properties) throws RPCMessageException {
        Properties p = (Properties) properties.clone();
        if (handler instanceof AbstractRPCMessageHandler11xx) {
            if (p.get("LB") != null) {
                setLibraryName((String) p.remove("LB"));
            }
            if (p.get("PM") != null) {
                setProgramName((String) p.remove("PM"));
            }
            if (p.get("UID") != null) {
                handler.setUserID((String) p.remove("UID"));
            }
        }
        handler.setRPCProperties(p);
        handler.setRPCStringbuffer();
    }

    public String getLibraryName() {
        return handler.getLibraryName();
    }

    public void setLibraryName(String libraryName) throws RPCMessageException {
        handler.setLibraryName(libraryName);
    }

    public String getProgramName() {
        return handler.getProgramName();
    }

    public void setProgramName(String programName) throws RPCMessageException {
        handler.setProgramName(programName);
        if (!(handler instanceof AbstractRPCMessageHandler11xx)) {
            handler.setRPCStringbuffer();
        }
    }

    public String getUserID() {
        return handler.getUserID();
    }

    public String getPassword() {
        return handler.getPassword();
    }

    /**
     * @return the password of the Natural security data of the message
     */
    public String getPasswordFromNS() {
        return handler.getPassword();
    }

    public int getPacketType() {
        return handler.getPacketType();
    }

    public void setPacketType(int packetType) throws RPCMessageException {
        handler.setPacketType(packetType);
    }

    public long getNumberParameter() {
        return handler.getNumberParameter();
    }

    public void setNumberParameter(long numberParameter) {
        handler.setNumberParameter(numberParameter);
    }

    public void setNumberParameter(int numberParameter) {
        handler.setNumberParameter(numberParameter);
    }

    public int getCompression() {
        return handler.getCompression();
    }

    public void setCompression(int compression) {
        handler.setCompression(compression);
    }

    public boolean isReliable() {
        return handler.isReliable();
    }

    public void setReliable(boolean reliable) {
        handler.setReliable(reliable);
    }

    public String getMessageId() {
        return handler.getMessageId();
    }

    public void setMessageId(String messageId) {
        handler.setMessageId(messageId);
    }

    public String getMessageStatus() {
        return handler.getMessageStatus();
    }

    public void setMessageStatus(String messageStatus) {
        handler.setMessageStatus(messageStatus);
    }
}
