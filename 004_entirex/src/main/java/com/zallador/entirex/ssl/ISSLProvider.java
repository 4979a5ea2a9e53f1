package com.zallador.entirex.ssl;

import java.security.Provider;
import java.security.SecureRandom;

/**
 * The interface for security providers.
 * <p>
 * The purpose of a SSL provider is to define the used algorithms
 * The SSLProvider will be used for request objects that use this provider, for example TrustManagerFactory etc.
 * </p>
 */
public interface ISSLProvider {
	/**
	 * The returned algorithm will be used for TrustManagerFactory instances.
	 * 
	 * @return Name of algorithm to generate truststores, e.g. PKIX. 
	 */
	String getAlgorithmForTrustManagerFactory();

	/**
	 * The returned algorithm will be used for KeyManagerFactory instances.
	 * 
	 * @return Name of algorithm to generate keystores, e.g. SunX509.
	 */
	String getAlgorithmForKeyManagerFactory();

	/**
	 * The returned security provider's factories will be used for TrustManagerFactory and KeyManagerFactory instances.
	 * 
	 * @return security provider for TrustManager and KeyManager. 
	 */
	Provider getProvider();

	/**
	 * This method returns the instance of the secure random generator from an appropriate secure random generator class of the provider.
	 * 
	 * @return a instance of the secure random generator. 
	 */
	SecureRandom getSecureRandom() throws SSLContextException;
}
