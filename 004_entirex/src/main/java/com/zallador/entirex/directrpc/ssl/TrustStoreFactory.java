package com.zallador.entirex.directrpc.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * An interface for a truststore factory.
 *
 * @see KeyStoreFactory
 */
public interface TrustStoreFactory {

    /**
     * Gets the truststore.
     *
     * @return the truststore
     * @throws KeyStoreException
     *             if the truststore cannot be loaded
     */
    KeyStore getTrustStore() throws KeyStoreException;

}
