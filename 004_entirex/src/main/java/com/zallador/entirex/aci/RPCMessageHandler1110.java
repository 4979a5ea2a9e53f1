package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

import java.util.Properties;

/**
 * Message handler for RPC buffers version 1110
 */
class RPCMessageHandler1110 extends AbstractRPCMessageHandler11xx {
    /**
     * Offset and field length for the field with the library name.
     */
    private static final int LIBRARY_NAME_OFFSET = 32;
    private static final int LIBRARY_NAME_FIELD_LENGTH = 8;

    /**
     * Offset and field length for the field with the program name.
     */
    private static final int PROGRAM_NAME_OFFSET = 40;
    private static final int PROGRAM_NAME_FIELD_LENGTH = 8;

    /**
     * Offset and field length for the field with the packet type.
     */
    private static final int PACKET_TYPE_OFFSET = 67;
    private static final int PACKET_TYPE_FIELD_LENGTH = 2;

    /**
     * Offset and field length for the field with the RPC error code.
     */
    private static final int ERROR_RPC_OFFSET = 69;
    private static final int ERROR_RPC_FIELD_LENGTH = 4;

    /**
     * Offset and field length for the field with the user error code.
     */
    private static final int ERROR_USER_OFFSET = 12;
    /**
     * Bytes 17 to 31, between this field and the library name at 32, hold the Natural error line,
     * status, program and level read by getErrorMessage; resizing either neighbour shifts them.
     */
    private static final int ERROR_USER_FIELD_LENGTH = 5;

    /**
     * Offset and field length for the field with the number of parameters.
     */
    private static final int NUMBER_PARAMETER_OFFSET = 4;
    private static final int NUMBER_PARAMETER_FIELD_LENGTH = 8;

    /**
     * Offset and field length for the field with the user ID.
     */
    private static final int USER_ID_OFFSET = 48;
    private static final int USER_ID_FIELD_LENGTH = 16;

    /**
     * Offset and field length for the field with the string buffer offset.
     */
    private static final int ERX_OFFSET_OFFSET = 77;
    private static final int ERX_OFFSET_FIELD_LENGTH = 6;

    /**
     * Offset and field length for the field with the log buffer offset.
     */
    private static final int LOG_OFFSET_OFFSET = 83;
    private static final int LOG_OFFSET_FIELD_LENGTH = 6;

    /**
     * Offset and field length for the field with the string buffer length.
     */
    private static final int SEC_OFFSET_OFFSET = 89;
    private static final int SEC_OFFSET_FIELD_LENGTH = 6;

    /**
     * Offset and field length for the field with the server logon value.
     */
    private static final int SERVER_LOGON_OFFSET = 75;
    /**
     * Byte 75 is laid out, but getServerLogon and removeServerLogon never touch it in this
     * version.
     */
    private static final int SERVER_LOGON_FIELD_LENGTH = 1;

    /**
     * Offset and field length for the field with the compression response value.
     */
    private static final int COMPRESSION_OFFSET = 73;
    private static final int COMPRESSION_FIELD_LENGTH = 1;
    /**
     * Filled only by handleSpecialFields and never null once that method has run.
     */
    private String errorText = null;
    
    /**
     * Creates a message handler for a received message.
     * @param message the received message
     * @exception RPCMessageException RPC protocol error
     */
    public RPCMessageHandler1110(byte[] message) throws RPCMessageException {
        super(message);
    }
    
    /**
     * Creates a message handler for a received message.
     * @param message the received message
     * @param encoding the ByteConstants encoding object
     * @param server true: server-side, false: client-side
     * @exception RPCMessageException RPC protocol error
     */
    public RPCMessageHandler1110(byte[] message, ByteConstants encoding, boolean server) throws RPCMessageException {
        super(message, encoding, server);
    }
    
    /**
     * Creates a message handler for a message to be sent.
     * @param formatBuffer the format buffer
     * @param valueBuffer the value buffer
     * @param properties the properties for the message
     * @param encoding ByteConstants encoding object
     */
    public RPCMessageHandler1110(byte[] formatBuffer, 
                                 byte[] valueBuffer, 
                                 Properties properties, 
                                 ByteConstants encoding) {
        super(formatBuffer, valueBuffer, properties, encoding);
    }
    
    /**
     * Returns the RPC version this message handler supports.
     * @return the RPC version, 1110 for this handler 
     */
    @Override
    protected int getRPCVersion() {
        return 1110;
    }
    
    /**
     * Returns the offset of the library name field in the message.
     * @return the library name offset
     */
    @Override
    protected int getLibraryNameOffset() {
        return LIBRARY_NAME_OFFSET;
    }

    /**
     * Returns the length of the library name field in the message.
     * @return the library name length
     */
    @Override
    protected int getLibraryNameFieldLength() {
        return LIBRARY_NAME_FIELD_LENGTH;
    }
    
