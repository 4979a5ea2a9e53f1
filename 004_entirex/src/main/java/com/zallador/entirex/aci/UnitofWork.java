package com.zallador.entirex.aci;

/**
 * A unit of work: messages that the Broker delivers together, once the sender commits them. The
 * sender creates it with new UnitofWork(service), sends and commits; the server gets it from
 * BrokerMessage.getUnitofWork(), receives its messages and commits or cancels it. The status is
 * the Broker's (e.g. RECEIVED, ACCEPTED, DELIVERED, RECV_FIRST, RECV_MIDDLE, RECV_LAST, RECV_ONLY,
 * BACKEDOUT, CANCELLED).
 */
public class UnitofWork {

  private final BrokerService service;
  private String uowID;
  private String convID;
  private String status;
  private String userStatus;
  private byte[] userData;
  private String lifetime;
  private int statusPersistence;
  private boolean dataPersistence = true;
  private int attemptedDeliveryCount;

  public UnitofWork(BrokerService service) {
    this.service = service;
  }

  UnitofWork(BrokerService service, String uowID, String convID) {
    this.service = service;
    this.uowID = uowID;
    this.convID = convID;
  }

  public BrokerService getBrokerService() {
    return service;
  }

  public String getUnitofWorkID() {
    return uowID;
  }

  public String getStatus() {
    return status;
  }

  public int getAttemptedDeliveryCount() {
    return attemptedDeliveryCount;
  }

  public String getUserStatus() {
    return userStatus;
  }

  public void setUserStatus(String userStatus) {
    this.userStatus = userStatus;
  }

  /**
   * Keeps the reason of a failure as user status.
   */
  public void setUserStatusFromException(Exception e) {
    setUserStatus(e.toString());
  }

  public byte[] getUserData() {
    return userData;
  }

  public void setUserData(byte[] userData) {
    this.userData = userData;
  }

  public String getLifetime() {
    return lifetime;
  }

  /**
   * @param lifetime how long the Broker keeps the status after the unit of work ends, e.g. "1D"
   */
  public void setLifetime(String lifetime) {
    this.lifetime = lifetime;
  }

  public void setStatusPersistence(boolean persist) {
    statusPersistence = persist ? 1 : 0;
  }

  public void setStatusPersistence(int persistence) {
    statusPersistence = persistence;
  }

  /**
   * @param persist true keeps the messages in the Broker's persistent store
   */
  public void setDataPersistence(boolean persist) {
    dataPersistence = persist;
  }

  /** Fills the control block with the settings of this unit of work. */
  void prepare(BrokerImpl bi) {
    bi.setUOWID(uowID);
    bi.setUserStatus(userStatus);
    bi.setUserData(userData);
    bi.setUOWStatusLifetime(lifetime);
    bi.setUOWStatP(statusPersistence);
    bi.setStore(dataPersistence ? "BROKER" : "OFF");
  }

  /** Takes the state the Broker reported. */
  void update(BrokerImpl bi) {
    String id = bi.getUOWID();
    if (id != null && id.length() > 0) {
      uowID = id;
    }
    String cid = bi.getConvID();
    if (cid != null && cid.length() > 0 && !cid.equals("NONE")) {
      convID = cid;
    }
    String st = bi.getUOWStatus();
    if (st != null) {
      status = st;
    }
    String us = bi.getUserStatus();
    if (us != null) {
      userStatus = us;
    }
    attemptedDeliveryCount = bi.getAdcount();
  }

  private String cid() {
    return convID == null ? "NEW" : convID;
  }

  // ---------------------------------------------------------------- sender

  /**
   * Adds a message to the unit of work.
   */
  public void send(BrokerMessage message) throws BrokerException {
    service.send(message, cid(), true, BrokerImpl.OPT_SYNC, null, null, this);
  }

  /**
   * Adds the last message and commits the unit of work.
   */
  public void sendCommit(BrokerMessage message) throws BrokerException {
    service.send(message, cid(), true, BrokerImpl.OPT_COMMIT, null, null, this);
  }

  public void commit() throws BrokerException {
    syncpoint(BrokerImpl.OPT_COMMIT);
  }

  public void backout() throws BrokerException {
    syncpoint(BrokerImpl.OPT_BACKOUT);
  }

  // ---------------------------------------------------------------- receiver

  public BrokerMessage receive() throws BrokerException {
    return receive(service.getDefaultWaittime());
  }

  /**
   * Receives the next message of this unit of work.
   */
  public BrokerMessage receive(String waittime) throws BrokerException {
    return service.receive(cid(), null, waittime, null, this);
  }

  /**
   * Cancels the unit of work: the Broker drops its messages.
   */
  public void cancel() throws BrokerException {
    syncpoint(BrokerImpl.OPT_CANCEL);
  }

  /**
   * Commits the received unit of work and the sent answer together.
   */
  public void commitBoth() throws BrokerException {
    syncpoint(BrokerImpl.OPT_COMMITBOTH);
  }

  /**
   * Commits the unit of work and ends its conversation.
   */
  public void commitEndConversation() throws BrokerException {
    syncpoint(BrokerImpl.OPT_EOC);
  }

  /**
   * Commits the unit of work and cancels its conversation.
   */
  public void commitCancelConversation() throws BrokerException {
    syncpoint(BrokerImpl.OPT_EOCCANCEL);
  }

  /**
   * Ends the conversation the unit of work belongs to.
   */
  public void endConversation() throws BrokerException {
    if (convID != null) {
      service.endConversation(convID, null);
    }
  }

  /**
   * Writes the user status to the Broker.
   */
  public void updateUserStatus() throws BrokerException {
    syncpoint(BrokerImpl.OPT_SETUSTATUS);
  }

  // ---------------------------------------------------------------- status

  /**
   * Reads the status of this unit of work from the Broker.
   */
  public UnitofWork query() throws BrokerException {
    syncpoint(BrokerImpl.OPT_QUERY);
    return this;
  }

  public static UnitofWork query(String uowID, BrokerService service) throws BrokerException {
    return new UnitofWork(service, uowID, null).query();
  }

  /**
   * @return the last unit of work the Broker knows for the service
   */
  public static UnitofWork queryLast(BrokerService service) throws BrokerException {
    UnitofWork uow = new UnitofWork(service);
    service.syncpoint("", BrokerImpl.OPT_LAST, uow);
    return uow;
  }

  /**
   * Deletes the status of this unit of work at the Broker.
   */
  public void delete() throws BrokerException {
    syncpoint(BrokerImpl.OPT_DELETE);
  }

  public static void delete(String uowID, Broker broker) throws BrokerException {
    new UnitofWork(new BrokerService(broker, ""), uowID, null).delete();
  }

  /**
   * Drops the data this object holds.
   */
  public void dispose() throws BrokerException {
    userData = null;
  }

  private void syncpoint(byte[] option) throws BrokerException {
    service.syncpoint(convID == null ? "" : convID, option, this);
  }

  public String toString() {
    return "UnitofWork " + uowID + " (" + status + ") of " + service;
  }
}
