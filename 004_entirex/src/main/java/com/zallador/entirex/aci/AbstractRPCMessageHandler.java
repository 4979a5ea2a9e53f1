package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Base implementation of the RPC Message API.
 * @see com.zallador.entirex.aci.RPCMessage
 **/

abstract class AbstractRPCMessageHandler implements RPCMessageHandler
{
    private byte[] rpcFormatbuffer = null;
    private byte[] rpcStringbuffer = null;
    private byte[] rpcValuebuffer = null;
    private byte[] rpcMessage = null;  // the total byte array containing the message

    protected Properties prop = null;
    protected int rpcErrorcode = 0;
    protected int userErrorcode = 0;
    protected String libraryName = null;
    protected long numberParameter = 0;
    protected int packetType = 0;
    protected String password = null;
    protected String programName = null;
    protected boolean serverLogon = false;
    protected String userID = null;
    protected final ByteConstants encodingConstants;
    protected final Charset charset;

    // offsets and length
    private int rpcHeaderOffset = this.getHeaderOffset();
    private int rpcHeaderLength = this.getHeaderLength();

    /**
     * The formatbuffer always starts right after the header; the string buffer and value buffer
     * offsets are worked out later by setOffsetsAndLength.
     */
    private int rpcFormatbufferOffset = this.getFormatbufferOffset();
    private int rpcFormatbufferLength = 0; // length of the formatbuffer field

    private int rpcStringbufferOffset = 0;
    private int rpcStringbufferLength = 0;

    private int rpcValuebufferOffset = 0;
    private int rpcValuebufferLength = 0;

    /** valid security token */
    protected boolean validSecurityToken = false;
    
    /** Reliable messaging mode. */
    private boolean reliable;
    
    /**
     * Message id and status are only stored here and never written into the byte array.
     */
    private String messageId;
    private String messageStatus;

    /**
     * Constructs this object.
     * @param constants the constants for encoding of the RPC Messages.
     */
    public AbstractRPCMessageHandler(ByteConstants constants)
    {
        libraryName = RPCMessage.getDefaultLibraryName();
        numberParameter = RPCMessage.getDefaultNumberParameter();
        packetType = RPCMessage.getDefaultPacketType();
        password = RPCMessage.getDefaultPassword();
        programName = RPCMessage.getDefaultProgramName();
        userID = RPCMessage.getDefaultUserID();
        encodingConstants = constants;
        charset = constants.getCharset();
    }

    /**
     * Constructs this object with the given byte array and checks that it is at least as long as the header.
     * @param message the byte array containing the RPC Message.
     * @param constants the constants for encoding of the RPC Messages.
     * @throws RPCMessageException if the byte array <code>message</code> is shorter than the header.
     */
    public AbstractRPCMessageHandler(byte[] message, ByteConstants constants)
        throws RPCMessageException
    {
        encodingConstants = constants;
        charset = constants.getCharset();
        // The array is stored before the length check, so a too-short message is still held when
        // the exception is thrown.
        this.setRPCMessage(message);
        // Check input byte array.
        if (message.length < this.getHeaderLength())
            throw new InvalidRPCMessageException(RPCMessageException.ERROR_CODE_INTERNAL_ERROR,"incorrect buffer length " + message.length);
    }

    // === INTERFACE RPCMessage =======================================

    @Override
    public String getUserID()
    {
        String sUserID;
        
        // Reads only the cached properties and never parses the string buffer, so it returns ""
        // until getRPCProperties or setRPCProperties has run.
        if (prop == null)
            sUserID = "";
        else
            sUserID = prop.getProperty("UID", "");
        
        return sUserID;
    }
    
    /**
     * Returns the whole message array, not just the header bytes.
     */
    public byte[] getRPCHeader()
    {
        return rpcMessage;
    }

    public void setRPCHeader(byte[] header)
    {
        rpcMessage = header;
    }

    @Override
    public byte[] getRPCFormatbuffer()
    {
        return rpcFormatbuffer;
    }

    /**
     * Sets the field and its cached length only; the message bytes are not touched.
     */
    protected void setRPCFormatbufferField(byte[] formatbuffer)
    {
        rpcFormatbuffer = formatbuffer;

        if (rpcFormatbuffer != null)
            rpcFormatbufferLength = rpcFormatbuffer.length;
        else
            rpcFormatbufferLength = 0;
    }

