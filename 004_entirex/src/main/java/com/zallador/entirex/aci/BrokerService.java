package com.zallador.entirex.aci;

import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.base.ByteConstants;

import java.nio.charset.Charset;

/**
 * A service CLASS/SERVER/SERVICE on a Broker. Clients send to it (send, sendReceive), servers
 * register for it and receive its messages.
 */
public class BrokerService {

  /**
   * Kind of server a service accepts: ACI servers, RPC servers or both.
   */
  public enum RPCServerFlag {
    ACI_OR_RPC, RPC, ACI
  }

  private final Broker broker;
  private final String serverClass;
  private final String serverName;
  private final String serviceName;
  private String defaultWaittime = "60S";
  private int maxReceiveLen;
  private boolean adjustReceiveLen;
  private String environment;
  private String characterEncoding;
  private boolean useCodePage;
  private AppMon appMon;
  private BrokerMessage lastReceived;

  /**
   * @param serverAddress "CLASS/SERVER/SERVICE"
   */
  public BrokerService(Broker broker, String serverAddress) {
    this.broker = broker;
    String[] parts = serverAddress == null ? new String[0] : serverAddress.split("/");
    serverClass = parts.length > 0 ? parts[0].trim() : "";
    serverName = parts.length > 1 ? parts[1].trim() : "";
    serviceName = parts.length > 2 ? parts[2].trim() : "";
  }

  public BrokerService(Broker broker, String serverClass, String serverName, String serviceName) {
    this.broker = broker;
    this.serverClass = serverClass;
    this.serverName = serverName;
    this.serviceName = serviceName;
  }

  public Broker getBroker() {
    return broker;
  }

  public String getServerClass() {
    return serverClass;
  }

  public String getServerName() {
    return serverName;
  }

  public String getServiceName() {
    return serviceName;
  }

  /**
   * @return true if the service stands for several services, e.g. "CLASS/SERVER/*"
   */
  public boolean isGeneric() {
    return "*".equals(serviceName) || "*".equals(serverName) || "*".equals(serverClass);
  }

  public String getDefaultWaittime() {
    return defaultWaittime;
  }

  /**
   * @param waittime e.g. "30S", "5M", "YES" (no limit) or "NO"
   */
  public void setDefaultWaittime(String waittime) {
    defaultWaittime = waittime;
  }

  public int getMaxReceiveLen() {
    return maxReceiveLen;
  }

  /**
   * @param len largest message the Broker returns, 0 for no limit
   */
  public void setMaxReceiveLen(int len) {
    maxReceiveLen = len;
  }

  public void setAdjustReceiveLen(boolean adjust) {
    adjustReceiveLen = adjust;
  }

  public String getEnvironment() {
    return environment;
  }

  public void setEnvironment(String environment) {
    this.environment = environment;
  }

  public void setAppMon(AppMon appMon) {
    this.appMon = appMon;
  }

  /**
   * @param encoding Java name of the encoding of the messages of this service
   */
  public void setCharacterEncoding(String encoding) {
    characterEncoding = encoding;
  }

  public ByteConstants getEncodingConstants() {
    return characterEncoding == null ? ByteConstants.getInstance() : ByteConstants.getInstance(characterEncoding);
  }

  /**
   * @param use true tells the Broker the encoding of the messages, so it can convert them
   */
  public void useCodePage(boolean use) throws BrokerException {
    useCodePage = use;
  }

  byte[] encode(String text) {
    return text.getBytes(getEncodingConstants().getCharset());
  }

  public String toString() {
    return serverClass + '/' + serverName + '/' + serviceName;
  }

  // ---------------------------------------------------------------- server side

  public void register() throws BrokerException {
    register(null, RPCServerFlag.ACI_OR_RPC);
  }

  /**
   * Registers as attach server: the Broker reports through receiveAttachInfo when servers are
   * needed.
   */
  public void registerAttach() throws BrokerException {
    register(BrokerImpl.OPT_ATTACH, RPCServerFlag.ACI_OR_RPC);
  }

  /**
   * Registers for the service as a server of the given kind.
   */
  protected void register(byte[] option, RPCServerFlag flag) throws BrokerException {
    synchronized (broker) {
      BrokerImpl bi = prepare(null);
      bi.register(option, flag);
    }
  }

  public void deregister() throws BrokerException {
    deregister(null);
  }

  /**
   * Deregisters at once, without waiting for the conversations of the service to end.
   */
  public void deregisterImmediate() throws BrokerException {
    deregister(BrokerImpl.OPT_IMMED);
  }

  private void deregister(byte[] option) throws BrokerException {
    synchronized (broker) {
      prepare(null).deregister(option);
    }
  }

  /**
   * Receives the next request of a new conversation or of a non-conversational client, waiting
   * the default wait time.
   */
  public BrokerMessage receive() throws BrokerException {
    return receive(defaultWaittime);
  }

  public BrokerMessage receive(String waittime) throws BrokerException {
    return receive("NEW", null, waittime, null, null);
  }

  /**
   * Receives a message of any conversation of this server, new or existing.
   */
  public BrokerMessage receiveAny() throws BrokerException {
    return receive("ANY", null, defaultWaittime, null, null);
  }

  /**
   * Receives a message of an existing conversation of this server.
   */
  public BrokerMessage receiveOld() throws BrokerException {
    return receive("OLD", null, defaultWaittime, null, null);
  }

  /**
   * Receives the next request, plain message or unit of work.
   */
  public BrokerMessage receiveAnyMessageType() throws BrokerException {
    return receive("NEW", BrokerImpl.OPT_ANY, defaultWaittime, null, null);
  }

