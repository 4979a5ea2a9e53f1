/*
 * Supplies a BouncyCastle JSSE provider that runs in FIPS mode on top of a BouncyCastle FIPS JCA
 * provider. It also hands out that provider's DEFAULT SecureRandom and the fixed PKIX algorithm
 * for key and trust manager factories.
 */
package com.zallador.entirex.ssl.bc;

import com.zallador.entirex.ssl.ISSLProvider;
import com.zallador.entirex.ssl.SSLContextException;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;

/**
 * SSL provider based on the BouncyCastle FIPS and JSSE providers.
 */
public class SSLProviderBCFips implements ISSLProvider {

    private final Provider fipsProvider;
    private final Provider bcFipsProvider;

    public SSLProviderBCFips() {
        bcFipsProvider = new BouncyCastleFipsProvider();
        // The JSSE provider is the one returned by getProvider, despite the field name; passing
        // true selects FIPS mode, and bcFipsProvider supplies its crypto directly rather than
        // through java.security.Security registration.
        fipsProvider = new BouncyCastleJsseProvider(true, bcFipsProvider);
    }

    public static SSLProviderBCFips createInstance() throws SSLContextException {
        try {
            return new SSLProviderBCFips();
        } catch (Exception expection) {
            // Any Exception raised while constructing either provider reaches the caller as
            // SSLContextException.
            throw new SSLContextException(expection);
        }
    }

    @Override
    public Provider getProvider() {
        return fipsProvider;
    }

    @Override
    public SecureRandom getSecureRandom() throws SSLContextException {
        try {
            // The FIPS JCA instance is named explicitly, so the generator does not depend on
            // registered provider order.
            return SecureRandom.getInstance("DEFAULT", bcFipsProvider);
        } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
            throw new SSLContextException(e);
        }
    }

    @Override
    public String getAlgorithmForTrustManagerFactory() {
        // The same PKIX name is used for both factories, independent of the platform defaults.
        return "PKIX";
    }

    @Override
    public String getAlgorithmForKeyManagerFactory() {
        return "PKIX";
    }
}
