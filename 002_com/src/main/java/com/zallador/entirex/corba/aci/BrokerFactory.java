/*
 * Declares the remote entry point under which Agent binds its servant as BrokerFactory. Clients
 * create Broker connections from connection info or from user and token, then services on a
 * broker, messages that are empty or built from bytes or text, units of work, conversations and
 * security objects. Units of work can also be looked up by token or as the last one of a service,
 * and deleted by token through a broker. All operations except DEFAULT_WAITTIME declare
 * BrokerException.
 */
package com.zallador.entirex.corba.aci;

/**
 * <p>The Broker Factory class creates and handles the {@link com.zallador.entirex.corba.aci.UnitofWork }, {@link com.zallador.entirex.corba.aci.BrokerMessage }, {@link com.zallador.entirex.corba.aci.EntireXSecurity }, {@link com.zallador.entirex.corba.aci.Broker }, {@link com.zallador.entirex.corba.aci.BrokerService } and {@link com.zallador.entirex.corba.aci.Conversation } classes.</p>
 *
 */
public interface BrokerFactory extends org.omg.CORBA.Object,
	 org.omg.CORBA.portable.IDLEntity
{
    Broker createBroker(String sBroker,String sConnInfo) throws BrokerException;
    Broker createBrokerByToken(String sBroker,String sUserID,String sToken) throws BrokerException;
    BrokerService createBrokerService(Broker broker,String sServer,String sService,String sConvType) throws BrokerException;
    /**
     * Takes the server, service and conversation type folded into one address string, instead of
     * the three separate arguments above.
     */
    BrokerService createBrokerServiceByServerAddress(Broker broker,String sServerAddress) throws BrokerException;
    BrokerMessage createBrokerMessage() throws BrokerException;
    BrokerMessage createBrokerMessageByBinary(byte[] bBuffer) throws BrokerException;
    BrokerMessage createBrokerMessageByString(String sString) throws BrokerException;
    UnitofWork createUnitofWork(BrokerService brokerService) throws BrokerException;
    UnitofWork unitofWorkQuery(String sUOWToken,BrokerService brokerService) throws BrokerException;
    UnitofWork unitofWorkQueryLast(BrokerService brokerService) throws BrokerException;
    void unitofWorkDelete(String sUOWToken,Broker broker) throws BrokerException;
    String brokerGetVersion() throws BrokerException;
    int brokerGetTrace() throws BrokerException;
    Conversation createConversation(BrokerService brokerService) throws BrokerException;
    EntireXSecurity createEntireXSecurity() throws BrokerException;
     /**
      * An operation returning a string, not a constant field, and it declares no exception.
      */
     String	DEFAULT_WAITTIME();
} // interface BrokerFactory
