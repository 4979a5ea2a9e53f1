/*
 * Exposes one broker-service object to CORBA clients by forwarding each remote operation to the
 * wrapped object. Message arguments arrive as BrokerMessageServant and are unwrapped with This().
 * Results are wrapped again in new servants (BrokerMessageServant, BrokerAttachInfoServant or
 * BrokerServant), or returned as plain values. Every call follows the same pattern: an optional
 * entry trace with the arguments, the forwarded call, an optional "Returning" trace with the
 * result, and error mapping in the catch clauses. The only shared state is the single wrapped
 * reference, which is set once in the constructor and has no synchronization around it.
 */
package com.zallador.entirex.corba.aci;

/**
 * Servant that adapts one com.zallador.entirex.aci.BrokerService to the CORBA BrokerService
 * interface. Every remote call is forwarded to the wrapped object, and every failure reaches the
 * client as this package's BrokerException, so no other exception type crosses the CORBA boundary.
 */
class BrokerServiceServant extends _BrokerServiceImplBase {
  /**
   * The wrapped object that every operation delegates to. It may be null, which isNull reports. No
   * operation checks it first, so calling an operation on a null wrapper throws a
   * NullPointerException, and that surfaces as BrokerException(13, 650, ...).
   */
  private com.zallador.entirex.aci.BrokerService __this;
  
  /**
   * Stores the reference as given, without a null check and without copying it.
   */
  public BrokerServiceServant(com.zallador.entirex.aci.BrokerService service) {
    __this = service;
  }
  
  /**
   * Gives other code the wrapped object behind this servant, in the same way this class calls
   * This() on BrokerMessageServant to unwrap incoming messages.
   */
  public com.zallador.entirex.aci.BrokerService This() {
    return __this;
  }
  
  /**
   * Implements the CanBeNull operation so a client can tell that a servant wraps nothing before it
   * calls operations that would fail with error 13/650.
   */
  public boolean isNull() {
    return This() == null;
  }
  