  /**
   * Waits for the Broker's report to an attach server.
   */
  public BrokerAttachInfo receiveAttachInfo() throws BrokerException {
    BrokerMessage m;
    try {
      m = receive();
    } catch (BrokerException e) {
      // "Attach Service required" carries the report
      if (e.getErrorClass() != 10 || e.getErrorCode() != 22) {
        throw e;
      }
      m = broker.getBI().getReceivedMessage();
    }
    BrokerAttachInfo info = new BrokerAttachInfo();
    info.serverAddress = toString();
    byte[] b = m == null ? null : m.getMessage();
    if (b != null && b.length >= 116) {
      java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(b);
      bb.position(8);
      info.replicates = bb.getInt() + 1;
      info.activeConversations = bb.getInt();
      info.pendingConversations = bb.getInt();
      Charset cs = getEncodingConstants().getCharset();
      info.serverAddress = new String(b, 20, 32, cs).trim() + '/' + new String(b, 52, 32, cs).trim() + '/'
          + new String(b, 84, 32, cs).trim();
    }
    return info;
  }

  /**
   * Answers a received message through the conversation it came from.
   */
  void reply(BrokerMessage request, BrokerMessage answer) throws BrokerException {
    send(answer, request.getConvID(), true, null, null, request.getConversation(), null);
  }

  /**
   * Answers the last received request with an error ("ccccnnnn" and text); a unit of work is
   * cancelled instead.
   */
  public void replyErrorOrCancel(String errorCode, String errorText) throws BrokerException {
    BrokerMessage request = lastReceived;
    if (request != null && request.getUnitofWork() != null) {
      request.getUnitofWork().cancel();
      return;
    }
    synchronized (broker) {
      BrokerImpl bi = prepare(null);
      bi.setSendData(new BrokerMessage(encode(errorCode + ' ' + errorText)));
      bi.replyError();
    }
  }

  // ---------------------------------------------------------------- client side

  /**
   * Sends a message without waiting for an answer.
   */
  public void send(BrokerMessage message) throws BrokerException {
    send(message, "NONE", true, null, null, null, null);
  }

  /**
   * Sends a request and waits the default wait time for the answer.
   */
  public BrokerMessage sendReceive(BrokerMessage message) throws BrokerException {
    return sendReceive(message, defaultWaittime);
  }

  public BrokerMessage sendReceive(BrokerMessage message, String waittime) throws BrokerException {
    return send(message, "NONE", false, null, waittime, null, null);
  }

  /**
   * Ends all conversations of this service.
   */
  public void endallConversations() throws BrokerException {
    endConversation(null, null);
  }

  /**
   * Cancels all conversations of this service.
   */
  public void cancelallConversations() throws BrokerException {
    endConversation(null, BrokerImpl.OPT_CANCEL);
  }

  // ---------------------------------------------------------------- calls

  /**
   * Fills the control block for a call on this service.
   */
  private BrokerImpl prepare(String waittime) {
    BrokerImpl bi = broker.getBI();
    bi.reset();
    bi.setService(this);
    bi.setWait(waittime);
    bi.setReceiveLength(maxReceiveLen);
    bi.setAdjustReclen(adjustReceiveLen);
    if (useCodePage) {
      bi.setCodePage(getEncodingConstants().getCharset());
    }
    if (appMon != null) {
      bi.setAppMon(appMon);
    }
    return bi;
  }

  /**
   * Receives on the given conversation (or NEW, OLD, ANY).
   */
  BrokerMessage receive(String convid, byte[] option, String waittime, Conversation conversation, UnitofWork uow)
      throws BrokerException {
    synchronized (broker) {
      BrokerImpl bi = prepare(waittime);
      if (uow != null) {
        bi.setUOWID(uow.getUnitofWorkID());
      }
      bi.receive(convid, option);
      BrokerMessage m = received(bi, conversation, uow);
      lastReceived = m;
      return m;
    }
  }

  /**
   * Sends on the given conversation (or NEW, NONE); without oneShot it waits for and returns the
   * answer.
   */
  BrokerMessage send(BrokerMessage message, String convid, boolean oneShot, byte[] option, String waittime,
      Conversation conversation, UnitofWork uow) throws BrokerException {
    synchronized (broker) {
      BrokerImpl bi = prepare(waittime);
      bi.setSendData(message);
      if (uow != null) {
        uow.prepare(bi);
      }
      bi.send(convid, oneShot, option);
      if (conversation != null) {
        conversation.setConvID(bi.getConvID());
      }
      if (uow != null) {
        uow.update(bi);
      }
      return oneShot ? null : received(bi, conversation, null);
    }
  }

  void endConversation(String convid, byte[] option) throws BrokerException {
    synchronized (broker) {
      prepare(null).endConversation(convid, option);
    }
  }

  void syncpoint(String convid, byte[] option, UnitofWork uow) throws BrokerException {
    synchronized (broker) {
      BrokerImpl bi = prepare(null);
      uow.prepare(bi);
      bi.syncpoint(convid, option);
      uow.update(bi);
    }
  }

  /**
   * Takes the received message and its context from the control block.
   */
  private BrokerMessage received(BrokerImpl bi, Conversation conversation, UnitofWork uow) {
    BrokerMessage m = bi.getReceivedMessage();
    if (m == null) {
      return null;
    }
    String convid = bi.getConvID();
    String convstat = bi.getConvStat();
    String uowid = bi.getUOWID();
    if (uowid != null && uowid.length() > 0) {
      if (uow == null) {
        uow = new UnitofWork(this, uowid, convid);
      }
      uow.update(bi);
    } else if (conversation == null && convstat != null && !convstat.equals("NONE")) {
      conversation = new Conversation(this, convid);
    }
    m.setContext(this, convid, conversation, uow, bi.getClientUID());
    return m;
  }
}
