/*
 * Re-encodes an RPC message from a source charset into a target charset while keeping its
 * structure. convert parses the incoming bytes and answers inquire packets directly. For other
 * packets it walks the format buffer entries: it reads each value from inputValueBuffer in the
 * source encoding, re-marshals it for the target, and appends it to outputBuffer. The reply is
 * then rebuilt from the format buffer string, the converted values and the original properties.
 * Per-conversion state lives in fields, and outputBuffer is created once with the instance and is
 * only ever appended to.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.InvalidRPCMessageException;
import com.zallador.entirex.aci.Marshal;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.aci.RPCService;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.base.ExpandableByteBuffer;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;
import com.zallador.entirex.dynamicrpc.FormatBufferException;
import com.zallador.entirex.dynamicrpc.FormatBufferParser;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Converts Byte buffer
 */
class RPCConverter {

    /**
     * Supplies the source-encoded comma and digit zero that getLength uses to parse length
     * prefixes.
     */
    private final ByteConstants sourceByteConstants;
    /**
     * Supplies the target-encoded comma for writeLength, and is handed to every Marshal and reply
     * message.
     */
    private final ByteConstants targetByteConstants;
    private final Charset targetCharset;
    private final Charset sourceCharset;
    /**
     * Collects the converted value bytes in entry order; its contents become the value buffer of
     * the reply.
     */
    private final ExpandableByteBuffer outputBuffer = new ExpandableByteBuffer();
    /**
     * Cursor over the parsed message's value buffer. Every read helper advances it, so entries
     * must be processed in exactly the order the format buffer lists them.
     */
    private ByteBuffer inputValueBuffer;
    private int rpcVersion;
    /**
     * Recreated on each convert call for the message's version, and reset before each element so
     * that it only ever holds one value.
     */
    private Marshal marshal;

    RPCConverter(final Charset sourceCharset, final Charset targetCharset) {
        this.sourceCharset = sourceCharset;
        this.sourceByteConstants = ByteConstants.getInstance(this.sourceCharset);
        this.targetCharset = targetCharset;
        this.targetByteConstants = ByteConstants.getInstance(this.targetCharset);
    }

