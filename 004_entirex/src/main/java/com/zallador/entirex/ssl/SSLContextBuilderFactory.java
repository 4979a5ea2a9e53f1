package com.zallador.entirex.ssl;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.ssl.bc.SSLContextBuilderBCFips;
import com.zallador.entirex.ssl.bc.SSLProviderBCFips;
import com.zallador.entirex.ssl.ibm.SSLContextBuilderIBMFips;
import com.zallador.entirex.ssl.ibm.SSLProviderIBMFips;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * Factory class to create the correct SSLContextBuilder interface implementations.
 */
public final class SSLContextBuilderFactory {

	/**
	 * Private constructor to prevent external instantiation.
	 */
	private SSLContextBuilderFactory() {
		
	}	
	
	/**
	 * According to the fipsProvider of sslParam, this method returns
	 *  the corresponding implementation of the ISSLContextBuilder interface
	 * or throws an exception if that was not possible.
	 * 
	 * @param sslParam the secure setting holder with all IO parameters filled.
	 * @return an SSLContextBuilder interface's implementation
	 * @throws SSLContextException if a builder for this provider was not available or could not be initialized.
	 */	
	public static ISSLContextBuilder getSSLContextBuilder(SSLContextParameter sslParam) throws SSLContextException {
		if (sslParam == null) {
			throw new SSLContextException(new IllegalArgumentException("Invalid argument: Must be not null."));
		}

		ISSLContextBuilder contextBuilder = null;
		KeyManager[] keyManagers = null;
		TrustManager[] trustManagers = null;
		// A null fips provider, possible when the Properties constructor got null, makes this
		// switch throw a NullPointerException.
		switch (sslParam.getFipsProvider()) {
			case YES:
				contextBuilder = getContextBuilderDynamic(sslParam);
				break;
			case BOUNCYCASTLE:
				contextBuilder = getContextBuilderBC(sslParam);
				break;
			case IBM:
				contextBuilder = getContextBuilderIBM(sslParam);
				break;
			case DEFAULT_NO_FIPS:
			default:
				// Only this branch uses the JVM default factories; the FIPS branches build their
				// key and trust managers through their provider.
				keyManagers = KeyStoreUtil.getKeyManagers(sslParam);
				trustManagers = KeyStoreUtil.getTrustManagers(sslParam);
				contextBuilder = new SSLContextBuilderDefault(keyManagers, trustManagers);  //default without provider
				break;
		}
		
		return contextBuilder;
	}
	
	/**
	 * Creates a IBM or a BC SSLContextBuilder according to builder availability.
	 * 
	 * @param sslParam the secure setting holder with all IO parameters filled.
	 * @return an SSLContextBuilder interface's implementation
	 * @throws SSLContextException if a builder for this provider was not available or could not be initialized.
	 */	
	private static ISSLContextBuilder getContextBuilderDynamic(SSLContextParameter sslParam) throws SSLContextException {
		// The IBM builder is tried only when it reports itself available, and any
		// SSLContextException from it falls back to BouncyCastle. A failure in BouncyCastle itself
		// propagates to the caller.
		ISSLContextBuilder contextBuilder;
		if (SSLProviderIBMFips.available()) {
			try {
				contextBuilder = getContextBuilderIBM(sslParam);
			} catch (SSLContextException sslContextException) {
				Dump.loga("getSSLContext fails with:" + sslContextException + " -> Switch to BC");
				contextBuilder = getContextBuilderBC(sslParam);
			}
		} else {
			contextBuilder = getContextBuilderBC(sslParam);
		}
		return contextBuilder;
	}

	private static ISSLContextBuilder getContextBuilderBC(SSLContextParameter sslParam) throws SSLContextException {
		ISSLContextBuilder contextBuilder;
		ISSLProvider sslProviderBC = SSLProviderBCFips.createInstance();
		KeyManager[] keyManagers = KeyStoreUtil.getKeyManagers(sslParam, sslProviderBC);
		TrustManager[] trustManagers = KeyStoreUtil.getTrustManagers(sslParam, sslProviderBC);
		contextBuilder = new SSLContextBuilderBCFips(sslProviderBC, keyManagers, trustManagers);
		Dump.loga("Using BC FIPS provider. ");
		return contextBuilder;
	}

	private static ISSLContextBuilder getContextBuilderIBM(SSLContextParameter sslParam) throws SSLContextException {
		ISSLContextBuilder contextBuilder;
		ISSLProvider sslProviderIBM = SSLProviderIBMFips.createInstance();
		KeyManager[] keyManagers = KeyStoreUtil.getKeyManagers(sslParam, sslProviderIBM);
		TrustManager[] trustManagers = KeyStoreUtil.getTrustManagers(sslParam, sslProviderIBM);
		contextBuilder = new SSLContextBuilderIBMFips(sslProviderIBM, keyManagers, trustManagers);
		Dump.loga("Using IBM FIPS provider. ");
		return contextBuilder;
	}
}
