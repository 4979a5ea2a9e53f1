package com.zallador.entirex.ssl;

import javax.net.ssl.SSLContext;

/**
 * Builds a SSL context for use for secure socket connections.
 */
public interface ISSLContextBuilder {
	/** 
	 * Returns a SSL context for use with secure socket connections.
	 */
	SSLContext getSSLContext() throws SSLContextException;
}
