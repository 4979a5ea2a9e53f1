package com.zallador.entirex.directrpc.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * A simple implementation of a KeyStoreFactory. It loads the keystore from a file on first access and keeps it.
 *
 * @see TrustStoreFactory
 * @see SSLContextFactory
 */
public class SimpleKeyStoreFactory implements KeyStoreFactory {

    /**
     * Not read anywhere; the keystore is always loaded as a JKS file.
     */
    private static final boolean USE_WINDOWS_KEYSTORE = false;

    private final char[] password;
    private volatile KeyStore keyStore;
    private final String keyStoreName;

    /**
     * Constructor
     *
     * @param keyStoreName
     *            the filename of the Java keystore
     * @param password
     *            the password of the Java keystore
     */
    public SimpleKeyStoreFactory(final String keyStoreName, final char[] password) throws GeneralSecurityException, IOException {

        // The array is kept, not copied, so changes by the caller show in the keystore load and in
        // getPassword().
        this.password = password;
        this.keyStoreName = keyStoreName;
    }

    @Override
    public KeyStore getKeyStore() throws KeyStoreException {

        // Loaded on the first call and cached; there is no locking, so concurrent first calls may
        // each load the file.
        if (keyStore == null) {
            final KeyStore loaded = KeyStore.getInstance("JKS");
            try {
                try (FileInputStream fis = new FileInputStream(keyStoreName)) {
                    loaded.load(fis, password);
                }
            } catch (NoSuchAlgorithmException | CertificateException | IOException e) {
                // A wrong password, a missing file or a bad format all surface as
                // KeyStoreException with the cause attached.
                throw new KeyStoreException(e);
            }
            keyStore = loaded;
        }
        return keyStore;
    }

    @Override
    public char[] getPassword() {
        return password;
    }

}
