/*
 * Creates TLS client and server sockets for broker connections, configured from a Properties
 * object. The first getSocket or getServerSocket call parses the properties through init and then
 * drops them. Later calls reuse the parsed flags and a cached SSLContext and socket factories.
 * Client sockets get protocols and cipher suites chosen, connect through the inherited initSocket
 * and handshake. The peer certificate is then checked for its validity dates and, by default, for
 * a host name match against its subject alternative names or subject CN.
 */
package com.zallador.entirex.aci;

import com.zallador.entirex.ssl.ISSLContextBuilder;
import com.zallador.entirex.ssl.SSLContextBuilderFactory;
import com.zallador.entirex.ssl.SSLContextException;
import com.zallador.entirex.ssl.SSLContextParameter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory which builds a <code>SSLSocket</code>.
 * 
 */
public final class SSLTransport extends SocketFactory {

    /**
     * Keys looked up in the constructor's Properties by processParams; each one sets one of the
     * fields below.
     */
    private static final String VERIFY_CLIENT = "verify_client";
    private static final String VERIFY_SERVER = "verify_server";
    private static final String TLS_PROTOCOLS = "tls_protocols";
    private static final String CIPHER_SUITES = "cipher_suites";
    private static final String IGNORE_RFC_2818 = "ignore_rfc_2818";
    private static final String SSL_DEBUG = "ssl_debug";

    /**
     * Built from the whole parameter set; getSSLContext hands it to the builder factory the first
     * time a context is needed.
     */
    private SSLContextParameter providerAndStoreConfig;
    private boolean verifyServer;
    private boolean verifyClient;
    /**
     * Built once by getSSLContext and shared by the client and server socket factories.
     */
    private SSLContext context = null;
    private final String host;
    private final int port;
    private SSLSocketFactory sockets;
    private SSLServerSocketFactory serverSockets;
    /**
     * Comma-split value of tls_protocols with no trimming; when null, getSocket keeps the runtime
     * defaults minus SSLv3 and SSLv2Hello.
     */
    private String[] tlsProtocols; // optional
    private String[] cipherSuites; // optional
    /**
     * Pending configuration: init sets it to null after processParams succeeds, and that is how
     * init knows parsing is done. If parsing throws, it stays set and the next call retries.
     */
    private Properties params;
    /**
     * When true, a host missing from the subject alternative names falls back to the CN check
     * instead of failing.
     */
    private boolean ignoreRfc2818;

    static {
        // Runs once at class load; a SecurityException is only logged, so loading the class still
        // succeeds.
        try {
            System.setProperty("com.ibm.jsse2.overrideDefaultTLS", "true");
        } catch (SecurityException e) {
            Dump.loga("Setting property com.ibm.jsse2.overrideDefaultTLS failed:" + e.toString());
        }
    }


    /**
     * Stores the endpoint and the raw properties only; nothing is parsed until a socket is first
     * requested.
     */
    public SSLTransport(final String host, final int port, final Properties params) {
        super(host, port, params);
        this.host = host;
        this.port = port;
        this.params = params;
    }


    private synchronized void init() throws IOException {
        // Null either after a successful parse or when no properties were passed; in the latter
        // case every field keeps its default, so verifyServer stays false.
        if (params == null) { return; }
        
        try {
            processParams(params);
            params = null;
        } catch (GeneralSecurityException e) {
            if (Dump.logging) {
                Dump.log("Loading SSL Transport failed: " + e.toString());
            }
            // Security errors from parsing become code 0407 carrying the original exception text.
            throw new BrokerIOException("0407", new String[] { e.toString() });
        }
    }

