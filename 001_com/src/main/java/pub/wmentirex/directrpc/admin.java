/*
 * Exposes static service entry points that each hand the caller's pipeline, unchanged, to the
 * same-named DirectRPCAdmin method, so all reading and writing of pipeline keys happens there. The
 * getter and setter pairs cover auto-start, JMX, logging level, TCP and SSL ports, three platform
 * default charsets, keystore and truststore aliases, SSL client authentication, TLS protocols and
 * cipher suites, and getStatus, start and stop control the listener. The shared block at the end
 * gives an instance factory, a cast helper and one static instance. No state is kept here.
 */
package pub.wmentirex.directrpc;

import com.zallador.entirex.wmadapter.DirectRPCAdmin;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

public final class admin {

    /**
     * The getters declare no checked exception, so a failure inside DirectRPCAdmin can reach the
     * caller only as an unchecked exception.
     */
    public static void getAutoStart(IData pipeline) { DirectRPCAdmin.getAutoStart(pipeline); }

    public static void setAutoStart(IData pipeline) { DirectRPCAdmin.setAutoStart(pipeline); }

    public static void getJMXEnabled(IData pipeline){ DirectRPCAdmin.getJMXEnabled(pipeline); }

    /**
     * Declares ServiceException, so a failure DirectRPCAdmin reports as a ServiceException reaches
     * the calling service unchanged.
     */
    public static void setJMXEnabled(IData pipeline) throws ServiceException { DirectRPCAdmin.setJMXEnabled(pipeline); }

    public static void getLoggingLevel(IData pipeline) { DirectRPCAdmin.getLoggingLevel(pipeline); }

    public static void setLoggingLevel(IData pipeline) throws ServiceException { DirectRPCAdmin.setLoggingLevel(pipeline); }

    public static void getTCPPortNumber(IData pipeline) { DirectRPCAdmin.getTCPPortNumber(pipeline); }

    public static void setTCPPortNumber(IData pipeline) throws ServiceException { DirectRPCAdmin.setTCPPortNumber(pipeline); }

    public static void getSSLPortNumber(IData pipeline) { DirectRPCAdmin.getSSLPortNumber(pipeline); }

    public static void setSSLPortNumber(IData pipeline) throws ServiceException { DirectRPCAdmin.setSSLPortNumber(pipeline); }

    public static void getStatus(IData pipeline) { DirectRPCAdmin.getStatus(pipeline); }

    /**
     * start and stop both declare ServiceException, so a failed start or stop surfaces to the
     * caller rather than being swallowed here.
     */
    public static void start(IData pipeline) throws ServiceException { DirectRPCAdmin.start(pipeline); }

    public static void stop(IData pipeline) throws ServiceException { DirectRPCAdmin.stop(pipeline); }

    public static void setIbmMainframeDefaultCharset(IData pipeline) throws ServiceException { DirectRPCAdmin.setIbmMainframeDefaultCharset(pipeline); }

    public static void setSiemensMainframeDefaultCharset(IData pipeline) throws ServiceException { DirectRPCAdmin.setSiemensMainframeDefaultCharset(pipeline); }

    public static void setWindowsUnixDefaultCharset(IData pipeline) throws ServiceException { DirectRPCAdmin.setWindowsUnixDefaultCharset(pipeline); }

    public static void getIbmMainframeDefaultCharset(IData pipeline) { DirectRPCAdmin.getIbmMainframeDefaultCharset(pipeline); }

    public static void getSiemensMainframeDefaultCharset(IData pipeline) { DirectRPCAdmin.getSiemensMainframeDefaultCharset(pipeline); }

    public static void getWindowsUnixDefaultCharset(IData pipeline) { DirectRPCAdmin.getWindowsUnixDefaultCharset(pipeline); }

    public static void getKeyStoreAlias(IData pipeline) { DirectRPCAdmin.getKeyStoreAlias(pipeline); }

    public static void setKeyStoreAlias(IData pipeline) throws ServiceException { DirectRPCAdmin.setKeyStoreAlias(pipeline); }

    public static void getTrustStoreAlias(IData pipeline) { DirectRPCAdmin.getTrustStoreAlias(pipeline); }

    public static void setTrustStoreAlias(IData pipeline) throws ServiceException { DirectRPCAdmin.setTrustStoreAlias(pipeline); }

    public static void getSSLClientAuthentication(IData pipeline) { DirectRPCAdmin.getSSLClientAuthentication(pipeline); }

    /**
     * Unlike most setters, this one and the TLS protocol and cipher suite setters declare no
     * ServiceException.
     */
    public static void setSSLClientAuthentication(IData pipeline) { DirectRPCAdmin.setSSLClientAuthentication(pipeline); }

    public static void getTLSProtocols(IData pipeline) { DirectRPCAdmin.getTLSProtocols(pipeline); }

    public static void setTLSProtocols(IData pipeline) { DirectRPCAdmin.setTLSProtocols(pipeline); }

    public static void getCipherSuites(IData pipeline) { DirectRPCAdmin.getCipherSuites(pipeline); }

    public static void setCipherSuites(IData pipeline) { DirectRPCAdmin.setCipherSuites(pipeline); }

    // --- <<IS-START-SHARED>> ---
static admin _newInstance() {
  try {
    return new admin();
  } catch (admin$Exception vex) { }
  return null;
}

/**
 * Plain cast: a non-null object of another type throws ClassCastException, and null comes back as
 * null.
 */
static admin _cast(Object o) {
  return (admin)o;
}

/**
 * Set once when the class loads; it stays null if construction throws admin$Exception.
 */
static admin _instance;
static { try { _instance = new admin(); } catch (admin$Exception vex) { } }

    // --- <<IS-END-SHARED>> ---
}
