/*
 * Builds outgoing RPC messages and parses received ones. Each message is a 92-byte header of
 * fixed-width digit fields followed by a string buffer of key/value entries, a format buffer and a
 * value buffer, in that order. The first constructor takes the buffers and a Properties map,
 * serializes the map into the string buffer, lays the three buffers out after the header and fills
 * every header field. The second constructor reads offsets and lengths from a received header,
 * copies each buffer out, rebuilds the Properties from the string buffer and throws if the header
 * carries an error code. After construction the shared Properties object drives the library,
 * program, user, logon and reliability accessors, and setters such as setLibraryName and setUserID
 * call setRPCStringbuffer to splice a new string buffer into the message and rewrite the header
 * offsets. The RPC version decides whether the logon flag comes from an NL entry or an NS entry
 * and whether optional-parameter requests are rejected.
 */
package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.base.ExpandableByteBuffer;
import com.zallador.entirex.base.ParseByte;

import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Properties;

/**
 * <p>
 * This message handler can be used to parse a RPC message or generate a new
 * message.
 * <p>
 * Layout of the RPC header (92 bytes):
 * <pre>
 * 0 .. 3   RPC version
 * 4 .. 8   *RPC*
 * </pre>
 * Buffer offsets and lengths
 * <pre>
 * 9          | 10 string buffer offset
 * 19         | 10 string buffer length
 * 29         | 10 format buffer offset
 * 39         | 10 format buffer length
 * 49         | 10 value buffer offset
 * 59         | 10 value buffer length
 * </pre>
 * Error codes
 * <pre>
 * 69         | 4  RPC error
 * 73         | 4  user error
 * </pre> 
 * Language code
 * <pre>
 * 77         | 3  language
 * </pre>
 * Packet type
 * <pre>
 * 80         | 2  packet type
 * </pre> 
 * Parameter
 * <pre>
 * 82         | 10 number of parameters
 * </pre>   
 * The string buffer holds entries of the form KEY=length,value.
 */
public class RPCMessageHandler2000 extends AbstractRPCMessageHandler {

    /**
     * Holds the two-character packet type codes as bytes in the message charset, so
     * decodePacketType can compare them against raw header bytes and encodePacketType can copy
     * them straight into the header; the blank code is recognized on input but never produced by
     * encodePacketType.
     */
    private static class PacketTypes {
        byte[] packetTypeOpenConversation;
        byte[] packetTypeInConversation;
        byte[] packetTypeInConversationBlank;
        byte[] packetTypeCloseConversationCommit;
        byte[] packetTypeCloseConversationBackout;
        byte[] packetTypeInternal;
        byte[] packetTypeInquire;
        byte[] packetTypeNonConversation;
        byte[] packetTypeChangePassword;

        PacketTypes(Charset charset) {
            packetTypeOpenConversation = "OC".getBytes(charset);
            packetTypeInConversation = "CC".getBytes(charset);
            packetTypeInConversationBlank = "  ".getBytes(charset);
            packetTypeCloseConversationCommit = "CE".getBytes(charset);
            packetTypeCloseConversationBackout = "CB".getBytes(charset);
            packetTypeInternal = "CO".getBytes(charset);
            packetTypeInquire = "IN".getBytes(charset);
            packetTypeNonConversation = "NC".getBytes(charset);
            packetTypeChangePassword = "CP".getBytes(charset);
        }
    }

    /**
     * Three-character language code for header bytes 77 to 79; the sending constructor replaces it
     * from the LanguageCode property or the default, and setLanguageCode replaces it later.
     */
    private String languageCode = "   ";
    /**
     * Kept per instance because the encoded codes depend on the charset of each message.
     */
    private PacketTypes packetTypes;

    // offsets

    private static final int HEADER_OFFSET = 0;
    /**
     * Equals the end of the last header field: the parameter count starts at 82 and is 10 digits
     * wide, so 82 + 10 = 92.
     */
    private static final int HEADER_LENGTH = 92;

    // fixed fields

    private static final int STRING_BUFFER_OFFSET = 9;
    /**
     * Whatever the names say, this and the other _LENGTH constants below are header positions of
     * the length fields, not lengths; each offset or length field is 10 digits wide, so the string
     * buffer offset field spans bytes 9 to 18 and its length field 19 to 28.
     */
    private static final int STRING_BUFFER_LENGTH = 19;
    private static final int FORMAT_BUFFER_OFFSET = 29;
    private static final int FORMAT_BUFFER_LENGTH = 39;
    private static final int VALUE_BUFFER_OFFSET = 49;
    private static final int VALUE_BUFFER_LENGTH = 59;

