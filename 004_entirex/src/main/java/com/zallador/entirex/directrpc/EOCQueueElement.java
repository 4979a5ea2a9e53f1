/*
 * A queue element that marks the end of a conversation. It records the conversation, its id,
 * whether the server side ended it and whether a timeout caused it.
 */
package com.zallador.entirex.directrpc;

/**
 * This QueueElement marks the end of a conversation
 */
final class EOCQueueElement extends QueueElement  {

	private String convid;
	private boolean isServer;
	private Conversation conv;
	private boolean timeout;

	public EOCQueueElement(State state, TransportSession tSession, Conversation conv, boolean server, boolean timeout) {
		super(state, tSession, 0L, Integer.MAX_VALUE, null);
		this.conv = conv;
		// The id is read once at construction, so `getConvid` returns the id the conversation had
		// at that moment.
		this.convid = conv.getConvid();
		this.isServer = server;
		this.state = state;
		this.timeout = timeout;
	}

	public String getConvid() {
		return convid;
	}
	
	public boolean isServer() {
		return isServer;
	}
	
	public Conversation getConv() {
		return conv;
	}
	
	@Override
	public String toString() {
		// Timeout is checked first, so a timeout element is described as a timeout even when
		// `isServer` is true.
		if (isTimeout()) {
			return "EOCQueueElement for timeout convid="+convid + " service="+conv.getService();
		} else if (isServer) {
			return "EOCQueueElement for server convid="+convid + " service="+conv.getService();
		} else {
			return "EOCQueueElement for client convid="+convid + " service="+conv.getService();
		}
	}

	public boolean isTimeout() {
		return timeout;
	}
}
