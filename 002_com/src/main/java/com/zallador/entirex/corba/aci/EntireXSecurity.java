/*
 * Declares the CORBA-facing security operations: reading password, new-password and token bytes,
 * encrypting or decrypting a buffer, and preparing a logon from a string and three byte arrays.
 * Each operation can throw the CORBA-side BrokerException, and the interface also extends
 * CanBeNull.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.portable.IDLEntity;

public interface EntireXSecurity extends org.omg.CORBA.Object, IDLEntity, CanBeNull
{
  public String asString() throws com.zallador.entirex.corba.aci.BrokerException;

  public void decryptData( byte[] buffer ) throws com.zallador.entirex.corba.aci.BrokerException;

  public void encryptData( byte[] buffer ) throws com.zallador.entirex.corba.aci.BrokerException;

  public byte[] getNewpassword() throws com.zallador.entirex.corba.aci.BrokerException;

  public byte[] getPassword() throws com.zallador.entirex.corba.aci.BrokerException;

  public byte[] getSecurityToken() throws com.zallador.entirex.corba.aci.BrokerException;

  public void prepareLogon( String str, byte[] oldPasswordEncrypted, byte[] newPasswordEncrypted, byte[] securityToken ) throws com.zallador.entirex.corba.aci.BrokerException;

}
