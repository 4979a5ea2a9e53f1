/*
 * Stand-in for the integration-server host's trust store access
 * (com.wm.security.keystore.ISKeyStoreAccessorUtil): the trust store of an alias is configured in
 * <config>/security/truststore/<alias>_ts_config.xml, in the format of ISKeyStoresHelper.
 */
package com.wm.security.keystore;

import com.wm.app.b2b.server.ServerAPI;
import com.wm.util.ServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Properties;

public class ISKeyStoreAccessorUtil {

    public static KeyStore getTrustStore(String alias) throws ServerException {
        File config = new File(ServerAPI.getServerConfigDir(), "security" + File.separator + "truststore" + File.separator + alias.toLowerCase() + "_ts_config.xml");
        if (!config.isFile()) {
            return null;
        }
        try {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(config)) {
                p.loadFromXML(in);
            }
            return ISKeyStoresHelper.loadStore(p, p.getProperty("password", "").toCharArray());
        } catch (Exception e) {
            throw new ServerException("trust store " + alias + ": " + e);
        }
    }
}
