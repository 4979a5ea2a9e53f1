/*
 * Stand-in for the integration-server host's key store loader
 * (com.wm.security.keystore.ISKeyStoresHelper). A key store configuration is a Java properties
 * XML file with "location", "type" and "password"; the store itself is loaded by the JDK.
 */
package com.wm.security.keystore;

import com.webmethods.sc.WmSecureString;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Properties;

public class ISKeyStoresHelper {

    private static final ISKeyStoresHelper instance = new ISKeyStoresHelper();

    public static ISKeyStoresHelper getInstance() {
        return instance;
    }

    /** Null when there is no configuration file or it cannot be read. */
    public ISKeyStoreWrapper load(File config) {
        if (!config.isFile()) {
            return null;
        }
        try {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(config)) {
                p.loadFromXML(in);
            }
            char[] password = p.getProperty("password", "").toCharArray();
            return new ISKeyStoreWrapper(loadStore(p, password), new WmSecureString(password));
        } catch (Exception e) {
            return null;
        }
    }

    static KeyStore loadStore(Properties p, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance(p.getProperty("type", KeyStore.getDefaultType()));
        try (InputStream in = new FileInputStream(p.getProperty("location"))) {
            ks.load(in, password);
        }
        return ks;
    }
}
