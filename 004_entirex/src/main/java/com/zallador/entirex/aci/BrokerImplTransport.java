package com.zallador.entirex.aci;

import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.appmon.RPCClientAppMon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Deflater;
import java.util.zip.InflaterInputStream;

/**
 * BrokerImpl over a BrokerTransport (TCP, SSL or the HTTP tunnel). Each call is one frame: the
 * 44-byte header (length, signature "EBCF", 4 bytes, the shorts 1,1, the 28-byte UniqueID), the
 * SPFX, the payload and the ACI string "KEY=VALUE,....". The Broker answers with a 20-byte header,
 * the SPFX, the payload and the reply string "EC=ccccnnnn,TXT=...,....".
 */
public class BrokerImplTransport extends BrokerImpl {

  static final int TCP_SIG = 0x45424346;
  static final int SEND_HEADER_LEN = 44;
  static final int RECV_HEADER_LEN = 20;
  static final int API_VERSION = 13;
  private static final int SPFX_VERSION = 10;
  private static final int SPFX_LEN = 40;
  private static final int SIG_SECURITY = 0x80000000;
  private static final int SIG_APPMON = 0x04000000;
  private static final Charset ACI_CHARSET = StandardCharsets.ISO_8859_1;

  private final Broker broker;
  private final String brokerId;
  private final int persistence;
  private SocketTransport transport;
  private byte[] uniqueId;

  // the ACI control block: request
  private BrokerService service;
  private String wait;
  private BrokerMessage sendData;
  private byte[] userData;
  private String userStatus;
  private int receiveLength;
  private boolean adjustReclen;
  private String store;
  private String uowTime;
  private int uowStatP;
  private String uowStatusLifetime;
  private String uowId;
  private String rpcLibrary;
  private String rpcProgram;
  private int compressionLevel;
  private Charset codePage;
  private String applicationName;
  private boolean logCommand;
  private AppMon appMon;
  private BrokerSecurity security;
  /** The last reply's signature had no security bit. */
  private boolean brokerWithoutSecurity;
  private int encryptionLevel;
  private String autoLogonPassword;
  private byte[] securityToken;
  private boolean roaming;

  // the ACI control block: reply
  private BrokerMessage receivedMessage;
  private int receivedLength;
  private Map<String, String> reply = new HashMap<String, String>();
  private int brokerApiVersion = API_VERSION;
  private byte[] lastPayload;

  /**
   * @param broker the Broker object this implementation serves
   * @param brokerId the broker ID, see SocketTransport
   * @param persistence 0 keeps the connection from one call to the next
   */
  public BrokerImplTransport(Broker broker, String brokerId, int persistence) {
    this.broker = broker;
    this.brokerId = brokerId;
    this.persistence = persistence;
  }

  // ------------------------------------------------------------------ byte helpers

  /** Writes v big endian at off. */
  static void serInt(byte[] b, int off, int v) {
    b[off] = (byte) (v >>> 24);
    b[off + 1] = (byte) (v >>> 16);
    b[off + 2] = (byte) (v >>> 8);
    b[off + 3] = (byte) v;
  }

  /** Writes the low 16 bits of v big endian at off. */
  static void serShort(byte[] b, int off, int v) {
    b[off] = (byte) (v >>> 8);
    b[off + 1] = (byte) v;
  }

  private static int getInt(byte[] b, int off, boolean bigEndian) {
    if (bigEndian) {
      return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }
    return (b[off + 3] & 0xff) << 24 | (b[off + 2] & 0xff) << 16 | (b[off + 1] & 0xff) << 8 | (b[off] & 0xff);
  }

  private static int getShort(byte[] b, int off, boolean bigEndian) {
    return bigEndian ? (b[off] & 0xff) << 8 | (b[off + 1] & 0xff) : (b[off + 1] & 0xff) << 8 | (b[off] & 0xff);
  }

  // ------------------------------------------------------------------ the call

