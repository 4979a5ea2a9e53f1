package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.base.ParseByte;

import java.util.Properties;

/**
 * Base of the message handlers for the RPC versions 2010 to 2040. They share the layout of
 * {@link RPCMessageHandler2000}; each subclass names its version and the string buffer entries
 * it rejects.
 */
public abstract class AbstractRPCMessageHandler20xx extends RPCMessageHandler2000 {

    /**
     * Creates a message to be sent, of the version the given message was created for.
     *
     * @param formatBuffer the format buffer
     * @param valueBuffer the value buffer
     * @param stringBuffer the string buffer entries
     * @param message the RPC message this handler serves
     * @param encoding the encoding of the message
     */
    protected AbstractRPCMessageHandler20xx(byte[] formatBuffer, byte[] valueBuffer, Properties stringBuffer,
            RPCMessage message, ByteConstants encoding) {
        super(formatBuffer, valueBuffer, stringBuffer, encoding, message.getRPCVersion());
    }

    /**
     * Parses a received message; its version is read from its first four bytes.
     *
     * @param message the received message
     * @param encoding the encoding of the message
     * @param isResponse true if the message is the reply to a call
     */
    protected AbstractRPCMessageHandler20xx(byte[] message, ByteConstants encoding, boolean isResponse)
            throws RPCMessageException {
        super(message, encoding, isResponse, ParseByte.parseUnsignedInteger(message, 0, 4, encoding));
    }

    @Override
    protected abstract int getRPCVersion();

    @Override
    protected abstract void checkStringBuffer() throws RPCMessageException;
}