    /**
     * isRequest decides how the message is parsed and whether IN or OUT parameters are converted.
     * isRpc makes an InvalidRPCMessageException fatal instead of falling back to plain text.
     * directRPCVersion is only written into the I18N property.
     */
    ByteBuffer convert(final ByteBuffer buffer, final boolean isRequest, final boolean isRpc,
            final String directRPCVersion) throws RPCMessageException, FormatBufferException, BrokerException {
        final byte[] msg = Util.getByteArray(buffer);
        /*
         * Try to parse the input buffer as RPC Message. If it fails convert entire string
         */
        final RPCMessage rpc;
        try {
            // A buffer that is not a request is parsed as a response (third argument).
            rpc = new RPCMessage(msg, this.sourceByteConstants, !isRequest);
        } catch (final RPCMessageException e) {
            /*
             * Unless an RPC message is expected, an unparsable buffer is treated as a raw alpha string
             */
            if (e instanceof InvalidRPCMessageException && isRpc)
                throw e;
            // Fallback for unparsable input: the whole buffer is decoded with the source charset
            // and re-encoded with the target charset, with no structure applied. Any other
            // RPCMessageException always ends here.
            return this.targetCharset.encode(this.sourceCharset.decode(buffer));
        }
        this.rpcVersion = rpc.getRPCVersion();
        final Properties props = rpc.getProperties();
        // The same props object is passed to the reply, so every original property survives
        // alongside this marker.
        props.put("I18N", "Converted by Direct RPC " + directRPCVersion);
        final int packetType = rpc.getPacketType();
        this.marshal = new Marshal(this.rpcVersion, this.targetByteConstants);
        final String formatBuffer;
        FormatBufferEntries formatBufferEntries = null;
        /*
         * Inquire REQUEST or RESPONSE
         */
        if (packetType == 7) {
            final RPCMessage replyMessage;
            if (isRequest) {
                // Inquire requests are not converted; a fresh request is built from the library
                // name in the target encoding.
                replyMessage = RPCMessage.createInquireRequest(rpc.getLibraryName(), this.targetByteConstants);
            } else {
                // An inquire response is rebuilt from its properties. When its reported version
                // exceeds 2050, the MV property is set to RPCService.RPC_MAX_VERSION_STRING.
                final int inqVersion = RPCMessage.parseInquireResponse(msg, this.sourceByteConstants, "dummyKey");
                if (inqVersion > 2050)
                    props.put("MV", RPCService.RPC_MAX_VERSION_STRING);
                /*
                 * Set packet type to inquire
                 */
                props.put("PacketType", 7);
                // Empty format buffer and no value buffer; 1110 is passed here rather than
                // rpcVersion.
                replyMessage = new RPCMessage(new byte[0], null, props, 1110, this.targetByteConstants);
                replyMessage.setPacketType(packetType);
            }
            return ByteBuffer.wrap(replyMessage.getRPCMessage());
        } else {
            this.inputValueBuffer = ByteBuffer.wrap(rpc.getRPCValuebuffer());
            formatBuffer = rpc.getRPCFormatbufferString();
            // If this returns null, nothing is appended, and the reply carries the original format
            // string with an empty value buffer.
            formatBufferEntries = FormatBufferParser.createEntries(formatBuffer, null, null);
            if (formatBufferEntries != null) {
                final int fbes = formatBufferEntries.size();
                // With no entries, all remaining value bytes are converted as a single text
                // string.
                if (fbes == 0)
                    convertAV();
                else {
                    for (int i = 0; i < fbes; i++) {
                        final FormatBufferEntry f = formatBufferEntries.getEntry(i);
                        // A request converts only IN entries and a response only OUT entries;
                        // entries for the other direction consume no value bytes.
                        if (isRequest && f.isIn() || !isRequest && f.isOut())
                            convert(f);
                    }
                }
            }
        }
        final RPCMessage replyMessage;
        // The format string is re-encoded in the target charset and paired with the accumulated
        // converted values.
        replyMessage = new RPCMessage(formatBuffer.getBytes(this.targetCharset), this.outputBuffer.toByteArray(),
                props, this.rpcVersion, this.targetByteConstants);
        replyMessage.setPacketType(packetType);
        replyMessage.setNumberParameter(rpc.getNumberParameter());
        return ByteBuffer.wrap(replyMessage.getRPCMessage());
    }

    private void convert(final FormatBufferEntries formatBufferEntries)
            throws IndexOutOfBoundsException, BrokerException, IllegalArgumentException {
        final int fbes = formatBufferEntries.size();
        for (int i = 0; i < fbes; i++)
            convert(formatBufferEntries.getEntry(i));

    }

    /**
     * Converts one entry getNumberElements times in a row; a hidden entry reads and writes
     * nothing.
     */
    private void convert(final FormatBufferEntry f) throws BrokerException {

        /*
         * Elements in this group should be skipped
         */
        if (f.isHidden())
            return;

        int count = f.getNumberElements();
        /*
         * For unbounded array first get length and than go through the loop
         */
        if (f.isUnboundedArray()) {
            // An unbounded array carries its element count as an "n," prefix in the input. For
            // example, input "12," yields 12 elements, and "12," is written in the target encoding
            // before those elements.
            count = getLength();
            writeLength(count);
        }
        for (int i = 0; i < count; i++)
            convertElement(f);
    }

