/*
 * Declares the remote operations on one broker connection: reading its broker id, connection info,
 * token and user id, reconnecting by connection info or by user and token, logging on without,
 * with or with a new password, logging off, disconnecting, and getting or setting a security
 * token. Every operation can raise BrokerException.
 */
package com.zallador.entirex.corba.aci;

/**
 * <p>The Broker class represents an Entire Broker. It allows you to control the status and use of the Broker.</p>
 *
 */
public interface Broker extends org.omg.CORBA.Object,
	 org.omg.CORBA.portable.IDLEntity, CanBeNull
{
    String getBrokerID() throws BrokerException;
    String getConnInfo() throws BrokerException;
    String getToken() throws BrokerException;
    String getUserID() throws BrokerException;
    String asString() throws BrokerException;
    void reconnect(String sConnInfo) throws BrokerException;
    void reconnectByToken(String sUserID,String sToken) throws BrokerException;
    void disconnect() throws BrokerException;
    void logon() throws BrokerException;
    void logonByNewPassword(String sUserID,String sNewPassword) throws BrokerException;
    void logonByPassword(String sPassword) throws BrokerException;
    void logoff() throws BrokerException;
    byte[] getSecurityToken() throws BrokerException;
    void setSecurityToken(byte[] bSecurityToken) throws BrokerException;
    void setSecurity(BrokerSecurity brokerSecurity, boolean option) throws BrokerException;

} // interface Broker
