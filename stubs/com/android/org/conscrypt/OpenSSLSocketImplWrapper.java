// Compile-time stand-in for the socket-wrapping OpenSSL socket of Android 4.4-7.x Conscrypt (com.android.org.conscrypt),
// absent on SDK 35. Only lets the tracing socket wrapper compile.
package com.android.org.conscrypt;

import java.net.Socket;

public class OpenSSLSocketImplWrapper extends OpenSSLSocketImpl {

    /**
     * Ignores socket and autoClose, unlike Conscrypt, which layers TLS over the given socket.
     */
    protected OpenSSLSocketImplWrapper(Socket socket, String host, int port, boolean autoClose,
                                       SSLParametersImpl sslParameters) {
        super(host, port, sslParameters);
    }
}
