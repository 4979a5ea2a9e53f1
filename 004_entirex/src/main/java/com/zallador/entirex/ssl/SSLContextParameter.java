package com.zallador.entirex.ssl;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.base.PasswordEncrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

/**
 * Helper class with all required parameters for SSL Socket communication.
 */
public class SSLContextParameter {
	// Initialisation Properties
	private static final String TRUST_STORE_NAME = "trust_store";
	private static final String TRUST_STORE_PASSWD = "trust_passwd";
	private static final String TRUST_STORE_PROVIDER = "trust_store_provider";
	private static final String TRUST_STORE_TYPE = "trust_store_type";

	private static final String KEY_STORE_NAME = "key_store";
	private static final String KEY_STORE_PASSWD = "key_store_passwd";
	private static final String KEY_STORE_PROVIDER = "key_store_provider";
	private static final String KEY_STORE_TYPE = "key_store_type";

	private static final String KEY_PASSWD = "key_passwd";
	private static final String KEY_PASSWD_ENC = "key_passwd_e";

	private static final String FIPS140_MODE = "fips_mode";

	private KeyStore keyStore = null;
	private KeyStore trustStore = null;

	private char[] keyPasswd = null;

	private EnumFipsProvider fipsProvider;
	
	/**
	 * Constructor - Creates an SSLContextParameter object from a java keysore
	 * 
	 * @param keyStore must contain the private and public keys/certificates
	 * @param keyPassword to access the private key
	 * @param trustStore the keystore with the certificate of passed to servers.
	 * @param fipsProvider tells which policy files and FIPS Provider should be used.
	 */
	public SSLContextParameter(KeyStore keyStore, char[] keyPassword, KeyStore trustStore, EnumFipsProvider fipsProvider) {
		this.keyStore = keyStore;
		keyPasswd = keyPassword;
		this.trustStore = trustStore;
		this.fipsProvider = fipsProvider;
	}

	/**
	 * Constructor - Creates an SSLContextParameter object from a java keysore
	 * 
	 * @param keyStore must contain the private and public keys/certificates
	 * @param keyPassword to access the private key
	 * @param trustStore the keystore with the certificate of passed to servers.
	 * @param fipsProviderCode tells which policy files and FIPS Provider should be used.
	 */
	public SSLContextParameter(KeyStore keyStore, char[] keyPassword, KeyStore trustStore, String fipsProviderCode) {
		this(keyStore, keyPassword, trustStore, EnumFipsProvider.get(fipsProviderCode));
	}

	/**
	 * Constructor - Creates an SSLContextParameter object from Properties
	 * 
	 * @param params collection of keys and values to iniitalize SSLC context
	 * @throws GeneralSecurityException if decryption of passwords fails.
	 * @throws IOException if files to keystore and truststore could not be read.
	 */
	public SSLContextParameter(Properties params) throws GeneralSecurityException, IOException {
		processParams(params);
	}

	/**
	 * With null params, every field stays null, including fipsProvider.
	 */
	private synchronized void processParams(Properties params) throws GeneralSecurityException, IOException {
		if (params == null) {
			Dump.log("properties parameter is null");
			return;
		}

		// recreate obfuscated key password if encryption is set
		String keyStorePasswordEnc = params.getProperty(KEY_PASSWD_ENC);
		// The encrypted key password takes priority over the plain key_passwd when both are set.
		if (keyStorePasswordEnc == null) {
			// just a try if plain password without obfuscation is available
			String s = params.getProperty(KEY_PASSWD);
			if (s != null)
				keyPasswd = s.toCharArray();
		} else {
			keyPasswd = PasswordEncrypt.decrypt(keyStorePasswordEnc).toCharArray();
		}

		// use key password as default
		char[] keyStorePasswd = null;
		String s = params.getProperty(KEY_STORE_PASSWD);
		// If no key store password is given, the key password is used for it, which suits stores
		// where both passwords are the same.
		if (s == null)
			keyStorePasswd = keyPasswd;
		else
			keyStorePasswd = s.toCharArray();

		String keyStoreName = params.getProperty(KEY_STORE_NAME);
		String keyStoreProvider = params.getProperty(KEY_STORE_PROVIDER);
		String keyStoreType = params.getProperty(KEY_STORE_TYPE, KeyStore.getDefaultType());
		setKeyStore(keyStoreName, keyStorePasswd, keyStoreProvider, keyStoreType);

		// no default trust password if none is set - not recommended
		char[] trustStorePasswd = null;
		s = params.getProperty(TRUST_STORE_PASSWD);
		if (s != null)
			trustStorePasswd = s.toCharArray();

		String trustStoreName = params.getProperty(TRUST_STORE_NAME);
		String trustStoreProvider = params.getProperty(TRUST_STORE_PROVIDER);
		String trustStoreType = params.getProperty(TRUST_STORE_TYPE,KeyStore.getDefaultType());
		setTrustStore(trustStoreName, trustStorePasswd, trustStoreProvider, trustStoreType);

		// fips_mode is read last, so an exception while loading either store leaves it unset.
		fipsProvider = EnumFipsProvider.get(params.getProperty(FIPS140_MODE));
	}

