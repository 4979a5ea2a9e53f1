package com.zallador.entirex.corba.aci;

/**
 * Remote servant creating objects of <code>com.zallador.entirex.aci</code>.
 * <p>
 * An instance of <code><strong>BrokerFactoryServant</strong></code> can be invoked
 * by a CORBA client using an instance of the interface
 * <code><strong>BrokerFactory</strong></code>.<br>
 *
 * @see com.zallador.entirex.corba.aci
 */


class BrokerFactoryServant
  extends _BrokerFactoryImplBase
{
 /**
  * Returns the value of property <code><strong>DEFAULT_WAITTIME</strong></code>.<br>
  * The value is <code><strong>60S</strong></code> (60 seconds).
  *
  * @return Returns the value of property <code><strong>DEFAULT_WAITTIME</strong></code>.
  */

    public String DEFAULT_WAITTIME () {
        // The constant is passed through Agent.safeReference like every other String or array this
        // servant returns across CORBA.
        return Agent.safeReference ("60S");
    }

 /**
  * Returns the value of property <code><strong>Trace</strong></code>.<br>
  * This property can be used to retrieve global value of trace level
  * for all <code><strong>Broker</strong></code> objects.
  *
  * @return Returns the value of property <code><strong>Trace</strong></code>.
  */

    public int brokerGetTrace () throws BrokerException {
        try {
            if (Agent.verbose())
                Agent.trace ("com.zallador.entirex.corba.aci.Broker.brokerGetTrace");

            // The trace level is global to all Broker objects, so this reads static state rather
            // than any one broker.
            int result = com.zallador.entirex.aci.Broker.getTrace ();

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            return result;

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            // Every failure, whatever its type, reaches the client as a BrokerException with error
            // class 13 and code 650; only the message text keeps the original exception.
            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * Gets the version string of <code><strong>EntireX Broker CORBA</strong></code>.
  *
  * @return Returns the version string of <code><strong>EntireX Broker CORBA</strong></code>.
  */

    public String brokerGetVersion () throws BrokerException {
        try {
            if (Agent.verbose())
                Agent.trace ("com.zallador.entirex.corba.aci.Broker.brokerGetVersion");

            String result = com.zallador.entirex.aci.Broker.getVersion ();

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  result);
            }

            // The version string is passed through Agent.safeReference before it crosses the CORBA
            // boundary, as other returned Strings are.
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
  * This constructor creates an object <code><strong>Broker</strong></code>.
  * If an Exception occurs nested exceptions may be delegated to the caller.
  *
  * @param brokerId The property brokerId is an attribute of
  *        <code><strong>Broker</strong></code>.
  * @param userId The property userId is an attribute of
  *        <code><strong>Broker</strong></code>.
  */

    public Broker createBroker (String brokerId,
                                String userId) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.Broker.createBroker");
                Agent.trace   (1, "brokerId", brokerId);
                Agent.trace   (1, "userId",   userId);
            }

            // A new local Broker is built for each call; the factory keeps no reference to it, so
            // the returned servant is its only holder.
            com.zallador.entirex.aci.Broker result = new com.zallador.entirex.aci.Broker (brokerId,
                                                                                              userId);
            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            // The local Broker is wrapped in a BrokerServant so later calls from the client reach
            // this same object.
            return new BrokerServant              (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * This constructor creates an object <code><strong>Broker</strong></code>.
  * If an Exception occurs nested exceptions may be delegated to the caller.
  *
  * @param brokerId The property brokerId is an attribute of
  *        <code><strong>Broker</strong></code>.
  * @param userId The property userId is an attribute of
  *        <code><strong>Broker</strong></code>.
  * @param token Security token.
  */

    public Broker createBrokerByToken (String brokerId,
                                       String userId,
                                       String token) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.Broker.createBrokerByToken");
                Agent.trace   (1, "brokerId", brokerId);
                Agent.trace   (1, "userId",   userId);
                // the token is a secret, so only a mask is traced
                Agent.trace   (1, "token",    token == null ? null : "********");
            }

            // Same as createBroker but the token is handed to the three-argument constructor;
            // failures map to the same 13/650 error.
            com.zallador.entirex.aci.Broker result = new com.zallador.entirex.aci.Broker (brokerId,
                                                                                              userId,
                                                                                              token);
            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            return new BrokerServant              (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * This constructor creates an object <code><strong>BrokerMessage</strong></code>.
  * If an Exception occurs nested exceptions may be delegated to the caller.
  */

    public BrokerMessage createBrokerMessage () throws BrokerException {
        try {
            if (Agent.verbose())
                Agent.trace ("com.zallador.entirex.corba.aci.BrokerMessage.createBrokerMessage");

            // Each call yields a fresh, independent BrokerMessage wrapped in its own servant.
            com.zallador.entirex.aci.BrokerMessage result = new com.zallador.entirex.aci.BrokerMessage ();

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            return new BrokerMessageServant       (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * This constructor creates an object <code><strong>BrokerMessage</strong></code>.
  * If an Exception occurs nested exceptions may be delegated to the caller.
  *
  * @param buffer The property message is an attribute of
  *        <code><strong>BrokerMessage</strong></code>.
  *         See {@link com.zallador.entirex.aci.BrokerMessage#getMessage}.
  */

    public BrokerMessage createBrokerMessageByBinary (byte [] buffer) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.BrokerMessage.createBrokerMessageByBinary");
                Agent.trace   (1, "buffer",  buffer);
            }

            // The buffer is passed unchanged to the local constructor; a null or empty buffer is
            // handled there, and any exception becomes error 13/650.
            com.zallador.entirex.aci.BrokerMessage result = new com.zallador.entirex.aci.BrokerMessage (buffer);

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            return new BrokerMessageServant       (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * This constructor creates an object <code><strong>BrokerMessage</strong></code>.
  * If an Exception occurs nested exceptions may be delegated to the caller.
  *
  * @param message The property message is an attribute of
  *        <code><strong>BrokerMessage</strong></code>.
  *         See {@link com.zallador.entirex.aci.BrokerMessage#getMessage}.
  */

    public BrokerMessage createBrokerMessageByString (String message) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.BrokerMessage.createBrokerMessageByString");
                Agent.trace   (1, "message", message);
            }

            // The string is passed unchanged to the local constructor; a null message is handled
            // there, and any exception becomes error 13/650.
            com.zallador.entirex.aci.BrokerMessage result = new com.zallador.entirex.aci.BrokerMessage (message);

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            return new BrokerMessageServant       (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * This constructor creates an object <code><strong>BrokerService</strong></code>.
  * If an Exception occurs nested exceptions may be delegated to the caller.
  *
  * @param broker The property broker is an attribute of
  *        <code><strong>BrokerService</strong></code>.
  * @param serverClass The property serverClass is an attribute of
  *        <code><strong>BrokerService</strong></code>.
  * @param serverName The property serverName is an attribute of
  *        <code><strong>BrokerService</strong></code>.
  * @param serviceName The property serviceName is an attribute of
  *        <code><strong>BrokerService</strong></code>.
  */

    public BrokerService createBrokerService (Broker broker,
                                              String serverClass,
                                              String serverName,
                                              String serviceName) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.BrokerService.createBrokerService");
                // The cast assumes the Broker reference is a BrokerServant living in this process;
                // a remote stub would throw ClassCastException, reported as error 13/650.
                Agent.trace   (1, "broker",      String.valueOf (((BrokerServant)broker). This ()));
                Agent.trace   (1, "serverClass", serverClass);
                Agent.trace   (1, "serverName",  serverName);
                Agent.trace   (1, "serviceName", serviceName);
            }

            // The service is built on the local Broker unwrapped from the servant, not on the
            // CORBA reference.
            com.zallador.entirex.aci.BrokerService result = new com.zallador.entirex.aci.BrokerService (((BrokerServant)broker). This (),
                                                                                                            serverClass,
                                                                                                            serverName,
                                                                                                            serviceName);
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
  * This constructor creates an object <code><strong>BrokerService</strong></code>.
  * If an Exception occurs nested exceptions may be delegated to the caller.
  *
  * @param broker The property broker is an attribute of
  *        <code><strong>BrokerService</strong></code>.
  * @param address Address of the server.
  */

    public BrokerService createBrokerServiceByServerAddress (Broker broker,
                                                             String address) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.BrokerService.createBrokerServiceByServerAddress");
                Agent.trace   (1, "broker",  String.valueOf (((BrokerServant)broker). This ()));
                Agent.trace   (1, "address", address);
            }

            // Same unwrapping of the local Broker as createBrokerService; the service is
            // identified by one address string instead of class, server and service names.
            com.zallador.entirex.aci.BrokerService result = new com.zallador.entirex.aci.BrokerService (((BrokerServant)broker). This (),
                                                                                                            address);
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
  * This constructor creates an object <code><strong>Conversation</strong></code>.
  * If an Exception occurs nested exceptions may be delegated to the caller.
  *
  * @param service The property service is an attribute of
  *        <code><strong>Conversation</strong></code>.
  */

    public Conversation createConversation (BrokerService service) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.Conversation.createConversation");
                // The cast requires a BrokerServiceServant from this process; any other
                // BrokerService implementation fails with error 13/650.
                Agent.trace   (1, "service", String.valueOf (((BrokerServiceServant)service). This ()));
            }

            // The conversation is bound to the unwrapped local BrokerService.
            com.zallador.entirex.aci.Conversation result = new com.zallador.entirex.aci.Conversation (((BrokerServiceServant)service). This ());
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
  * Create an object for EntireX Security access to application servers.
  *
  * @return Returns an object for EntireX Security access to application servers.
  */

    public EntireXSecurity createEntireXSecurity () throws BrokerException {
        try {
            if (Agent.verbose())
                Agent.trace ("com.zallador.entirex.corba.aci.EntireXSecurity.createEntireXSecurity");

            // Each call creates a new EntireXSecurity object wrapped in its own servant.
            com.zallador.entirex.aci.EntireXSecurity result = new com.zallador.entirex.aci.EntireXSecurity ();

            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            return new EntireXSecurityServant     (result);

        } catch (Exception e) {

            if (Agent.verbose())
                Agent.trace   ("Exception caught:" + e);

            throw new BrokerException         (13,
                                               650,
                                               e.toString ());
        }
    }

 /**
  * This constructor creates an object <code><strong>UnitofWork</strong></code>.
  * If an Exception occurs nested exceptions may be delegated to the caller.
  *
  * @param service The property service is an attribute of
  *        <code><strong>UnitofWork</strong></code>.
  */

    public UnitofWork createUnitofWork (BrokerService service) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.UnitofWork.createUnitofWork");
                Agent.trace   (1, "service", String.valueOf (((BrokerServiceServant)service). This ()));
            }

            // The unit of work is bound to the unwrapped local BrokerService.
            com.zallador.entirex.aci.UnitofWork result = new com.zallador.entirex.aci.UnitofWork (((BrokerServiceServant)service). This ());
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
  * Transaction recovery.
  *
  * @param str  Our RPC-Service is in a state where it requires a recovery,
  *             e.g. when the client is killed, during the time it waits
  *             for an acknowledgement by the previous send-RPC, or
  *             between its send- and write-RPC.
  * @param broker Broker.
  */

    public void unitofWorkDelete (String str,
                                  Broker broker) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.UnitofWork.unitofWorkDelete");
                Agent.trace   (1, "str",    str);
                Agent.trace   (1, "broker", String.valueOf (((BrokerServant)broker). This ()));
            }

            // Deletes the unit of work named by str on the unwrapped local Broker; nothing is
            // returned to the client.
            com.zallador.entirex.aci.UnitofWork.delete (str, ((BrokerServant)broker). This ());
            return;

        } catch (com.zallador.entirex.aci.BrokerException b) {

            if (Agent.verbose())
                Agent.trace   ("BrokerException caught:" + b);

            // Broker errors keep their own error class and code; only other exceptions fall
            // through to the generic 13/650 below.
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
  * Transaction recover.
  *
  * @param str  Our RPC-Service is in a state where it requires a recovery,
  *             e.g. when the client is killed, during the time it waits
  *             for an acknowledgement by the previous send-RPC, or
  *             between its send- and write-RPC.
  * @param service Service with unique combination of server,
  *                server id and service.
  * @return Recovered unit of work.
  */

    public UnitofWork unitofWorkQuery (String str,
                                       BrokerService service) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.UnitofWork.unitofWorkQuery");
                Agent.trace   (1, "str",     str);
                Agent.trace   (1, "service", String.valueOf (((BrokerServiceServant)service). This ()));
            }

            // Looks up an existing unit of work by str rather than creating one; broker errors
            // keep their class and code.
            com.zallador.entirex.aci.UnitofWork result = com.zallador.entirex.aci.UnitofWork.query (str, ((BrokerServiceServant)service). This ());
            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            // If query returns null the servant still wraps it; the client can test this through
            // isNull.
            return new UnitofWorkServant          (result);

        } catch (com.zallador.entirex.aci.BrokerException b) {

            if (Agent.verbose())
                Agent.trace   ("BrokerException caught:" + b);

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
  * Returns the most recently finished unit of work for recovery purposes.
  *
  * @param service Service with unique combination of server,
  *        server id and service.
  * @return Recovered unit of work.
  */

    public UnitofWork unitofWorkQueryLast (BrokerService service) throws BrokerException {
        try {
            if (Agent.verbose()) {
                Agent.trace   ("com.zallador.entirex.corba.aci.UnitofWork.unitofWorkQueryLast");
                Agent.trace   (1, "service", String.valueOf (((BrokerServiceServant)service). This ()));
            }

            // Fetches the most recently finished unit of work of the given service for recovery.
            com.zallador.entirex.aci.UnitofWork result = com.zallador.entirex.aci.UnitofWork.queryLast (((BrokerServiceServant)service). This ());
            if (Agent.verbose()) {
                Agent.trace   ("Returning");
                Agent.trace   (1, "result",  String.valueOf (result));
            }

            // A null result is wrapped as well, so clients check isNull rather than receiving a
            // null reference.
            return new UnitofWorkServant          (result);

        } catch (com.zallador.entirex.aci.BrokerException b) {

            if (Agent.verbose())
                Agent.trace   ("BrokerException caught:" + b);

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
}
