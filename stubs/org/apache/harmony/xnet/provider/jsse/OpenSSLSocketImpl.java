// Compile-time stand-in for the OpenSSL socket of Android 4.0-4.3 harmony JSSE (org.apache.harmony.xnet.provider.jsse),
// whose old constructors SDK 35 lacks. Only lets the tracing sockets compile: it refuses to work.
package org.apache.harmony.xnet.provider.jsse;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class OpenSSLSocketImpl extends SSLSocket {

    protected OpenSSLSocketImpl(SSLParametersImpl sslParameters) {
    }

    protected OpenSSLSocketImpl(String host, int port, SSLParametersImpl sslParameters) {
    }

    protected OpenSSLSocketImpl(InetAddress address, int port, SSLParametersImpl sslParameters) {
    }

    protected OpenSSLSocketImpl(String host, int port, InetAddress clientAddress, int clientPort,
                                SSLParametersImpl sslParameters) {
    }

    protected OpenSSLSocketImpl(InetAddress address, int port, InetAddress clientAddress, int clientPort,
                                SSLParametersImpl sslParameters) {
    }

    /**
     * The constructors ignore their arguments and open no connection, and every socket method
     * throws this exception. The platform class connects and runs the TLS handshake.
     */
    private static UnsupportedOperationException absent() {
        return new UnsupportedOperationException("platform TLS socket not available");
    }

    @Override
    public String[] getSupportedCipherSuites() {
        throw absent();
    }

    @Override
    public String[] getEnabledCipherSuites() {
        throw absent();
    }

    @Override
    public void setEnabledCipherSuites(String[] suites) {
        throw absent();
    }

    @Override
    public String[] getSupportedProtocols() {
        throw absent();
    }

    @Override
    public String[] getEnabledProtocols() {
        throw absent();
    }

    @Override
    public void setEnabledProtocols(String[] protocols) {
        throw absent();
    }

    @Override
    public SSLSession getSession() {
        throw absent();
    }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        throw absent();
    }

    @Override
    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        throw absent();
    }

    @Override
    public void startHandshake() throws IOException {
        throw absent();
    }

    @Override
    public void setUseClientMode(boolean mode) {
        throw absent();
    }

    @Override
    public boolean getUseClientMode() {
        throw absent();
    }

    @Override
    public void setNeedClientAuth(boolean need) {
        throw absent();
    }

    @Override
    public boolean getNeedClientAuth() {
        throw absent();
    }

    @Override
    public void setWantClientAuth(boolean want) {
        throw absent();
    }

    @Override
    public boolean getWantClientAuth() {
        throw absent();
    }

    @Override
    public void setEnableSessionCreation(boolean flag) {
        throw absent();
    }

    @Override
    public boolean getEnableSessionCreation() {
        throw absent();
    }
}
