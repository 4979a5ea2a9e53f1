package com.zallador.entirex.corba.aci;

/**
 * Remote mapping to <code>com.zallador.entirex.aci.BrokerMessage</code>.
 * <p>
 * An instance of <code><strong>BrokerMessageServant</strong></code> can be invoked
 * by a CORBA client using an instance of the interface
 * <code><strong>BrokerMessage</strong></code>.<br>
 *
 * @see com.zallador.entirex.corba.aci
 */


class BrokerMessageServant
  extends _BrokerMessageImplBase
{
 /**
  * The wrapped <code><strong>com.zallador.entirex.aci.BrokerMessage</strong></code>.
  */

    private com.zallador.entirex.aci.BrokerMessage   __this;

    public BrokerMessageServant  ( com.zallador.entirex.aci.BrokerMessage   _this) {
        // The wrapped message may be null, for example when a factory or getter wrapped a null
        // result; isNull reports this.
        __this = _this;
    }

    public com.zallador.entirex.aci.BrokerMessage  This () {
        return this.__this;
    }

 /**
  * Returns the message buffer as a <code>String</code>.
  * The current contents in the buffer are returned.
  *
  * @return Message buffer as a <code>String</code>.
  */

    public String asString () throws BrokerException {
        try {
            if (Agent.verbose())
                Agent.trace ("com.zallador.entirex.corba.aci.BrokerMessage.asString");

            // The string form comes from the wrapped message's toString, which gives the current
            // buffer contents.
            String result = __this.toString ();

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  result);
            }

            return Agent.safeReference (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

    /**
     * Lets a client find out that this servant wraps no message, since the servant reference
     * itself is never null.
     */
    public boolean isNull () {
        return This () == null;
    }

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

    public String getClientUID () throws BrokerException {
        try {
            if (Agent.verbose())
                Agent.trace ("com.zallador.entirex.corba.aci.BrokerMessage.getClientUID");

            // The identifier comes from the wrapped message; it lets a reply be addressed to the
            // originator of a received request.
            String result = __this.getClientUID ();

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  result);
            }

            return Agent.safeReference (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * Returns the <code><strong>Conversation</strong></code> for this message.
  *
  * @return Returns the <code><strong>Conversation</strong></code> for this message.
  */

    public Conversation getConversation () throws BrokerException {
        try {
            if (Agent.verbose())
                Agent.trace ("com.zallador.entirex.corba.aci.BrokerMessage.getConversation");

            // A null conversation is still wrapped in a servant; callers test isNull on the
            // result.
            com.zallador.entirex.aci.Conversation result = __this.getConversation ();

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            return new ConversationServant        (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * Returns the message buffer in binary format.
  * The current contents in the buffer are returned.
  *
  * @return Message buffer in binary format.
  */

    public byte[] getMessage () throws BrokerException {
        try {
            if (Agent.verbose())
                Agent.trace ("com.zallador.entirex.corba.aci.BrokerMessage.getMessage");

            // The returned buffer passes through Agent.safeReference before crossing the CORBA
            // boundary.
            byte [] result = __this.getMessage ();

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  result);
            }

            return Agent.safeReference (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * Returns the <code><strong>BrokerService</strong></code> of this message.
  *
  * @return <code><strong>BrokerService</strong></code> of this message.
  */

    public BrokerService getService () throws BrokerException {
        try {
            if (Agent.verbose())
                Agent.trace ("com.zallador.entirex.corba.aci.BrokerMessage.getService");

            // A null service is wrapped too, so the client gets a non-null reference whose isNull
            // is true.
            com.zallador.entirex.aci.BrokerService result = __this.getService ();

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            return new BrokerServiceServant       (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * Returns <code><strong>UnitofWork</strong></code>
  * of this message.
  *
  * @return Returns <code><strong>UnitofWork</strong></code>
  *     of this message.
  */

    public UnitofWork getUnitofWork () throws BrokerException {
        try {
            if (Agent.verbose())
                Agent.trace ("com.zallador.entirex.corba.aci.BrokerMessage.getUnitofWork");

            // A null unit of work is wrapped too, so the client gets a non-null reference whose
            // isNull is true.
            com.zallador.entirex.aci.UnitofWork result = __this.getUnitofWork ();

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            return new UnitofWorkServant          (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * Send a reply message.
  * The content of the current message buffer is applied as a reply to the
  * request received from this <code><strong>BrokerService</strong></code>.
  *
  * @param replyMessage A <code><strong>BrokerMessage</strong></code> to be replied.
  */

    public void reply (BrokerMessage replyMessage) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.BrokerMessage.reply");
                // The cast requires the reply message to be a BrokerMessageServant from this
                // process; other implementations fail with error 13/650.
                Agent.trace   (1, "message", String.valueOf (((BrokerMessageServant)replyMessage). This ()));
            }

            // The reply is sent through this message's wrapped object, using the buffer of the
            // unwrapped reply message.
            __this.reply (((BrokerMessageServant)replyMessage). This ());
            return;

        } catch (com.zallador.entirex.aci.BrokerException b) {

            if (Agent.verbose())
                Agent.trace   ("BrokerException caught:" + b);

            // Broker errors from reply keep their error class and code; all other exceptions
            // become 13/650.
            throw new BrokerException             (b.getErrorClass (),
                                                   b.getErrorCode  (),
                                                   b.toString      ());
        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * Put a message to the buffer. Simply put a message to the buffer.
  *
  * @param buffer    Message content as a <code><strong>byte</strong></code> array.
  */

    public void setMessageByBinary (byte [] buffer) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.BrokerMessage.setMessageByBinary");
                Agent.trace   (1, "buffer",  buffer);
            }

            // Overwrites the buffer contents of the wrapped message with the given bytes.
            __this.setMessage (buffer);
            return;

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * Put a message to the buffer. Simply put a message to the buffer.
  *
  * @param str       String to be send to the buffer.
  */

    public void setMessageByString (String str) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.BrokerMessage.setMessageByString");
                Agent.trace   (1, "str",     str);
            }

            // Overwrites the buffer contents of the wrapped message with the given string.
            __this.setMessage (str);
            return;

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }
}
