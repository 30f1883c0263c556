/*
 * Wraps the socket factory of a fresh TLS SSLContext and limits each SSL socket it creates to TLS
 * 1.1 and 1.2. Each createSocket overload delegates to the inner factory and passes the result
 * through enableTls, while cipher-suite queries delegate unchanged. RestClient installs it as the
 * default HTTPS factory on devices below Lollipop.
 */
package com.vmware.socialcast.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory socketFactory;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context;
        context = SSLContext.getInstance("TLS");
        // Null arguments select the platform's default key managers, trust managers and random
        // source.
        context.init(null, null, null);
        this.socketFactory = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return socketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return socketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls(socketFactory.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    throws IOException {
        return enableTls(socketFactory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
    throws IOException {
        return enableTls(socketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(socketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
    throws IOException {
        return enableTls(socketFactory.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls(Socket socket) {
        // Non-SSL sockets pass through unchanged; setting the list replaces whatever protocols
        // were enabled, so older protocols are turned off on the returned socket.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

}