    private static final int STRING_BUFFER_OFFSET_FIELD_LENGTH = 10;
    private static final int STRING_BUFFER_LENGTH_FIELD_LENGTH = 10;
    private static final int FORMAT_BUFFER_OFFSET_FIELD_LENGTH = 10;
    private static final int FORMAT_BUFFER_LENGTH_FIELD_LENGTH = 10;
    private static final int VALUE_BUFFER_OFFSET_FIELD_LENGTH = 10;
    private static final int VALUE_BUFFER_LENGTH_FIELD_LENGTH = 10;

    /**
     * Language code and packet type sit between the user error field, which ends at byte 76, and
     * the parameter count at byte 82.
     */
    private static final int LANGUAGE_CODE_OFFSET = 77;
    private static final int LANGUAGE_CODE_FIELD_LENGTH = 3;
    private static final int PACKET_TYPE_OFFSET = 80;
    private static final int PACKET_TYPE_FIELD_LENGTH = 2;

    private static final int ERROR_RPC_OFFSET = 69;
    private static final int ERROR_RPC_FIELD_LENGTH = 4;
    private static final int ERROR_USER_OFFSET = 73;
    private static final int ERROR_USER_FIELD_LENGTH = 4;
    private static final int NUMBER_PARAMETER_OFFSET = 82;
    private static final int NUMBER_PARAMETER_FIELD_LENGTH = 10;

    // header info

    protected final int rpcVersion;

    // Error codes
    private static final int ERROR_CODE_NATURAL_STUB_PRESENT = 44;
    /**
     * Codes raised by checkStringBuffer: 44 when the string buffer has NST=N, 41 when a version
     * above 2000 has NOP=Y.
     */
    private static final int ERROR_CODE_NATURAL_OPTIONAL_PARMETERS = 41;

