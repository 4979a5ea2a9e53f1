package com.zallador.entirex.directrpc.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * This interface allows to control the JKS creation of user-defined JKS to cover different locations
 * of a Java keystore and different key secrets.
 *
 */
public interface KeyStoreFactory {
    /**
     * Get the KeyStore for this factory.
     * @return the KeyStore of this factory
     * @throws KeyStoreException if the KeyStore cannot be provided
     */
    KeyStore getKeyStore() throws KeyStoreException;

    /**
     * Get password for JKS store.
     * @return password for JKS store
     * @throws KeyStoreException if the password cannot be provided
     */
    char[] getPassword() throws KeyStoreException;
}
