package com.zallador.entirex.corba.aci;

import org.omg.CORBA.portable.IDLEntity;

/**
 * The public interface <code>BrokerSecurity</code> contains methods to handle user ID and password.
 * @see Broker
 */
public interface BrokerSecurity extends org.omg.CORBA.Object, IDLEntity, CanBeNull {
	/**
	 * Decrypts a byte array by Broker's internal conversion mechanism.
	 * @param str_buffer_inout string buffer
	 */
	public void decryptData(byte[] str_buffer_inout) throws BrokerException;
	/**
	 * Encrypts a byte array by Broker's internal conversion mechanism.
	 * @param str_buffer_inout string buffer
	 */
	public void encryptData(byte[] str_buffer_inout) throws BrokerException;
	/**
	 * @return new password
	 */
	public byte[] getNewpassword() throws BrokerException;
	/**
	 * @return password
	 */
	public byte[] getPassword() throws BrokerException;
	/**
	 * @return security token
	 */
	public byte[] getSecurityToken() throws BrokerException;
	/**
	 * Prepares user ID, password and security token to be sent to Broker on <code>Broker.logon()</code>.
	 * @param str_userid user ID
	 * @param str_password password
	 * @param str_newpassword new password
	 * @param str_security_token security token
	 */
	public void prepareLogon(String str_userid, byte[] str_password, byte[] str_newpassword, byte[] str_security_token) throws BrokerException;
}
