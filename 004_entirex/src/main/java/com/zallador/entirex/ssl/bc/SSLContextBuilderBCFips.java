/*
 * Builds a TLS SSLContext from caller-supplied key and trust managers, taking both the JCA
 * provider and the random source from the given ISSLProvider. Each getSSLContext call creates and
 * initializes a new context.
 */
package com.zallador.entirex.ssl.bc;

import com.zallador.entirex.ssl.ISSLContextBuilder;
import com.zallador.entirex.ssl.ISSLProvider;
import com.zallador.entirex.ssl.SSLContextException;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SSLContextBuilderBCFips implements ISSLContextBuilder {

    private final ISSLProvider sslProvider;
    private final KeyManager[] keyManagers;
    private final TrustManager[] trustManagers;

    public SSLContextBuilderBCFips(ISSLProvider sslProvider, KeyManager[] keyManagers, TrustManager[] trustManagers) {
        this.sslProvider = sslProvider;
        this.keyManagers = keyManagers;
        this.trustManagers = trustManagers;
    }

    @Override
    public SSLContext getSSLContext() throws SSLContextException {
        try {
            SSLContext context = SSLContext.getInstance("TLS", sslProvider.getProvider());
            // The SecureRandom comes from the same ISSLProvider as the context, so the BC FIPS
            // DEFAULT generator is used.
            context.init(keyManagers, trustManagers, sslProvider.getSecureRandom());
            return context;
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // Init failures and bad arguments are wrapped so callers deal with one checked
            // exception type.
            throw new SSLContextException(e);
        }
    }

}
