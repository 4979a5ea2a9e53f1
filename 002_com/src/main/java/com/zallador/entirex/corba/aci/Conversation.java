/*
 * Declares the CORBA operations on a broker conversation, with BrokerMessage values for traffic
 * and BrokerException as the only declared error. Timed variants use separate ByWaittime names
 * because IDL has no overloading. Through CanBeNull, a client can test isNull before calling other
 * operations.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.portable.IDLEntity;

public interface Conversation
  extends org.omg.CORBA.Object, IDLEntity, CanBeNull {

  String asString() 
    throws BrokerException;
  
  void cancel() 
    throws BrokerException;
  
  void dispose() 
    throws BrokerException;
  
  void end() 
    throws BrokerException;
  
  BrokerMessage receive() 
    throws BrokerException;
  
  /**
   * Same as receive, but with an explicit wait string for this call.
   */
  BrokerMessage receiveByWaittime(String waittime) 
    throws BrokerException;
  
  BrokerMessage receiveLast() 
    throws BrokerException;
  
  BrokerMessage receivePreview() 
    throws BrokerException;
  
  BrokerMessage receivePreviewByWaittime(String waittime) 
    throws BrokerException;
  
  void send(BrokerMessage message) 
    throws BrokerException;
  
  BrokerMessage sendReceive(BrokerMessage message) 
    throws BrokerException;
  
  BrokerMessage sendReceiveByWaittime(BrokerMessage message, String waittime) 
    throws BrokerException;
  
  /**
   * User data is carried as raw bytes, and setUserData takes the same form.
   */
  byte[] getUserData() 
    throws BrokerException;
  
  BrokerService getBrokerService() 
    throws BrokerException;
  
  void setUserData(byte[] userData) 
    throws BrokerException;
}
