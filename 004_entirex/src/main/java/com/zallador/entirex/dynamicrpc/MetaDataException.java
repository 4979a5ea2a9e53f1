/*
 * Dynamic RPC exception that carries only a caller-supplied message.
 */
package com.zallador.entirex.dynamicrpc;

public class MetaDataException extends DynamicRPCException {

	private static final long serialVersionUID = 1L;

	public MetaDataException(String string) {
		super(string);
	}

}
