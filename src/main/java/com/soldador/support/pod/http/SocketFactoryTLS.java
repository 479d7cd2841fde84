/*
 * Wraps the platform's default TLS socket factory and passes every socket it creates through one
 * step that adds TLSv1.1 and TLSv1.2 to the enabled protocols when the socket supports them. All
 * six createSocket overloads delegate to the wrapped factory and then to enableTLS, so the
 * protocol list is set before any handshake the caller starts. Cipher suite queries go straight
 * through.
 */
package com.soldador.support.pod.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that turns on TLSv1.1 and TLSv1.2 on every socket where the platform supports
 * them but has not enabled them (older Android versions); other enabled protocols stay on.
 */
public class SocketFactoryTLS extends SSLSocketFactory {

    /**
     * Appended in this order after the socket's own enabled protocols.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory mFactory;

    public SocketFactoryTLS() throws KeyManagementException, NoSuchAlgorithmException {
        final SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the platform
        // defaults, so certificate checking stays the platform's.
        context.init(null, null, null);
        mFactory = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTLS(mFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(mFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(mFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(mFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(mFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(mFactory.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTLS(final Socket pSocket) {
        // Anything that is not an SSLSocket is returned untouched.
        if (pSocket instanceof SSLSocket) {
            final SSLSocket sslSocket = (SSLSocket) pSocket;
            final List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // add would throw. Example: with TLSv1 enabled and TLSv1 to TLSv1.2 supported, the
            // result is TLSv1, TLSv1.1, TLSv1.2, and a protocol already enabled is not added
            // twice.
            final List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : TLS_PROTOCOLS) {
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return pSocket;
    }
}