    /**
     * Create an RPCMessage for sending on the client
     *
     * @param formatBuffer     the parameter format buffer.
     * @param valueBuffer    the parameter value buffer.
     * @param properties  a stringbuffer as a Properties object.
     * @param encodingConstants the byte encoding constants used by this message.
     * @param version valid RPCMessageHandler version.
     */
    public RPCMessageHandler2000(byte[] formatBuffer, byte[] valueBuffer,
            Properties properties, ByteConstants encodingConstants,
            int version) {

        super(encodingConstants);
        rpcVersion = version;

        // initialize the packet type values
        packetTypes = new PacketTypes(charset);

        // properties for the string buffer
        if (properties == null) {
            // A null map becomes an empty one, so the string buffer is still built and the lookups
            // below need no null check.
            prop = new Properties();
        } else {
            prop = properties;
        }

        // special properties:
        String sLanguageCode = (String) prop.get("LanguageCode");

        // LanguageCode is taken out of the map so it is written only into the header field and
        // never as a string buffer entry.
        languageCode = (sLanguageCode == null) ? RPCMessage.getDefaultLanguageCode()
                : sLanguageCode;

        prop.remove("LanguageCode");

        // PacketType, NumberParameter and the error codes are read as Integer objects, so a String
        // under these keys fails the cast; Properties.getProperty returns null for non-String
        // values, so any Integer left in the map is skipped when setRPCStringbuffer serializes
        // entries.
        Integer iPacketType = (Integer) prop.get("PacketType");

        packetType = (iPacketType == null) ? RPCMessage.getDefaultPacketType()
                : iPacketType.intValue();

        // If number of parameters is not provided then use the default value
        Integer iNumberParameter = (Integer) prop.get("NumberParameter");

        numberParameter = (iNumberParameter == null) ? RPCMessage
                .getDefaultNumberParameter() : iNumberParameter.intValue();

        String sServerLogon = (String) prop.get("NS");
        // Here the logon flag is set by the mere presence of an NS entry, whatever the version;
        // getServerLogon later applies the version rule.
        serverLogon = sServerLogon != null;

        // initialize RPC and user error code
        Integer iRpcErrorcode = (Integer) prop.get("RPCError");
        rpcErrorcode = (iRpcErrorcode == null) ? 0 : iRpcErrorcode.intValue();

        // Error entries are removed so the header fields are their only copy in the outgoing
        // message.
        prop.remove("RPCError");

        Integer iUserErrorcode = (Integer) prop.get("UserError");
        userErrorcode = (iUserErrorcode == null) ? 0 : iUserErrorcode.intValue();

        prop.remove("UserError");

        // These Natural error entries are dropped from outgoing string buffers.
        prop.remove("NaturalErrorLine");
        prop.remove("NaturalErrorProgram");
        prop.remove("NaturalDynError");

        // calculate the offsets and lengths for the following:
        // rpc header, string buffer, format buffer, value buffer

        setRPCHeaderOffset(HEADER_OFFSET); // 0
        // The header always starts the message at byte 0 and takes 92 bytes.
        setRPCHeaderLength(HEADER_LENGTH); // 92

        // Serializes the map into string buffer bytes and places the string buffer right after the
        // header, at offset 92.
        setRPCStringbuffer();
        // Offsets chain from the header: with a 20-byte string buffer, 30-byte format buffer and
        // 40-byte value buffer, the format buffer starts at 92 + 20 = 112, the value buffer at 112
        // + 30 = 142, and the message is 92 + 20 + 30 + 40 = 182 bytes.
        setRPCFormatbufferField(formatBuffer);
        // format buffer follows the string buffer
        setFormatbufferOffset(getStringbufferOffset() + getStringbufferLength());

        // set value buffer for current version
        setRPCValuebufferField(valueBuffer);
        // value buffer follows the format buffer
        setValuebufferOffset(getFormatbufferOffset() + getFormatbufferLength());

        // create the message
        // len = header length + stringbuffer length +
        // format buffer length + value buffer length

        byte[] bMessage = new byte[HEADER_LENGTH + getStringbufferLength()
                + getFormatbufferLength() + getValuebufferLength()];

        // The message array is allocated at its final size; the three buffers are copied in now
        // and the header last, after every header field is written.
        setRPCMessage(bMessage);

        System.arraycopy(getRPCStringbuffer(), 0, bMessage, getStringbufferOffset(),
                getStringbufferLength());

        // An absent format or value buffer keeps a zero-length region and is not copied.
        if (hasFormatbuffer()) {
            System.arraycopy(getRPCFormatbuffer(), 0, bMessage,
                    getFormatbufferOffset(), getFormatbufferLength());
        }

        if (hasValuebuffer()) {
            System.arraycopy(getRPCValuebuffer(), 0, bMessage, getValuebufferOffset(),
                    getValuebufferLength());
        }

        // contruct the rpc header

        byte[] bHeader = getRPCHeader();

        // set all bytes to digit zero

        for (int i = 0; i < HEADER_LENGTH; i++) {
            // Filling with the encoding's digit zero makes every numeric field read as zero until
            // it is overwritten.
            bHeader[i] = encodingConstants.digit0;
        }

        // set the reserved features field to their special meaning
        // The reserved features are: rpcversion, eye catcher, RPC error, user error

        //set the rpc version

        copyField(Integer.toString(getRPCVersion()), 0, bHeader, 0, 4);

        //set the eye catcher

        String eyeCatcher = "*RPC*";
        // The 5-character eye catcher fills bytes 4 to 8, right after the 4-digit version, e.g.
        // version 2000 writes "2000" followed by "*RPC*".
        int eyeCatcherStart = 4;
        int eyeCatcherLength = eyeCatcher.length();

        System.arraycopy(eyeCatcher.getBytes(charset), 0, getRPCHeader(), eyeCatcherStart,
                eyeCatcherLength);

        // set the fields using the other parameters

        setOffsetsAndLength();

        // set RPC error and user error
        copyNumericField(getRPCErrorcode(), getRPCHeader(), ERROR_RPC_OFFSET,
                ERROR_RPC_FIELD_LENGTH);
        // Error codes default to 0 when the map had no RPCError or UserError entry.
        copyNumericField(getUserErrorcode(), getRPCHeader(), ERROR_USER_OFFSET,
                ERROR_USER_FIELD_LENGTH);
        // copy language code
        copyField(getLanguageCode(), 0, bHeader, LANGUAGE_CODE_OFFSET,
                LANGUAGE_CODE_FIELD_LENGTH);
        // copy packet type
        copyField(encodePacketType(getPacketType()), 0, bHeader, PACKET_TYPE_OFFSET,
                PACKET_TYPE_FIELD_LENGTH);
        // copy number of parameters
        copyNumericField(getNumberParameter(), bHeader, NUMBER_PARAMETER_OFFSET,
                NUMBER_PARAMETER_FIELD_LENGTH);

        // The header dump is produced only at trace level 4 or higher.
        if (Dump.getTrace() >= 4) {
            Dump.dumpBytes("RPCMessage" + rpcVersion + " : RPC Header:",
                    getRPCHeader(), getRPCHeader().length, 4);
        }
        // Runs after every header field is set, so the 92 bytes copied into the message are
        // complete.
        System.arraycopy(getRPCHeader(), 0, bMessage, getRPCHeaderOffset(),
                getRPCHeaderLength());
    }

