package com.zallador.entirex.ssl;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class contains utility methods to extract keys and trust managers from a key/trust store.
 */
public final class KeyStoreUtil {
	
	/**
	 * Private constructor to prevent external instantiation.
	 */
	private KeyStoreUtil() {
		
	}
	
	/**
	 * Extracts all trust managers from a trust store.
	 * 
	 * @param sslParam Data holding data about the trust store
	 * @return an array of TrustManager instances.
	 */
	public static TrustManager[] getTrustManagers(SSLContextParameter sslParam) throws SSLContextException {
		return getTrustManagers(sslParam, null);
	}

	/**
	 * Extracts all trust managers from a trust store and uses the designated security provider.
	 * 
	 * @param sslParam Data holding data about the trust store
	 * @param provider additional provider, e.g. BouncyCastle FIPS; maybe null
	 * @return an array of TrustManager instances.
	 */
	public static TrustManager[] getTrustManagers(SSLContextParameter sslParam, ISSLProvider provider) throws SSLContextException {
		TrustManager[] tms = null;
		if (sslParam != null && sslParam.getTrustStore() != null) {
			try {
				TrustManagerFactory tmf;
				// Without a provider, the JVM default algorithm and provider chain are used; with
				// one, both the algorithm and the factory come from that provider.
				if (provider == null) {
					tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				} else {
					tmf = TrustManagerFactory.getInstance(provider.getAlgorithmForTrustManagerFactory(),
							provider.getProvider());
				}
				tmf.init(sslParam.getTrustStore());
				tms = tmf.getTrustManagers();
			} catch (NoSuchAlgorithmException | KeyStoreException e) {
				throw new SSLContextException(e);
			}
		}
		return tms;
	}

	/**
	 * Extracts all key managers from a key store.
	 * 
	 * @param sslParam Data holding data about the key store
	 * @return an array of KeyManager instances.
	 */
	public static KeyManager[] getKeyManagers(SSLContextParameter sslParam) throws SSLContextException {
		return getKeyManagers(sslParam, null);
	}

	/**
	 * Extracts all key managers from a key store and uses the designated security provider.
	 * 
	 * @param sslParam Data holding data about the key store
	 * @param provider additional provider, e.g. BouncyCastle FIPS; maybe null
	 * @return an array of KeyManager instances.
	 */
	public static KeyManager[] getKeyManagers(SSLContextParameter sslParam, ISSLProvider provider) throws SSLContextException {
		KeyManager[] kms = null;
		if (sslParam != null && sslParam.getKeyStore() != null) {
			try {
				KeyManagerFactory kmf;
				if (provider == null) {
					kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				} else {
					kmf = KeyManagerFactory.getInstance(provider.getAlgorithmForKeyManagerFactory(),
							provider.getProvider());
				}
				kmf.init(sslParam.getKeyStore(), sslParam.getKeyPassword());
				kms = kmf.getKeyManagers();
			} catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException e) {
				throw new SSLContextException(e);
			}
		}
		return kms;
	}
}
