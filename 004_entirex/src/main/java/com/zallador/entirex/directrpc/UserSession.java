package com.zallador.entirex.directrpc;

import java.util.AbstractCollection;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * DirectRPC user session.
 */
public class UserSession extends ActivityTimeout {
  /** Servers associated with this session. */
  private AbstractCollection<Service> servers = new ConcurrentLinkedQueue<>();
  
  /** The user name. */
  private String user;

  /** The user session factory. */
  private UserSessionFactory usersessionFactory;

  /** The user session id. */
  private String puid;
  
  /** The user is a Server. */
  private boolean isServer;

  /** The user token. */
  private String token;

  /** The user ID. */
  private String userID;
  
  /** Does user expire. */
  private boolean expires = true;

  /**
   * Constructor for UserSession.
   */
  UserSession(State state, String user, String userID, String token, String puid, boolean isServer) {
    // Inactivity timeout in ms, taken from the server non-activity setting in seconds.
    super(state, state.getConfig().getServerNonactSeconds() * 1000L);    
    this.isServer = isServer;
    this.usersessionFactory = state.getUsersessionFactory();
    this.user = user;
    this.puid = puid;
    this.userID = userID;
    this.token = token;
    state.getLogger().logDebug("User '" + user + "' created");
  }
  
  /**
   * Get the user session id.
   * @return the user session id
   */
  public String getPuid() {
    return puid;
  }

  /**
   * Log off.
   * @param shutdownServers shutdown servers yes/no
   */
  void logoff(boolean shutdownServers) {
      removeTimeout();
      if (shutdownServers) {
        // Option 3 is the same option timeout() uses when it closes a session's servers.
        shutdownServers(Constants.SHUTDOWN_IMMED);
      }
      // The factory drops the session from all of its maps, and lowers the server count for server
      // sessions.
      usersessionFactory.destroy(user, puid);
  }

  /**
   * Register a server.
   * @param service the service
   * @param attach Yes/No
   */
  void register(Service service, boolean attach) {
      // attach is not used; registering the same service twice adds it twice.
      servers.add(service);
  }

  /**
   * Deregister a server.
   * @param service the service
   */
  void deregister(Service service) {
    servers.remove(service);
  }

  /**
   * Is the user a server for the specified service?.
   * @param s the service
   * @return true if the user is a server for the specified service
   */
  boolean isServer(Service s) {
      return servers.contains(s);
  }

  /**
   * Is the user a server?.
   * @return true if the session was created as a server session
   */
  boolean isServer() {
      return isServer;
  }

  /**
   * Shutdown servers.
   * 
   * @param option shutdown option
   */
  void shutdownServers(int option) {
      // Each service is shut down before the list is cleared; services registered during the loop
      // may be cleared without a shutdown.
      for (Service s : servers) {
          s.shutdown(this, option);
      }
      servers.clear();
  }

  /**
   * Timeout this user session.
   */
  @Override
  public void timeout() {
    // Sessions marked with doNotExpire ignore the timeout and stay registered.
    if (expires) {
      shutdownServers(Constants.SHUTDOWN_IMMED);
      usersessionFactory.destroy(user, puid);
    }
  }

  /**
   * Get user ID.
   * 
   * @return user ID
   */
  public String getUserID() {
    return userID;
  }

  /**
   * Get user token.
   * 
   * @return user token
   */
  public String getToken() {
    return token;
  }

  /**
   * Set user to not expire.
   */
  public void doNotExpire() {
    expires = false;
  }

}