    /**
     * Create an RPCMessage from a byte array received.
     *
     * @param message           byte array from which to construct the object.
     * @param encodingConstants the byte encoding constants used by this message.
     * @param isResponse        true if this message expected to be a response
     * @throws RPCMessageException if the byte array is invalid.
     */
    public RPCMessageHandler2000(byte[] message, ByteConstants encodingConstants,
            boolean isResponse, int version) throws RPCMessageException {

        // The superclass takes the received bytes, and every field parsed below is read from
        // getRPCHeader().
        super(message, encodingConstants);
        rpcVersion = version;
        // Codes are built in the received message's charset so decodePacketType compares bytes in
        // the same encoding.
        packetTypes = new PacketTypes(encodingConstants.getCharset());
        // get the string buffer offset of the RPC header

        try {
            // Each header field is a 10-digit unsigned decimal in the message encoding; a parse
            // failure becomes an InvalidRPCMessageException with code 26 for string buffer fields
            // and 21 for the later fields.
            setStringbufferOffset(ParseByte.parseUnsignedInteger(getRPCHeader(),
                    STRING_BUFFER_OFFSET, STRING_BUFFER_OFFSET_FIELD_LENGTH,
                    encodingConstants));
        } catch (NumberFormatException e) {
            throw new InvalidRPCMessageException(
                    26,
                    "Invalid string buffer offset: " + e.getMessage());
        }

        // get the string buffer length of the RPC header

        try {
            setStringbufferLength(ParseByte.parseUnsignedInteger(getRPCHeader(),
                    STRING_BUFFER_LENGTH, STRING_BUFFER_LENGTH_FIELD_LENGTH,
                    encodingConstants));
        } catch (NumberFormatException e) {
            throw new InvalidRPCMessageException(
                    26,
                    "Invalid string buffer length: " + e.getMessage());
        }

        // get string buffer
        if (getStringbufferOffset() + getStringbufferLength() > message.length) {
            // Rejects a region that runs past the end, e.g. offset 92 and length 20 in a 100-byte
            // message (112 > 100); a region ending exactly at the message end passes.
            throw new InvalidRPCMessageException(
                    26,
                    "Invalid string buffer, offset: " + getStringbufferOffset() + ", "
                            + getStringbufferLength());
        }

        // The string buffer is parsed first since the logon flag right after it needs its
        // properties.
        byte[] bStringBuffer = new byte[getStringbufferLength()];

        System.arraycopy(message, getStringbufferOffset(), bStringBuffer, 0,
                getStringbufferLength());

        setRPCStringbuffer(bStringBuffer);

        // Dump string buffer
        Dump.dumpBytes("RPCMessage2000: StringBuffer:",
                getRPCStringbuffer(), getRPCStringbuffer().length, 4);

        // create prop
        prop = getRPCProperties();

        if (rpcVersion >= 2050) {
            // Version 2050 and above reads the logon flag from NL=Y; older versions treat any NS
            // entry as a logon.
            serverLogon = "Y".equals(prop.getProperty("NL"));
        } else {
            String sServerLogon = (String) prop.get("NS");
            serverLogon = sServerLogon != null;
        }

        // get the format buffer offset of the RPC header

        try {
            setFormatbufferOffset(ParseByte.parseUnsignedInteger(getRPCHeader(),
                    FORMAT_BUFFER_OFFSET, FORMAT_BUFFER_OFFSET_FIELD_LENGTH,
                    encodingConstants));
        } catch (NumberFormatException e) {
            throw new InvalidRPCMessageException(
                    21,
                    "Invalid format buffer offset: " + e.getMessage());
        }

        // get the format buffer length of the RPC header

        try {
            setFormatbufferLength(ParseByte.parseUnsignedInteger(getRPCHeader(),
                    FORMAT_BUFFER_LENGTH, FORMAT_BUFFER_LENGTH_FIELD_LENGTH,
                    encodingConstants));
        } catch (NumberFormatException e) {
            throw new InvalidRPCMessageException(
                    21,
                    "Invalid format buffer length: " + e.getMessage());
        }

        // get format buffer
        if (getFormatbufferOffset() + getFormatbufferLength() > message.length) {
            // Out-of-range format and value buffers use codes 9 and 10, while parse failures of
            // their fields use 21.
            throw new InvalidRPCMessageException(
                    9,
                    "Invalid format buffer, offset: " + getFormatbufferOffset()
                            + ", " + getFormatbufferLength());
        }

        byte[] bFormatBuffer = new byte[getFormatbufferLength()];

        System.arraycopy(message, getFormatbufferOffset(), bFormatBuffer, 0,
                getFormatbufferLength());

        setRPCFormatbufferField(bFormatBuffer);

        // Dump format buffer
        Dump.dumpBytes("RPCMessage2000: FormatBuffer:",
                getRPCFormatbuffer(), getRPCFormatbuffer().length, 4);

        // get the value buffer offset of the RPC header

        try {
            setValuebufferOffset(ParseByte.parseUnsignedInteger(getRPCHeader(),
                    VALUE_BUFFER_OFFSET, VALUE_BUFFER_OFFSET_FIELD_LENGTH,
                    encodingConstants));
        } catch (NumberFormatException e) {
            throw new InvalidRPCMessageException(
                    21,
                    "Invalid value buffer offset: " + e.getMessage());
        }

        // get the value buffer length of the RPC header

        try {
            setValuebufferLength(ParseByte.parseUnsignedInteger(getRPCHeader(),
                    VALUE_BUFFER_LENGTH, VALUE_BUFFER_LENGTH_FIELD_LENGTH,
                    encodingConstants));
        } catch (NumberFormatException e) {
            throw new InvalidRPCMessageException(
                    21,
                    "Invalid value buffer length: " + e.getMessage());
        }

        // get value buffer
        if (getValuebufferOffset() + getValuebufferLength() > message.length) {
            throw new InvalidRPCMessageException(
                    10,
                    "Invalid value buffer, offset: " + getValuebufferOffset()
                            + ", " + getValuebufferLength());
        }

        byte[] bValueBuffer = new byte[getValuebufferLength()];

        System.arraycopy(message, getValuebufferOffset(), bValueBuffer, 0,
                getValuebufferLength());

        setRPCValuebufferField(bValueBuffer);

        // Dump value buffer
        Dump.dumpBytes("RPCMessage2000: ValueBuffer:",
                getRPCValuebuffer(), getRPCValuebuffer().length, 4);

        // get number of parameters from RPC header

        try {
            // The parameter count is read only after all three buffer regions have been validated
            // and copied.
            numberParameter = ParseByte.parseUnsignedInteger(getRPCHeader(),
                    NUMBER_PARAMETER_OFFSET, NUMBER_PARAMETER_FIELD_LENGTH,
                    encodingConstants);
        } catch (NumberFormatException e) {
            throw new InvalidRPCMessageException(
                    21,
                    "Invalid number of parameters: " + e.getMessage());
        }

        // decode the packet type
        packetType = decodePacketType(getRPCHeader(), PACKET_TYPE_OFFSET);

        // get the RPC error code from RPC header
        try {
            // An unrecognized packet type has already decoded to 0 without failing; the error code
            // fields are located through the overridable offset and length getters.
            rpcErrorcode = ParseByte.parseUnsignedInteger(getRPCHeader(),
                    getErrorRPCOffset(), getErrorRPCFieldLength(),
                    encodingConstants);
        } catch (NumberFormatException e) {
            throw new InvalidRPCMessageException(
                    21,
                    "Invalid RPC error code: " + e.getMessage());
        }

        // get the User error code from RPC header
        try {
            userErrorcode = ParseByte.parseUnsignedInteger(getRPCHeader(),
                    getErrorUserOffset(), getErrorUserFieldLength(),
                    encodingConstants);
        } catch (NumberFormatException e) {
            throw new InvalidRPCMessageException(
                    21,
                    "Invalid user error code: " + e.getMessage());
        }

        // Any nonzero RPC or user error ends construction with an RPCMessageException carrying
        // both codes, the ET text (null when absent) and the text from getErrorMessage, so no
        // handler is returned for such a message.
        if (rpcErrorcode != 0 || userErrorcode != 0) {
            String errorMessage = (String) prop.get("ET");

            throw new RPCMessageException(rpcErrorcode, userErrorcode,
                    errorMessage, getErrorMessage());
        }
    }

