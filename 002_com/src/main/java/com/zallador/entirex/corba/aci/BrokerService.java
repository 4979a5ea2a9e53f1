package com.zallador.entirex.corba.aci;

import org.omg.CORBA.portable.IDLEntity;

/**
 * The public interface <code>BrokerService</code> contains methods to handle Services.
 * @see Broker
 */
public interface BrokerService extends org.omg.CORBA.Object, IDLEntity, CanBeNull {
	/**
	 * @return string representation of this Service Object
	 */
	public String asString() throws BrokerException;
	/**
	 * Cancels all conversations.
	 */
	public void cancelallConversations() throws BrokerException;
	/**
	 * Deregisters a Service from a Service Provider Program's type Broker ID.<br>Attach Servers must use <code>deregisterImmediate()</code>.
	 * @see #deregisterImmediate()
	 */
	public void deregister() throws BrokerException;
	/**
	 * Deregisters a Service immediately (Attach Server).
	 */
	public void deregisterImmediate() throws BrokerException;
	/**
	 * Ends all conversations.
	 */
	public void endallConversations() throws BrokerException;
	/**
	 * @return Broker Object
	 */
	public Broker getBroker() throws BrokerException;
	/**
	 * @return the default waittime
	 */
	public String getDefaultWaittime() throws BrokerException;
	/**
	 * @return the environment
	 */
	public String getEnvironment() throws BrokerException;
	/**
	 * @return the maximum receive length
	 * @see #setMaxReceiveLen(int)
	 */
	public int getMaxReceiveLen() throws BrokerException;
	/**
	 * @return the Server Class
	 */
	public String getServerClass() throws BrokerException;
	/**
	 * @return the Server Name
	 */
	public String getServerName() throws BrokerException;
	/**
	 * @return the Service Name.
	 */
	public String getServiceName() throws BrokerException;
	/**
	 * @return true if the service is generic
	 */
	public boolean isGeneric() throws BrokerException;
	/**
	 * Receives a <code>BrokerMessage</code> .
	 * @return received <code>BrokerMessage</code> Object.
	 */
	public BrokerMessage receive() throws BrokerException;
	/**
	 * Receives any <code>BrokerMessage</code> .
	 * @return received <code>BrokerMessage</code> Object.
	 */
	public BrokerMessage receiveAny() throws BrokerException;
	/**
	 * Receives a <code>BrokerAttachInfo</code> Object.
	 * @return received <code>BrokerAttachInfo</code> Object.
	 * @see BrokerAttachInfo
	 */
	public BrokerAttachInfo receiveAttachInfo() throws BrokerException;
	/**
	 * Receives a <code>BrokerMessage</code> Object with waittime option.
	 * @param str_waittime the wait time in seconds or "nolimit" to wait for an infinite period of time or "nowait".
	 * @return <code>BrokerMessage Object</code>
	 */
	public BrokerMessage receiveByWaittime(String str_waittime) throws BrokerException;
	/**
	 * Receives an old style <code>BrokerMessage</code> .
	 * @see BrokerMessage
	 * @return received <code>BrokerMessage</code> Object.
	 * @see #receive
	 * @see #receiveByWaittime
	 */
	public BrokerMessage receiveOld() throws BrokerException;
	/**
	 * Registers a Service to a Server Program's type Broker ID.
	 */
	public void register() throws BrokerException;
	/**
	 * Registers a Service immediately. Use it when Attach Server start.
	 */
	public void registerAttach() throws BrokerException;
	/**
	 * Sends <code>BrokerMessage</code>. 
	 * @param msg <code>BrokerMessage</code> Object to be sent.
	 */
	public void send(BrokerMessage msg) throws BrokerException;
	/**
	 * Sends <code>BrokerMessage</code> from a Client Program to a requested Service and receives reply.
	 * @param msg <code>BrokerMessage</code> Object to be sent.
	 * @return received <code>BrokerMessage</code> Reply Object.
	 */
	public BrokerMessage sendReceive(BrokerMessage msg) throws BrokerException;
	/**
	 * Sends <code>BrokerMessage</code> from a Client Program with waittime and 
	 * receives reply immediately.
	 * @param msg <code>BrokerMessage</code> Object to be sent.
	 * @param str_waittime wait time.
	 * @see #sendReceive
	 * @return received <code>BrokerMessage</code> Object.
	 */
	public BrokerMessage sendReceiveByWaittime(BrokerMessage msg, String str_waittime) throws BrokerException;
	/**
	 * Turns on/off internal receive length adjustment.
	 * @param bool true = on, false = off
	 */
	public void setAdjustReceiveLen(boolean bool) throws BrokerException;
	/**
	 * Sets the default waittime.
	 * @param str_waittime wait time.
	 */
	public void setDefaultWaittime(String str_waittime) throws BrokerException;
	/**
	 * Sets the environment.
	 * @param str_environment environment to be set.
	 */
	public void setEnvironment(String str_environment) throws BrokerException;
	/**
	 * Sets the maximum receive length.
	 * @param int_maxReceiveLen maximum receive length
	 */
	public void setMaxReceiveLen(int int_maxReceiveLen) throws BrokerException;
	/**
	 * Changes codepage setting for <code>BrokerAttributes</code> in an existing service
	 * to MSFT format.
	 * <code>Broker</code> will send codepage information in MSFT format.
	 * As a precondition this Broker <code>BrokerID</code> should allow MSFT codepages too!
	 * @param bool true = yes, false = no.
	 */
	public void useCodePage(boolean bool) throws BrokerException;
}
