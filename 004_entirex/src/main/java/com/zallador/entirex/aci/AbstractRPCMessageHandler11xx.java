package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.base.ExpandableByteBuffer;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Base of the message handlers for the RPC versions 1110 to 1140. The subclasses give the
 * position of each header field; this class reads and writes them.
 * <p>
 * Layout of the message:
 * <pre>
 * 0   .. 191  header (192 bytes), numeric fields are decimal digits
 * 192 ..      format buffer, up to and including its closing '.'
 *             value buffer
 *             string buffer (KEY=length,value entries; offset and length in the header)
 *             Natural security token, if the server logon flag is Y (offset in the header)
 * </pre>
 * Header fields not given by the subclasses: 0..3 RPC version, 17..20 Natural error line,
 * 21 status, 22..29 error program, 30..31 level, 64..66 language code, 96..187 dynamic error
 * information. The packet type is sent as two digits. Only packet types 1, 2, 5 and 8 carry a
 * format and a value buffer.
 */
abstract class AbstractRPCMessageHandler11xx extends AbstractRPCMessageHandler {

    private static final int HEADER_OFFSET = 0;
    private static final int HEADER_LENGTH = 192;
    private static final int LANGUAGE_CODE_OFFSET = 64;
    private static final int LANGUAGE_CODE_FIELD_LENGTH = 3;
    private static final int ERROR_LINE_OFFSET = 17;
    private static final int ERROR_PROGRAM_OFFSET = 22;
    private static final int DYNAMIC_ERROR_OFFSET = 96;
    private static final int DYNAMIC_ERROR_FIELD_LENGTH = 92;

    /** Compression of the message, as set by setCompression. */
    protected int compression = 0;

    private String languageCode;

    /**
     * Creates a handler for a received message in the default encoding.
     */
    AbstractRPCMessageHandler11xx(byte[] message) throws RPCMessageException {
        this(message, ByteConstants.getInstance(), false);
    }

    /**
     * Creates a handler for a received message. A message with an RPC or user error code set
     * gives an RPCMessageException with the error texts of the message.
     *
     * @param message the received message
     * @param encoding the encoding of the message
     * @param isResponse true if the message is the reply to a call
     */
    AbstractRPCMessageHandler11xx(byte[] message, ByteConstants encoding, boolean isResponse)
            throws RPCMessageException {
        super(message, encoding);
        setRPCHeaderOffset(HEADER_OFFSET);
        setRPCHeaderLength(HEADER_LENGTH);
        try {
            numberParameter = parseField(getNumberParameterOffset(), getNumberParameterFieldLength());
            userErrorcode = (int) parseField(getErrorUserOffset(), getErrorUserFieldLength());
            rpcErrorcode = (int) parseField(getErrorRPCOffset(), getErrorRPCFieldLength());
            packetType = (int) parseField(getPacketTypeOffset(), getPacketTypeFieldLength());
            compression = (int) parseField(getCompressionOffset(), getCompressionFieldLength());
        } catch (NumberFormatException e) {
            throw new InvalidRPCMessageException(21, "Invalid RPC header: " + e.getMessage());
        }
        libraryName = textField(getLibraryNameOffset(), getLibraryNameFieldLength());
        programName = textField(getProgramNameOffset(), getProgramNameFieldLength());
        userID = textField(getUserIDOffset(), getUserIDFieldLength());
        languageCode = textField(LANGUAGE_CODE_OFFSET, LANGUAGE_CODE_FIELD_LENGTH);
        serverLogon = message[getServerLogonOffset()] == encodingConstants.y;

        handleSpecialFields(message);
        if (prop == null) {
            prop = new Properties();
        }
        int tokenOffset = (int) parseField(getLogOffsetOffset(), getLogOffsetFieldLength());
        if (serverLogon && tokenOffset > 0 && tokenOffset <= message.length) {
            prop.put("NS", new String(message, tokenOffset, message.length - tokenOffset, charset));
        }

        setFormatbufferOffset(HEADER_LENGTH);
        if (hasBuffers()) {
            int dot = HEADER_LENGTH;
            while (dot < message.length && message[dot] != encodingConstants.dot) {
                dot++;
            }
            if (dot >= message.length) {
                throw new InvalidRPCMessageException(9, "Invalid format buffer, no end found");
            }
            byte[] format = new byte[dot + 1 - HEADER_LENGTH];
            System.arraycopy(message, HEADER_LENGTH, format, 0, format.length);
            setRPCFormatbufferField(format);
            int end = message.length;
            int stringOffset = (int) parseField(getStringbufferOffsetOffset(), getStringbufferOffsetFieldLength());
            if (stringOffset > 0) {
                end = stringOffset;
                setStringbufferOffset(stringOffset);
            } else if (serverLogon && tokenOffset > 0) {
                end = tokenOffset;
            }
            if (end < dot + 1) {
                throw new InvalidRPCMessageException(10, "Invalid value buffer, ends at " + end);
            }
            byte[] value = new byte[end - dot - 1];
            System.arraycopy(message, dot + 1, value, 0, value.length);
            setValuebufferOffset(dot + 1);
            setRPCValuebufferField(value);
        }

        if (rpcErrorcode != 0 || userErrorcode != 0) {
            throw new RPCMessageException(rpcErrorcode, userErrorcode, prop.getProperty("ET"),
                    getErrorMessage() + appendErrorDetails());
        }
    }

