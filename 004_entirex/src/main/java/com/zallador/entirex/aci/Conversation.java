package com.zallador.entirex.aci;

/**
 * A conversation with a server of a BrokerService: several messages on one conversation ID, ended
 * by either partner (end or cancel). A client starts one with new Conversation(service); a server
 * gets it from BrokerMessage.getConversation().
 */
public class Conversation {

  /** True until the first message of this conversation has gone to or come from the Broker. */
  public boolean isNewConv = true;

  private final BrokerService service;
  private String convID;
  private byte[] userData;
  private boolean ended;

  public Conversation(BrokerService service) {
    this.service = service;
  }

  Conversation(BrokerService service, String convID) {
    this.service = service;
    this.convID = convID;
    isNewConv = false;
  }

  String getConvID() {
    return convID;
  }

  void setConvID(String convID) {
    if (convID != null && convID.length() > 0 && !convID.equals("NONE")) {
      this.convID = convID;
      isNewConv = false;
    }
  }

  private String cid() {
    return convID == null ? "NEW" : convID;
  }

  public BrokerService getBrokerService() {
    return service;
  }

  public byte[] getUserData() {
    return userData;
  }

  public void setUserData(byte[] userData) {
    this.userData = userData;
  }

  /**
   * Sends a message in this conversation without waiting for an answer.
   */
  public void send(BrokerMessage message) throws BrokerException {
    service.send(message, cid(), true, null, null, this, null);
  }

  public BrokerMessage sendReceive(BrokerMessage message) throws BrokerException {
    return sendReceive(message, service.getDefaultWaittime());
  }

  public BrokerMessage sendReceive(BrokerMessage message, String waittime) throws BrokerException {
    return service.send(message, cid(), false, null, waittime, this, null);
  }

  public BrokerMessage receive() throws BrokerException {
    return receive(service.getDefaultWaittime());
  }

  /**
   * @return the next message of the partner, or null once the partner has ended the conversation
   */
  public BrokerMessage receive(String waittime) throws BrokerException {
    return receive(null, waittime);
  }

  /**
   * Returns the last message received in this conversation again.
   */
  public BrokerMessage receiveLast() throws BrokerException {
    return receive(BrokerImpl.OPT_LAST, null);
  }

  /**
   * Reads the next message without taking it from the Broker.
   */
  public BrokerMessage receivePreview() throws BrokerException {
    return receivePreview(service.getDefaultWaittime());
  }

  public BrokerMessage receivePreview(String waittime) throws BrokerException {
    return receive(BrokerImpl.OPT_PREVIEW, waittime);
  }

  private BrokerMessage receive(byte[] option, String waittime) throws BrokerException {
    if (ended) {
      return null;
    }
    try {
      return service.receive(cid(), option, waittime, this, null);
    } catch (BrokerException e) {
      // class 3: the partner has ended the conversation, or it is gone
      if (e.getErrorClass() == 3) {
        ended = true;
        return null;
      }
      throw e;
    }
  }

  /**
   * Ends the conversation; pending messages are still delivered to the partner.
   */
  public void end() throws BrokerException {
    end(null);
  }

  /**
   * Ends the conversation at once.
   */
  public void cancel() throws BrokerException {
    end(BrokerImpl.OPT_CANCEL);
  }

  private void end(byte[] option) throws BrokerException {
    if (ended || convID == null) {
      ended = true;
      return;
    }
    ended = true;
    service.endConversation(convID, option);
  }

  /**
   * Ends the conversation if it is still open and drops its data.
   */
  public void dispose() throws BrokerException {
    end();
    userData = null;
  }

  public String toString() {
    return "Conversation " + (convID == null ? "NEW" : convID) + " of " + service;
  }
}