    @Override
    protected int getRPCVersion() {
        return rpcVersion;
    }

    /**
     * Called after the base checks in checkMessage; NST=N is rejected at every version and NOP=Y
     * only above 2000, so a version 2000 message with NOP=Y passes.
     */
    protected void checkStringBuffer()
            throws RPCMessageException {

        if ("N".equals(prop.get("NST"))) {
            throw new RPCMessageException(
                    ERROR_CODE_NATURAL_STUB_PRESENT, RPCMessageException.getString(ERROR_CODE_NATURAL_STUB_PRESENT));
        }

        // Check for RPC versions above 2000

        if (rpcVersion > 2000) {
            if ("Y".equals(prop.get("NOP"))) {
                throw new RPCMessageException(
                        ERROR_CODE_NATURAL_OPTIONAL_PARMETERS, RPCMessageException.getString(ERROR_CODE_NATURAL_OPTIONAL_PARMETERS));
            }
        }
    }

    // Public methods
    @Override
    public void checkMessage()
            throws RPCMessageException {

        super.checkMessage();
        // check the string buffer for an error, error code or an unsupported
        // feature

        checkStringBuffer();
    }

    @Override
    public int getCompression() {
        // Always reports 2, and setCompression ignores its argument, so the value cannot change.
        return 2;
    }

    @Override
    public String getLanguageCode() {
        String sLanguageCode = languageCode;
        // A null code yields an empty string.
        if (sLanguageCode == null) {
            sLanguageCode = "";
        }
        return sLanguageCode;
    }