  /**
   * The catch clauses shape every failure the same way here and in the other forwarding
   * operations. A broker BrokerException keeps its own error class and code and takes its
   * toString() as the text. Any other Exception is reported with class 13 and code 650 and that
   * exception's toString(). The broker clause comes first so its codes are not replaced by 13/650.
   */
  public BrokerAttachInfo receiveAttachInfo() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.receiveAttachInfo");
      // When verbose tracing is on, the result is also traced; String.valueOf turns a null result
      // into the text "null" rather than throwing.
      com.zallador.entirex.aci.BrokerAttachInfo info = 
        __this.receiveAttachInfo();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", 
                    String.valueOf(String.valueOf(info)));
      }
      // The result is wrapped with no null check, so a null from the wrapped service still
      // produces a servant object for the client.
      return new BrokerAttachInfoServant(info);
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      // The class and code are copied from the broker exception, so a broker error thrown with,
      // for example, class 2 and code 7 still reaches the client as class 2 and code 7.
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      // This clause catches everything the broker clause did not, including runtime failures such
      // as NullPointerException and ClassCastException.
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Forwards to receiveAny() and returns the result wrapped in a new BrokerMessageServant, with
   * the same error mapping as receiveAttachInfo.
   */
  public BrokerMessage receiveAny() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.receiveAny");
      com.zallador.entirex.aci.BrokerMessage message = 
        __this.receiveAny();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", 
                    String.valueOf(String.valueOf(message)));
      }
      return new BrokerMessageServant(message);
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Receives using the wrapped service's own wait setting; receiveByWaittime passes an explicit
   * wait instead.
   */
  public BrokerMessage receive() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.receive");
      com.zallador.entirex.aci.BrokerMessage message = 
        __this.receive();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", 
                    String.valueOf(String.valueOf(message)));
      }
      return new BrokerMessageServant(message);
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * IDL has no overloading, so the timed form of receive has its own operation name here and maps
   * to the receive(String) overload. The waittime string is passed through unchanged.
   */
  public BrokerMessage receiveByWaittime(String waittime) 
    throws BrokerException {
    try {
      if (Agent.verbose()) {
        Agent.trace("com.zallador.entirex.corba.aci.BrokerService.receiveByWaittime");
        Agent.trace(1, "wait", waittime);
      }
      com.zallador.entirex.aci.BrokerMessage message = 
        __this.receive(waittime);
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", 
                    String.valueOf(String.valueOf(message)));
      }
      return new BrokerMessageServant(message);
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Forwards to receiveOld() and wraps the result like receive.
   */
  public BrokerMessage receiveOld() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.receiveOld");
      com.zallador.entirex.aci.BrokerMessage message = 
        __this.receiveOld();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", 
                    String.valueOf(String.valueOf(message)));
      }
      return new BrokerMessageServant(message);
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Maps the IDL operation to the wrapped object's toString(). Only the general Exception clause
   * is present here, so every failure is reported as class 13, code 650.
   */
  public String asString() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.asString");
      String result = 
        __this.toString();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", result);
      }
      // The string goes through Agent.safeReference before it is returned over CORBA, as the other
      // String-returning getters here also do.
      return Agent.safeReference(result);
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Has no return value, so nothing is traced after the call; only the entry trace and the error
   * mapping apply.
   */
  public void cancelallConversations() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.cancelallConversations");
      __this.cancelallConversations();
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Forwards to deregister() with the standard error mapping.
   */
  public void deregister() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.deregister");
      __this.deregister();
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Forwards to deregisterImmediate(), the separate immediate form of deregister.
   */
  public void deregisterImmediate() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.deregisterImmediate");
      __this.deregisterImmediate();
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Forwards to endallConversations(), the counterpart to cancelallConversations.
   */
  public void endallConversations() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.endallConversations");
      __this.endallConversations();
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Forwards to register(); the outcome reaches the client only as a normal return or a mapped
   * BrokerException.
   */
  public void register() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.register");
      __this.register();
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Forwards to registerAttach() with the standard error mapping.
   */
  public void registerAttach() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.registerAttach");
      __this.registerAttach();
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  public void send(BrokerMessage message) 
    throws BrokerException {
    try {
      if (Agent.verbose()) {
        Agent.trace("com.zallador.entirex.corba.aci.BrokerService.send");
        Agent.trace(1, "message", 
                    String.valueOf(String.valueOf(((BrokerMessageServant)message).This())));
      }
      // The argument must be a BrokerMessageServant from this package. Any other implementation of
      // BrokerMessage fails this cast (or the one in the verbose trace, which runs first). The
      // resulting ClassCastException becomes BrokerException(13, 650, ...).
      __this.send(((BrokerMessageServant)message).This());
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Unwraps the request message and wraps the reply. A message that is not a BrokerMessageServant
   * fails the same way as in send.
   */
  public BrokerMessage sendReceive(BrokerMessage message) 
    throws BrokerException {
    try {
      if (Agent.verbose()) {
        Agent.trace("com.zallador.entirex.corba.aci.BrokerService.sendReceive");
        Agent.trace(1, "message", 
                    String.valueOf(String.valueOf(((BrokerMessageServant)message).This())));
      }
      com.zallador.entirex.aci.BrokerMessage reply = 
        __this.sendReceive(((BrokerMessageServant)message).This());
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", 
                    String.valueOf(String.valueOf(reply)));
      }
      return new BrokerMessageServant(reply);
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * The timed form of sendReceive under its own IDL name. The message is traced first and then the
   * wait, and both are passed unchanged to sendReceive(message, waittime).
   */
  public BrokerMessage sendReceiveByWaittime(BrokerMessage message, String waittime) 
    throws BrokerException {
    try {
      if (Agent.verbose()) {
        Agent.trace("com.zallador.entirex.corba.aci.BrokerService.sendReceiveByWaittime");
        Agent.trace(1, "message", 
                    String.valueOf(String.valueOf(((BrokerMessageServant)message).This())));
        Agent.trace(1, "wait", waittime);
      }
      com.zallador.entirex.aci.BrokerMessage reply = 
        __this.sendReceive(((BrokerMessageServant)message).This(), waittime);
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", 
                    String.valueOf(String.valueOf(reply)));
      }
      return new BrokerMessageServant(reply);
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * The setters from here to useCodePage take plain values, so no unwrapping is needed. The first
   * four have only the general catch clause, so any failure in them is reported as class 13, code
   * 650.
   */
  public void setAdjustReceiveLen(boolean flag) 
    throws BrokerException {
    try {
      if (Agent.verbose()) {
        Agent.trace("com.zallador.entirex.corba.aci.BrokerService.setAdjustReceiveLen");
        Agent.trace(1, "flag", String.valueOf(flag));
      }
      __this.setAdjustReceiveLen(flag);
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Traces the value under the label "str" and forwards it as is; this class does not check its
   * format.
   */
  public void setDefaultWaittime(String waittime) 
    throws BrokerException {
    try {
      if (Agent.verbose()) {
        Agent.trace("com.zallador.entirex.corba.aci.BrokerService.setDefaultWaittime");
        Agent.trace(1, "str", waittime);
      }
      __this.setDefaultWaittime(waittime);
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Forwards the environment string unchanged; it is traced under the same "str" label as
   * setDefaultWaittime.
   */
  public void setEnvironment(String environment) 
    throws BrokerException {
    try {
      if (Agent.verbose()) {
        Agent.trace("com.zallador.entirex.corba.aci.BrokerService.setEnvironment");
        Agent.trace(1, "str", environment);
      }
      __this.setEnvironment(environment);
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Passes the int through with no range check here; any rejection by the wrapped service still
   * arrives as 13/650.
   */
  public void setMaxReceiveLen(int maxReceiveLen) 
    throws BrokerException {
    try {
      if (Agent.verbose()) {
        Agent.trace("com.zallador.entirex.corba.aci.BrokerService.setMaxReceiveLen");
        Agent.trace(1, "num", String.valueOf(maxReceiveLen));
      }
      __this.setMaxReceiveLen(maxReceiveLen);
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Unlike the other setters, this one also has the broker exception clause, so a BrokerException
   * thrown by useCodePage keeps its own class and code.
   */
  public void useCodePage(boolean flag) 
    throws BrokerException {
    try {
      if (Agent.verbose()) {
        Agent.trace("com.zallador.entirex.corba.aci.BrokerService.useCodePage");
        Agent.trace(1, "flag", String.valueOf(flag));
      }
      __this.useCodePage(flag);
    } 
    catch (com.zallador.entirex.aci.BrokerException be) {
      if (Agent.verbose())
        Agent.trace("BrokerException caught:" + be);
      throw new BrokerException (be.getErrorClass(), be.getErrorCode(), be.toString());
    }
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * The getters from here to isGeneric return strings through Agent.safeReference, or return
   * primitives directly. Each has only the general catch clause, so any failure is reported as
   * 13/650.
   */
  public String getDefaultWaittime() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.getDefaultWaittime");
      String defaultWaittime = 
        __this.getDefaultWaittime();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", defaultWaittime);
      }
      return Agent.safeReference(defaultWaittime);
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  public String getEnvironment() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.getEnvironment");
      String environment = 
        __this.getEnvironment();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", environment);
      }
      return Agent.safeReference(environment);
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Primitive result, so it is returned directly without wrapping.
   */
  public int getMaxReceiveLen() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.getMaxReceiveLen");
      int maxReceiveLen = 
        __this.getMaxReceiveLen();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", String.valueOf(maxReceiveLen));
      }
      return maxReceiveLen;
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Returns the wrapped service's server class through Agent.safeReference.
   */
  public String getServerClass() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.getServerClass");
      String serverClass = 
        __this.getServerClass();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", serverClass);
      }
      return Agent.safeReference(serverClass);
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Returns the wrapped service's server name through Agent.safeReference.
   */
  public String getServerName() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.getServerName");
      String serverName = 
        __this.getServerName();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", serverName);
      }
      return Agent.safeReference(serverName);
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Returns the wrapped service's service name through Agent.safeReference.
   */
  public String getServiceName() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.getServiceName");
      String serviceName = 
        __this.getServiceName();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", serviceName);
      }
      return Agent.safeReference(serviceName);
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Boolean result, returned directly after the optional trace.
   */
  public boolean isGeneric() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.isGeneric");
      boolean generic = 
        __this.isGeneric();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", String.valueOf(generic));
      }
      return generic;
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
  
  /**
   * Wraps the returned broker in a new BrokerServant on each call, with no null check. Two calls
   * therefore hand the client two different servant objects for the same broker.
   */
  public Broker getBroker() 
    throws BrokerException {
    try {
      if (Agent.verbose()) Agent.trace(
          "com.zallador.entirex.corba.aci.BrokerService.getBroker");
      com.zallador.entirex.aci.Broker broker = 
        __this.getBroker();
      if (Agent.verbose()) {
        Agent.trace("Returning");
        Agent.trace(1, "result", 
                    String.valueOf(String.valueOf(broker)));
      }
      return new BrokerServant(broker);
    } 
    catch (Exception e) {
      if (Agent.verbose())
        Agent.trace("Exception caught:" + e);
      throw new BrokerException(13, 650, e.toString());
    }
  }
}
