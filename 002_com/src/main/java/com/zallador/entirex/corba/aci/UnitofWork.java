/*
 * Declares the CORBA-facing operations on a unit of work: sending and receiving BrokerMessage
 * objects, several commit variants, backout, cancel and delete, status and lifetime getters and
 * setters, persistence switches, user data, and access to a BrokerService. Every operation can
 * throw the CORBA-side BrokerException. The interface extends org.omg.CORBA.Object, IDLEntity and
 * CanBeNull.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.portable.IDLEntity;

public interface UnitofWork extends org.omg.CORBA.Object, IDLEntity, CanBeNull
{
  public String asString() throws com.zallador.entirex.corba.aci.BrokerException;

  public void backout() throws com.zallador.entirex.corba.aci.BrokerException;

  public void cancel() throws com.zallador.entirex.corba.aci.BrokerException;

  public void commit() throws com.zallador.entirex.corba.aci.BrokerException;

  public void commitBoth() throws com.zallador.entirex.corba.aci.BrokerException;

  public void commitCancelConversation() throws com.zallador.entirex.corba.aci.BrokerException;

  public void commitEndConversation() throws com.zallador.entirex.corba.aci.BrokerException;

  public void delete() throws com.zallador.entirex.corba.aci.BrokerException;

  public void dispose() throws com.zallador.entirex.corba.aci.BrokerException;

  public void endConversation() throws com.zallador.entirex.corba.aci.BrokerException;

  public int getAttemptedDeliveryCount() throws com.zallador.entirex.corba.aci.BrokerException;

  public com.zallador.entirex.corba.aci.BrokerService getBrokerService() throws com.zallador.entirex.corba.aci.BrokerException;

  /**
   * The lifetime travels as a String, both here and in setLifetime, just as wait times do in
   * receiveByWaittime. This interface fixes no format for it.
   */
  public String getLifetime() throws com.zallador.entirex.corba.aci.BrokerException;

  public String getStatus() throws com.zallador.entirex.corba.aci.BrokerException;

  public String getUnitofWorkID() throws com.zallador.entirex.corba.aci.BrokerException;

  public byte[] getUserData() throws com.zallador.entirex.corba.aci.BrokerException;

  public String getUserStatus() throws com.zallador.entirex.corba.aci.BrokerException;

  public com.zallador.entirex.corba.aci.UnitofWork query() throws com.zallador.entirex.corba.aci.BrokerException;

  public com.zallador.entirex.corba.aci.BrokerMessage receive() throws com.zallador.entirex.corba.aci.BrokerException;

  public com.zallador.entirex.corba.aci.BrokerMessage receiveByWaittime( String wait ) throws com.zallador.entirex.corba.aci.BrokerException;

  /**
   * send and sendCommit accept the CORBA BrokerMessage type. In this package the Conversation
   * servant accepts such arguments only when they are BrokerMessageServant instances, which it
   * unwraps with a cast.
   */
  public void send( com.zallador.entirex.corba.aci.BrokerMessage brokerMessage ) throws com.zallador.entirex.corba.aci.BrokerException;

  public void sendCommit( com.zallador.entirex.corba.aci.BrokerMessage brokerMessage ) throws com.zallador.entirex.corba.aci.BrokerException;

  /**
   * The persistence switches each take a single boolean. setStatusPersistenceMultiplier takes an
   * int that this interface does not bound.
   */
  public void setDataPersistence( boolean persistenceForced ) throws com.zallador.entirex.corba.aci.BrokerException;

  public void setLifetime( String value ) throws com.zallador.entirex.corba.aci.BrokerException;

  public void setStatusPersistence( boolean persistenceForced ) throws com.zallador.entirex.corba.aci.BrokerException;

  public void setStatusPersistenceMultiplier( int value ) throws com.zallador.entirex.corba.aci.BrokerException;

  public void setUserData( byte[] value ) throws com.zallador.entirex.corba.aci.BrokerException;

  public void setUserStatus( String value ) throws com.zallador.entirex.corba.aci.BrokerException;

  public void updateUserStatus() throws com.zallador.entirex.corba.aci.BrokerException;

}
