package com.zallador.entirex.aci;

/**
 *  Creates the {@link BrokerImpl} for a {@link Broker}.
 */
public interface BrokerImplFactory {
	/**
	 * Receives the Broker that the returned implementation is created for.
	 */
	public BrokerImpl createBrokerImpl (Broker b);
}