    /**
     * Creates a handler for a message to be sent. The entries LB, PM, UID, LanguageCode,
     * PacketType, NumberParameter, RPCError and UserError of the properties go into the header;
     * NS is appended by the subclasses that support server logon; the rest goes into the string
     * buffer.
     */
    AbstractRPCMessageHandler11xx(byte[] formatBuffer, byte[] valueBuffer, Properties properties,
            ByteConstants encoding) {
        super(encoding);
        prop = (properties == null) ? new Properties() : properties;
        setRPCHeaderOffset(HEADER_OFFSET);
        setRPCHeaderLength(HEADER_LENGTH);

        languageCode = (String) prop.remove("LanguageCode");
        if (languageCode == null) {
            languageCode = RPCMessage.getDefaultLanguageCode();
        }
        Object o = prop.remove("PacketType");
        if (o != null) {
            packetType = ((Integer) o).intValue();
        }
        o = prop.remove("NumberParameter");
        if (o != null) {
            numberParameter = ((Integer) o).intValue();
        }
        o = prop.remove("RPCError");
        rpcErrorcode = (o == null) ? 0 : ((Integer) o).intValue();
        o = prop.remove("UserError");
        userErrorcode = (o == null) ? 0 : ((Integer) o).intValue();
        if (prop.get("LB") != null) {
            libraryName = (String) prop.remove("LB");
        }
        if (prop.get("PM") != null) {
            programName = (String) prop.remove("PM");
        }
        if (prop.get("UID") != null) {
            userID = (String) prop.remove("UID");
        }
        String errorLine = (String) prop.remove("NaturalErrorLine");
        String errorProgram = (String) prop.remove("NaturalErrorProgram");
        String dynError = (String) prop.remove("NaturalDynError");

        setFormatbufferOffset(HEADER_LENGTH);
        if (hasBuffers()) {
            setRPCFormatbufferField((formatBuffer == null) ? new byte[] { encodingConstants.dot } : formatBuffer);
            setRPCValuebufferField((valueBuffer == null) ? new byte[0] : valueBuffer);
        }
        setValuebufferOffset(HEADER_LENGTH + getFormatbufferLength());
        byte[] stringBuffer = buildStringBuffer();

        byte[] message = new byte[HEADER_LENGTH + getFormatbufferLength() + getValuebufferLength() + stringBuffer.length];
        for (int i = 0; i < HEADER_LENGTH; i++) {
            message[i] = encodingConstants.blank;
        }
        if (hasBuffers()) {
            System.arraycopy(getRPCFormatbuffer(), 0, message, HEADER_LENGTH, getFormatbufferLength());
            System.arraycopy(getRPCValuebuffer(), 0, message, getValuebufferOffset(), getValuebufferLength());
        }
        System.arraycopy(stringBuffer, 0, message, getValuebufferOffset() + getValuebufferLength(), stringBuffer.length);
        setRPCMessage(message);
        setRPCStringbuffer(stringBuffer);

        copyField(Integer.toString(getRPCVersion()), 0, message, 0, 4);
        copyNumericField(numberParameter, message, getNumberParameterOffset(), getNumberParameterFieldLength());
        copyNumericField(userErrorcode, message, getErrorUserOffset(), getErrorUserFieldLength());
        copyNumericField(rpcErrorcode, message, getErrorRPCOffset(), getErrorRPCFieldLength());
        copyNumericField(packetType, message, getPacketTypeOffset(), getPacketTypeFieldLength());
        copyNumericField(0, message, getLogOffsetOffset(), getLogOffsetFieldLength());
        copyField(libraryName, 0, message, getLibraryNameOffset(), getLibraryNameFieldLength());
        copyField(programName, 0, message, getProgramNameOffset(), getProgramNameFieldLength());
        copyField(userID, 0, message, getUserIDOffset(), getUserIDFieldLength());
        copyField(languageCode, 0, message, LANGUAGE_CODE_OFFSET, LANGUAGE_CODE_FIELD_LENGTH);
        if (errorLine != null || errorProgram != null) {
            setNaturalErrorLineProgram(errorLine, errorProgram);
        }
        if (dynError != null) {
            setNaturalDynamicErrorInfo(dynError);
        }
        setOffsetsAndLength();
        setCompression(RPCMessage.getDefaultCompression());
    }

