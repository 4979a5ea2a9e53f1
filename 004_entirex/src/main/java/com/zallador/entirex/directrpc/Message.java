/*
 * Carries one payload buffer with its charset and identifiers between sessions and the processor.
 * It also builds the reply key/value map whose ECC entry tells callers whether a request
 * succeeded. The map is preset by the map constructor or setReplyString; otherwise it is built
 * once, on the first getReplyString or isReplyError call. Which conversation keys it holds depends
 * on isServer and the attached Conversation.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.BrokerService;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public final class Message {
    private ByteBuffer data;
    private Conversation conv;
    /**
     * Selects the conversation keys added to the reply map, and is passed negated to bytesToBytes.
     */
    private boolean isServer = false;
    private Charset charset;

    // Whether the payload is in big endian byte order.

    private boolean bigEndian = true;

    // The reply key/value map. If it is null, getReplyString() creates
    // it on first use.

    private Map<String, String> replyString = null;
    private String clientUID;
    private int encryptionLevel;
    private String messageID;
    private String correlationID;
    /**
     * Bytes remaining when constructed; convertPayload does not change it. The map constructor
     * leaves it at 0.
     */
    private int dataLen;

    public Message(
        ByteBuffer buffer,
        Charset charset,
        String clientUID,
        int encryptionLevel,
        String messageID,
        String correlationID
    ) {
        this.charset = charset;
        this.clientUID = clientUID;
        this.encryptionLevel = encryptionLevel;
        this.messageID = messageID;
        this.correlationID = correlationID;
        data = buffer;
        dataLen = buffer.remaining();
    }

    /**
     * Reply-only message: data stays null, so getData returns the shared empty buffer and
     * getReplyString never reads the payload.
     */
    Message(Map<String, String> map) {
        replyString = map;
        dataLen = 0;
    }

    public Message(
        ByteBuffer buffer,
        Charset charset,
        String clientUID,
        String messageID,
        String correlationID
    ) {
        this(buffer, charset, clientUID, 0, messageID, correlationID);
    }

    public Message(
        ByteBuffer buffer,
        Charset charsetData,
        String messageID,
        String correlationID
    ) {
        this(buffer, charsetData, null, 0, messageID, correlationID);
    }

    public String getMessageID() {
        return messageID;
    }

    public ByteBuffer getData() {
        if (data == null) {
            return Util.EMPTY_BUFFER;
        }

        return data;
    }

    void setConversation(Conversation conv) {
        this.conv = conv;
    }

    Conversation getConversation() {
        return conv;
    }

    public Charset getCharset() {
        return charset;
    }

    /**
     * Converts only when a target charset is given and bytes remain, replacing data with the
     * converted buffer. The charset field still names the original charset afterwards.
     */
    void convertPayload(EncodeDecode encodeDecode, Charset requestedCharset, BrokerService.RPCServerFlag rpcFlag)
        throws EncodeDecodeException {
        if (requestedCharset != null
            && data != null
            && data.remaining() > 0) {
            data
                = encodeDecode.bytesToBytes(
                    data,
                    charset,
                    requestedCharset,
                    !isServer,
                    rpcFlag
                );
        }
    }

    String getConvid() {
        return conv.getConvid();
    }

    @Override
    public String toString() {
        // Any string concatenation of a Message, including in log text, throws.
        throw new IllegalStateException("Message.toString()");
    }

    Map<String, String> getReplyString() {
        if (replyString == null) {
            replyString = createReplyOkayMap();
            // RETL is the payload length at the first call; later changes to data do not update
            // it.
            replyString.put("RETL", Integer.toString(data.remaining()));

            if (messageID != null) {
                replyString.put("MSGID", messageID);
            }

            if (correlationID != null) {
                replyString.put("CORID", correlationID);
            }

            if (conv == null) {
                return replyString;
            }

            // Client-side replies get conversation ID, status, unit-of-work state, the service
            // triplet and client UID. Server-side replies get only the conversation ID, and only
            // for long conversations.
            if (!isServer) {
                replyString.put("CID", conv.getConvid());
                replyString.put("CST", conv.getConvstat());
                replyString.put("UOWST", "RECV_NONE");

                Service srv = conv.getService();
                if (srv != null) {
                    String[] s = srv.getName().split("/");
                    replyString.put("SC", s[0]);
                    replyString.put("SN", s[1]);
                    replyString.put("SV", s[2]);
                }

                if (clientUID != null && clientUID.length() > 0) {
                    if (clientUID.length() > 32) {
                        // The truncation also rewrites the field: a 40-character UID keeps its
                        // first 32 characters from then on.
                        clientUID = clientUID.substring(0, 32);
                    }

                    replyString.put("CUID", clientUID);
                }
            } else if (conv.isLongConversation()) {
                replyString.put("CID", conv.getConvid());
            }
        }

        return replyString;
    }

    static Map<String, String> createReplyOkayMap() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("TXT", "Successful response");
        map.put("ECC", "0000");
        map.put("ECN", "0000");

        return map;
    }

    public boolean isServer() {
        return isServer;
    }

    public void setServer(boolean isServer) {
        this.isServer = isServer;
    }

    public void setBigEndian(boolean bigEndian) {
        this.bigEndian = bigEndian;
    }

    boolean isBigEndian() {
        return bigEndian;
    }

    /**
     * Any ECC other than "0000", including a missing ECC, counts as an error.
     */
    boolean isReplyError() {
        if (this.replyString == null) {
            this.getReplyString();
        }

        return !"0000".equals(this.replyString.get("ECC"));
    }

    public void setReplyString(Map<String, String> replyString) {
        this.replyString = replyString;
    }

    public int getEncryptionLevel() {
        return encryptionLevel;
    }

    int getDataLen() {
        return dataLen;
    }
}
