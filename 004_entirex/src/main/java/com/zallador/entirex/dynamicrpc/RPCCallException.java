/*
 * Dynamic RPC exception that carries only a caller-supplied message.
 */
package com.zallador.entirex.dynamicrpc;

public class RPCCallException extends DynamicRPCException {
	private static final long serialVersionUID = 1L;

	public RPCCallException(String string) {
		super(string);
	}

}