  /**
   * Builds the ACI string common to all calls.
   */
  private StringBuilder aci(String function) {
    StringBuilder sb = new StringBuilder(128);
    sb.append("F=").append(function);
    sb.append(",BID=").append(brokerId);
    sb.append(",UID=").append(broker.getUserID());
    String token = broker.getToken();
    if (token != null && token.length() > 0) {
      sb.append(",TK=").append(token);
    }
    sb.append(",API=").append(API_VERSION);
    sb.append(",ATYPE=Java");
    if (applicationName != null) {
      sb.append(",ANAME=").append(applicationName);
    }
    if (codePage != null) {
      sb.append(",LS=").append(codePage.name());
    }
    if (roaming) {
      sb.append(",RM=YES");
    }
    return sb;
  }

  private void appendService(StringBuilder sb) {
    if (service != null) {
      sb.append(",SC=").append(service.getServerClass());
      sb.append(",SN=").append(service.getServerName());
      sb.append(",SV=").append(service.getServiceName());
    }
  }

  private static void append(StringBuilder sb, String key, String value) {
    if (value != null && value.length() > 0) {
      sb.append(',').append(key).append('=').append(value);
    }
  }

  /**
   * Option bytes as the Broker knows them: CHKSVC is sent as CHECKSERVICE.
   */
  private static String option(byte[] option) {
    if (option == null) {
      return null;
    }
    String s = new String(option, Charset.defaultCharset());
    return s.equals("CHKSVC") ? "CHECKSERVICE" : s;
  }

