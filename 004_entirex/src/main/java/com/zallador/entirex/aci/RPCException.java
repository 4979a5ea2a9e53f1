package com.zallador.entirex.aci;

/**
 * Thrown by a server's RPC handler that has a complete reply at hand, e.g. an error reply built
 * with {@link RPCMessage#createRPCServerErrorMessage(String, String, String, int, com.zallador.entirex.base.ByteConstants)}.
 * {@link ServerRPCMessage} sends that reply unchanged.
 */
public class RPCException extends Exception {

    private static final long serialVersionUID = 1L;

    private final byte[] replyMessage;

    /**
     * @param message the text of the exception
     * @param replyMessage the complete RPC reply to send to the client
     */
    public RPCException(String message, byte[] replyMessage) {
        super(message);
        this.replyMessage = replyMessage;
    }

    /**
     * @return the complete RPC reply to send to the client
     */
    public byte[] getReplyMessage() {
        return replyMessage;
    }
}
