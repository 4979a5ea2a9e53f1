package com.zallador.entirex.ssl;

/**
 * Signals that an error has occurred while initializing the security stack for SSL.
 */
public class SSLContextException extends Exception {
	/**
	 * Always wraps a cause, so the real reason is found in getCause.
	 */
	public SSLContextException(Exception e) {
		super(e);
	}
}
