/*
 * Reads and writes the fixed-position fields of a version 1140 RPC message header, using the same
 * byte layout as the 1130 handler and giving the inherited code its offsets through getter
 * overrides. Parsing a message with the three-argument constructor rejects packet type 8 with
 * error 43. handleSpecialFields copies the string buffer named by two header fields out of the raw
 * message and takes the ET error text from the properties parsed from it. Compression is fixed at
 * 2 regardless of input, and appendErrorDetails serialises the EC and ET properties as
 * length-prefixed entries. The NS token handling for user ID, password and server logon matches
 * the 1130 handler.
 */
package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.base.ParseByte;

import java.util.Enumeration;
import java.util.Properties;

/**
 * This class contains methods to access and modify specific fields of an RPC message.
 *
 */
class RPCMessageHandler1140
extends AbstractRPCMessageHandler11xx
{
    // Field offset and field length in the RPC header
    private static final int LIBRARY_NAME_OFFSET                  = 32;
    /**
     * Library name spans bytes 32 to 39, program name 40 to 47 and packet type 67 to 68; each pair
     * here is an offset and a width in header bytes.
     */
    private static final int LIBRARY_NAME_FIELD_LENGTH            = 8;
    private static final int PROGRAM_NAME_OFFSET                  = 40;
    private static final int PROGRAM_NAME_FIELD_LENGTH            = 8;
    private static final int PACKET_TYPE_OFFSET                   = 67;
    private static final int PACKET_TYPE_FIELD_LENGTH             = 2;
    private static final int ERROR_RPC_OFFSET                     = 69;
    private static final int ERROR_RPC_FIELD_LENGTH               = 4;
    /**
     * User error code at bytes 12 to 16, RPC error code at 69 to 72; getErrorMessage also reads
     * fixed positions up to byte 187.
     */
    private static final int ERROR_USER_OFFSET                    = 12;
    private static final int ERROR_USER_FIELD_LENGTH              = 5;

    /**
     * Parameter count at bytes 4 to 11, user ID at 48 to 63.
     */
    private static final int NUMBER_PARAMETER_OFFSET              = 4;
    private static final int NUMBER_PARAMETER_FIELD_LENGTH        = 8;
    private static final int USER_ID_OFFSET                       = 48;
    private static final int USER_ID_FIELD_LENGTH                 = 16;

    /**
     * Bytes 77 to 82 hold the string buffer offset as decimal text, parsed by handleSpecialFields.
     */
    private static final int ERX_OFFSET_OFFSET                    = 77;
    private static final int ERX_OFFSET_FIELD_LENGTH              = 6;

    private static final int LOG_OFFSET_OFFSET                    = 83;
    private static final int LOG_OFFSET_FIELD_LENGTH              = 6;

    /**
     * Bytes 89 to 94, returned by getStringbufferLengthOffset and parsed as the string buffer
     * length.
     */
    private static final int SEC_OFFSET_OFFSET                    = 89;
    private static final int SEC_OFFSET_FIELD_LENGTH              = 6;

    /**
     * Server logon flag at byte 75 and compression at byte 73, one byte each.
     */
    private static final int SERVER_LOGON_OFFSET                  = 75;
    private static final int SERVER_LOGON_FIELD_LENGTH            = 1;
    private static final int COMPRESSION_OFFSET                   = 73;
    private static final int COMPRESSION_FIELD_LENGTH             = 1;


    /**
     * ET text taken from the string buffer properties by handleSpecialFields, which leaves it as
     * an empty string when no buffer or no ET entry is found.
     */
    private String errorText = null;

    /**
     * Error code reported when the password has to be changed.
     */
    private static final int ERROR_CODE_CHANGE_PASSWORD = 43;


    /**
     * Constructor that sets the RPC message to the given byte array.
     * @param var_rpc_message content of tRPC and tSBL
     * @throws RPCMessageException if RPC error has occurred
     */
    public RPCMessageHandler1140 ( byte[] var_rpc_message )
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
     * @throws RPCMessageException if RPC error has occurred or the packet type is 8
     */
    public RPCMessageHandler1140 ( byte[] var_rpc_message,
                                   ByteConstants var_encoding,
                                   boolean var_is_response )
    throws RPCMessageException
    {
        super( var_rpc_message, var_encoding, var_is_response );
        // Runs after the superclass has parsed the message, so the packet type read from bytes 67
        // to 68 is already available; the single-argument constructor makes no such check.
        if ( getPacketType() == 8 )
        {
            throw new RPCMessageException( ERROR_CODE_CHANGE_PASSWORD, RPCMessageException.getString( ERROR_CODE_CHANGE_PASSWORD ) );
        }
    }


    /**
     * Constructor that generates a RPC message from the given format buffer,
     * value buffer and properties.
     * @param var_format_buffer format buffer
     * @param var_value_buffer value buffer
     * @param var_prop properties
     * @param var_encoding encoding of strings in RPC messages
     */
    public RPCMessageHandler1140 ( byte[] var_format_buffer,
                                   byte[] var_value_buffer,
                                   Properties var_prop,
                                   ByteConstants var_encoding )
    {
        // The NS entry is read from the inherited prop field and cast to String; a non-String
        // value throws ClassCastException.
        super( var_format_buffer, var_value_buffer, var_prop, var_encoding );

        // Check for Natural security
        String sNatSec = (String)prop.get( "NS" );
        // With no NS entry the message, log offset field and server logon byte stay as the
        // superclass left them.
        if ( sNatSec != null )
        {
            // Set serverlogon flag in the RPC header
            serverLogon = true;
            String sServerLogonFlag = "Y";
            // Record the offset of the appended token
            copyNumericField( getRPCMessage().length, getRPCHeader(), getLogOffsetOffset(), getLogOffsetFieldLength() );
            // The length written just above is taken before setRPCMessage swaps in the longer
            // message, so it gives the size without the token.
            setRPCMessage( appendField( getRPCMessage(), sNatSec.getBytes( charset ) ) );
            // Header byte 75 gets "Y", matching the serverLogon flag set in memory.
            copyField( sServerLogonFlag, 0, getRPCHeader(), getServerLogonOffset(), getServerLogonFieldLength() );
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getUserID()
    {
        // Empty start value lets a missing token, a bad decode or an empty first part all fall
        // back to the superclass user ID.
        String sUserID = "";
        if ( prop != null )
        {
            String sNaturalToken = prop.getProperty( "NS" );
            if ( sNaturalToken != null )
            {
                String[] sNatSec = NatSecurity.undoCipher( sNaturalToken );
                // Exactly three decoded parts are required; any other count or null is treated as
                // no token.
                if ( sNatSec != null && sNatSec.length == 3 )
                {
                    sUserID = sNatSec[0];
                }
            }
        }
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
        // Stores the decoded second part into the inherited password field as a side effect;
        // without a valid three-part token the field's existing value is returned.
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
     * @return 1140
     */
    @Override
    protected int getRPCVersion()
    {
        return 1140;
    }

    /**
     * These getters give the superclass this version's header layout, each returning one constant
     * from the table above.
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
    protected void handleSpecialFields( byte[] message )
    {
        // Get RPC String Buffer
        long lStringBufferOffset;
        long lStringBufferLength;
        try
        {
            // Long.parseLong accepts no padding, so a field such as "   120" throws and, like any
            // unparsable field, sets both values to 0, which skips extraction.
            lStringBufferOffset = Long.parseLong( new String( getRPCHeader(), getStringbufferOffsetOffset(), getStringbufferOffsetFieldLength() ) );
            lStringBufferLength = Long.parseLong( new String( getRPCHeader(), getStringbufferLengthOffset(), getStringbufferLengthFieldLength() ) );
        }
        catch ( NumberFormatException ex )
        {
            lStringBufferOffset = 0;
            lStringBufferLength = 0;
        }
        // The slice must be non-empty and end within the message; example: offset 200, length 50
        // and a 260-byte message copy bytes 200 to 249, while a 240-byte message skips extraction.
        if ( lStringBufferLength > 0 && lStringBufferOffset + lStringBufferLength <= message.length )
        {
            byte[] bStringBuffer = new byte[(int)lStringBufferLength];
            System.arraycopy( message, (int)lStringBufferOffset, bStringBuffer, 0, (int)lStringBufferLength );
            setRPCStringbuffer( bStringBuffer );
            try
            {
                // prop is replaced only on this path; if getRPCProperties throws, errorText is
                // reset to null and turned into "" below.
                prop = getRPCProperties();
                errorText = (String)prop.get( "ET" );
            }
            catch ( RPCMessageException e )
            {
                errorText = null;
            }
        }
        // Guarantees a non-null errorText whichever branch ran, including when no string buffer
        // was present.
        if ( errorText == null )
        {
            errorText = "";
        }
    }


    /** {@inheritDoc} */
    @Override
    protected String getErrorMessage()
    {
        String sResult;
        // A positive user error code builds a detailed description from header bytes; otherwise ET
        // from prop or the RPC error code text is used.
        if ( userErrorcode > 0 )
        {
            int errorLine;
            try
            {
                // Line number from bytes 17 to 20 and, below, level from bytes 30 to 31;
                // unparsable content becomes 0 rather than propagating NumberFormatException.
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
            String errorDynError = new String( getRPCHeader(), 96, 1 );
            String errorObjectType = new String( getRPCHeader(), 97, 1 );
            // Always the full 88 bytes 100 to 187, padding included, independent of the length
            // parsed from bytes 98 and 99.
            String errorTextRPCHeader = new String( getRPCHeader(), 100, 88 );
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
            + ", Object type " + errorObjectType + ", Text "
            + errorTextRPCHeader + ", Length " + errorTextLength + ")";
        }
        else
        {
            // prop may be the one replaced in handleSpecialFields, so ET here comes from the
            // string buffer; it wins over a positive rpcErrorcode, and a missing ET gives "".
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
        // Constant result, independent of any value passed to setCompression.
        return 2;
    }


    /** {@inheritDoc} */
    @Override
    public void setCompression( int compression )
    {
        // Compression is always set to 2, the given value is ignored
        String sCompression = "2";
        // The inherited compression field is not updated here, unlike the 1130 handler; only
        // header byte 73 changes.
        copyField( sCompression, 0, getRPCHeader(), getCompressionOffset(), getCompressionFieldLength() );
    }


    /** {@inheritDoc} */
    @Override
    protected StringBuilder appendErrorDetails()
    {
        // Builds entries of the form key=length,value for non-empty EC and ET properties; example:
        // EC "0042" gives "EC=4,0042".
        String key = null;
        String value = null;
        StringBuilder sb = new StringBuilder();

        // propertyNames includes default keys and follows Properties hash order, so EC and ET may
        // come out in either order; prop must be non-null here.
        Enumeration<?> e = prop.propertyNames();

        while ( e.hasMoreElements() )
        {
            key = (String) e.nextElement();

            if ( "EC".equals( key ) || "ET".equals( key ) )
            {
                value = prop.getProperty( key );
                // Empty values are skipped, so an empty ET adds nothing and an empty result means
                // neither key had content.
                if ( value.length() > 0 )
                {
                    sb.append( key );
                    sb.append( '=' );
                    sb.append( Integer.toString( value.length() ) );
                    sb.append( ',' );
                    // Entries are joined without a separator, for example "EC=4,0042ET=5,Error";
                    // the length prefix marks where each value ends.
                    sb.append( value );
                }
            }
        }
        return sb;
    }


}