    /**
     * The formatbuffer is spliced into the message in place of the old one. For example, with a
     * message of 100 bytes, offset 40, an old length of 10 and a new length of 4, the new array is
     * 94 bytes. Bytes 0 to 39 are copied as they are, and the 50 tail bytes move from offset 50 to
     * offset 44.
     */
    @Override
    public void setRPCFormatbuffer(byte[] formatbuffer)
    {
        // only these packet types carry a formatbuffer
        switch (this.getPacketType())
        {
            case 1 :
            case 2 :
            case 5 :
            case 8 :
                // A null formatbuffer is sent as a single dot, so the field is never empty on
                // these packet types.
                if (formatbuffer == null)
                {
                    formatbuffer = new byte[1];
                    formatbuffer[0] = encodingConstants.dot;
                }

                // create the new byte[] to have the right size
                byte newMessage[] = new byte[rpcMessage.length + formatbuffer.length - rpcFormatbufferLength];

                // copy the header from the old message
                System.arraycopy(rpcMessage, 0, newMessage, 0, rpcFormatbufferOffset);
                // add the given formatbuffer field
                System.arraycopy(formatbuffer, 0, newMessage,
                    rpcFormatbufferOffset, formatbuffer.length);
                // copy the rest from the old message
                System.arraycopy(rpcMessage, rpcFormatbufferOffset + rpcFormatbufferLength,
                    newMessage, rpcFormatbufferOffset + formatbuffer.length,
                    rpcMessage.length - rpcFormatbufferOffset - rpcFormatbufferLength);

                // set new message
                this.setRPCMessage(newMessage);
                // set the formatbuffer as well (with the exact length)
                this.setRPCFormatbufferField(formatbuffer);
                // set new values for the valuebuffer offset
                this.setValuebufferOffset(rpcFormatbufferOffset + formatbuffer.length);
                // set the variable of the new message
                this.setOffsetsAndLength();
                break;
            default :
                break;
        }
    }

    /**
     * Removes the formatbuffer bytes from the message entirely. This differs from passing null to
     * setRPCFormatbuffer, which writes a single dot.
     */
    @Override
    public void setNullRPCFormatbuffer()
    {
        // only these packet types carry a formatbuffer
        switch (this.getPacketType())
        {
            case 1 :
            case 2 :
            case 5 :
            case 8 :
                // create the new byte[] to have the right size
                byte newMessage[] = new byte[rpcMessage.length - rpcFormatbufferLength];

                // copy the header from the old message
                System.arraycopy(rpcMessage, 0, newMessage, 0, rpcFormatbufferOffset);
                // copy the rest from the old message
                System.arraycopy(rpcMessage, rpcFormatbufferOffset + rpcFormatbufferLength,
                    newMessage, rpcFormatbufferOffset,
                    rpcMessage.length - rpcFormatbufferOffset - rpcFormatbufferLength);

                // set new message
                this.setRPCMessage(newMessage);
                // set the formatbuffer as well (with the exact length)
                this.setRPCFormatbufferField(null);
                // set new values for the valuebuffer offset
                this.setValuebufferOffset(rpcFormatbufferOffset);
                // set the variable of the new message
                this.setOffsetsAndLength();
                break;
            default :
                break;
        }
    }

    public boolean hasFormatbuffer()
    {
        return (rpcFormatbuffer != null) ? true : false;
    }

    @Override
    public byte[] getRPCStringbuffer()
    {
        return rpcStringbuffer;
    }

    /**
     * A null argument throws here, because its length is read.
     */
    public void setRPCStringbuffer(byte[] stringbuffer)
    {
        rpcStringbuffer = stringbuffer;
        rpcStringbufferLength = stringbuffer.length;
    }

    protected abstract int getPacketTypeFieldLength();

    @Override
    public void setRPCProperties(Properties properties)
    {
        prop = properties;
    }

