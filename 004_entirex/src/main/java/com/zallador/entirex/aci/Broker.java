package com.zallador.entirex.aci;

import java.io.PrintWriter;

/**
 * A client of a Broker: the broker ID, the user ID and the connection (a BrokerImpl) that serves
 * the BrokerService, Conversation and UnitofWork objects made on it.
 * <p>
 * Broker IDs: "host[:port]" (port 1971), "tcp://host:port", "ssl://host:port?key_store=...",
 * "http://host[:port]/path" (through the HTTP tunnel servlet); "?socketpoolsize=n" shares sockets
 * among all Broker objects of the same ID.
 */
public class Broker {

  private static ThreadRunner threadRunner = new DefaultThreadRunner(true);

  private final String brokerID;
  private String userID;
  private String token;
  private final BrokerImpl bi;
  private BrokerSecurity security;

  /**
   * @param brokerID the Broker to connect to
   * @param userID the user to act as
   */
  public Broker(String brokerID, String userID) {
    this(brokerID, userID, null, 0, null);
  }

  /**
   * @param persistence 0 keeps the socket open between calls; another value closes it after each
   *          call
   */
  public Broker(String brokerID, String userID, int persistence) {
    this(brokerID, userID, null, persistence, null);
  }

  /**
   * @param token identifies the session of the user together with the user ID
   */
  public Broker(String brokerID, String userID, String token) {
    this(brokerID, userID, token, 0, null);
  }

  /**
   * @param factory creates the implementation that talks to the Broker; null for TCP, SSL or HTTP
   */
  public Broker(String brokerID, String userID, String token, int persistence, BrokerImplFactory factory) {
    this.brokerID = brokerID;
    this.userID = userID;
    this.token = token;
    bi = factory == null ? new BrokerImplTransport(this, brokerID, persistence) : factory.createBrokerImpl(this);
  }

  public BrokerImpl getBI() {
    return bi;
  }

  public String getBrokerID() {
    return brokerID;
  }

  public String getUserID() {
    return userID;
  }

  public String getToken() {
    return token;
  }

  public String getUniqueID() {
    return bi.getUniqueID();
  }

  public String getConnInfo() {
    return bi.getConnInfo();
  }

  public static String getVersion() {
    return EntireXVersion.getVersionString();
  }

  // ---------------------------------------------------------------- session

  public void logon() throws BrokerException {
    logon(null, null);
  }

  public void logon(String password) throws BrokerException {
    logon(password, null);
  }

  /**
   * @param password the password of the user
   * @param newPassword a new password for the user, or null
   */
  public void logon(String password, String newPassword) throws BrokerException {
    synchronized (this) {
      bi.logon(password, newPassword);
    }
  }

  /**
   * Logs on with this password before the next call to the Broker.
   */
  public void autoLogon(String password) {
    synchronized (this) {
      bi.autoLogon(password);
    }
  }

  public void logoff() throws BrokerException {
    synchronized (this) {
      bi.logoff();
    }
  }

  /**
   * Continues as another user, in a new session.
   */
  public void reconnect(String userID) {
    reconnect(userID, token);
  }

  public void reconnect(String userID, String token) {
    synchronized (this) {
      this.userID = userID;
      this.token = token;
      bi.reconnect(userID, token);
    }
  }

  /**
   * Closes the connection; the next call opens a new one.
   */
  public void disconnect() {
    synchronized (this) {
      bi.disconnect();
    }
  }

  /**
   * @return the version text of the Broker kernel
   */
  public String kernelversion() throws BrokerException {
    synchronized (this) {
      return bi.kernelvers();
    }
  }

  /**
   * @return the highest version of the command and information services the Broker supports
   */
  public int getCISVersion() {
    String version;
    synchronized (this) {
      try {
        version = bi.brokerversion();
      } catch (BrokerException e) {
        // the cis query constructors call this and declare no BrokerException
        throw new IllegalStateException(e.toString());
      }
    }
    if (version == null || version.length() < 2) {
      return 0;
    }
    // BrokerVersion.toString: ">structure-major-minor-patch-hotfix-pstore-aci-cis-...<"
    return Integer.parseInt(version.substring(1).split("-")[7]);
  }

  public void setApplicationName(String name) {
    bi.setApplicationName(name);
  }

  /**
   * @param level 0 (none) to 9 (best), or NO_COMPRESSION, BEST_SPEED, DEFAULT_COMPRESSION,
   *          BEST_COMPRESSION
   */
  public void setCompressionLevel(String level) {
    String l = level.trim().toUpperCase();
    int n;
    if (l.equals("NO_COMPRESSION")) {
      n = 0;
    } else if (l.equals("BEST_SPEED")) {
      n = 1;
    } else if (l.equals("DEFAULT_COMPRESSION")) {
      n = 6;
    } else if (l.equals("BEST_COMPRESSION")) {
      n = 9;
    } else {
      n = Integer.parseInt(l);
    }
    setCompressionLevel(n);
  }

  public void setCompressionLevel(int level) {
    bi.setCompressionLevel(level);
  }

  // ---------------------------------------------------------------- security

  /**
   * @param logon true makes every call carry the logon data
   */
  public void setSecurity(BrokerSecurity security, boolean logon) {
    setSecurity(security, 0);
  }

  /**
   * @param level encryption level: 0 none, 1 to the Broker, 2 to the partner
   */
  public void setSecurity(BrokerSecurity security, int level) {
    this.security = security;
    try {
      bi.setSecurity(security, level, true, true);
    } catch (BrokerException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  public void useEntireXSecurity(boolean use) {
    useEntireXSecurity(0, use);
  }

  public void useEntireXSecurity(int level) {
    useEntireXSecurity(level, true);
  }

  /**
   * Switches the default security (EntireXSecurity) on or off.
   */
  public void useEntireXSecurity(int level, boolean use) {
    setSecurity(use ? new EntireXSecurity() : null, level);
  }

  /**
   * @return true if a security object is set, so a logon with password is needed
   */
  public boolean hasUserSecurity() {
    return security != null;
  }

  public byte[] getSecurityToken() {
    return bi.getSecurityToken();
  }

  public void setSecurityToken(byte[] securityToken) {
    if (bi instanceof BrokerImplTransport) {
      ((BrokerImplTransport) bi).setSecurityToken(securityToken);
    }
  }

  // ---------------------------------------------------------------- static settings

  public static ThreadRunner getThreadRunner() {
    return threadRunner;
  }

  public static void setThreadRunner(ThreadRunner runner) {
    threadRunner = runner;
  }

  public static int getTrace() {
    return Dump.getTrace();
  }

  /**
   * @param level 0 (off) to 4
   */
  public static void setTrace(int level) {
    Dump.setTrace(level);
  }

  public static void setTrace(int level, PrintWriter writer) {
    Dump.setTrace(level, writer);
  }

  /**
   * @param seconds how long a call may take on top of its wait time
   */
  public static void setTransportTimeout(int seconds) throws BrokerException {
    BrokerConfig.setTransportTimeout(seconds);
  }

  public String toString() {
    return "Broker " + brokerID + ", user " + userID;
  }
}