    private boolean hasBuffers() {
        return packetType == 1 || packetType == 2 || packetType == 5 || packetType == 8;
    }

    private long parseField(int offset, int length) {
        byte[] header = getRPCHeader();
        boolean blank = true;
        for (int i = offset; i < offset + length; i++) {
            blank &= header[i] == encodingConstants.blank;
        }
        if (blank) {
            return 0;
        }
        String s = new String(header, offset, length, charset).trim();
        return Long.parseLong(s);
    }

    private String textField(int offset, int length) {
        return new String(getRPCHeader(), offset, length, charset).trim();
    }

    /**
     * Builds the string buffer from the String properties, leaving out the Natural security
     * token, which is appended to the message.
     */
    private byte[] buildStringBuffer() {
        ExpandableByteBuffer sb = new ExpandableByteBuffer();
        for (Enumeration<?> e = prop.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = prop.getProperty(key);
            if (value != null && value.length() > 0 && !"NS".equals(key)) {
                byte[] valueB = value.getBytes(charset);
                sb.put(key.getBytes(charset));
                sb.put(encodingConstants.equal);
                sb.put(Integer.toString(valueB.length).getBytes(charset));
                sb.put(encodingConstants.comma);
                sb.put(valueB);
            }
        }
        return sb.getByteArray();
    }

    // === header field positions, given by the subclasses ===

    protected abstract int getLibraryNameOffset();

    protected abstract int getLibraryNameFieldLength();

    protected abstract int getProgramNameOffset();

    protected abstract int getProgramNameFieldLength();

    protected abstract int getNumberParameterOffset();

    protected abstract int getNumberParameterFieldLength();

    protected abstract int getUserIDOffset();

    protected abstract int getUserIDFieldLength();

    protected abstract int getPacketTypeOffset();

    protected abstract int getStringbufferOffsetOffset();

    protected abstract int getStringbufferOffsetFieldLength();

    protected abstract int getLogOffsetOffset();

    protected abstract int getLogOffsetFieldLength();

    protected abstract int getStringbufferLengthOffset();

    protected abstract int getStringbufferLengthFieldLength();

    protected abstract int getServerLogonOffset();

    protected abstract int getServerLogonFieldLength();

    protected abstract int getCompressionOffset();

    protected abstract int getCompressionFieldLength();

    /**
     * Reads the fields a version handles in its own way. Here: the string buffer, from the
     * offset and length given in the header.
     *
     * @param message the received message
     */
    protected void handleSpecialFields(byte[] message) {
        int offset = (int) parseField(getStringbufferOffsetOffset(), getStringbufferOffsetFieldLength());
        int length = (int) parseField(getStringbufferLengthOffset(), getStringbufferLengthFieldLength());
        if (length > 0 && offset + length <= message.length) {
            byte[] b = new byte[length];
            System.arraycopy(message, offset, b, 0, length);
            setRPCStringbuffer(b);
            try {
                prop = getRPCProperties();
            } catch (RPCMessageException e) {
                prop = null;
            }
        }
    }

    /**
     * @return the error details a version adds to the error message of a received reply
     */
    protected StringBuilder appendErrorDetails() {
        return new StringBuilder();
    }

    @Override
    protected int getHeaderLength() {
        return HEADER_LENGTH;
    }

    @Override
    protected int getHeaderOffset() {
        return HEADER_OFFSET;
    }

    /**
     * Places the string buffer behind the value buffer and the Natural security token behind the
     * string buffer, and writes their offsets and the string buffer length into the header.
     */
    @Override
    protected void setOffsetsAndLength() {
        int offset = getValuebufferOffset() + getValuebufferLength();
        setStringbufferOffset(offset);
        copyNumericField((getStringbufferLength() == 0) ? 0 : offset, getRPCHeader(),
                getStringbufferOffsetOffset(), getStringbufferOffsetFieldLength());
        copyNumericField(getStringbufferLength(), getRPCHeader(),
                getStringbufferLengthOffset(), getStringbufferLengthFieldLength());
        if (serverLogon) {
            copyNumericField(offset + getStringbufferLength(), getRPCHeader(), getLogOffsetOffset(), getLogOffsetFieldLength());
        }
    }

