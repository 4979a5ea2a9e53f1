package com.zallador.entirex.aci;

class ReliableRPC
{
  // The UOW object used with reliable calls
  private UnitofWork unitOfWork;
  private RPCService service;
  // The UOW ID of the last send message
  private String messageId;
  // The UOW status
  private String uowStatus;
  // Current reliability mode (1: commit after each send, 2: explicit commit/rollback)
  private int mode;
  // Reliable RPC transaction is complete
  private boolean transactionComplete = true;

  ReliableRPC(RPCService s)
  {
    service = s;
    // The default mode commits after each send.
    mode = 1;
  }

  // Used for all reliable RPC operations
  void send(BrokerMessage bm) throws BrokerException
  {
    // A new unit of work is opened on the first send and after every commit or rollback; in mode
    // 2, later sends reuse the open one.
    if (transactionComplete || unitOfWork == null)
    {
      unitOfWork = new UnitofWork(service);
      transactionComplete = false;
    }
    unitOfWork.send(bm);
    // The ID is read after the send, so it names the unit of work that holds this message.
    messageId = unitOfWork.getUnitofWorkID();
    // In mode 1 every send is committed at once, so each message gets its own unit of work.
    if (mode == 1)
    {
      transactionComplete = true;
      unitOfWork.commitEndConversation();
      // The status is only updated in mode 1, so in mode 2 it keeps the value from the last mode 1
      // send.
      uowStatus = unitOfWork.getStatus();
    }
  }

  // Gives the messageid of the last send message.
  String getMessageId()
  {
    return messageId;
  }

  // Gives the status of the last send message.
  String getUowStatus()
  {
    return uowStatus;
  }

  // Gives the reliable mode.
  int getReliableMode()
  {
    return mode;
  }

  // Sets the reliable mode.
  void setReliable(int m)
  {
    // Any value is accepted; only 1 and 2 are tested in this class.
    mode = m;
  }

  // Sets the transaction state to complete
  // An IllegalStateException is thrown if the mode is not 2 or the transaction is already complete
  void commit() throws BrokerException
  {
    if (mode != 2)
      throw new IllegalStateException(Messages.getString("ReliableRPC.CommitWrongState", mode));  //$NON-NLS-1$
    if (transactionComplete)
      throw new IllegalStateException(Messages.getString("ReliableRPC.CommitCompleted")); //$NON-NLS-1$
    // With no unit of work yet there is nothing to commit, and the state is left unchanged.
    if (unitOfWork != null)
    {
      transactionComplete = true;
      unitOfWork.commitEndConversation();
    }
  }

  // Sets the transaction state to complete
  // An IllegalStateException is thrown if the mode is not 2 or the transaction is already complete
  void rollback() throws BrokerException
  {
    if (mode != 2)
      throw new IllegalStateException(Messages.getString("ReliableRPC.RollbackWrongState", mode)); //$NON-NLS-1$
    if (transactionComplete)
      throw new IllegalStateException(Messages.getString("ReliableRPC.RollbackCompleted")); //$NON-NLS-1$
    // As in commit, a missing unit of work leaves the state unchanged.
    if (unitOfWork != null)
    {
      transactionComplete = true;
      unitOfWork.backout();
    }
  }

  // Gives the service used with the last send message
  RPCService getService()
  {
    return service;
  }
  
  // True when no transaction is open
  boolean isTransactionComplete()
  {
    return transactionComplete;
  }
}