    /**
     * Chooses how many source characters each type occupies and how to re-marshal them.
     * Fixed-width types read a set number of bytes, while the V and binary types read a length
     * prefix. For N and P, a layout of 5 digits before and 2 after gives 5+2+1 = 8 bytes.
     */
    private void convertElement(final FormatBufferEntry f) throws BrokerException {
        switch (f.getType()) {
        case FormatBufferEntry.T_A:
        case FormatBufferEntry.T_K:
            convertA(f.getLength());
            break;
        case FormatBufferEntry.T_AV:
        case FormatBufferEntry.T_KV:
            convertAV(f.getLength());
            break;
        case FormatBufferEntry.T_B:
        case FormatBufferEntry.T_BV:
            // Binary types pass 0, which convertAV takes to mean no maximum length for Marshal.
            convertAV(0);
            break;
        case FormatBufferEntry.T_N:
        case FormatBufferEntry.T_P:
            convertA(f.getLengthBefore() + f.getLengthAfter() + 1);
            break;
        case FormatBufferEntry.T_I1:
            convertA(4);
            break;
        case FormatBufferEntry.T_I2:
            convertA(6);
            break;
        case FormatBufferEntry.T_I4:
            convertA(11);
            break;
        case FormatBufferEntry.T_D:
            convertA(8);
            break;
        case FormatBufferEntry.T_T:
            convertA(15);
            break;
        case FormatBufferEntry.T_L:
            convertA(1);
            break;
        case FormatBufferEntry.T_G:
            // Groups recurse through every member entry; this applies once per element, so a group
            // repeated 3 times converts its members 3 times in order.
            convert(f.getGroupElements());
            break;
        default:
            // This unchecked exception propagates out of the public convert unchanged.
            throw new IllegalArgumentException("Data type " + f.getIDLType() + " not supported.");
        }
    }

    /**
     * Reads exactly len bytes, decodes them with the source charset, and marshals them as a
     * fixed-length value of the same len.
     */
    private void convertA(final int len) throws BrokerException {
        this.marshal.reset();
        this.marshal.addDataA(getString(len), len);
        this.outputBuffer.put(this.marshal.toByteBuffer());
    }

    /**
     * Reads an "n," prefix and then n bytes; a maxLen of 0 selects the addDataAV overload without
     * a maximum.
     */
    private void convertAV(final int maxLen) throws BrokerException {
        this.marshal.reset();
        if (maxLen == 0)
            this.marshal.addDataAV(getString(getLength()));
        else
            this.marshal.addDataAV(getString(getLength()), maxLen);
        this.outputBuffer.put(this.marshal.toByteBuffer());
    }

    /**
     * Consumes every remaining value byte as one text value, without length parsing or Marshal
     * framing.
     */
    private void convertAV() {
        final int len = this.inputValueBuffer.remaining();
        final byte[] b = new byte[len];
        this.inputValueBuffer.get(b);
        final String s = new String(b, this.sourceCharset);
        this.outputBuffer.put(stringToBytes(s));
    }

    /**
     * Accumulates decimal digits in the source encoding until a comma and consumes that comma. For
     * example, "37," gives 3*10+7 = 37. If there is no comma before the end, get throws
     * BufferUnderflowException.
     */
    private int getLength() {
        int theLength = 0;
        while (true) {
            final byte b = this.inputValueBuffer.get();
            if (b == this.sourceByteConstants.comma)
                return theLength;
            theLength = theLength * 10 + b - this.sourceByteConstants.digit0;
        }
    }

    /**
     * Mirror of getLength on the output side: decimal digits followed by a comma, all in the
     * target encoding.
     */
    private void writeLength(final int len) {
        final byte[] b = stringToBytes(Integer.toString(len));
        this.outputBuffer.put(b);
        this.outputBuffer.put(this.targetByteConstants.comma);
    }

    private byte[] stringToBytes(final String string) {
        return string.getBytes(this.targetCharset);
    }

    private String getString(final int len) {
        // Negative lengths and lengths beyond the remaining bytes are rejected before any read, so
        // a short value buffer never produces a partial value.
        if (len < 0 || len > this.inputValueBuffer.remaining())
            throw new BufferUnderflowException();
        final byte[] b = new byte[len];
        this.inputValueBuffer.get(b);
        return new String(b, this.sourceCharset);
    }

}