    @Override
    public String getLibraryName() {

        String sLibName = null;
        // Returns the LB entry, or an empty string when the map or the entry is missing.
        if (prop != null) {
            sLibName = (String) prop.get("LB");
        }
        if (sLibName == null) {
            sLibName = "";
        }
        return sLibName;
    }

    @Override
    public long getNumberParameter() {
        return this.numberParameter;
    }

    @Override
    public int getPacketType() {
        return packetType;
    }

    @Override
    public String getProgramName() {

        String sProgName = null;
        if (prop != null) {
            // Returns the PM entry, or an empty string when the map or the entry is missing.
            sProgName = (String) prop.get("PM");
        }
        if (sProgName == null) {
            sProgName = "";
        }
        return sProgName;
    }

    @Override
    public boolean getServerLogon() {
        // The server logon flag is recomputed from the current properties on each call, by the
        // same version rule as the receiving constructor, overwriting the cached value.
        String natSecurityToken = (String) prop.get("NS");
        serverLogon = (rpcVersion >= 2050) ? "Y".equals(prop.getProperty("NL")) : (natSecurityToken != null);
        return serverLogon;
    }

    @Override
    public String getUserID() {
        String sUserID = "";

        // The NS token is deciphered by NatSecurity.undoCipher; only a three-part result is used,
        // with its first part as the user ID.
        String naturalToken = prop.getProperty("NS");

        if (naturalToken != null) {
            String items[] = NatSecurity.undoCipher(naturalToken);
            if (items != null && items.length == 3) {
                sUserID = items[0];
            }
        }

        // With no token, a result that is not three parts, or an empty first part, the user ID
        // comes from the superclass.
        if (sUserID == null || sUserID.isEmpty()) {
            sUserID = super.getUserID();
        }

        return sUserID;
    }

    @Override
    public String getPassword() {
        String naturalToken = prop.getProperty("NS");

        if (naturalToken != null) {
            String items[] = NatSecurity.undoCipher(naturalToken);
            if (items != null && items.length == 3) {
                // The second part of a three-part NS token becomes the password and is stored in
                // the inherited field; otherwise the previously stored password is returned
                // unchanged.
                password = items[1];
            }
        }
        return password;
    }

    @Override
    public void setCompression(int compression) {
        // compression not supported for 2000
    }

    @Override
    public void setLanguageCode(String languageCode) throws RPCMessageException {

        // Length is counted in Java characters, not encoded bytes; a code of 3 or fewer characters
        // is accepted and written straight into the header, leaving the string buffer untouched.
        if (languageCode.length() > 3) {
            throw new RPCMessageException(RPCMessageException.ERROR_CODE_INTERNAL_ERROR,
                    "language code longer than 3 characters");
        }

        this.languageCode = languageCode;

        copyField(this.languageCode, 0, getRPCHeader(), LANGUAGE_CODE_OFFSET,
                LANGUAGE_CODE_FIELD_LENGTH);
    }

    @Override
    public void setLibraryName(String libraryName) {
        // Refused while the cached logon flag is set; getServerLogon refreshes that flag and
        // removeServerLogon clears it.
        if (serverLogon) {
            throw new IllegalStateException("library can not be changed if NS token exist!");
        }
        if (prop == null) {
            prop = new Properties();            
        }
        // Rebuilding the string buffer splices the new LB entry into the message bytes right away.
        prop.put("LB", libraryName);
        // set the property in the string buffer
        setRPCStringbuffer();
    }

    @Override
    public void setNaturalDynamicErrorInfo(String errorInfo) {
        // not supported for 2000
    }

    @Override
    public void setNaturalErrorLineProgram(String errorLine,
            String errorProgram) {
        // not supported for 2000
    }

    @Override
    public void setNumberParameter(long numberParameter) {
        // Written straight into the 10-digit header field; the string buffer is left as is.
        this.numberParameter = numberParameter;
        copyNumericField(this.numberParameter, getRPCHeader(),
                NUMBER_PARAMETER_OFFSET, NUMBER_PARAMETER_FIELD_LENGTH);
    }

    @Override
    public void setPacketType(int packetType) {
        this.packetType = packetType;
        // Encoded through encodePacketType and written into header bytes 80 and 81.
        copyField(encodePacketType(this.packetType), 0, getRPCHeader(),
                PACKET_TYPE_OFFSET, PACKET_TYPE_FIELD_LENGTH);
    }

    @Override
    public void setProgramName(String programName) {
        if (prop == null) {
            prop = new Properties();
        }
        // This does not rebuild the string buffer, so the new PM entry reaches the message bytes
        // only when setRPCStringbuffer next runs, for example from setLibraryName or setUserID.
        prop.put("PM", programName);
    }