    /**
     * Returns the offset of the program name field in the message.
     * @return the program name offset
     */
    @Override
    protected int getProgramNameOffset() {
        return PROGRAM_NAME_OFFSET;
    }

    /**
     * Returns the length of the program name field in the message.
     * @return the program name length
     */
    @Override
    protected int getProgramNameFieldLength() {
        return PROGRAM_NAME_FIELD_LENGTH;
    }
    
    /**
     * Returns the offset of the RPC error field in the message.
     * @return the RPC error offset
     */
    @Override
    protected int getErrorRPCOffset() {
        return ERROR_RPC_OFFSET;
    }

    /**
     * Returns the length of the RPC error field in the message.
     * @return the RPC error field length
     */
    @Override
    protected int getErrorRPCFieldLength() {
        return ERROR_RPC_FIELD_LENGTH;
    }
    
    /**
     * Returns the offset of the user error field in the message.
     * @return the user error offset
     */
    @Override
    protected int getErrorUserOffset() {
        return ERROR_USER_OFFSET;
    }

    /**
     * Returns the length of the user error field in the message.
     * @return the user error field length
     */
    @Override
    protected int getErrorUserFieldLength() {
        return ERROR_USER_FIELD_LENGTH;
    }
    
    /**
     * Returns the offset of the number of parameters field in the message.
     * @return number of parameters offset
     */
    @Override
    protected int getNumberParameterOffset() {
        return NUMBER_PARAMETER_OFFSET;
    }

    /**
     * Returns the length of the number of parameters field in the message.
     * @return number of parameters field length
     */
    @Override
    protected int getNumberParameterFieldLength() {
        return NUMBER_PARAMETER_FIELD_LENGTH;
    }

    /**
     * Returns the offset of the user ID in the message.
     * @return user ID offset
     */
    @Override
    protected int getUserIDOffset() {
        return USER_ID_OFFSET;
    }

    /**
     * Returns the length of the user ID field in the message.
     * @return user field length
     */
    @Override
    protected int getUserIDFieldLength() {
        return USER_ID_FIELD_LENGTH;
    }

    /**
     * Returns the offset of the packet type field in the message.
     * @return packet type field offset
     */
    @Override
    protected int getPacketTypeOffset() {
        return PACKET_TYPE_OFFSET;
    }

    /**
     * Returns the length of the packet type field in the message.
     * @return packet type field length
     */
    @Override
    protected int getPacketTypeFieldLength() {
        return PACKET_TYPE_FIELD_LENGTH;
    }
    
    /**
     * Returns the offset of the string buffer offset field in the message.
     * @return string buffer offset field offset
     */
    @Override
    protected int getStringbufferOffsetOffset() {
        return ERX_OFFSET_OFFSET;
    }

    /**
     * Returns the length of the string buffer offset field in the message.
     * @return string buffer offset field length
     */
    @Override
    protected int getStringbufferOffsetFieldLength() {
        return ERX_OFFSET_FIELD_LENGTH;
    }
    
    /**
     * Returns the offset of the log offset field in the message.
     * @return log offset field offset
     */
    @Override
    protected int getLogOffsetOffset() {
        return LOG_OFFSET_OFFSET;
    }

    /**
     * Returns the length of the log offset field in the message.
     * @return log offset field length
     */
    @Override
    protected int getLogOffsetFieldLength() {
        return LOG_OFFSET_FIELD_LENGTH;
    }
    
    /**
     * Returns the offset of the security buffer length field in the message.
     * This field contains the length of the string buffer.
     * @return security buffer length field offset
     */
    @Override
    protected int getStringbufferLengthOffset() {
        return SEC_OFFSET_OFFSET;
    }
    
    /**
     * Returns the length of the security buffer length field in the message.
     * @return security buffer length field length
     */
    @Override
    protected int getStringbufferLengthFieldLength() {
        return SEC_OFFSET_FIELD_LENGTH;
    }
    
    /**
     * Returns the offset of the server logon field in the message.
     * @return server logon field offset
     */
    @Override
    protected int getServerLogonOffset() {
        return SERVER_LOGON_OFFSET;
    }
    
    /**
     * Returns the length of the server logon field in the message.
     * @return server logon field length
     */
    @Override
    protected int getServerLogonFieldLength() {
        return SERVER_LOGON_FIELD_LENGTH;
    }
    
    /**
     * Returns the offset of the compression response field in the message.
     * @return compression offset
     */
    @Override
    protected int getCompressionOffset() {
        return COMPRESSION_OFFSET;
    }

    /**
     * Returns the length of the compression response field in the message.
     * @return compression field length
     */
    @Override
    protected int getCompressionFieldLength() {
        return COMPRESSION_FIELD_LENGTH;
    }
    
