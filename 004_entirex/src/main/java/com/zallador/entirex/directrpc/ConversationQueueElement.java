package com.zallador.entirex.directrpc;

import java.nio.charset.Charset;

/**
 * A pending receive within a conversation, for either the server or the client side.
 */
final class ConversationQueueElement extends QueueElement {

	private final String convid;
	private final boolean isServer;
	private final Conversation conv;
	private final MessageQueueElement mqe;

	/**
	 * Create a QueueElement for receive in a conversation.
	 * 
	 * @param state
	 *            the global state
	 * @param transportsession
	 *            the TransportSession to reply
	 * @param conv
	 *            the conversation
	 * @param isServer
	 *            true if called by SERVER
	 * @param expires
	 *            the expire time
	 * @param gmrdlen
	 *            the receive length
	 * @param charset
	 *            the requested charset
	 * @param mqe
	 *            the MessageQueueElement to reply
	 */
	public ConversationQueueElement(State state, TransportSession transportsession, Conversation conv, boolean isServer, long expires,
			int gmrdlen, Charset charset, MessageQueueElement mqe) {
		super(state, transportsession, expires, gmrdlen, charset);
		this.conv = conv;
		this.convid = conv.getConvid();
		this.isServer = isServer;
		this.mqe = mqe;
	}

	/**
	 * Return the conversation id.
	 * 
	 * @return the conversation id
	 */
	public String getConvid() {
		return convid;
	}

	/**
	 * Is called by a SERVER
	 * 
	 * @return true if called by SERVER
	 */
	public boolean isServer() {
		return isServer;
	}

	public Conversation getConv() {
		return conv;
	}

	public String toString() {
		return isServer ? "ConversationQueueElement for server receive convid=" + convid + " service=" + conv.getService()
				: "ConversationQueueElement for client reply receive convid=" + convid + " service=" + conv.getService();
	}

	/**
	 * Remove the conversation after a end of conversation
	 */
	public void eoc() {
		// Only short conversations without conversation data are removed here; long ones end
		// through EOC on both sides.
		if (conv.isShortConversation()) {
			if (conv.getConversationData() == null)
				state.getConversationFactory().destroy(conv);
		}
	}

	public MessageQueueElement getMessageQueueElement() {
		return mqe;
	}

	/**
	 * Conversation timeout, sends a EOC and the parent activity timeout.
	 */
	@Override
	public synchronized void timeout() {
		// A client request that timed out without a reply is no longer counted as pending.
		if (!isServer && !super.isReplyDone())
			state.getStatistics().decrementRequest();
		// The EOC notice is queued before the parent timeout runs.
		QueueElement cqe = new EOCQueueElement(state, transportsession, conv, isServer, true);
		state.getQueueManager().addToQueue(cqe);
		super.timeout();
	}

	/**
	 * Reply to this queue element and resets the conversation timeout.
	 * 
	 * @param mqe
	 *            the MessageQueueElement to reply
	 */
	@Override
	synchronized void replyMessage(MessageQueueElement mqe) {
		// Any reply counts as activity and restarts the conversation's inactivity timer.
		conv.noActivity();
		super.replyMessage(mqe);
	}

}
