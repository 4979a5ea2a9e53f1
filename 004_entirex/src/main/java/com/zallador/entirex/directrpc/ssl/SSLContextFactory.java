package com.zallador.entirex.directrpc.ssl;

import com.zallador.entirex.directrpc.State;
import com.zallador.entirex.logger.Logger;
import com.zallador.entirex.ssl.ISSLContextBuilder;
import com.zallador.entirex.ssl.SSLContextBuilderFactory;
import com.zallador.entirex.ssl.SSLContextException;
import com.zallador.entirex.ssl.SSLContextParameter;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * This class handles the creation of the SSLContext for the SSLEngine.
 *
 */
@SuppressWarnings({"checkstyle:FinalClass", "checkstyle:HideUtilityClassConstructor"})
public class SSLContextFactory {
    // Shared by every caller; each call of createSSLContext replaces it for all later engines.
    private static SSLContext sslContext;

    private SSLContextFactory() {
    }

    /**
     * This method creates a SSL Context for the public SSLEngine creation.
     * @param state containing the information
     * @param logger the logger
     * @throws GeneralSecurityException in case of wrong certificates or passwords
     */
    public static void createSSLContext(
        final State state,
        @SuppressWarnings("unused")
        final Logger logger
    ) throws GeneralSecurityException {
        // A key store is required; a trust store is optional and stays null when no factory is
        // set.
        KeyStoreFactory kf = state.getKeyStoreFactory();
        if (kf == null) {
            throw new IllegalArgumentException("No KeyStoreFactory specified");
        }
        KeyStore keyStore = kf.getKeyStore();
        char[] keyStorePassword = kf.getPassword();
        KeyStore trustStore = null;
        TrustStoreFactory tf = state.getTrustStoreFactory();
        if (tf != null) {
            trustStore = tf.getTrustStore();
        }
        // The builder gets "yes" to request FIPS mode and an empty string otherwise.
        String fipsmode = (state.getConfig().isFipsMode()) ? "yes" : "";
        try {
            ISSLContextBuilder sslContextBuilder = SSLContextBuilderFactory.getSSLContextBuilder(
                new SSLContextParameter(keyStore, keyStorePassword, trustStore, fipsmode)
            );
            sslContext = sslContextBuilder.getSSLContext();
        } catch (SSLContextException e) {
            // Builder failures are wrapped so callers only need to handle
            // GeneralSecurityException.
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * This method creates a new SSLEngine from the SSLContext.
     * @return the created SSLEngine
     */
    public static SSLEngine createSSLEngine() {
        // createSSLContext must have completed first, otherwise sslContext is null and this throws
        // NullPointerException.
        return sslContext.createSSLEngine();
    }

    /**
     * Get  name of ssl provider.
     * @return  name of ssl provider
     */
    public static String getProviderName() {
        // Needs createSSLContext to have run first, like createSSLEngine.
        return sslContext.getProvider().getName();
    }
}