    /**
     * Parses the string buffer only once. Later calls return the cached Properties until
     * setRPCProperties replaces them.
     */
    @Override
    public Properties getRPCProperties()
        throws RPCMessageException
    {
        if (prop == null)
        {
            // Parse stringbuffer value, error if invalid.
            String sKeyword = null;
            String sValue = null;
            int iValueLength = 0;
            int iDigits = 0;
            
            prop = new Properties();
            if (rpcStringbuffer != null)
            {
                int k = 0;
                for (int i = 0; i < rpcStringbuffer.length; ++i)
                {
                    if ( rpcStringbuffer[i] == encodingConstants.equal )
                    {
                        try
                        {
                            sKeyword = new String(rpcStringbuffer, k, i - k, encodingConstants.getCharset() );
                            iValueLength = 0;
                            iDigits = 0;
                            for (int j2 = i + 1; j2 < rpcStringbuffer.length; ++j2)
                            {
                                if (rpcStringbuffer[j2] == encodingConstants.comma)
                                {
                                    iDigits = j2 - i - 1;
                                    break;
                                }
                                // works for ASCII, EBCDIC and UTF-8
                                iValueLength = (iValueLength * 10) +
                                    rpcStringbuffer[j2] - encodingConstants.digit0;
                            }

                            k = i + iValueLength + iDigits + 2;

                            sValue = new String(rpcStringbuffer, i + iDigits + 2, iValueLength,
                                encodingConstants.getCharset());

                            prop.put(sKeyword, sValue);
                            // The loop's ++i then moves past k. This is harmless, because a
                            // keyword's first byte is never '='.
                            i = k;
                        }
                        catch (StringIndexOutOfBoundsException e)
                        {
                            throw new InvalidRPCMessageException(RPCMessageException.ERROR_CODE_INVALID_STRING_BUFFER, sValue);
                        }
                    }
                }
            }
        }

        return prop;
    }

    protected abstract int  getErrorRPCOffset();

    protected abstract int  getErrorRPCFieldLength();

    protected abstract int  getErrorUserOffset();

    protected abstract int  getErrorUserFieldLength();

    @Override
    public byte[] getRPCValuebuffer()
    {
        return rpcValuebuffer;
    }

    protected void setRPCValuebufferField(byte[] valuebuffer)
    {
        rpcValuebuffer = valuebuffer;
        
        if (valuebuffer != null)
            rpcValuebufferLength = valuebuffer.length;
        else
            rpcValuebufferLength = 0;
    }

    @Override
    public void setRPCValuebuffer(byte[] valuebuffer)
    {
        // only these packet types carry a valuebuffer
        switch (this.getPacketType())
        {
            case 1 :
            case 2 :
            case 5 :
            case 8 :
                // A null valuebuffer is treated as empty, so the splice below just removes the old
                // value bytes.
                if (valuebuffer == null)
                    valuebuffer = new byte[0];

                // create the new byte[] to have the right size
                byte newMessage[] = new byte[rpcMessage.length + valuebuffer.length - rpcValuebufferLength];

                // copy the header from the old message
                System.arraycopy(rpcMessage, 0, newMessage, 0, rpcValuebufferOffset);
                // add the given valuebuffer field
                System.arraycopy(valuebuffer, 0, newMessage, rpcValuebufferOffset, valuebuffer.length);
                // copy the rest from the old message
                System.arraycopy(rpcMessage, rpcValuebufferOffset + rpcValuebufferLength, newMessage,
                    rpcValuebufferOffset + valuebuffer.length, rpcMessage.length - rpcValuebufferOffset - rpcValuebufferLength);

                // set new message
                this.setRPCMessage(newMessage);
                // set the valuebuffer as well (with the exact length)
                this.setRPCValuebufferField(valuebuffer);
                // set the variable of the new message
                this.setOffsetsAndLength();
                break;
            default :
                break;
        }
    }

    public boolean hasValuebuffer()
    {
        return (rpcValuebuffer != null) ? true : false;
    }

    protected abstract int getRPCVersion();

    protected abstract int getHeaderLength();

    protected abstract int getHeaderOffset();

    protected int getRPCHeaderOffset()
    {
        return rpcHeaderOffset;
    }

    protected void setRPCHeaderOffset(int offset)
    {
        rpcHeaderOffset = offset;
    }

    protected int getRPCHeaderLength()
    {
        return rpcHeaderLength;
    }

    protected void setRPCHeaderLength(int length)
    {
        rpcHeaderLength = length;
    }

    protected int getFormatbufferOffset()
    {
        return rpcFormatbufferOffset;
    }

    protected void setFormatbufferOffset(int offset)
    {
        rpcFormatbufferOffset = offset;
    }

    protected int getFormatbufferLength()
    {
        return rpcFormatbufferLength;
    }

    protected void setFormatbufferLength(int length)
    {
        rpcFormatbufferLength = length;
    }

    protected int getStringbufferOffset()
    {
        return rpcStringbufferOffset;
    }

    protected void setStringbufferOffset(int offset)
    {
        rpcStringbufferOffset = offset;
    }

    protected int getStringbufferLength()
    {
        return rpcStringbufferLength;
    }

    protected void setStringbufferLength(int length)
    {
        rpcStringbufferLength = length;
    }

    protected int getValuebufferOffset()
    {
        return rpcValuebufferOffset;
    }

    protected void setValuebufferOffset(int offset)
    {
        rpcValuebufferOffset = offset;
    }

