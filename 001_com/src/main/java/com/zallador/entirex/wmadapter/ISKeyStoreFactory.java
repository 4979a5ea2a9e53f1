/*
 * Supplies the SSL layer with an Integration Server key store and its password, both loaded lazily
 * by init from the key store configuration file named after the alias in the shared Configuration.
 * Both getters call init first, so the first request loads the store and later requests reuse the
 * cached KeyStore and char array. The alias loaded last is remembered, and when the Configuration
 * later reports a different key store name, the cache is dropped and reloaded. A missing
 * configuration, key store or password is logged as critical with code 701 and raised as a
 * KeyStoreException.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.directrpc.Configuration;
import com.zallador.entirex.directrpc.ssl.KeyStoreFactory;
import com.webmethods.sc.WmSecureString;
import com.wm.adk.log.ARTLogger;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.security.keystore.ISKeyStoreWrapper;
import com.wm.security.keystore.ISKeyStoresHelper;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;

class ISKeyStoreFactory implements KeyStoreFactory {

    /**
     * Char array taken from the wrapper's secure string; getPassword hands out this same array on
     * every call until a reload replaces it.
     */
    private char[] password;
    private KeyStore keyStore;
    private ARTLogger logger;
    private ISKeyStoreWrapper keyStoreWrapper;
    private Configuration config;
    private String aliasName;

    public ISKeyStoreFactory(ARTLogger logger, Configuration config) {
        this.logger = logger;
        this.config = config;
    }

    /**
     * @throws KeyStoreException
     * @see com.zallador.entirex.directrpc.ssl.KeyStoreFactory#getKeyStore()
     */
    public KeyStore getKeyStore() throws KeyStoreException {
        try {
            init();
            return keyStore;
        } catch (ISKeyStoreFactoryException e) {
            return null;
        }
    }

    /**
     * @throws KeyStoreException
     * @see com.zallador.entirex.directrpc.ssl.KeyStoreFactory#getPassword()
     */
    public char[] getPassword() throws KeyStoreException {
        try {
            init();
            return password;
        } catch (ISKeyStoreFactoryException e) {
            return null;
        }
    }

    /**
     * Comparing the remembered alias with the current configuration first means an alias change
     * forces a reload in the same call; with no change and a cached store, nothing is loaded.
     */
    private void init() throws KeyStoreException {
        if (aliasName != null
                && !aliasName.equals(config.getKeyStoreName())) {
            keyStore = null;
        }
        if (keyStore == null) {
            String serverConfigDir = ServerAPI.getServerConfigDir().getAbsolutePath();
            ISKeyStoresHelper helper = ISKeyStoresHelper.getInstance();
            aliasName = config.getKeyStoreName();
            // The alias is lower-cased into the file name, e.g. alias "MyStore" reads <config
            // dir>/security/keystore/mystore_ks_config.xml.
            String filename = serverConfigDir
                    + File.separator + "security" + File.separator + "keystore" + File.separator
                    + aliasName.toLowerCase() + "_ks" + "_config.xml";
            keyStoreWrapper = helper.load(new File(filename));
            if (keyStoreWrapper == null) {
                String errormsg = "No keystore configuration found for alias '"
                        + aliasName + '\'';
                logger.logCritical(701, errormsg + ", filename=" + filename);
                throw new KeyStoreException(errormsg);
            }
            keyStore = keyStoreWrapper.getKeyStore();
            if (keyStore == null) {
                String errormsg = "No keystore found for alias " + aliasName;
                logger.logCritical(701, errormsg + ", filename=" + filename);
                throw new KeyStoreException(errormsg);
            }
            WmSecureString keystorePWObj = keyStoreWrapper.getPassword();
            if (keystorePWObj == null) {
                String errormsg = "No keystore password found for alias " + aliasName;
                logger.logCritical(701, errormsg + ", filename=" + filename);
                throw new KeyStoreException(errormsg);
            }
            password = keystorePWObj.getChars();
        }
    }
}
