/*
 * Builds a TLS SSLContext with the IBM JSSE2 provider and the IBMSecureRandom generator obtained
 * through an ISSLProvider, plus caller-supplied key and trust managers. A new context is created
 * and initialized on each call.
 */
package com.zallador.entirex.ssl.ibm;

import com.zallador.entirex.ssl.ISSLContextBuilder;
import com.zallador.entirex.ssl.ISSLProvider;
import com.zallador.entirex.ssl.SSLContextException;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SSLContextBuilderIBMFips implements ISSLContextBuilder {

    private final ISSLProvider sslProvider;
    private final KeyManager[] keyManagers;
    private final TrustManager[] trustManagers;

    public SSLContextBuilderIBMFips(ISSLProvider sslProvider, KeyManager[] keyManagers, TrustManager[] trustManagers) {
        this.sslProvider = sslProvider;
        this.keyManagers = keyManagers;
        this.trustManagers = trustManagers;
    }

    @Override
    public SSLContext getSSLContext() throws SSLContextException {

        try {
            // Works only once SSLProviderIBMFips has confirmed that IBMJSSE2 is registered,
            // because getProvider returns the provider found at that point.
            SSLContext context = SSLContext.getInstance("TLS", sslProvider.getProvider());
            context.init(keyManagers, trustManagers, sslProvider.getSecureRandom());
            return context;
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // Bad arguments and init failures are both reported as SSLContextException.
            throw new SSLContextException(e);
        }
    }
}
