package com.zallador.entirex.corba.aci;

/**
 * <p>The Broker Attach Information class can be used to check the Broker connection and display the parameters of the connection.</p>
 *
 */
public interface BrokerAttachInfo extends org.omg.CORBA.Object,
	 org.omg.CORBA.portable.IDLEntity, CanBeNull
{
    /**
     * Each field comes as an IDL attribute pair: a getter with no arguments and a setter taking
     * one value.
     */
    int replicates();
    void replicates(int value);
    int activeConversations();
    void activeConversations(int value);
    int pendingConversations();
    void pendingConversations(int value);
    int missingServers();
    void missingServers(int value);
    String serverAddress();
    void serverAddress(String value);
    /**
     * Unlike the attribute accessors, only this operation can raise BrokerException.
     */
    String asString() throws BrokerException;

} // interface BrokerAttachInfo
