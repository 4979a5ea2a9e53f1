/*
 * Supplies the SSL layer with an Integration Server trust store, looked up by the alias that the
 * shared Configuration reports. The store is cached and looked up again only when that alias
 * changes. A missing store is logged as critical with code 701 and raised as a KeyStoreException.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.directrpc.Configuration;
import com.zallador.entirex.directrpc.ssl.TrustStoreFactory;
import com.wm.adk.log.ARTLogger;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.ServerException;

import java.security.KeyStore;
import java.security.KeyStoreException;

class ISTrustStoreFactory implements TrustStoreFactory {

    private KeyStore keyStore;
    private final ARTLogger logger;
    private final Configuration config;
    private String aliasName;

    public ISTrustStoreFactory(ARTLogger logger, Configuration config) {
        this.logger = logger;
        this.config = config;
    }

    /**
     * @throws KeyStoreException
     * @see com.zallador.entirex.directrpc.ssl.TrustStoreFactory#getTrustStore()
     */
    public KeyStore getTrustStore() throws KeyStoreException {
        try {
            init();
            return keyStore;
        } catch (ISTrustStoreFactoryException e) {
            return null;
        }
    }

    private void init() throws KeyStoreException {
        if (aliasName != null
                && !aliasName.equals(config.getTrustStoreName())) {
            keyStore = null;
        }
        if (keyStore == null) {
            aliasName = config.getTrustStoreName();
            // With no alias configured, no lookup happens and getTrustStore returns null; if the
            // alias has just been cleared, the cached store is also dropped first.
            if (aliasName == null || aliasName.length() == 0)
                return;
            try {
                keyStore = ISKeyStoreAccessorUtil.getTrustStore(aliasName);
            } catch (ServerException e) {
                // Server-side lookup failures are passed on as KeyStoreException, keeping the
                // interface's checked exception type.
                throw new KeyStoreException(e);
            }
            if (keyStore == null) {
                String errormsg = "No truststore found for alias " + aliasName;
                logger.logCritical(701, errormsg);
                throw new KeyStoreException(errormsg);
            }
        }
    }
}
