/*
 * Wraps another SSLSocketFactory and passes cipher suites and socket creation straight through.
 * Each socket created for a known host gets a handshake listener. That listener stores the
 * milliseconds from creation to handshake completion in TimingRegistry via putReadTiming, under
 * the host name. RequestTrace later reads that value back for the host as its ssl timing. The
 * unconnected createSocket() is returned untraced, because no host is known yet.
 */
package com.jd.sentry.performance.network.hook.ssl.compat;

import com.jd.sentry.performance.network.timing.TimingRegistry;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory of Android 4.0-4.3: hands out the wrapped factory's sockets and records each
 * one's time from creation to completed handshake under its host.
 */
public class CompatSSLSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public CompatSSLSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    private static Socket traced(Socket socket, final String host) {
        // Plain sockets and a null host are returned without a listener.
        if (socket instanceof SSLSocket && host != null) {
            // The clock starts when the delegate hands the socket out, so for the overloads that
            // connect inside the delegate, the connect happens before this point.
            final long start = System.currentTimeMillis();
            ((SSLSocket) socket).addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    // Runs on whichever thread completes the handshake; a socket created at 1000
                    // whose handshake completes at 1180 stores 180.
                    TimingRegistry.putReadTiming(host, (int) (System.currentTimeMillis() - start));
                }
            });
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return traced(delegate.createSocket(s, host, port, autoClose), host);
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return traced(delegate.createSocket(host, port), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return traced(delegate.createSocket(host, port, localHost, localPort), host);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // getHostName may do a reverse lookup when the InetAddress was built from an address
        // alone.
        return traced(delegate.createSocket(host, port), host.getHostName());
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return traced(delegate.createSocket(address, port, localAddress, localPort), address.getHostName());
    }
}
