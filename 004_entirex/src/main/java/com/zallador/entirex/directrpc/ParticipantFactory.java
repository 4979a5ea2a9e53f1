/*
 * Registry of Participants keyed by userid plus either a token or a puid. Map access in create,
 * get and remove goes through a read-write lock, and the Statistics participant count tracks these
 * adds and removals.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ParticipantFactory {
    private final Map<String, Participant> participants
        = new HashMap<String, Participant>();

    private final State state;
    private final Logger logger;
    private final Statistics statistics;

    private final ReentrantReadWriteLock lock
        = new ReentrantReadWriteLock();

    ParticipantFactory(State state) {
        this.state = state;
        statistics = state.getStatistics();
        logger = state.getLogger();
    }

    Participant createParticipant(String userid, String token, String puid) {
        String key = createKey(userid, token, puid);
        logger.logDebug("Creating participant " + key);
        // Built before taking the write lock, so token creation does not run while the lock is
        // held.
        Participant p = new Participant(state, key);

        try {
            lock.writeLock().lock();
            // A participant already stored under the same key is replaced.
            participants.put(key, p);
            statistics.incrementParticipants();
        } finally {
            lock.writeLock().unlock();
        }

        return p;
    }

    Participant getParticipant(String userid, String token, String puid) {
        String key = createKey(userid, token, puid);

        try {
            lock.readLock().lock();
            return participants.get(key);
        } finally {
            lock.readLock().unlock();
        }
    }

    void removeParticipant(String userid, String token, String puid) {
        removeParticipant(createKey(userid, token, puid));
    }

    /**
     * Decrements the count only when an entry was really removed, so a second removal of the same
     * key, for example by a timeout, changes nothing. The timeout is cancelled after the lock is
     * released.
     */
    void removeParticipant(String key) {
        Participant p = null;
        logger.logDebug("Removing participant " + key);

        try {
            lock.writeLock().lock();
            p = participants.remove(key);
            if (p != null) {
                statistics.decrementParticipants();
            }
        } finally {
            lock.writeLock().unlock();
        }

        if (p != null) {
            p.removeTimeout();
        }
    }

    /**
     * Does not take the lock, adjust statistics or cancel timeouts.
     */
    void reset() {
        participants.clear();
    }

    /**
     * An empty token keys by puid, otherwise by token. For example, ("U1","","P9") gives "U1+P9"
     * and ("U1","T","P9") gives "U1*T". A null token throws NullPointerException.
     */
    static String createKey(String userid, String token, String puid) {
        return token.isEmpty()
            ? userid + '+' + puid
            : userid + '*' + token;
    }

    void logParticipants() {
        // Iterates without taking the lock.
        for (String s : participants.keySet()) {
            logger.log("Participants collection contains \"" + s + '"');
        }
    }
}
