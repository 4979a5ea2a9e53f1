/*
 * A checked exception thrown by `start` and listener setup with the reason startup failed.
 */
package com.zallador.entirex.directrpc;

public class DirectRPCStartupException extends Exception {
	private static final long serialVersionUID = 1L;

	DirectRPCStartupException (String s) { super(s); }
}
