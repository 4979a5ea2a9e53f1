package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Factory for DirectRPC user session.
 */
class UserSessionFactory {

  /** The user sessions keyed by puid. */
  private final Map<String, UserSession> sessionsViaPuid = new HashMap<>();

  /** The user sessions keyed by hashcode. */
  private final Map<String, UserSession> sessionsViaHashcode = new HashMap<>();

  /** The User session for each userID+token+puid. */
  private final Map<String, UserSession> sessions = new HashMap<>();

  /** The DirectRPC configuration. */
  private final State state;

  /** The statistics for the Server statistics provided by an MBean. */
  private final Statistics statistics;

  /** Message logger. */
  private final Logger logger;

  /** Lock guarding the session maps. */
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  /**
   * Constructor for UserSessionFactory.
   * 
   * @param state the DirectRPC configuration
   */
  UserSessionFactory(State state) {
    this.state = state;
    this.statistics = state.getStatistics();
    this.logger = state.getLogger();
  }

  /**
   * Clear all the user sessions.
   */
  void reset() {
    sessionsViaPuid.clear();
    sessionsViaHashcode.clear();
    sessions.clear();
  }

  /**
   * Get session for a particular puid. 
   * @param puid the puid requested
   * @return UserSession for a particular puid
   */   
  UserSession getSessionViaPuid(String puid) {
    // lock() sits inside the try, so if it threw, the finally would unlock a lock that was never
    // taken.
    try {
      lock.readLock().lock();
      return sessionsViaPuid.get(puid);
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Get session for a particular hashcode. 
   * @param hashcode the hashcode requested
   * @return UserSession for a particular hashcode
   */   
  UserSession getSessionViaHashcode(String hashcode) {
    try {
      lock.readLock().lock();
      return sessionsViaHashcode.get(hashcode);
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Create a user session.
   * 
   * @param userID optional user ID
   * @param puid optional. puid for operations like "wait for event"
   * @param token optional user token in case of a UserSession
   * @param auto create session if missing
   * @param isServer is the session a server session
   * @return the user session
   */
  private UserSession createUserSession(String userID, String puid, String token, boolean auto, boolean isServer) {
    // One session per userID, token and puid combination.
    String user = ParticipantFactory.createKey(userID, token, puid);
    UserSession s;
    try {
      lock.readLock().lock();
      s = sessions.get(user);
    } finally {
      lock.readLock().unlock();
    }
    // The read lock is released before creating, so the lookup is repeated under the write lock
    // and only one thread creates the session.
    if (s == null && auto) {
      try {
        lock.writeLock().lock();
        s = sessions.get(user);
        if (s == null) {
          s = new UserSession(state, user, userID, token, puid, isServer);
          sessions.put(user, s);
          sessionsViaPuid.put(puid, s);
          // The hashcode key is the session's identity hash as decimal text, matching the key
          // destroy removes.
          sessionsViaHashcode.put(Integer.toString(s.hashCode()), s);
          if (isServer) {
            statistics.incrementServer();
          }
        }
      } finally {
        lock.writeLock().unlock();
      }
    }
    return s;
  }

  /**
   * If the user session does not exist a new one will be created.
   * @param userid the user ID
   * @param puid the puid
   * @param token the user token
   * @param isServer is the session a server session
   * @return the UserSession for the given userID+puid
   */
  UserSession retrieveAutoUserSession(String userid, String puid, String token, boolean isServer) {
    return createUserSession(userid, puid, token, true, isServer);
  }

  /**
   * Retrieve a user session.
   * 
   * @param userid the user ID
   * @param puid the puid
   * @param token the user token
   * @return user session
   */
  UserSession retrieveUserSession(String userid, String puid, String token) {
    return createUserSession(userid, puid, token, false, false);
  }

  /**
   * Remove session from list.
   * 
   * @param user the user key (userID+token+puid)
   * @param puid the puid
   */
  void destroy(String user, String puid) {
    UserSession u;
    try {
      lock.writeLock().lock();
      // Entries are removed only when the user key is still present, so a repeated destroy leaves
      // the maps and server count unchanged.
      u = sessions.remove(user);
      if (u != null) {
        sessionsViaPuid.remove(puid);
        sessionsViaHashcode.remove(Integer.toString(u.hashCode()));
        if (u.isServer()) {
            statistics.decrementServer();
        }
      }
    } finally {
      lock.writeLock().unlock();
    }
    if (u != null) {
      // Logging happens after the write lock is released, to keep the lock short.
      logger.logDebug("User '" + user + "' destroyed");
    }
  }

  /**
   * Get the sessions.
   * @return the sessions
   */
  Map<String, UserSession> getSessions() {
    // Returns the internal map itself without locking; callers read it outside the factory's lock.
    return sessions;
  }
}
