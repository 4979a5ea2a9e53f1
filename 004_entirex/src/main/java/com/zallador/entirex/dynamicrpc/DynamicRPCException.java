/*
 * Checked exception for the dynamic RPC API that can wrap a BrokerException; getBrokerException
 * returns null when it was built from a message only.
 */
package com.zallador.entirex.dynamicrpc;

import com.zallador.entirex.aci.BrokerException;

/**
 * 
 * Exceptions thrown by the convenience API 
 * {@link DynamicLibrary} etc.
 *
 */
public class DynamicRPCException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private BrokerException brokerException;
	public BrokerException getBrokerException() {
		return brokerException;
	}

	public DynamicRPCException(final BrokerException e) {
		super(e.toString(), e);
		this.brokerException = e;
	}

	public DynamicRPCException(final String message) {
		super(message);
	}
	
	public DynamicRPCException(BrokerException e, final String detail) {
		// The message is the broker exception's text, then ", ", then the detail.
		super(e.toString()+", "+detail, e);
		this.brokerException = e;
  }
	
}