    @Override
    public String getUserID() {
        return userID;
    }

    @Override
    public void setUserID(String pUserID) {
        userID = pUserID;
        copyField(userID, 0, getRPCHeader(), getUserIDOffset(), getUserIDFieldLength());
    }

    @Override
    public String getLibraryName() {
        return libraryName;
    }

    @Override
    public void setLibraryName(String pLibraryName) {
        libraryName = pLibraryName;
        copyField(libraryName, 0, getRPCHeader(), getLibraryNameOffset(), getLibraryNameFieldLength());
    }

    @Override
    public String getProgramName() {
        return programName;
    }

    @Override
    public void setProgramName(String pProgramName) {
        programName = pProgramName;
        copyField(programName, 0, getRPCHeader(), getProgramNameOffset(), getProgramNameFieldLength());
    }

    @Override
    public int getPacketType() {
        return packetType;
    }

    @Override
    public void setPacketType(int pPacketType) {
        packetType = pPacketType;
        copyNumericField(packetType, getRPCHeader(), getPacketTypeOffset(), getPacketTypeFieldLength());
    }

    @Override
    public long getNumberParameter() {
        return numberParameter;
    }

    @Override
    public void setNumberParameter(long pNumberParameter) {
        numberParameter = pNumberParameter;
        copyNumericField(numberParameter, getRPCHeader(), getNumberParameterOffset(), getNumberParameterFieldLength());
    }

    @Override
    public String getLanguageCode() {
        return (languageCode == null) ? "" : languageCode;
    }

    @Override
    public void setLanguageCode(String pLanguageCode) throws RPCMessageException {
        if (pLanguageCode.length() > LANGUAGE_CODE_FIELD_LENGTH) {
            throw new RPCMessageException(7, "language code longer than 3 characters");
        }
        languageCode = pLanguageCode;
        copyField(languageCode, 0, getRPCHeader(), LANGUAGE_CODE_OFFSET, LANGUAGE_CODE_FIELD_LENGTH);
    }

    @Override
    public boolean getServerLogon() {
        return serverLogon;
    }

    /**
     * Cuts the Natural security token off the message and clears the server logon flag.
     */
    @Override
    public void removeServerLogon() {
        if (serverLogon) {
            int tokenOffset = (int) parseField(getLogOffsetOffset(), getLogOffsetFieldLength());
            if (tokenOffset > 0 && tokenOffset <= getRPCMessage().length) {
                setRPCMessage(removeField(getRPCMessage(), tokenOffset, getRPCMessage().length - tokenOffset));
            }
            copyNumericField(0, getRPCHeader(), getLogOffsetOffset(), getLogOffsetFieldLength());
            copyField(" ", 0, getRPCHeader(), getServerLogonOffset(), getServerLogonFieldLength());
            prop.remove("NS");
            serverLogon = false;
        }
    }

    @Override
    public void setServer(boolean isServer) {
        // the layout is the same on both sides
    }

    /**
     * Rebuilds the string buffer from the properties and puts it in place of the old one.
     */
    @Override
    public void setRPCStringbuffer() {
        byte[] stringBuffer = buildStringBuffer();
        byte[] message = getRPCMessage();
        int offset = getValuebufferOffset() + getValuebufferLength();
        int oldLength = getStringbufferLength();
        byte[] newMessage = new byte[message.length + stringBuffer.length - oldLength];
        System.arraycopy(message, 0, newMessage, 0, offset);
        System.arraycopy(stringBuffer, 0, newMessage, offset, stringBuffer.length);
        System.arraycopy(message, offset + oldLength, newMessage, offset + stringBuffer.length,
                message.length - offset - oldLength);
        setRPCMessage(newMessage);
        setRPCStringbuffer(stringBuffer);
        setOffsetsAndLength();
    }

    @Override
    public void setNaturalErrorLineProgram(String errLineProg, String errProg) {
        if (errLineProg != null) {
            try {
                copyNumericField(Long.parseLong(errLineProg.trim()), getRPCHeader(), ERROR_LINE_OFFSET, 4);
            } catch (NumberFormatException e) {
                copyNumericField(0, getRPCHeader(), ERROR_LINE_OFFSET, 4);
            }
        }
        copyField(errProg, 0, getRPCHeader(), ERROR_PROGRAM_OFFSET, 8);
    }

    @Override
    public void setNaturalDynamicErrorInfo(String naturalInfo) {
        copyField(naturalInfo, 0, getRPCHeader(), DYNAMIC_ERROR_OFFSET, DYNAMIC_ERROR_FIELD_LENGTH);
    }
}
