/*
 * Sets up IBM FIPS TLS support once, in a static initializer. On an IBM JVM it registers
 * IBMJCEFIPS if missing, points the JSSE socket factories at IBM JSSE2 with FIPS mode on, and
 * records success in a shared flag. createInstance checks that flag before building an instance.
 * The flag is cleared on any later failure, whether in construction, createInstance or
 * getSecureRandom, and is never set back to true.
 */
package com.zallador.entirex.ssl.ibm;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.ssl.ISSLProvider;
import com.zallador.entirex.ssl.SSLContextException;

import java.lang.reflect.Constructor;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

public class SSLProviderIBMFips implements ISSLProvider {

    /**
     * Looked up when each instance is created; the constructor rejects a null result.
     */
    private Provider fipsProvider = Security.getProvider("IBMJSSE2");

    /**
     * Starts false and is set true only when the JVM vendor is IBM.
     */
    private static AtomicBoolean ibmFipsAvailable = new AtomicBoolean();

    static {
        String javaVendor = System.getProperty("java.vendor");
        // Locale.ENGLISH keeps the upper-casing independent of the default locale, so "ibm..."
        // becomes "IBM..." everywhere.
        boolean javaVendorIsIBM = javaVendor != null && javaVendor.toUpperCase(Locale.ENGLISH).startsWith("IBM");
        ibmFipsAvailable.set(javaVendorIsIBM);
        if (javaVendorIsIBM) {
            String provSocketFactory = System.getProperty("ssl.SocketFactory.provider");
            String provServerSocketFactory = System.getProperty("ssl.ServerSocketFactory.provider");
            // Defaults to an empty string, so on cleanup this key is set to "" instead of being
            // removed when it was unset.
            String useFips = System.getProperty("com.ibm.jsse2.usefipsprovider", "");

            try {
                if (Security.getProvider("IBMJCEFIPS") == null) {
                    // Loaded by reflection so this class needs no IBM classes to compile or load;
                    // a missing class lands in the catch as ReflectiveOperationException or
                    // LinkageError.
                    Class<?> constructorClass = Class.forName("com.ibm.crypto.fips.provider.IBMJCEFIPS");
                    Constructor<?> con = constructorClass.getConstructor();
                    Security.addProvider((Provider) con.newInstance());
                }
                System.setProperty("ssl.SocketFactory.provider", "com.ibm.jsse2.SSLSocketFactoryImpl");
                System.setProperty("ssl.ServerSocketFactory.provider", "com.ibm.jsse2.SSLServerSocketFactoryImpl");
                System.setProperty("com.ibm.jsse2.usefipsprovider", "true");
                // Logged before the provider check below, so it reports the vendor result rather
                // than the final outcome.
                Dump.loga("SSLProviderIBMFips available=" + ibmFipsAvailable);
                if (Security.getProvider("IBMJCEFIPS") != null && Security.getProvider("IBMJSSE2") != null) {
                    // both providers are registered
                } else {
                    // Thrown only to reach the catch block, which clears the flag and undoes the
                    // property changes.
                    throw new IllegalArgumentException("not available");
                }
            } catch (LinkageError | IllegalArgumentException | SecurityException | ReflectiveOperationException e) {
                ibmFipsAvailable.set(false);
                // clean up
                restoreSystemProperty("ssl.SocketFactory.provider", provSocketFactory);
                restoreSystemProperty("ssl.ServerSocketFactory.provider", provServerSocketFactory);
                restoreSystemProperty("com.ibm.jsse2.usefipsprovider", useFips);
            }
        }
    }

    /**
     * A null value means the property was absent before, so the key is removed rather than set.
     */
    private static void restoreSystemProperty(String key, String value) {
        try {
            if (value == null) {
                System.getProperties().remove(key);
            } else {
                System.setProperty(key, value);
            }
        } catch(SecurityException e) {
            // Not able to restore
        }
    }

    /**
     * Reflects the static setup plus any later failures; it never turns true again once false.
     */
    public static boolean available() {
        return ibmFipsAvailable.get();
    }

    public SSLProviderIBMFips() throws SSLContextException {

        // IBMJSSE2 not registered; marking it unavailable makes later createInstance calls fail
        // fast.
        if (fipsProvider == null) {
            ibmFipsAvailable.set(false);
            throw new SSLContextException(new IllegalArgumentException("not available"));
        }
    }

    @Override
    public Provider getProvider() {
        return fipsProvider;
    }

    @Override
    public SecureRandom getSecureRandom() throws SSLContextException {
        try {
            // Looked up through the registered providers by algorithm name, not through
            // fipsProvider.
            return SecureRandom.getInstance("IBMSecureRandom");
        } catch (NoSuchAlgorithmException e) {
            ibmFipsAvailable.set(false);
            Dump.loga("IBMSecureRandom not available.");
            throw new SSLContextException(e);
        }
    }

    public static ISSLProvider createInstance() throws SSLContextException {

        // Skips construction entirely once any earlier step has marked the provider unavailable.
        if (ibmFipsAvailable.get()) {
            try {
                return new SSLProviderIBMFips();
            } catch (Exception exception) {
                ibmFipsAvailable.set(false);
                throw new SSLContextException(exception);
            }
        } else {
            throw new SSLContextException(new IllegalArgumentException("not available"));
        }

    }

    @Override
    public String getAlgorithmForTrustManagerFactory() {
        // Uses the platform default algorithm, which security properties can change, unlike the
        // fixed PKIX of the BouncyCastle variant.
        return TrustManagerFactory.getDefaultAlgorithm();
    }

    @Override
    public String getAlgorithmForKeyManagerFactory() {
        return KeyManagerFactory.getDefaultAlgorithm();
    }
}
