package com.zallador.entirex.aci;

/**
 * A message sent to or received from the Broker: the payload plus the context it was received in
 * (service, conversation, unit of work, message and correlation IDs).
 */
public class BrokerMessage {
  private byte[] message;
  private String messageID;
  private String correlationID;
  private BrokerService service;
  private Conversation conversation;
  private UnitofWork unitofWork;
  private String clientUID;
  private String convID;

  public BrokerMessage() {
    this(new byte[0]);
  }

  public BrokerMessage(byte[] message) {
    this.message = message;
  }

  public BrokerMessage(String message) {
    setMessage(message);
  }

  /**
   * @param message payload
   * @param messageID message ID of the payload
   */
  public BrokerMessage(byte[] message, String messageID) {
    this(message);
    this.messageID = messageID;
  }

  /**
   * @param message payload
   * @param messageID message ID of the payload
   * @param correlationID ID of the message this one answers
   */
  public BrokerMessage(byte[] message, String messageID, String correlationID) {
    this(message, messageID);
    this.correlationID = correlationID;
  }

  public byte[] getMessage() {
    return message;
  }

  public void setMessage(byte[] message) {
    this.message = message;
  }

  /**
   * The text is stored in the encoding of the service when the message belongs to one, otherwise
   * in the platform encoding.
   */
  public void setMessage(String message) {
    this.message = service == null ? message.getBytes() : service.encode(message);
  }

  public String getMessageID() {
    return messageID;
  }

  public String getCorrelationID() {
    return correlationID;
  }

  /**
   * @return the service the message was received from, or null for a message built by the caller
   */
  public BrokerService getService() {
    return service;
  }

  /**
   * @return the conversation of a received conversational message, otherwise null
   */
  public Conversation getConversation() {
    return conversation;
  }

  /**
   * @return the unit of work of a received message, otherwise null
   */
  public UnitofWork getUnitofWork() {
    return unitofWork;
  }

  /**
   * @return the user ID of the client that sent the received message
   */
  public String getClientUID() {
    return clientUID;
  }

  /**
   * Answers this received message through the service and conversation it came from.
   */
  public void reply(BrokerMessage answer) throws BrokerException {
    service.reply(this, answer);
  }

  String getConvID() {
    return convID;
  }

  /** Stores the context of a received message. */
  void setContext(BrokerService service, String convID, Conversation conversation, UnitofWork unitofWork,
      String clientUID) {
    this.service = service;
    this.convID = convID;
    this.conversation = conversation;
    this.unitofWork = unitofWork;
    this.clientUID = clientUID;
  }

  public String toString() {
    return "BrokerMessage " + (message == null ? 0 : message.length) + " bytes"
        + (convID == null ? "" : ", CID=" + convID);
  }
}