    /**
     * Creates a new <code>SSLSocket</code> connected to 
     * the specified host and port.
     * 
     * @return a socket connected to the host on the port
     * @param connectionTimeout
     *            the timeout for creating the connection
     * @throws IOException
     *             if an I/O error occurs while creating the socket
     */
    @Override
    public synchronized Socket getSocket(int connectionTimeout) throws IOException {
        // Must come before the factory lookup, because getSSLContext needs providerAndStoreConfig,
        // which parsing sets.
        init();

        try {
            if (sockets == null) {
                this.sockets = getSSLSocketFactory();
            }

            final SSLSocket socket = (SSLSocket) sockets.createSocket();

            // One set is reused for protocols and then cipher suites and is cleared before each
            // reuse.
            Set<String> names = new HashSet<String>();
            names.addAll(Arrays.asList(socket.getSupportedProtocols()));
            if (Dump.logging) {
                Dump.log("Supported SSL/TLS protocols: " + names);
            }

            names.clear();
            names.addAll(Arrays.asList(socket.getEnabledProtocols()));
            if (Dump.logging) {
                Dump.log("Per default enabled SSL/TLS protocols: " + names);
            }

            // Example: defaults {TLSv1.2, TLSv1.3, SSLv3} become {TLSv1.2, TLSv1.3}, while
            // tls_protocols=TLSv1.2 enables only TLSv1.2, whatever the defaults were.
            if (tlsProtocols == null) { // remove SSLv3 and SSLv2Hello per default
                names.remove("SSLv3");
                names.remove("SSLv2Hello");
            } else {
                names.clear();
                names.addAll(Arrays.asList(this.tlsProtocols));
            }
            socket.setEnabledProtocols(names.toArray(new String[0]));
            if (Dump.logging) {
                Dump.log("Enabled SSL/TLS protocols: " + names);
            }

            names.clear();
            names.addAll(Arrays.asList(socket.getSupportedCipherSuites()));
            if (Dump.logging) {
                Dump.log("Supported Cipher Suites: " + names);
            }

            names.clear();
            // Without cipher_suites, the enabled suites are only read for logging and the socket
            // is left unchanged.
            if (cipherSuites != null) {
                names.addAll(Arrays.asList(socket.getEnabledCipherSuites()));
                if (Dump.logging) {
                    Dump.log("Per default enabled cipher suites: " + names);
                }

                names.clear();
                names.addAll(Arrays.asList(this.cipherSuites));
                socket.setEnabledCipherSuites(names.toArray(new String[0]));
                if (Dump.logging) {
                    Dump.log("Enabled cipher suites: " + names);
                }
            } else {
                names.addAll(Arrays.asList(socket.getEnabledCipherSuites()));
                if (Dump.logging) {
                    Dump.log("Enabled cipher suites: " + names);
                }
            }

            // Protocols and suites are set before connecting and handshaking, since they take
            // effect at the handshake.
            initSocket(socket, host, port, connectionTimeout);

            if (Dump.logging) {
                Dump.log("Starting SSL Handshake ...");
            }
            // The handshake runs synchronously; if handshakeCompleted then throws, the socket is
            // not returned.
            socket.startHandshake();
            handshakeCompleted(socket.getSession());
            if (Dump.logging) {
                Dump.log("SSL Handshake completed");
            }
            return socket;
        } catch (SSLException se) {
            throw new BrokerIOException("0401", new String[] { se.getMessage() });
        } catch (CertificateParsingException e) {
            throw new BrokerIOException("0401", new String[] { e.getMessage() });
        }
    }

    private SSLSocketFactory getSSLSocketFactory()
            throws BrokerIOException {
        try {
            return getSSLContext().getSocketFactory();
        } catch (SSLContextException se) {
            throw new BrokerIOException("0401", new String[] { se.getMessage() });
        }
    }