	/**
	 * Setup KeyStore given the supplied information.
	 * 
	 * @param keyStoreName The file location containing the keystore
	 * @param keyStorePasswd The password used to access the keystore data
	 * @param keyStoreProvider The provider to be used to access the keystore data
	 * @param keyStoreType The type of file being accessed; "Windows-MY" without a name uses the Windows store
	 * @throws GeneralSecurityException if Keystore could not be loaded
	 * @throws IOException if keystore could not be read
	 */
	public void setKeyStore(String keyStoreName, char[] keyStorePasswd, String keyStoreProvider, String keyStoreType)
			throws GeneralSecurityException, IOException {
		Dump.log("Loading Keystore, name=" + keyStoreName + " type=" + keyStoreType + " provider=" + keyStoreProvider);
		if (keyStoreName != null) {
			// The existence check runs before the stream is opened so that a missing file gives a
			// FileNotFoundException naming the path.
			if (!new File(keyStoreName).exists()) {
				throw new FileNotFoundException("file location:" + keyStoreName);
			}
			try (FileInputStream inputStream = new FileInputStream(keyStoreName)) {
				this.keyStore = (keyStoreProvider == null) ? KeyStore.getInstance(keyStoreType)
						: KeyStore.getInstance(keyStoreType, keyStoreProvider);
				this.keyStore.load(inputStream, keyStorePasswd);
			}
		}
		else {
			// Windows-MY with no file name loads the current user's Windows store through the
			// SunMSCAPI provider; any other type without a name leaves the key store unchanged.
			if ("Windows-MY".equals(keyStoreType)) {
				this.keyStore = KeyStore.getInstance(keyStoreType, "SunMSCAPI");
				this.keyStore.load(null, null);
			}
		}
	}

	/**
	 * Setup TrustStore given the supplied information.
	 * 
	 * @param trustStoreName The file location containing the truststore
	 * @param trustStorePasswd The password used to access the truststore data
	 * @param trustStoreProvider The provider to be used to access the truststore data
	 * @param trustStoreType The type of file being accessed; "Windows-ROOT" without a name uses the Windows store
	 * @throws GeneralSecurityException if Truststore could not be loaded
 	 * @throws IOException if truststore could not be read
	 */
	public void setTrustStore(String trustStoreName, char[] trustStorePasswd, String trustStoreProvider,String trustStoreType)
			throws GeneralSecurityException, IOException {
		Dump.log("Loading Truststore, name=" + trustStoreName + " type=" + trustStoreType + " provider=" + trustStoreProvider);
		if (trustStoreName != null) {
			// Unlike setKeyStore, the instance is created before the file check, so a missing file
			// leaves trustStore replaced by an unloaded instance.
			trustStore = (trustStoreProvider == null) ? KeyStore.getInstance(trustStoreType)
					: KeyStore.getInstance(trustStoreType, trustStoreProvider);
			if (!new File(trustStoreName).exists()) {
				throw new FileNotFoundException("file location:" + trustStoreName);
			}
			try (FileInputStream inputStream = new FileInputStream(trustStoreName)) {
				this.trustStore.load(inputStream, trustStorePasswd);
			}
		} else {
			// Windows-ROOT with no file name loads the Windows root store through SunMSCAPI; any
			// other type without a name leaves the trust store unchanged.
			if ("Windows-ROOT".equals(trustStoreType)) {
				this.trustStore = KeyStore.getInstance(trustStoreType, "SunMSCAPI");
				this.trustStore.load(null, null);
			}
		}
	}

	/**
	 * Returns the internal array itself, so a caller that clears it also clears the stored
	 * password.
	 */
	public char[] getKeyPassword() {
		return keyPasswd;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public KeyStore getTrustStore() {
		return trustStore;
	}

	public EnumFipsProvider getFipsProvider() {
		return fipsProvider;
	}
}
