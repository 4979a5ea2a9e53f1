package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Owns all conversations by convid; map access is guarded by a read/write lock.
 */
class ConversationFactory {

	private final AbstractMap<String, Conversation> conversations = new HashMap<String, Conversation>();
	private long nextConvid;
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private final State state;
	private final Statistics statistics;
	private final TimeoutManager timeoutManager;
	private final Logger logger;

	ConversationFactory(State state) {
		this.state = state;
		statistics = state.getStatistics();
		timeoutManager = state.getTimeoutManager();
		logger = state.getLogger();
	}

	/**
	 * Not locked, so it is meant for use while no other thread touches the factory.
	 */
	void reset() {
		conversations.clear();
		nextConvid = 1;
	}

	Conversation[] getConversations() {
		// An empty array lets toArray allocate a correctly sized result.
		final Conversation[] a = new Conversation[0];
		try {
			lock.readLock().lock();
			return conversations.values().toArray(a);
		} finally {
			lock.readLock().unlock();
		}
	}

	Conversation getConversation(String convid) {
		try {
			lock.readLock().lock();
			return conversations.get(convid);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Create conversation for open/send/receive.
	 * The conversation id is generated.
	 * @param convid conversation id from request, "NEW" creates a long conversation
	 * @param service the service to create the conversation
	 * @param triplet triplet from request, save the triplet for the conversation (may be null)
	 * @param userid the clients userid
	 * @return the new conversation
	 */
	Conversation createConversation(String convid, Service service, String triplet, String userid) {
		Conversation conv;
		try {
			lock.writeLock().lock();
			// Ids are sequential numbers formatted to 16 characters, so they begin with a digit
			// and pass isConvid.
			String cid = Util.toFixedA(nextConvid++, 16);
			conv = new Conversation(state, cid, service, "NEW".equals(convid), false, triplet, userid);
			conversations.put(cid, conv);
			if (conv.isLongConversation())
				statistics.incrementConversation();
		} finally {
			lock.writeLock().unlock();
		}
		// The timeout is started outside the lock, after the conversation is visible in the map.
		conv.noActivity();
		return conv;
	}

	/**
	 * Create conversation for UOW.
	 * The passed conversation is used.
	 * @param cid the conversation id
	 * @param service the service to create the conversation
	 * @param userid the clients userid
	 * @return the new conversation
	 */
	Conversation createUOWConversation(String cid, Service service, String userid) {
		boolean scm = service.getScm();
		// The caller supplies the id, so an existing conversation with the same id is replaced in
		// the map.
		Conversation conv = new Conversation(state, cid, service, true, scm, null, userid);
		try {
			lock.writeLock().lock();
			conversations.put(cid, conv);
			statistics.incrementConversation();
		} finally {
			lock.writeLock().unlock();
		}
		if (!scm) {
			// no timeout with SCM (Service Control Manager)
			conv.noActivity();
		}
		return conv;
	}

	/**
	 * Only a conversation still in the map is unregistered from timeouts and counted down, so
	 * calling destroy twice decrements statistics only once.
	 */
	void destroy(Conversation conv) {
		logger.logDebug("Destroy conversation " + conv.getConvid());
		try {
			lock.writeLock().lock();
			Conversation cvInMap = conversations.remove(conv.getConvid());
			if (cvInMap != null && conv.isLongConversation()) {
				timeoutManager.removeTimeoutItem(conv);
				statistics.decrementConversation();
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	/**
	 * An empty string is not a convid; the string must not be null.
	 */
	static boolean isConvid(String convid) {
		return convid.length() > 0 && Character.isDigit(convid.charAt(0));
	}

	public void eoc(Service service, UserSession us, TransportSession ts) {
		LinkedList<Conversation> cs = new LinkedList<Conversation>();
		try {
			lock.readLock().lock();
			Collection<Conversation> css = conversations.values();
			// Matching uses identity of the service object.
			for (Conversation c: css) {
				if (c.getService() == service)
					cs.add(c);
			}
		} finally {
			lock.readLock().unlock();
		}
		// the conversations map will be changed
		for (Conversation c: cs)
			c.setEOC(us, service, ts);
	}

	/**
	 * Read without the lock, so the value may be stale.
	 */
	public int size() {
		return conversations.size();
	}

}