    /**
     * Handles fields that may need special handling in a version
     * specific way.
     * For the 1110 message, the string buffer is extracted using the
     * offset and length from the header, and the error text is taken
     * from its ET property.
     * @param message the message
     */
    @Override
    protected void handleSpecialFields(byte[] message) {
        long lStringBufferOffset;
        long lStringBufferLength;
        try {
            // Offset and length are six ASCII decimal digits each, decoded with the platform
            // default charset. Blanks or any other non-digit make parsing fail, and then both fall
            // back to zero, so no string buffer is taken even if only one field was bad.
            lStringBufferOffset = Long.parseLong(
                    new String(getRPCHeader(), getStringbufferOffsetOffset(), getStringbufferOffsetFieldLength()));
            lStringBufferLength = Long.parseLong(
                    new String(getRPCHeader(), getStringbufferLengthOffset(), getStringbufferLengthFieldLength()));
        } catch (NumberFormatException nfEx) {
            lStringBufferOffset = 0;
            lStringBufferLength = 0;
        }
        // The buffer is copied only if it is non-empty and ends within the message: offset 95 with
        // length 40 needs a message of at least 135 bytes. Otherwise no properties are read here.
        if ((lStringBufferLength > 0) && ((lStringBufferOffset + lStringBufferLength) <= message.length)) {
            byte[] bStringBuffer = new byte[(int) lStringBufferLength];
            System.arraycopy(message, (int) lStringBufferOffset, bStringBuffer, 0, (int) lStringBufferLength);
            setRPCStringbuffer(bStringBuffer);
            try {
                // This assigns the inherited prop field as a side effect; from then on
                // getErrorMessage returns the ET entry instead of looking up rpcErrorcode.
                prop = getRPCProperties();
                errorText = (String) prop.get("ET");
            }
            catch (RPCMessageException ex) {
                // Unreadable properties leave the error text empty rather than failing the
                // message.
                errorText = null;
            }
        }
        if (errorText == null)
            errorText = "";
    }
    /**
     * Returns the ACI error message.
     * @return ACI error message
     */
    @Override
    protected String getErrorMessage() {
        String sResult;
        
        // Any positive user error code takes precedence over both the RPC error code and the ET
        // property.
        if (userErrorcode > 0) {
            int errorLine;
            try {
                // Header bytes 17 to 20 hold the line as decimal digits; blanks, a leading space
                // or other non-digits yield 0.
                errorLine = Integer.parseInt(new String(getRPCHeader(), 17, 4));
            }
            catch (NumberFormatException numEx) {
                errorLine = 0;
            }
            // Status byte 21 and program bytes 22 to 29 are used as raw text, trailing blanks
            // included.
            String errorStatus = new String(getRPCHeader(), 21, 1);
            String errorProgram = new String(getRPCHeader(), 22, 8);
            int errorLevel;
            try {
                // Level is two digits at bytes 30 and 31, also 0 when unparsable.
                errorLevel = Integer.parseInt(new String(getRPCHeader(), 30, 2));
            }
            catch (NumberFormatException numEx) {
                errorLevel = 0;
            }
            sResult = "User error: " +
                      userErrorcode + 
                      "(Line " +
                      errorLine +
                      ", Status " +
                      errorStatus +
                      ", Program " +
                      errorProgram +
                      ", Level " +
                      errorLevel +
                      ")"; 
        }
        else {
            // A non-null prop wins even when it lacks ET, giving an empty string instead of the
            // bundle text for rpcErrorcode.
            if (prop != null) {
                sResult = (String) prop.get("ET");
            }
            else if (rpcErrorcode > 0) {
                sResult = RPCMessageException.getString(rpcErrorcode);
            } else {
                sResult = null;
            }
            if (sResult == null)
                sResult = "";  
        }  
        return sResult;
    }
    
    /**
     * Server logon field not used in version 1110, therefore return false
     * @return false
     */
    @Override
    public boolean getServerLogon() {
        // Always false, whatever byte 75 contains.
        return false;
    }
    
    /**
     * Server logon field not used in version 1110, therefore noop
     */
    @Override
    public void removeServerLogon() {
        // ACI/RPC-V 1110/1120 do not support server-logon
    }

    /**
     * Compression field not used in version 1110, therefore return 0
     * @return 0
     */
    @Override
    public int getCompression() {
        // Always 0, because setCompression below never records a value.
        return 0;
    }
    
    /**
     * Compression field not used in version 1110, therefore noop
     * @param compressionValue the compression value, ignored.
     */
    @Override
    public void setCompression( int compressionValue) {
        String sCompression = " "; // do not set any compression.
        // Byte 73 is overwritten with a blank whatever value is passed, so a 1110 header never
        // announces compression.
        copyField( sCompression, 0, getRPCHeader(), getCompressionOffset(), getCompressionFieldLength());
    }
}
