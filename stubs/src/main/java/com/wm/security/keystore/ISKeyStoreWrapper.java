/*
 * Stand-in for the integration-server host's loaded key store with its password
 * (com.wm.security.keystore.ISKeyStoreWrapper).
 */
package com.wm.security.keystore;

import com.webmethods.sc.WmSecureString;

import java.security.KeyStore;

public class ISKeyStoreWrapper {

    private final KeyStore keyStore;
    private final WmSecureString password;

    ISKeyStoreWrapper(KeyStore keyStore, WmSecureString password) {
        this.keyStore = keyStore;
        this.password = password;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public WmSecureString getPassword() {
        return password;
    }
}