  /**
   * Milliseconds the Broker may take for a wait value: 0 for YES (no limit), -1 without wait.
   */
  private static int waitMillis(String wait) {
    if (wait == null) {
      return -1;
    }
    String w = wait.trim().toUpperCase();
    if (w.equals("YES")) {
      return 0;
    }
    if (w.length() == 0 || w.equals("NO")) {
      return -1;
    }
    long factor = 1000;
    char last = w.charAt(w.length() - 1);
    if (!Character.isDigit(last)) {
      w = w.substring(0, w.length() - 1);
      factor = last == 'M' ? 60000 : last == 'H' ? 3600000 : last == 'D' ? 86400000 : 1000;
    }
    try {
      return (int) Math.min(Integer.MAX_VALUE, Long.parseLong(w.trim()) * factor);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * Logs on automatically before the first call after autoLogon.
   */
  private void checkAutoLogon() throws BrokerException {
    if (autoLogonPassword != null) {
      String password = autoLogonPassword;
      autoLogonPassword = null;
      logon(password, null);
    }
  }

  /**
   * Sends one request frame and reads the reply into the control block.
   *
   * @return the payload of the reply
   */
  private byte[] call(StringBuilder aciString, byte[] payload, String waitValue, byte[][] binary)
      throws BrokerException {
    lastPayload = null;
    try {
      if (transport == null) {
        transport = new SocketTransport(brokerId, persistence);
      }
      try {
        return call(transport, aciString, payload, waitValue, binary);
      } catch (BrokerException e) {
        // asked in the signature, a Broker without security answers without the security bit and
        // refuses the call (0020 0379): the calls go on without security
        if (security == null || !brokerWithoutSecurity || e.getErrorClass() != 20 || e.getErrorCode() != 379) {
          throw e;
        }
        security = null;
        return call(transport, aciString, payload, waitValue, null);
      } catch (IOException e) {
        if (!transport.isReused() || e instanceof InterruptedIOException) {
          throw e;
        }
        // the kept connection was closed by the other side: one more try on a new one
        transport.disconnect();
        return call(transport, aciString, payload, waitValue, binary);
      }
    } catch (BrokerIOException e) {
      disconnect();
      BrokerException.error(e.getError(), e.getParams());
    } catch (UnknownHostException e) {
      BrokerException.error("0314", new String[] {disconnectHost(), e.toString()});
    } catch (NoRouteToHostException e) {
      BrokerException.error("0318", new String[] {disconnectHost(), port(), e.toString()});
    } catch (ConnectException e) {
      BrokerException.error("0315", new String[] {disconnectHost(), port(), e.toString()});
    } catch (InterruptedIOException e) {
      // the socket timeout expired, the connection is out of step
      disconnect();
      BrokerException.error("0316", null);
    } catch (IOException e) {
      BrokerException.error("0313", new String[] {disconnectHost(), port(), e.toString()});
    }
    return null;
  }

  private String port() {
    return transport == null ? "" : Integer.toString(transport.getPort());
  }

  /** Closes the connection after an error; returns the host it went to. */
  private String disconnectHost() {
    String host = transport == null ? brokerId : transport.getHost();
    if (transport != null) {
      transport.disconnect();
    }
    return host;
  }

  private byte[] call(BrokerTransport t, StringBuilder aciString, byte[] payload, String waitValue, byte[][] binary)
      throws IOException, BrokerException {
    if (payload == null) {
      payload = new byte[0];
    }
    StringBuilder sb = new StringBuilder(aciString);
    if (payload.length > 0 && compressionLevel > 0) {
      sb.append(",CP=").append(compressionLevel).append(",UCL=").append(payload.length);
      ByteArrayOutputStream bout = new ByteArrayOutputStream(payload.length / 2 + 16);
      Deflater deflater = new Deflater(compressionLevel);
      DeflaterOutputStream dout = new DeflaterOutputStream(bout, deflater);
      dout.write(payload);
      dout.finish();
      deflater.end();
      payload = bout.toByteArray();
    }
    byte[] extended = new byte[0];
    if (appMon != null && appMon.isEnabled()) {
      sb.append(",APPMON=YES");
      if (!appMon.isMeasurementBufferEmpty()) {
        extended = appMon.getMeasurementBuffer().getBytes(ACI_CHARSET);
      }
    }
    sb.append(",SL=").append(payload.length);
    sb.append('.');
    byte[] aciBytes = sb.toString().getBytes(ACI_CHARSET);
    int binaryLen = 0;
    if (binary != null) {
      for (byte[] record : binary) {
        binaryLen += record.length;
      }
    }
    int offData = payload.length > 0 ? SPFX_LEN + extended.length : 0;
    int offString = SPFX_LEN + extended.length + payload.length;
    int lenTotal = offString + aciBytes.length + binaryLen;
    int len = SEND_HEADER_LEN + lenTotal;
    // the call is flagged as secured once the security object holds a password (a logon with one)
    boolean secured = security != null && security.getPassword() != null;
    int signature = (secured ? SIG_SECURITY : 0) | (appMon != null && appMon.isEnabled() ? SIG_APPMON : 0);

    byte[] header = new byte[SEND_HEADER_LEN + SPFX_LEN];
    serInt(header, 0, len);
    serInt(header, 4, TCP_SIG);
    serInt(header, 8, receiveLength);
    serShort(header, 12, 1);
    serShort(header, 14, 1);
    if (uniqueId != null) {
      System.arraycopy(uniqueId, 0, header, 16, 28);
    }
    header[44] = (byte) 0x80; // ASCII
    header[45] = 1; // big endian
    header[46] = SPFX_VERSION;
    header[47] = SPFX_LEN;
    serInt(header, 48, offString);
    serInt(header, 52, offData);
    serInt(header, 56, signature);
    serInt(header, 60, binaryLen > 0 ? offString + aciBytes.length : 0);
    serInt(header, 64, lenTotal);
    header[68] = 0; // no security exit
    header[69] = (byte) (secured ? 0xFF : 0x00);
    serShort(header, 70, 0);
    serInt(header, 72, extended.length > 0 ? SPFX_LEN : 0);
    serInt(header, 76, extended.length);
    serInt(header, 80, 0);

    if (Dump.logging) {
      Dump.log("Broker call " + sb + " (" + len + " bytes)");
    }
    // the client stub's times, as the in-process transport of Direct RPC takes them
    if (appMon instanceof RPCClientAppMon) {
      ((RPCClientAppMon) appMon).setClientStubLeaveTimeStamp();
    }
    BrokerOutputStream out = t.openOutputStream(len);
    out.write(header, 0, header.length);
    out.write(extended, 0, extended.length);
    out.write(payload, 0, payload.length);
    out.write(aciBytes, 0, aciBytes.length);
    if (binary != null) {
      for (byte[] record : binary) {
        out.write(record, 0, record.length);
      }
    }
    t.closeOutputStream();

    DataInputStream in = t.openInputStream(waitMillis(waitValue));
    int replyLen = in.readInt();
    t.checkLength(replyLen);
    if (in.readInt() != TCP_SIG) {
      t.disconnect();
      throw new BrokerIOException("0319", null);
    }
    byte[] b = new byte[replyLen];
    in.readFully(b, 8, replyLen - 8);
    t.closeInputStream();
    t.finish();
    if (appMon instanceof RPCClientAppMon) {
      ((RPCClientAppMon) appMon).setClientStubEnterTimeStamp();
    }
    return parseReply(b, replyLen);
  }

  /**
   * Takes the reply frame apart into the control block; throws the Broker's error.
   */
  private byte[] parseReply(byte[] b, int len) throws BrokerException {
    int payloadLen = getInt(b, 8, true);
    boolean bigEndian = b[21] == 1;
    int version = b[22];
    int offString = getInt(b, 24, bigEndian);
    int offData = getInt(b, 28, bigEndian);
    int offBinary = version > 2 ? getInt(b, 36, bigEndian) : 0;
    int lenTotal = version > 2 ? getInt(b, 40, bigEndian) : len - RECV_HEADER_LEN;
    int offExtended = version >= 9 ? getInt(b, 48, bigEndian) : 0;
    int end = RECV_HEADER_LEN + (offBinary > 0 ? offBinary : lenTotal);
    if (end > len) {
      end = len;
    }
    String s = new String(b, RECV_HEADER_LEN + offString, end - RECV_HEADER_LEN - offString, ACI_CHARSET);
    if (s.endsWith(".")) {
      s = s.substring(0, s.length() - 1);
    }
    if (Dump.logging) {
      Dump.log("Broker reply " + s + " (" + len + " bytes)");
    }
    reply.clear();
    for (String pair : s.split(",")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        reply.put(pair.substring(0, eq), pair.substring(eq + 1));
      } else if (reply.containsKey("TXT") && !pair.isEmpty()) {
        reply.put("TXT", reply.get("TXT") + ',' + pair);
      }
    }
    String pu = reply.get("PU");
    if (pu != null && pu.length() > 0) {
      uniqueId = new byte[28];
      byte[] p = pu.getBytes(ACI_CHARSET);
      System.arraycopy(p, 0, uniqueId, 0, Math.min(28, p.length));
    }
    if (reply.get("API") != null) {
      try {
        brokerApiVersion = Integer.parseInt(reply.get("API"));
      } catch (NumberFormatException e) {
        // keep the last one
      }
    }
    if (offBinary > 0) {
      int pos = RECV_HEADER_LEN + offBinary;
      int limit = Math.min(len, RECV_HEADER_LEN + lenTotal);
      while (pos + 4 <= limit) {
        int type = getShort(b, pos, bigEndian);
        int recordLen = getShort(b, pos + 2, bigEndian);
        if (type == 5 && pos + 4 + recordLen <= limit) {
          securityToken = new byte[recordLen];
          System.arraycopy(b, pos + 4, securityToken, 0, recordLen);
          if (security instanceof EntireXSecurity) {
            ((EntireXSecurity) security).setSecurityToken(securityToken);
          }
        }
        pos += 4 + recordLen;
      }
    }
    if (offExtended > 0 && appMon != null) {
      int extEnd = offData > 0 ? offData : offString;
      appMon.setMeasurementBuffer(new String(b, RECV_HEADER_LEN + offExtended, extEnd - offExtended, ACI_CHARSET));
    }
    byte[] payload = new byte[0];
    if (offData > 0 && payloadLen > 0) {
      payload = new byte[payloadLen];
      System.arraycopy(b, RECV_HEADER_LEN + offData, payload, 0, payloadLen);
      String cp = reply.get("CP");
      String ucl = reply.get("UCL");
      if (cp != null && ucl != null && !cp.equals("0")) {
        payload = inflate(payload, Integer.parseInt(ucl));
      }
    }
    lastPayload = payload;
    brokerWithoutSecurity = (b[35] & 0x80) == 0;
    String ec = reply.get("EC");
    if (ec == null || ec.length() < 8) {
      BrokerException.error("0319", null);
    }
    if (!ec.equals("00000000")) {
      String txt = reply.get("TXT");
      throw BrokerExceptionFactory.createBrokerException(txt == null ? "" : txt.trim(), ec.substring(0, 4),
          ec.substring(4, 8), null);
    }
    return payload;
  }

  private static byte[] inflate(byte[] data, int length) throws BrokerException {
    try {
      InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
      byte[] out = new byte[length];
      new DataInputStream(in).readFully(out);
      in.close();
      return out;
    } catch (IOException e) {
      BrokerException.error("0313", new String[] {"", "", e.toString()});
      return null;
    }
  }

  private BrokerMessage receivedMessage(byte[] payload) {
    BrokerMessage m = new BrokerMessage(payload, reply.get("MSGID"), reply.get("CORID"));
    receivedLength = payload.length;
    String retl = reply.get("RETL");
    if (retl != null && reply.get("UCL") == null) {
      try {
        receivedLength = Integer.parseInt(retl);
      } catch (NumberFormatException e) {
        // keep the payload length
      }
    }
    return m;
  }

  private String replyValue(String key) {
    return reply.get(key);
  }

  // ------------------------------------------------------------------ functions

  @Override
  public void logon(String password, String newPassword) throws BrokerException {
    autoLogonPassword = null;
    StringBuilder sb = aci("LOGON");
    byte[][] binary = null;
    if (security != null) {
      security.prepareLogon(brokerId, broker.getUserID().getBytes(ACI_CHARSET),
          password == null ? null : password.getBytes(ACI_CHARSET),
          newPassword == null ? null : newPassword.getBytes(ACI_CHARSET));
      binary = new byte[][] {record(3, security.getNewpassword()), record(4, security.getPassword()),
          record(5, security.getSecurityToken())};
    }
    call(sb, null, null, binary);
  }

  /** A binary record: short type, short length, data. */
  private static byte[] record(int type, byte[] data) {
    if (data == null) {
      return new byte[0];
    }
    byte[] r = new byte[4 + data.length];
    serShort(r, 0, type);
    serShort(r, 2, data.length);
    System.arraycopy(data, 0, r, 4, data.length);
    return r;
  }

  private byte[][] tokenRecord() {
    byte[] token = securityToken;
    if (token == null && security != null) {
      token = security.getSecurityToken();
    }
    return token == null ? null : new byte[][] {record(5, token)};
  }

  @Override
  public void logoff() throws BrokerException {
    autoLogonPassword = null;
    call(aci("LOGOFF"), null, null, tokenRecord());
  }

  @Override
  public String kernelvers() throws BrokerException {
    checkAutoLogon();
    call(aci("KERNELVERS"), null, null, tokenRecord());
    return replyValue("TXT");
  }

  @Override
  public String brokerversion() throws BrokerException {
    checkAutoLogon();
    StringBuilder sb = aci("KERNELVERS");
    sb.append(",OP=VERCB");
    byte[] payload = call(sb, null, null, tokenRecord());
    return new BrokerVersion(payload).toString();
  }

  @Override
  public void register(byte[] option, BrokerService.RPCServerFlag rpcServerFlag) throws BrokerException {
    checkAutoLogon();
    StringBuilder sb = aci("REGISTER");
    appendService(sb);
    append(sb, "OP", option(option));
    if (rpcServerFlag == BrokerService.RPCServerFlag.RPC) {
      sb.append(",RPC=Y");
    } else if (rpcServerFlag == BrokerService.RPCServerFlag.ACI) {
      sb.append(",RPC=N");
    }
    call(sb, null, null, tokenRecord());
  }

  @Override
  public void deregister(byte[] option) throws BrokerException {
    checkAutoLogon();
    StringBuilder sb = aci("DEREGISTER");
    appendService(sb);
    append(sb, "OP", option(option));
    call(sb, null, null, tokenRecord());
  }

  @Override
  public void send(String convid, boolean oneShot, byte[] options) throws BrokerException {
    checkAutoLogon();
    StringBuilder sb = aci("SEND");
    appendService(sb);
    append(sb, "CID", convid);
    String op = option(options);
    append(sb, "OP", op);
    if (!oneShot) {
      append(sb, "W", wait);
      sb.append(",RL=").append(receiveLength > 0 ? receiveLength : Integer.MAX_VALUE);
    }
    if ("SYNC".equals(op) || "COMMIT".equals(op)) {
      append(sb, "UOWID", uowId);
      append(sb, "USTATUS", userStatus);
      append(sb, "STORE", store);
      append(sb, "UOWTIME", uowTime);
      append(sb, "UOWSTATP", uowStatP == 0 ? null : Integer.toString(uowStatP));
      append(sb, "UOWSTATLT", uowStatusLifetime);
    }
    appendRpc(sb);
    BrokerMessage m = sendData;
    if (m != null) {
      append(sb, "MSGID", m.getMessageID());
      append(sb, "CORID", m.getCorrelationID());
    }
    byte[] payload = call(sb, m == null ? null : m.getMessage(), oneShot ? null : wait, tokenRecord());
    if (!oneShot) {
      receivedMessage = receivedMessage(payload);
    }
  }

  private void appendRpc(StringBuilder sb) {
    append(sb, "RPCLIB", rpcLibrary);
    append(sb, "RPCPROG", rpcProgram);
  }

  @Override
  public void receive(String convid, byte[] options) throws BrokerException {
    checkAutoLogon();
    StringBuilder sb = aci("RECEIVE");
    appendService(sb);
    append(sb, "CID", convid);
    append(sb, "OP", option(options));
    append(sb, "W", wait);
    sb.append(",RL=").append(receiveLength > 0 ? receiveLength : Integer.MAX_VALUE);
    append(sb, "UOWID", uowId);
    try {
      receivedMessage = receivedMessage(call(sb, null, wait, tokenRecord()));
    } catch (BrokerException e) {
      // a notice such as "Attach Service required" carries data
      receivedMessage = lastPayload == null ? null : receivedMessage(lastPayload);
      throw e;
    }
  }

  @Override
  public void replyError() throws BrokerException {
    checkAutoLogon();
    StringBuilder sb = aci("REPLYERROR");
    appendService(sb);
    append(sb, "CID", getConvID());
    call(sb, sendData == null ? null : sendData.getMessage(), null, tokenRecord());
  }

  @Override
  public void endConversation(String convid, byte[] options) throws BrokerException {
    checkAutoLogon();
    StringBuilder sb = aci("EOC");
    appendService(sb);
    append(sb, "CID", convid);
    append(sb, "OP", option(options));
    call(sb, null, null, tokenRecord());
  }

  @Override
  public void syncpoint(String convid, byte[] options) throws BrokerException {
    checkAutoLogon();
    StringBuilder sb = aci("SYNCPOINT");
    appendService(sb);
    append(sb, "CID", convid);
    append(sb, "OP", option(options));
    append(sb, "UOWID", uowId);
    append(sb, "USTATUS", userStatus);
    call(sb, null, null, tokenRecord());
  }

  @Override
  public void undo(String convid, byte[] options) throws BrokerException {
    checkAutoLogon();
    StringBuilder sb = aci("UNDO");
    appendService(sb);
    append(sb, "CID", convid);
    append(sb, "OP", option(options));
    append(sb, "UOWID", uowId);
    call(sb, null, null, tokenRecord());
  }

  // ------------------------------------------------------------------ control block

  @Override
  public void reset() {
    wait = null;
    sendData = null;
    userData = null;
    userStatus = null;
    uowId = null;
    store = null;
    uowTime = null;
    uowStatusLifetime = null;
    uowStatP = 0;
    receivedMessage = null;
  }

  @Override
  public void setService(BrokerService service) {
    this.service = service;
  }

  @Override
  public void setWait(String waitoption) {
    wait = waitoption;
  }

  @Override
  public void setSendData(BrokerMessage s) {
    sendData = s;
  }

  @Override
  public BrokerMessage getReceivedMessage() {
    return receivedMessage;
  }

  @Override
  public int getReceiveLength() {
    return receivedLength;
  }

  @Override
  public void setReceiveLength(int reclength) {
    receiveLength = reclength;
  }

  @Override
  public void setAdjustReclen(boolean updatereclen) {
    adjustReclen = updatereclen;
  }

  @Override
  public void setUserData(byte[] uServData) {
    userData = uServData;
  }

  @Override
  public byte[] getUserData() {
    return userData;
  }

  @Override
  public void setUserStatus(String uStat) {
    userStatus = uStat;
  }

  @Override
  public String getUserStatus() {
    return replyValue("USTATUS");
  }

  @Override
  public String getUOWStatus() {
    return replyValue("UOWST");
  }

  @Override
  public String getUOWID() {
    return replyValue("UOWID");
  }

  @Override
  public void setUOWID(String uow_id) {
    uowId = uow_id;
  }

  @Override
  public String getConvID() {
    return replyValue("CID");
  }

  @Override
  public String getConvStat() {
    return replyValue("CST");
  }

  @Override
  public String getClientUID() {
    return replyValue("CUID");
  }

  @Override
  public String getServerClass() {
    return replyValue("SC");
  }

  @Override
  public String getServerName() {
    return replyValue("SN");
  }

  @Override
  public String getServiceName() {
    return replyValue("SV");
  }

  @Override
  public int getAdcount() {
    String s = replyValue("ADCOUNT");
    return s == null ? 0 : Integer.parseInt(s);
  }

  @Override
  public String getCommitTimestamp() {
    return replyValue("CTIME");
  }

  @Override
  public void setStore(String type) {
    store = type;
  }

  @Override
  public String getStore() {
    return store;
  }

  @Override
  public void setUOWTime(String uow_time) {
    uowTime = uow_time;
  }

  @Override
  public void setUOWStatP(int uow_stat_p) {
    uowStatP = uow_stat_p;
  }

  @Override
  public void setUOWStatusLifetime(String uowstatuslifetime) {
    uowStatusLifetime = uowstatuslifetime;
  }

  @Override
  public int getApiVersion() throws BrokerException {
    return Math.min(API_VERSION, brokerApiVersion);
  }

  @Override
  public int getCompressionLevel() {
    return compressionLevel;
  }

  @Override
  public void setCompressionLevel(int compressionLevel) {
    this.compressionLevel = compressionLevel;
  }

  @Override
  public void setCodePage(Charset cp) {
    codePage = cp;
  }

  @Override
  public void setRpcLibrary(String libname) {
    rpcLibrary = libname;
  }

  @Override
  public void setRpcProgram(String programname) {
    rpcProgram = programname;
  }

  @Override
  public void setAppMon(AppMon appMon) {
    this.appMon = appMon;
  }

  @Override
  public void setSecurity(BrokerSecurity security, int domain_id, boolean logon, boolean logoff) {
    this.security = security;
    this.encryptionLevel = domain_id;
  }

  @Override
  public byte[] getSecurityToken() {
    return securityToken;
  }

  /** Sets the security token sent with every call. */
  void setSecurityToken(byte[] token) {
    securityToken = token;
  }

  @Override
  public void autoLogon(String password) {
    autoLogonPassword = password;
  }

  @Override
  public void reconnect(String userID, String token) {
    // a new user starts a new session at the Broker
    disconnect();
    uniqueId = null;
    securityToken = null;
  }

  @Override
  public void disconnect() {
    if (transport != null) {
      transport.disconnect();
      transport = null;
    }
  }

  @Override
  public String getConnInfo() {
    String info = transport == null ? "getConnInfo: not connected." : transport.getConnInfo();
    return info + ", UniqueID=" + getUniqueID();
  }

  @Override
  public String getUniqueID() {
    return uniqueId == null ? NULL_UNIQUE_ID : new String(uniqueId, ACI_CHARSET).trim();
  }

  @Override
  public String getApplicationName() {
    return applicationName;
  }

  @Override
  public void setApplicationName(String client_id) {
    applicationName = client_id;
  }

  @Override
  public boolean isLogCommand() {
    return logCommand;
  }

  @Override
  public void setLogCommand(boolean log) {
    logCommand = log;
  }

  @Override
  public void enableRoaming() {
    roaming = true;
  }
}
