/*
 * Queue entry pairing a Message with its Conversation and Service for the processor, flagged as
 * either a server reply or a client send. State, owning session and expiry go to QueueElement,
 * with 0 and null for its remaining arguments.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.aci.BrokerService;

class MessageQueueElement extends QueueElement {
    private final Message message;
    private final Conversation conv;
    private final Service service;
    private final boolean serverReply;

    public MessageQueueElement(
        State state,
        TransportSession transportsession,
        Service service,
        Conversation conv,
        Message message,
        boolean serverReply,
        long expires
    ) {
        super(state, transportsession, expires, 0, null);

        this.serverReply = serverReply;
        this.message = message;
        this.conv = conv;
        this.service = service;
    }

    public Message getMessage() {
        return message;
    }

    public Conversation getConv() {
        return conv;
    }

    public String getConvid() {
        return conv.getConvid();
    }

    public Service getService() {
        return service;
    }

    public boolean isServerReply() {
        return serverReply;
    }

    /**
     * Requires a non-null service; getConvid and toString likewise require a non-null
     * conversation.
     */
    public BrokerService.RPCServerFlag getRpcFlag() {
        return service.getRpcFlag();
    }

    @Override
    public String toString() {
        return serverReply
            ? "MessageQueueElement for server reply message convid="
                + getConvid()
                + " service="
                + service
                + " - "
                + conv.getService()
            : "MessageQueueElement for client send message convid="
                + getConvid()
                + " service="
                + service
                + " - "
                + conv.getService();
    }
}
