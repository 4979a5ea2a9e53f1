/*
 * Reads and writes the fixed-position fields of a version 1130 RPC message header, giving the
 * inherited handler code its byte offsets and field lengths through the getter overrides. When
 * built from format and value buffers with an NS property, the constructor appends that token to
 * the message, stores the pre-append length in the log offset field and marks server logon.
 * getUserID and getPassword prefer the parts decoded from the NS token and fall back to inherited
 * values. getErrorMessage turns header bytes or properties into readable text, and setCompression
 * mirrors the compression level into header byte 73.
 */
package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.base.ParseByte;

import java.util.Properties;

/**
 * This class contains methods to access and modify specific fields of an RPC message.
 *
 */
class RPCMessageHandler1130
extends AbstractRPCMessageHandler11xx
{
    // Field offset and field length in the RPC header
    private static final int LIBRARY_NAME_OFFSET                  = 32;
    /**
     * With LIBRARY_NAME_OFFSET the library name takes header bytes 32 to 39; each OFFSET and
     * FIELD_LENGTH pair here marks one byte range in the same way, for example program name 40 to
     * 47.
     */
    private static final int LIBRARY_NAME_FIELD_LENGTH            = 8;
    private static final int PROGRAM_NAME_OFFSET                  = 40;
    private static final int PROGRAM_NAME_FIELD_LENGTH            = 8;

    /**
     * RPC error code occupies bytes 69 to 72 and user error code 12 to 16; getErrorMessage also
     * reads fields at fixed positions 17 to 31 and 96 to 187, so it needs a header of at least 188
     * bytes or the String constructors there throw IndexOutOfBoundsException.
     */
    private static final int ERROR_RPC_OFFSET                     = 69;
    private static final int ERROR_RPC_FIELD_LENGTH               = 4;
    private static final int ERROR_USER_OFFSET                    = 12;
    private static final int ERROR_USER_FIELD_LENGTH              = 5;

    /**
     * Parameter count at bytes 4 to 11, user ID at 48 to 63 and packet type at 67 to 68.
     */
    private static final int NUMBER_PARAMETER_OFFSET              = 4;
    private static final int NUMBER_PARAMETER_FIELD_LENGTH        = 8;
    private static final int USER_ID_OFFSET                       = 48;
    private static final int USER_ID_FIELD_LENGTH                 = 16;
    private static final int PACKET_TYPE_OFFSET                   = 67;
    private static final int PACKET_TYPE_FIELD_LENGTH             = 2;

    /**
     * Bytes 77 to 82, handed out by getStringbufferOffsetOffset.
     */
    private static final int ERX_OFFSET_OFFSET                    = 77;
    private static final int ERX_OFFSET_FIELD_LENGTH              = 6;

    private static final int LOG_OFFSET_OFFSET                    = 83;
    private static final int LOG_OFFSET_FIELD_LENGTH              = 6;

    /**
     * Bytes 89 to 94; getStringbufferLengthOffset returns this pair, so this field carries the
     * string buffer length.
     */
    private static final int SEC_OFFSET_OFFSET                    = 89;
    private static final int SEC_OFFSET_FIELD_LENGTH              = 6;

    /**
     * One byte each: server logon at 75, set to "Y" by the constructor, and compression at 73,
     * written by setCompression.
     */
    private static final int SERVER_LOGON_OFFSET                  = 75;
    private static final int SERVER_LOGON_FIELD_LENGTH            = 1;
    private static final int COMPRESSION_OFFSET                   = 73;
    private static final int COMPRESSION_FIELD_LENGTH             = 1;


    /**
     * Constructor that sets the RPC message to the given byte array.
     * @param var_rpc_message content of tRPC and tSBL
     * @throws RPCMessageException if RPC error has occurred
     */
    public RPCMessageHandler1130 ( byte[] var_rpc_message )
    throws RPCMessageException
    {
        super( var_rpc_message );
    }


    /**
     * Constructor that sets the RPC message to the given byte array.
     * Uses the specified encoding constants.
     * @param var_rpc_message content of tRPC and tSBL
     * @param var_encoding encoding of strings in RPC messages
     * @param var_is_response true if the message is a response
     * @throws RPCMessageException if RPC error has occurred
     */
    public RPCMessageHandler1130 ( byte[] var_rpc_message,
                                   ByteConstants var_encoding,
                                   boolean var_is_response )
    throws RPCMessageException
    {
        // The response flag is only passed on; this version adds no packet-type check after the
        // superclass has parsed the message.
        super( var_rpc_message, var_encoding, var_is_response );
    }


    /**
     * Constructor that generates a RPC message from the given format buffer,
     * value buffer and properties.
     * @param var_format_buffer format buffer
     * @param var_value_buffer value buffer
     * @param var_prop properties
     * @param var_encoding encoding of strings in RPC messages
     */
    public RPCMessageHandler1130 ( byte[] var_format_buffer,
                                   byte[] var_value_buffer,
                                   Properties var_prop,
                                   ByteConstants var_encoding )
    {
        // The NS lookup below uses the inherited prop field, not var_prop; the value is cast to
        // String, so a non-String entry throws ClassCastException.
        super( var_format_buffer, var_value_buffer, var_prop, var_encoding );

        // Check for Natural security
        String sNatSec = (String)prop.get( "NS" );
        // Without an NS entry the message stays as the superclass built it: no token, no log
        // offset and no server logon flag.
        if ( sNatSec != null )
        {
            // Set serverlogon flag in the RPC header
            serverLogon = true;
            String sServerLogonFlag = "Y";
            // Record the offset of the appended token
            copyNumericField( getRPCMessage().length, getRPCHeader(), getLogOffsetOffset(), getLogOffsetFieldLength() );
            // setRPCMessage replaces the message, so the length written just above is the size
            // before the token bytes, encoded with the inherited charset, were added.
            setRPCMessage( appendField( getRPCMessage(), sNatSec.getBytes( charset ) ) );
            // Writes "Y" into header byte 75, matching the serverLogon flag set in memory above.
            copyField( sServerLogonFlag, 0, getRPCHeader(), getServerLogonOffset(), getServerLogonFieldLength() );
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getUserID()
    {
        // Starts empty so that a missing NS token, a decode result of other than three parts, or
        // an empty first part all fall through to the superclass user ID.
        String sUserID = "";
        if ( prop != null )
        {
            String sNaturalToken = prop.getProperty( "NS" );
            if ( sNaturalToken != null )
            {
                String[] sNatSec = NatSecurity.undoCipher( sNaturalToken );
                // Only a decode result of exactly three parts counts; null or, for example, a
                // two-part result leaves sUserID empty.
                if ( sNatSec != null && sNatSec.length == 3 )
                {
                    sUserID = sNatSec[0];
                }
            }
        }
        // Also catches a token whose first part is empty, so an empty token user never hides the
        // header user ID.
        if ( sUserID == null || sUserID.isEmpty() )
        {
            sUserID = super.getUserID();
        }
        return sUserID;
    }

    /** {@inheritDoc} */
    @Override
    public String getPassword()
    {
        // Assigns the inherited password field as a side effect when the token decodes to three
        // parts; otherwise the field keeps whatever value it held and that is returned.
        if ( prop != null )
        {
            String sNaturalToken = prop.getProperty( "NS" );
            if ( sNaturalToken != null )
            {
                String[] sNatSec = NatSecurity.undoCipher( sNaturalToken );
                if ( sNatSec != null && sNatSec.length == 3 )
                {
                    password = sNatSec[1];
                }
            }
        }
        return password;
    }

    /**
     * Returns the version of the RPC message.
     * @return 1130
     */
    @Override
    protected int getRPCVersion()
    {
        return 1130;
    }

    /**
     * These getters supply this version's header positions to the superclass; each returns one
     * constant from the table above unchanged.
     */
    @Override
    protected int getLibraryNameOffset()
    {
        return LIBRARY_NAME_OFFSET;
    }

    @Override
    protected int getLibraryNameFieldLength()
    {
        return LIBRARY_NAME_FIELD_LENGTH;
    }

    @Override
    protected int getProgramNameOffset()
    {
        return PROGRAM_NAME_OFFSET;
    }

    @Override
    protected int getProgramNameFieldLength()
    {
        return PROGRAM_NAME_FIELD_LENGTH;
    }

    @Override
    protected int getErrorRPCOffset()
    {
        return ERROR_RPC_OFFSET;
    }

    @Override
    protected int getErrorRPCFieldLength()
    {
        return ERROR_RPC_FIELD_LENGTH;
    }

    @Override
    protected int getErrorUserOffset()
    {
        return ERROR_USER_OFFSET;
    }

    @Override
    protected int getErrorUserFieldLength()
    {
        return ERROR_USER_FIELD_LENGTH;
    }

    @Override
    protected int getNumberParameterOffset()
    {
        return NUMBER_PARAMETER_OFFSET;
    }

    @Override
    protected int getNumberParameterFieldLength()
    {
        return NUMBER_PARAMETER_FIELD_LENGTH;
    }

    @Override
    protected int getUserIDOffset()
    {
        return USER_ID_OFFSET;
    }

    @Override
    protected int getUserIDFieldLength()
    {
        return USER_ID_FIELD_LENGTH;
    }

    @Override
    protected int getPacketTypeOffset()
    {
        return PACKET_TYPE_OFFSET;
    }

    @Override
    protected int getPacketTypeFieldLength()
    {
        return PACKET_TYPE_FIELD_LENGTH;
    }

    @Override
    protected int getStringbufferOffsetOffset()
    {
        return ERX_OFFSET_OFFSET;
    }

    @Override
    protected int getStringbufferOffsetFieldLength()
    {
        return ERX_OFFSET_FIELD_LENGTH;
    }

    @Override
    protected int getLogOffsetOffset()
    {
        return LOG_OFFSET_OFFSET;
    }

    @Override
    protected int getLogOffsetFieldLength()
    {
        return LOG_OFFSET_FIELD_LENGTH;
    }

    @Override
    protected int getStringbufferLengthOffset()
    {
        return SEC_OFFSET_OFFSET;
    }

    @Override
    protected int getStringbufferLengthFieldLength()
    {
        return SEC_OFFSET_FIELD_LENGTH;
    }

    @Override
    protected int getServerLogonOffset()
    {
        return SERVER_LOGON_OFFSET;
    }

    @Override
    protected int getServerLogonFieldLength()
    {
        return SERVER_LOGON_FIELD_LENGTH;
    }

    @Override
    protected int getCompressionOffset()
    {
        return COMPRESSION_OFFSET;
    }

    @Override
    protected int getCompressionFieldLength()
    {
        return COMPRESSION_FIELD_LENGTH;
    }


    /** {@inheritDoc} */
    @Override
    protected String getErrorMessage()
    {
        String sResult;
        // A positive user error code selects a detailed text built from header bytes; otherwise
        // the text comes from the ET property or the RPC error code.
        if ( userErrorcode > 0 )
        {
            int errorLine;
            try
            {
                // Line number from bytes 17 to 20, parsed as unsigned in the message encoding;
                // content that does not parse gives 0 instead of an exception.
                errorLine = ParseByte.parseUnsignedInteger( getRPCHeader(), 17, 4, encodingConstants );
            }
            catch ( NumberFormatException numEx )
            {
                errorLine = 0;
            }
            String errorStatus = new String( getRPCHeader(), 21, 1 );
            String errorProgram = new String( getRPCHeader(), 22, 8 );
            int errorLevel;
            try
            {
                errorLevel = ParseByte.parseUnsignedInteger( getRPCHeader(), 30, 2, encodingConstants );
            }
            catch ( NumberFormatException numEx )
            {
                errorLevel = 0;
            }
            // Bytes 96 and 97 are single characters; the text is always all 88 bytes 100 to 187,
            // padding included, whatever length bytes 98 and 99 hold.
            String errorDynError = new String( getRPCHeader(), 96, 1 );
            String errorObjectType = new String( getRPCHeader(), 97, 1 );
            String errorText = new String( getRPCHeader(), 100, 88 );
            int errorTextLength;
            try
            {
                errorTextLength = ParseByte.parseUnsignedInteger( getRPCHeader(), 98, 2, encodingConstants );
                if ( errorTextLength < 0 )
                {
                    errorTextLength = 0;
                }
            }
            catch ( NumberFormatException numEx )
            {
                errorTextLength = 0;
            }

            sResult = "User error: " + userErrorcode + "(Line " + errorLine
            + ", Status " + errorStatus + ", Program " + errorProgram
            + ", Level " + errorLevel + ", Code " + errorDynError
            + ", Object type " + errorObjectType + ", Text " + errorText
            + ", Length " + errorTextLength + ")";
        }
        else
        {
            // When prop exists its ET entry wins even if rpcErrorcode is positive; a missing ET
            // then yields an empty string rather than the RPC error text.
            if ( prop != null )
            {
                sResult = (String)prop.get( "ET" );
            }
            else if ( rpcErrorcode > 0 )
            {
                sResult = RPCMessageException.getString( rpcErrorcode );
            }
            else
            {
                sResult = null;
            }
            if ( sResult == null )
            {
                sResult = "";
            }
        }
        return sResult;
    }


    /** {@inheritDoc} */
    @Override
    public int getCompression()
    {
        // Returns the in-memory value last stored by setCompression, not a fresh read of header
        // byte 73.
        return compression;
    }


    /** {@inheritDoc} */
    @Override
    public void setCompression( int var_compression )
    {
        compression = var_compression;
        String sCompression;
        // Example: 2 becomes "2" in byte 73; zero or a negative level writes a blank, while the
        // in-memory field still keeps the given number.
        if ( var_compression > 0 )
        {
            sCompression = Integer.toString( var_compression );
        }
        else
        {
            sCompression = " ";
        }
        copyField( sCompression, 0, getRPCHeader(), getCompressionOffset(), getCompressionFieldLength() );
    }
}