    @Override
    public void setRPCStringbuffer() {
        // Entries are written in propertyNames order, which Properties does not fix; each is
        // KEY=length,value with the length as a decimal count of encoded bytes, e.g. PM=ABC
        // becomes PM=3,ABC (8 bytes).
        ExpandableByteBuffer oStringBuffer = new ExpandableByteBuffer();

        for (Enumeration<?> e = prop.propertyNames(); e.hasMoreElements();) {

            String key = (String) e.nextElement();
            String value = prop.getProperty(key);

            // Null and empty values are skipped, which includes entries whose value is not a
            // String, since getProperty returns null for them.
            if (value != null && value.length() > 0) {
                // put the key name
                oStringBuffer.put(key.getBytes(charset));

                // put the equal sign
                oStringBuffer.put(encodingConstants.equal);

                // put the length of the value in bytes
                byte[] valueB = value.getBytes(charset);
                // The length counts encoded bytes, not characters, so a multi-byte character adds
                // more than one to it.
                oStringBuffer.put(Integer.toString(valueB.length).getBytes(charset));

                // put the comma
                oStringBuffer.put(encodingConstants.comma);

                // put the value
                oStringBuffer.put(valueB);
            }
        }

        byte[] stringBufferBytes = oStringBuffer.getByteArray();

        // The splice below uses getStringbufferLength() as the new length once the new bytes are
        // stored, so the old length must be captured first.
        int oldLength = getStringbufferLength();

        setRPCStringbuffer(stringBufferBytes);
        // string buffer directly follows the header
        setStringbufferOffset(getRPCHeaderOffset() + getHeaderLength());

        // The message is spliced whenever it already exists. Otherwise only the string buffer
        // field and its offset change.
        if (getRPCMessage() != null) {
            // Example: a 182-byte message with a 20-byte old string buffer at 92 and a 28-byte new
            // one becomes 190 bytes; bytes 0 to 91 are kept, the new buffer fills 92 to 119, and
            // the 70 trailing bytes from 112 move to 120.
            byte[] newMessage = new byte[getRPCMessage().length + stringBufferBytes.length - oldLength];

            System.arraycopy(getRPCMessage(), 0, newMessage, 0, getStringbufferOffset());
            System.arraycopy(getRPCStringbuffer(), 0, newMessage, getStringbufferOffset(), getStringbufferLength());
            System.arraycopy(getRPCMessage(), getStringbufferOffset() + oldLength,
                    newMessage, getStringbufferOffset() + getStringbufferLength(), getRPCMessage().length
                            - getStringbufferOffset() - oldLength);
            setRPCMessage(newMessage);
            // Format and value buffers keep their order and lengths but shift by the size change,
            // so their offsets and the header fields are recomputed.
            setFormatbufferOffset(getStringbufferOffset() + getStringbufferLength());
            setValuebufferOffset(getFormatbufferOffset() + getFormatbufferLength());
            setOffsetsAndLength();
        }
    }

    @Override
    public void setServer(boolean isServer) {
        // not supported for 2000
    }

    @Override
    public void removeServerLogon() {
        // The string buffer is rebuilt only when an NS entry was actually removed; the flag is
        // cleared either way.
        if (prop.remove("NS") != null) {
            setRPCStringbuffer();
        }
        serverLogon = false;
    }

    @Override
    public void setUserID(String userID) {
        // Refused while logged on, as in setLibraryName; otherwise the UID entry is spliced into
        // the message at once.
        if (serverLogon) {
            throw new IllegalStateException("userid can not be changed if NS token exist!");
        }
        if (prop == null) {
            prop = new Properties();
        }
        prop.put("UID", userID);
        setRPCStringbuffer();
    }

