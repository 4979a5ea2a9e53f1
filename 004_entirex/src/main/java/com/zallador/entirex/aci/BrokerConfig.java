package com.zallador.entirex.aci;

import java.io.IOException;
import java.util.Locale;

/**
 * Holds the socket transport timeout used for broker communication.
 */
class BrokerConfig {

  private static int socketTransportTimeout = 20;
  private static boolean initialized = false;

  /**
   * Set the socket transport timeout.
   * 
   * @param socketTransportTimeout Period in seconds, must not be negative
   * 
   * @throws BrokerException if the value is negative
   */
  public static void setTransportTimeout(int socketTransportTimeout) throws BrokerException {
    if (socketTransportTimeout < 0) BrokerException.error("0317", new String[]{Integer.toString(socketTransportTimeout)});
    BrokerConfig.socketTransportTimeout = socketTransportTimeout;
    initialized = true;
  }

  /**
   * @return Timeout in seconds
   * 
   * @throws BrokerException
   */
  public static int getTransportTimeout() throws BrokerException {
    // A value set through setTransportTimeout takes precedence over the system property.
    if (!initialized) 
      initTransportTimeout();
    return socketTransportTimeout;
  }

  /**
   * @return Timeout in milliseconds
   * 
   * @throws IOException
   */
  public static int getTransportTimeoutMilliseconds() throws IOException {
    try {
      // A value above about 2147483 seconds overflows int here.
      return getTransportTimeout() * 1000;
    } catch(BrokerException e) {
      throw new IOException(e.getMessage());
    }
  }
  
  /**
   * Initialize socket transport timeout from the system property "entirex.timeout".
   * If not found, the default value is kept.
   * <p>
   * 
   * @throws BrokerException
   * 
   */
  private static void initTransportTimeout() throws BrokerException {
    synchronized (BrokerConfig.class) {
      if (initialized) return;
      // The flag is set before parsing, so a failed or rejected property is not read again; later
      // calls keep the default of 20 seconds.
      initialized = true;
      String s = null;
      try {
        s = System.getProperty("entirex.timeout");
        if (s != null) {
          int i = parseTime(s);
          if (i < 0) BrokerException.error("0317", new String[]{s});
          socketTransportTimeout = i;
        }
      } catch (NumberFormatException e) {
        BrokerException.error("0317", new String[]{s},e);
      } catch (SecurityException e) {
        // Without permission to read system properties, the default stays in effect.
        return;
      }
    }
  }
  
  /**
   * Parse time value with optional suffix s, m or h
   * @return Timeout in seconds
   * 
   */
  private static int parseTime(String timeValue) {
    // Locale.ENGLISH keeps the suffix check independent of the default locale. Examples: "90"
    // gives 90, "2m" gives 120, "1h" gives 3600.
    String s = timeValue.toLowerCase(Locale.ENGLISH);
    int multiplier = 1;
    if (s.endsWith("s")) {
      s = s.substring(0, s.length()-1);
    } else if (s.endsWith("m")) {
      s = s.substring(0, s.length()-1);
      multiplier = 60;
    } else if (s.endsWith("h")) {
      s = s.substring(0, s.length()-1);
      multiplier = 60*60;
    }
    // Integer.parseInt throws NumberFormatException for an empty or non-numeric rest, such as ""
    // or "m".
    return multiplier * Integer.parseInt(s);
  }
  
}
