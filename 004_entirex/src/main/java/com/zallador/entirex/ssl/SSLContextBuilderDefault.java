package com.zallador.entirex.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Builds a standard {@link SSLContext}.
 */
public class SSLContextBuilderDefault implements ISSLContextBuilder {
	private final KeyManager[] keyManagers;
	private final TrustManager[] trustManagers;

	/**
	 * Constructor
	 * 
	 * @param keyManagers of which the keystore is contained
	 * @param trustManagers of which the truststore is contained
	 */
	public SSLContextBuilderDefault(KeyManager[] keyManagers, TrustManager[] trustManagers) {
		this.keyManagers = keyManagers;
		this.trustManagers = trustManagers;
	}

	@Override
	public SSLContext getSSLContext() throws SSLContextException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// Use null for secureRandom generator to get default
			context.init(keyManagers, trustManagers, null);
			return context;
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			throw new SSLContextException(e);
		}
	}
}