    // Private methods
    private int decodePacketType(byte[] bPacketType, int offset) {

        int result;

        // Compares the two header bytes at the offset with each known code; both "CC" and two
        // blanks decode to 2, and no match gives 0.
        if (comparePacketType(bPacketType, offset,
                packetTypes.packetTypeNonConversation)) {
            result = 5;
        } else if (comparePacketType(bPacketType, offset,
                packetTypes.packetTypeInConversation)) {
            result = 2;
        } else if (comparePacketType(bPacketType, offset,
                packetTypes.packetTypeInConversationBlank)) {
            result = 2;
        } else if (comparePacketType(bPacketType, offset,
                packetTypes.packetTypeOpenConversation)) {
            result = 1;
        } else if (comparePacketType(bPacketType, offset,
                packetTypes.packetTypeCloseConversationCommit)) {
            result = 3;
        } else if (comparePacketType(bPacketType, offset,
                packetTypes.packetTypeCloseConversationBackout)) {
            result = 4;
        } else if (comparePacketType(bPacketType, offset,
                packetTypes.packetTypeInquire)) {
            result = 7;
        } else if (comparePacketType(bPacketType, offset,
                packetTypes.packetTypeInternal)) {
            result = 6;
        } else if (comparePacketType(bPacketType, offset,
                packetTypes.packetTypeChangePassword)) {
            result = 8;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Inverse mapping: 1 OC, 2 CC, 3 CE, 4 CB, 5 NC, 6 CO, 7 IN, 8 CP; the returned arrays are the
     * PacketTypes fields themselves.
     */
    private byte[] encodePacketType(int iPacketType) {

        byte[] result;

        switch (iPacketType) {

            case 1:
                result = packetTypes.packetTypeOpenConversation;
                break;
            case 2:
                result = packetTypes.packetTypeInConversation;
                break;
            case 3:
                result = packetTypes.packetTypeCloseConversationCommit;
                break;
            case 4:
                result = packetTypes.packetTypeCloseConversationBackout;
                break;
            case 5:
                result = packetTypes.packetTypeNonConversation;
                break;
            case 6:
                result = packetTypes.packetTypeInternal;
                break;
            case 7:
                result = packetTypes.packetTypeInquire;
                break;
            case 8:
                result = packetTypes.packetTypeChangePassword;
                break;

            default:
                result = null;
                break;
        }

        return result;
    }

    @Override
    protected String getErrorMessage() {
        // Example: user error 12 with ET "Bad input" gives "User error: 12, Bad input"; without ET
        // it gives "User error: 12". The RPC error code is not part of this text.
        String detailedErrorText = "";
        String filler = "";
        if (prop != null) {
            detailedErrorText = (String) prop.get("ET");
        }

        if (detailedErrorText == null) {
            detailedErrorText = "";
        } else {
            filler = ", ";
        }

        return "User error: " + userErrorcode + filler + detailedErrorText;
    }

    @Override
    protected int getErrorRPCFieldLength() {
        return ERROR_RPC_FIELD_LENGTH;
    }

    @Override
    protected int getErrorRPCOffset() {
        return ERROR_RPC_OFFSET;
    }

    @Override
    protected int getErrorUserFieldLength() {
        return ERROR_USER_FIELD_LENGTH;
    }

    @Override
    protected int getErrorUserOffset() {
        return ERROR_USER_OFFSET;
    }

    @Override
    protected int getHeaderLength() {
        return HEADER_LENGTH;
    }

    @Override
    protected int getHeaderOffset() {
        return HEADER_OFFSET;
    }

    @Override
    protected int getPacketTypeFieldLength() {
        return PACKET_TYPE_FIELD_LENGTH;
    }

    protected int getPacketTypeOffset() {
        return PACKET_TYPE_OFFSET;
    }

    @Override
    protected void setOffsetsAndLength() {

        // A zero-length buffer gets offset 0 in the header instead of its computed position; e.g.
        // an empty format buffer writes ten zero digits for both its offset and its length.
        long stringbufferOffset = (getStringbufferLength() == 0) ? 0
                : getStringbufferOffset();
        copyNumericField(stringbufferOffset, getRPCHeader(), STRING_BUFFER_OFFSET, STRING_BUFFER_OFFSET_FIELD_LENGTH);

        copyNumericField(getStringbufferLength(), getRPCHeader(), STRING_BUFFER_LENGTH, STRING_BUFFER_LENGTH_FIELD_LENGTH);

        long valuebufferOffset = (getValuebufferLength() == 0) ? 0
                : getValuebufferOffset();
        copyNumericField(valuebufferOffset, getRPCHeader(), VALUE_BUFFER_OFFSET, VALUE_BUFFER_OFFSET_FIELD_LENGTH);

        copyNumericField(getValuebufferLength(), getRPCHeader(), VALUE_BUFFER_LENGTH, VALUE_BUFFER_LENGTH_FIELD_LENGTH);

        long formatbufferOffset = (getFormatbufferLength() == 0) ? 0
                : getFormatbufferOffset();
        copyNumericField(formatbufferOffset, getRPCHeader(), FORMAT_BUFFER_OFFSET, FORMAT_BUFFER_OFFSET_FIELD_LENGTH);

        copyNumericField(getFormatbufferLength(), getRPCHeader(), FORMAT_BUFFER_LENGTH, FORMAT_BUFFER_LENGTH_FIELD_LENGTH);
    }

    @Override
    public boolean isReliable() {
        // Reliable means an REL entry equal to ASYNC; a null map or any other value reads as not
        // reliable.
        if (prop == null) {
            return false;
        } else {
            return "ASYNC".equals(prop.get("REL"));
        }
    }

    @Override
    public void setReliable(boolean mode) {
        // Neither branch rebuilds the string buffer, so the REL change reaches the message bytes
        // only on the next setRPCStringbuffer call.
        if (mode) {
            if (prop == null) {
                prop = new Properties();
            }
            prop.put("REL", "ASYNC");
        } else if (prop != null) {
            prop.remove("REL");
        }
    }
}