    protected int getValuebufferLength()
    {
        return rpcValuebufferLength;
    }

    protected void setValuebufferLength(int length)
    {
        rpcValuebufferLength = length;
    }

    @Override
    public byte[] getRPCMessage()
    {
        return rpcMessage;
    }

    public void setRPCMessage(byte[] message)
    {
        rpcMessage = message;
    }

    public int getRPCErrorcode()
    {
        return rpcErrorcode;
    }

    /**
     * Updates both the cached code and its digits inside the current message bytes.
     */
    @Override
    public void setRPCErrorcode(int errorcode)
    {
        rpcErrorcode = errorcode;
        copyNumericField(errorcode, getRPCMessage(),
            getErrorRPCOffset(), getErrorRPCFieldLength());
    }

    public int getUserErrorcode()
    {
        return userErrorcode;
    }

    @Override
    public void setUserErrorcode(int errorcode)
    {
        userErrorcode = errorcode;
        copyNumericField(errorcode, getRPCMessage(),
            getErrorUserOffset(), getErrorUserFieldLength());
    }

    @Override
    public String getPassword()
    {
        return password;
    }

    // === METHODS (helpers) ==========================================

    /**
     * this method copies the "source" String from the offset "startSource" into destination
     * @param source 		String where the the information come from
     * @param startSource 	offset of the String source
     * @param destination 	byte[] where the the information go to, concat to exist bytes
     * @param startDestination 	offset of the byte[] destination
     * @param lengthDestination 	length of the field
     */
    protected void copyField (String source, int startSource, byte[] destination, int startDestination, int lengthDestination)
    {
        if ((source == null) || (destination == null))
            return;

        // A longer source is cut to the field length. A shorter one is copied, and the rest of the
        // field is filled with blank.
        if ( (source.length() - startSource) > lengthDestination)
        {
            // take only the first part of the string and cut to the needed length
            if ( (encodingConstants != null) && (encodingConstants.getCharacterEncoding() != null) )
                System.arraycopy( (source.substring(startSource,
                    startSource + lengthDestination)).getBytes(encodingConstants.getCharset()),
                    0, destination, startDestination, lengthDestination);
            else
                System.arraycopy( (source.substring(startSource, startSource + lengthDestination)).getBytes(),
                    0, destination, startDestination, lengthDestination);
        }
        else
        {
            // the String/byte[] smaller than the expected field, so fill the rest with blanks
            byte[] sourceBytes;
            if ( (encodingConstants != null) && (encodingConstants.getCharacterEncoding() != null) )
                sourceBytes = source.substring(startSource).getBytes(encodingConstants.getCharset());
            else
                sourceBytes = source.substring(startSource).getBytes();
            int copied = Math.min(sourceBytes.length, lengthDestination);
            System.arraycopy(sourceBytes, 0, destination, startDestination, copied);

            for (int i = startDestination + copied; i < startDestination + lengthDestination; i++)
                destination[i] = encodingConstants.blank;
        }
    }

    protected void copyField (byte[] source, int startSource, byte[] destination, int startDestination, int lengthDestination)
    {
        if ((source == null) || (destination == null))
            return;

        // A longer source is truncated on the right; a shorter one is padded on the right with
        // blank.
        if ( (source.length - startSource) > lengthDestination)
        {
            // take only the first part of the source and cut to the needed length
            System.arraycopy(source, startSource, destination, startDestination, lengthDestination);
        }
        else
        {
            // the String/byte[] smaller than the expected field, so fill the rest with blanks
            System.arraycopy(source, startSource, destination, startDestination, source.length - startSource);

            for (int i = startDestination + source.length - startSource; i < startDestination + lengthDestination; i++)
                destination[i] = encodingConstants.blank;
        }
    }

