/*
 * Queue element that carries the service to deregister. It passes zero expiry, the largest int as
 * receive length and no charset to QueueElement.
 */
package com.zallador.entirex.directrpc;

final class DeregisterQueueElement extends QueueElement {

	private final Service service;

	DeregisterQueueElement(State state, TransportSession transportsession, Service sv) {
		super(state, transportsession, 0, Integer.MAX_VALUE, null);
		this.service = sv;
	}

	Service getService() {
		return service;
	}

	@Override
	public String toString() {
		return "DeregisterQueueElement for service=" + service;
	}

}
