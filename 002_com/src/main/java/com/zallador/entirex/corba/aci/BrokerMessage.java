package com.zallador.entirex.corba.aci;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Interface to controlling class <code><strong>com.zallador.entirex.aci.BrokerMessage</strong></code>
 * which maps to a remote object.
 * <p>
 * An object reference <code><strong>BrokerMessage</strong></code> be used
 * to invoke remotely all available methods of class
 * <code><strong>com.zallador.entirex.aci.BrokerMessage</strong></code>.<br>
 * This is a client-to-server communication between CORBA client objects
 * and a <code><strong>BrokerService</strong></code> object.
 * <p>
 * Basic communication paths:<br>
 * <ul>
 *   <li>Client/CORBA -&gt; <code><strong>BrokerFactory</strong></code>
 *       -&gt; <code><strong>BrokerMessage</strong></code>
 *       -&gt; <code><strong>BrokerService</strong></code>.</li>
 *   <li>Client/CORBA -&gt; <code><strong>Broker</strong></code>
 *       -&gt; <code><strong>BrokerMessage</strong></code>
 *       -&gt; <code><strong>BrokerService</strong></code>.</li>
 * </ul>
 *
 * @see com.zallador.entirex.corba.aci
 */


public interface BrokerMessage
  extends org.omg.CORBA.Object, IDLEntity, CanBeNull
{
 /**
  * Returns the message buffer as a <code>String</code>.
  * The current contents in the buffer are returned.
  *
  * @return Message buffer as a <code>String</code>.
  */

    String asString () throws BrokerException;

 /**
  * Returns the client identifier.
  * Each Broker message received from a <code><strong>BrokerService</strong></code>
  * has an associated automatically-generated identifier. Within a conversation,
  * a <code><strong>BrokerService</strong></code> can
  * be used many times to receive requests. The client identifier allows a send
  * to the originator of a certain request.
  *
  * @return Returns the client identifier.
  */

    String getClientUID () throws BrokerException;

 /**
  * Returns the <code><strong>Conversation</strong></code> for this message.
  *
  * @return Returns the <code><strong>Conversation</strong></code> for this message.
  */

    Conversation getConversation () throws BrokerException;

 /**
  * Returns the message buffer in binary format.
  * The current contents in the buffer are returned.
  *
  * @return Message buffer in binary format.
  */

    byte[] getMessage () throws BrokerException;

 /**
  * Returns the <code><strong>BrokerService</strong></code> of this message.
  *
  * @return <code><strong>BrokerService</strong></code> of this message.
  */

    BrokerService getService () throws BrokerException;

 /**
  * Returns <code><strong>UnitofWork</strong></code>
  * of this message.
  *
  * @return Returns <code><strong>UnitofWork</strong></code>
  *     of this message.
  */

    UnitofWork getUnitofWork () throws BrokerException;

 /**
  * Send a reply message.
  * The content of the current message buffer is applied as a reply to the
  * request received from this <code><strong>BrokerService</strong></code>.
  *
  * @param replyMessage A <code><strong>BrokerMessage</strong></code> to be replied.
  */

    void reply (BrokerMessage replyMessage) throws BrokerException;

 /**
  * Put a message to the buffer. Simply put a message to the buffer.
  *
  * @param buffer    Message content as a <code><strong>byte</strong></code> array.
  */

    void setMessageByBinary (byte[] buffer) throws BrokerException;

 /**
  * Put a message to the buffer. Simply put a message to the buffer.
  *
  * @param str       String to be send to the buffer.
  */

    void setMessageByString (String str) throws BrokerException;
}