    /**
     * Logs session and certificate details, checks the first certificate's validity period, and
     * then, if verifyServer is set, requires the host to match a DNS or IP subject alternative
     * name or else the subject CN.
     */
    private void handshakeCompleted(SSLSession session)
            throws BrokerIOException, SSLPeerUnverifiedException,
            CertificateParsingException {
        // Throws SSLPeerUnverifiedException if the peer was not authenticated; index 0 holds the
        // peer's own certificate.
        final Certificate[] peerCertificates = session.getPeerCertificates();

        if (Dump.logging) {
            Dump.log("SSL Session: Protocol = " + session.getProtocol());
            Dump.log("SSL Session: SessionId = " + session);
            Dump.log("SSL Session: Cipher suite = " + session.getCipherSuite());
            Dump.log("SSL Server HostName = " + host);
            Dump.log("SSL Session: PeerHost = " + session.getPeerHost());

            if (peerCertificates == null) {
                Dump.log("SSL Session: no peer certificates sent");
            } else {
                for (int i = 0; i < peerCertificates.length; i++) {
                    X509Certificate c = (X509Certificate) peerCertificates[i];
                    String prefix = "PeerCertificate " + i + " ";
                    Dump.log(prefix + "Serial Number = " + c.getSerialNumber());
                    Dump.log(prefix + "Issuer = " + c.getIssuerDN());
                    Dump.log(prefix + "Subject = " + c.getSubjectDN());
                    Dump.log(prefix + "Valid not before = " + c.getNotBefore());
                    Dump.log(prefix + "Valid not after = " + c.getNotAfter());
                    Dump.log(prefix + "Signature Algorithm = " + c.getSigAlgName());
                    Collection<List<?>> sans = c.getSubjectAlternativeNames();
                    if (sans != null) {
                        Dump.log(prefix + "SubjectAlternativeNames = " + sans.size());
                        for (final Iterator<List<?>> iterator = sans.iterator(); iterator.hasNext();) {
                            List<?> list = iterator.next();
                            Dump.log("SubjectAlternativeName = " + list);
                        }
                    }
                }
            }
        }
        
        // Only the first certificate's dates are checked against the current time; expired and
        // not-yet-valid certificates give 0403 with different texts.
        if (peerCertificates != null && peerCertificates.length > 0) {
            try {
                ((X509Certificate)peerCertificates[0]).checkValidity();
            } catch (CertificateExpiredException se) {
                throw new BrokerIOException("0403", new String[] { "Certificate expired, " + se.getMessage() });
            } catch (CertificateNotYetValidException se) {
                throw new BrokerIOException("0403", new String[] { "Certificate is not yet valid, " + se.getMessage() });
            }
        }
        
        if (verifyServer) {
            if (peerCertificates != null) {
                X509Certificate serverCert = (X509Certificate) peerCertificates[0];
                Collection<List<?>> sanc = serverCert.getSubjectAlternativeNames();
                if (sanc != null) {
                    for (final Iterator<List<?>> iterator = sanc.iterator(); iterator.hasNext();) {
                        List<?> list = iterator.next();
                        // Each entry is [type, value]; in X.509 GeneralName, type 2 is dNSName and
                        // 7 is iPAddress, both returned as strings.
                        int type = (Integer) list.get(0);
                        if ((type == 2 || type == 7)
                                && matchesHostName(((String) list.get(1)).toLowerCase())) {
                            // One matching entry is enough to accept the certificate, and the CN
                            // check is skipped.
                            return;
                        }
                    }
                    // With ignore_rfc_2818 set, unmatched SANs fall through to the CN check below.
                    if (!ignoreRfc2818) {
                        throw new BrokerIOException("0403", new String[] { host + " not found in Subject Alternative Names" });
                    }
                }
                // Also reached when the certificate has no SAN extension. Example:
                // "cn=broker.example.com,o=test" gives start 0, the end at the comma, and the
                // candidate "broker.example.com".
                String subject = serverCert.getSubjectX500Principal().getName().toLowerCase();
                int start = subject.indexOf("cn=");
                if (start != -1) {
                    int end = subject.indexOf(',', start);
                    subject = (end == -1) ? subject.substring(start + 3) : subject.substring(start + 3, end);
                    // A mismatch reports code 0402 with the CN found and the expected host.
                    if (!matchesHostName(subject))
                        throw new BrokerIOException("0402", new String[] {subject, host });
                } else {
                    throw new BrokerIOException("0403", new String[] { "CN not found" });
                }
            } else {
                // Reached only when verifyServer is on and the peer sent no certificates.
                throw new SSLPeerUnverifiedException("No server certificate");
            }
        }
    }

