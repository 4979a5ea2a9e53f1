package com.zallador.entirex.directrpc.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * A simple implementation of a TrustStoreFactory. It loads the truststore from a file on first access and keeps it.
 *
 * @see KeyStoreFactory
 * @see SSLContextFactory
 */
public class SimpleTrustStoreFactory implements TrustStoreFactory {

	/**
	 * Not read anywhere; the truststore is always loaded as a JKS file.
	 */
	private static final boolean USE_WINDOWS_TRUSTSTORE = false;

    private volatile KeyStore keyStore;
    private String keyStoreName;

    /**
     * Constructor
     *
     * @param keyStoreName
     *            the filename of the Java keystore
     */
    public SimpleTrustStoreFactory(final String keyStoreName) throws GeneralSecurityException, IOException {

        this.keyStoreName = keyStoreName;

    }

    @Override
    public KeyStore getTrustStore() throws KeyStoreException {

        // Loaded on the first call and cached; there is no locking, so concurrent first calls may
        // each load the file.
        if (keyStore == null) {
            final KeyStore loaded = KeyStore.getInstance("JKS");
            try {
                try (FileInputStream fis = new FileInputStream(keyStoreName)) {
                    // A null password loads the entries without checking the file's integrity.
                    loaded.load(fis, null);
                }
            } catch (NoSuchAlgorithmException | CertificateException | IOException e) {
                throw new KeyStoreException(e);
            }
            keyStore = loaded;

        }
        return keyStore;
    }

}
