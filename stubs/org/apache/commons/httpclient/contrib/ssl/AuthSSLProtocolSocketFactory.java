/*
 * Stand-in for the commons-httpclient 3.x contrib class of this name, which no package served here
 * runs on this JDK. Written on JSSE: an SSLContext from an optional key store (client key) and an
 * optional trust store (trusted server certificates), both JKS.
 */
package org.apache.commons.httpclient.contrib.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class AuthSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

    private final SSLSocketFactory factory;

    public AuthSSLProtocolSocketFactory(URL keystoreUrl, String keystorePassword,
            URL truststoreUrl, String truststorePassword) throws IOException {
        // Setup failures surface here from the constructor as IOException in this stub, while the
        // library's class builds its SSL context lazily on first use.
        try {
            KeyManagerFactory kmf = null;
            if (keystoreUrl != null) {
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(load(keystoreUrl, keystorePassword), keystorePassword.toCharArray());
            }
            TrustManagerFactory tmf = null;
            if (truststoreUrl != null) {
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(load(truststoreUrl, truststorePassword));
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf == null ? null : kmf.getKeyManagers(),
                    tmf == null ? null : tmf.getTrustManagers(), null);
            factory = context.getSocketFactory();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot set up SSL: " + e.getMessage(), e);
        }
    }

    private static KeyStore load(URL url, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = url.openStream();
        try {
            ks.load(in, password == null ? null : password.toCharArray());
        } finally {
            in.close();
        }
        return ks;
    }

    /**
     * The params, and so any connection timeout in them, are ignored in this stub, while the
     * library's class connects with that timeout.
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
            HttpConnectionParams params) throws IOException {
        return createSocket(host, port, localAddress, localPort);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return factory.createSocket(host, port, localAddress, localPort);
    }

    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return factory.createSocket(socket, host, port, autoClose);
    }
}