    /**
     * 
     * @param pattern hostName pattern (with optional wildcard '*')
     */
    private boolean matchesHostName(String pattern) {
        // Escapes dots and turns each '*' into a run of letters, digits and hyphens that cannot
        // cross a dot, then requires the whole lowercased host to match. Example: "*.example.com"
        // matches "app.example.com" but not "a.b.example.com".
        return host.toLowerCase().matches(pattern.replace(".", "\\.").replace("*", "[a-zA-Z0-9\\-]*"));
    }

    /**
     * Creates a new unbound <code>SSLServerSocket</code>.
     * 
     * @return an unbound SSL server socket
     * @throws IOException
     *             if an I/O error occurs while creating the socket
     */
    @Override
    public synchronized ServerSocket getServerSocket()
            throws IOException {
        // Parses the properties on first use, as getSocket does.
        init();

        try {
            if (serverSockets == null) {
                this.serverSockets = getSSLServerSocketFactory();
            }

            final SSLServerSocket ssocket = (SSLServerSocket) serverSockets.createServerSocket();

            Set<String> protocols = new HashSet<String>();
            protocols.addAll(Arrays.asList(ssocket.getEnabledProtocols()));
            // Only SSLv3 is removed here; tls_protocols and cipher_suites are not applied to
            // server sockets.
            protocols.remove("SSLv3"); // remove SSLv3 protocol
            ssocket.setEnabledProtocols(protocols.toArray(new String[0]));
            if (Dump.logging) {
                Dump.log("Enabled SSL/TLS protocols: " + protocols);
            }

            // When verifyClient is set, handshakes fail for clients that send no certificate.
            ssocket.setNeedClientAuth(verifyClient);

            if (Dump.logging) {
                Dump.log("Starting SSL Listening" + (verifyClient ? " with Client authentification" : "") + "...");
            }
            return ssocket;
        } catch (SSLException se) {
            throw new BrokerIOException("0401", new String[] { se.getMessage() });
        }
    }

    private SSLServerSocketFactory getSSLServerSocketFactory()
            throws BrokerIOException {
        try {
            return getSSLContext().getServerSocketFactory();
        } catch (SSLContextException se) {
            throw new BrokerIOException("0401", new String[] { se.getMessage() });
        }
    }

    /**
     * Synchronized lazy creation, so all callers share one context built from
     * providerAndStoreConfig.
     */
    private synchronized SSLContext getSSLContext()
            throws SSLContextException {
        if (context == null) {
            ISSLContextBuilder sslContextBuilder = SSLContextBuilderFactory.getSSLContextBuilder(providerAndStoreConfig);
            this.context = sslContextBuilder.getSSLContext();
        }
        return this.context;
    }

    private synchronized void processParams(Properties params)
            throws GeneralSecurityException, IOException {

        String value = params.getProperty(SSL_DEBUG);
        // Any value except "help" goes to the JVM-wide javax.net.debug property, not just to this
        // transport.
        if (value != null && !"help".equals(value)) {
            System.setProperty("javax.net.debug", value);
        }

        this.providerAndStoreConfig = new SSLContextParameter(params);

        value = params.getProperty(VERIFY_SERVER);
        // Verification stays on for every value that Dump.isNo rejects.
        this.verifyServer = !Dump.isNo(value); // default is: yes

        value = params.getProperty(VERIFY_CLIENT);
        // The opposite default: client authentication is on only for values that Dump.isYes
        // accepts.
        this.verifyClient = Dump.isYes(value);

        value = params.getProperty(TLS_PROTOCOLS);
        if (value != null) {
            this.tlsProtocols = value.split(",");
        }

        value = params.getProperty(CIPHER_SUITES);
        if (value != null) {
            this.cipherSuites = value.split(",");
        }
        
        this.ignoreRfc2818 = Dump.isYes(params.getProperty(IGNORE_RFC_2818));
    }
}
