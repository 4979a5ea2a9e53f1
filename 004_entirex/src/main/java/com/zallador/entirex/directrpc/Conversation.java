/*
 * Tracks one conversation with a service: its id, status, the service it belongs to, the server
 * bound to it, an optional payload object, and an inactivity period handed to the ActivityTimeout
 * base. The client side and the server side end the conversation separately. Each setEOC call
 * marks one side and, when a transport session is given, queues an EOC element. Once both sides
 * have ended, the conversation removes its timeout and asks the ConversationFactory to destroy it.
 * Unit-of-work messages are collected with addUOW, then handed in order to the service's UOW
 * processor by publishUOW, which replies to the transport session and empties the list afterwards.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class Conversation extends ActivityTimeout {

	private final ConversationFactory conversationFactory;
	private final String convid;
	private final String triplet;
	private final boolean scm;
	private final Service service;
	private final String clientUserid;
	private final State state;

	private String convstat;
	private Object conversationData;
	private final boolean longConversation;
	private boolean clientEOC = false;
	private boolean serverEOC = false;
	private Server server;
	private boolean old = false;
	private final Logger logger;

	Conversation(State state, String convid, Service service, boolean longConv, boolean scm, String triplet, String clientUserid) {
		// Only a long conversation without SCM gets an inactivity period, converted from seconds
		// to milliseconds: a configured 300 gives 300000. Short and SCM conversations pass 0.
		super(state, longConv && !scm ? state.getConfig().getConversationNonactSeconds() * 1000L : 0L);
		this.longConversation = longConv;
		this.service = service;
		this.convid = convid;
		this.triplet = triplet;
		this.clientUserid = clientUserid;
		this.scm = scm;
		// Long conversations start in status NEW and short ones in NONE; setConvstat can change
		// this later.
		if (longConv)
			convstat = "NEW";
		else
			convstat = "NONE";
		this.state = state;
		this.conversationFactory = state.getConversationFactory();
		logger = state.getLogger();
		logger.logDebug(((longConv ? "Long conversation " : "Conversation ") + convid) + " created");
	}

	final String getConvid() {
		return convid;
	}

	final String getTriplet() {
		return triplet;
	}

	final boolean isScm() {
		return scm;
	}

	final String getConvstat() {
		return convstat;
	}

	final void setConvstat(String c) {
		convstat = c;
		// Keeps the old flag in step with the status; the status must not be null, because equals
		// is called on it.
		old = c.equals("OLD");
	}

	final Service getService() {
		return service;
	}

	final String getClientUserid() {
		return clientUserid;
	}

	final String getServerUserid() {
		// A bound server's user session takes precedence. Otherwise the server id comes from the
		// service's UOW processor, and null is returned when neither exists.
		if (server != null)
			return server.getUserSession().getUserID();
		if (service != null) {
			UOWProcessor procUnitOfWork = service.getUOWProcessor();
			if (procUnitOfWork != null)
				return procUnitOfWork.getServerId();
		}
		return null;
	}

	final void setServer(Server server) {
		this.server = server;
	}

	void eoc() {
		// The timeout is removed before the factory drops the conversation, so it cannot fire for
		// a conversation that is already gone.
		removeTimeout();
		conversationFactory.destroy(this);
	}

	void setEOC(UserSession usersession, Service sv, TransportSession transportsession) {
		boolean isServer = false;
		// The side is chosen by usersession.isServer(sv), and a null user session counts as the
		// client. Example: the server ends first, so serverEOC becomes true and only an EOC
		// element is queued. When the client ends later, both flags are set and eoc() destroys the
		// conversation.
		if (usersession != null && usersession.isServer(sv)) {
			serverEOC = true;
			isServer = true;
		}
		else
			clientEOC = true;
		if (transportsession != null) {
			QueueElement cqe = new EOCQueueElement(state, transportsession, this, isServer, false);
			state.getQueueManager().addToQueue(cqe);
		}
		if (serverEOC && clientEOC)
			eoc();
	}

	Object getConversationData() {
		return conversationData;
	}

	void setConversationData(Object conversationData) {
		this.conversationData = conversationData;
	}

	boolean isLongConversation() {
		return longConversation;
	}

	boolean isShortConversation() {
		return !longConversation;
	}

	@Override
	public void timeout() {
		conversationFactory.destroy(this);
	}

	// ------------------------------------------------------------------------
	// Conversations UOW (Unit of work)
	// ------------------------------------------------------------------------

	private final AbstractList<Message> uowMessages = new ArrayList<Message>();
	/**
	 * Set by addUOW on every call, so the id of the last added message wins.
	 */
	private String uowid;

	void addUOW(Message msg, String uowid) {
		uowMessages.add(msg);
		this.uowid = uowid;
	}

	void publishUOW(TransportSession transportsession) {
		try {
			UOWProcessor procUnitOfWork = service.getUOWProcessor();
			logger.logTrace("Send and commit " + uowMessages.size() + " messages to target: uowid=" + uowid + ", convid=" + convid);
			if (procUnitOfWork != null) {
				Map<String, String> h = new HashMap<String, String>();
				boolean okay = true;
				// Stops at the first message the processor rejects, and finishCommit runs only
				// when every message was accepted.
				for (Message m: uowMessages) {
					if (!procUnitOfWork.processUOW(m)) {
						okay = false;
						break;
					}
				}
				if (okay) {
					procUnitOfWork.finishCommit();
					h.put("TXT", "Successful response");
					h.put("ECC", "0000");
					h.put("ECN", "0000");
					h.put("UOWID", uowid);
					h.put("CID", convid);
					h.put("UOWST", "ACCEPTED");
				} else {
					// The error reply carries only the text, class and number, without UOWID, CID
					// or UOWST.
					h.put("TXT", procUnitOfWork.getErrorMessage());
					h.put("ECC", Errors.getErrorClass());
					h.put("ECN", procUnitOfWork.getErrorNumber());
				}
				transportsession.reply(h);
			}
			else
				transportsession.replyError(Errors.NO_UOW_PROCESSOR);
		}
		finally {
			// Cleared in finally so that messages from a failed or rejected publish are never
			// resent by the next publishUOW.
			uowMessages.clear();
		}
	}

	void clearUOW() {
		uowMessages.clear();
	}

	String getLastUowid() {
		// Returns the id only when no messages are pending, that is after publishUOW or clearUOW;
		// while a unit of work is being collected it returns null.
		return uowMessages.isEmpty() ? uowid : null;
	}

	public boolean isOld() {
		return old;
	}

}
