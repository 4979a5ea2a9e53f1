package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;

/**
 * ConnectionUsesBroker interface required for
 * pinging an Entire Broker.
 *
 */
public interface ConnectionUsesBroker
{
    /**
     * Ping this connection's broker.
     * @return Text of information returned by the broker ping command
     * @throws BrokerException if broker sends an error code
     */
    public abstract String pingBroker() throws BrokerException;
}