    /**
     * this method copies the "sourceL" long to destination at the offset "startDestination"
     * a long will be converted to a string, is longer than lengthDestination it will be cutted on the left site to fit the lenghtDestination.
     * @param sourceL 		long value where the the information come from
     * @param destination 	byte[] where the the information go to, concat to exist bytes
     * @param startDestination 	offset of the byte[] destination
     * @param lengthDestination 	length of the field
     */
    protected void copyNumericField(long sourceL, byte[] destination, int startDestination, int lengthDestination)
    {
        if (destination == null)
            return;

        String source = Long.toString(sourceL);

        if (source.length() > lengthDestination)
        {
            // take only the last part of the string and cut to the needed length
            if ( (encodingConstants != null) && (encodingConstants.getCharacterEncoding() != null) )
                System.arraycopy( (source.substring(source.length() - lengthDestination)).getBytes(encodingConstants.getCharset()),
                    0, destination, startDestination, lengthDestination);
            else
                System.arraycopy( (source.substring(source.length() - lengthDestination)).getBytes(),
                    0, destination, startDestination, lengthDestination);

        }
        else
        {
            // the String/byte[] smaller than the expected field, so fill the front with zeros
            if ( (encodingConstants != null) && (encodingConstants.getCharacterEncoding() != null) )
                System.arraycopy(source.getBytes(encodingConstants.getCharset()), 0,
                destination, startDestination + lengthDestination - source.length(), source.length());
            else
                System.arraycopy(source.getBytes(), 0, destination,
                    startDestination + lengthDestination - source.length(), source.length());

            for (int i = startDestination; i < startDestination + lengthDestination - source.length(); i++)
                destination[i] = encodingConstants.digit0;
        }

    }

    /**
     * Compares the packet-type field at offset1 with the start of source2. Returns false if the
     * field would run past the end of source1.
     */
    protected boolean comparePacketType(byte[] source1, int offset1, byte[] source2)
    {
        boolean result = true;

        // does it fit into the byte[]
        if ( offset1 + this.getPacketTypeFieldLength() <= source1.length)
        {
            for (int i = 0; (i < this.getPacketTypeFieldLength()) && (result); i++)
            {
                result = (source1[offset1 + i] == source2[i]) ? true : false;
            }
        }
        else
        {
            result = false;
        }

        return result;
    }

    /**
     * Always returns a new array; neither input is changed.
     */
    protected byte[] appendField(byte[] source, byte[] newField)
    {
        byte[] destination = new byte[source.length + newField.length];

        System.arraycopy(source, 0, destination, 0, source.length);
        System.arraycopy(newField, 0, destination, source.length, newField.length);

        return destination;
    }

    /**
     * This mehtod removes bytes from byte[] source and writes the new changed arry to destination
     * @param source , source where som ebytes should be removed
     * @param offset, the startoffset where bytes will be removed
     * @param length, the length/number of bytes that should be removed
     * @return destination , the new changed byte[] destination
     */
    protected byte[] removeField(byte[] source,int offset, int length)
    {
        byte[] destination = new byte[source.length - length];

        System.arraycopy(source, 0, destination, 0, offset);
        System.arraycopy(source, offset+length, destination, offset, source.length - offset-length);
        
        return destination;
    }
    
    protected abstract String getErrorMessage ();

    /**
     * This set the length values to the offsets and length variables
     */
    protected abstract void setOffsetsAndLength();

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        AbstractRPCMessageHandler clone = (AbstractRPCMessageHandler) super.clone();

        if (prop != null)
            clone.prop = (Properties) prop.clone();
        else
            clone.prop = null;

        if (rpcFormatbuffer != null)
            clone.rpcFormatbuffer = rpcFormatbuffer.clone();

        if (rpcStringbuffer != null)
            clone.rpcStringbuffer = rpcStringbuffer.clone();

        if (rpcValuebuffer != null)
            clone.rpcValuebuffer = rpcValuebuffer.clone();

        if (rpcMessage != null)
            clone.rpcMessage = rpcMessage.clone();

        return clone;
    }  
    
    /**
     * @see com.zallador.entirex.aci.RPCMessage#checkMessage()
     */
    @Override
    public void checkMessage()
        throws RPCMessageException
    {
        checkPacketType();
    }

    
    /**
     * Will check whether the packet type requested from the client is qualified. 
     * @throws RPCMessageException Will throw an exception if the packet type did not qualify the requirements.
     */
    protected void checkPacketType()
    throws RPCMessageException
    {
        // Packet type 8 is rejected with error 43, even though the buffer setters accept it.
        if (this.packetType == 8)
            throw new RPCMessageException(
                RPCMessageException.ERROR_CODE_CHANGE_PASSWORD_NOT_SUPPORTED,
                0,
                RPCMessageException.getString(RPCMessageException.ERROR_CODE_CHANGE_PASSWORD_NOT_SUPPORTED));
    }
    
    @Override
    public boolean isReliable()
    {
        return reliable;
    }
    
    @Override
    public void setReliable(boolean mode)
    {
        this.reliable = mode;
    }

    @Override
    public String getMessageId()
    {
        return messageId;
    }

    @Override
    public void setMessageId(String id)
    {
        this.messageId = id;
    }

    @Override
    public String getMessageStatus()
    {
        return messageStatus;
    }

    @Override
    public void setMessageStatus(String status)
    {
        this.messageStatus = status;
    }

}
