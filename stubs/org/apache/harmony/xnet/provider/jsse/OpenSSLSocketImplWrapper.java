// Compile-time stand-in for the socket-wrapping OpenSSL socket of Android 4.0-4.3 harmony JSSE (org.apache.harmony.xnet.provider.jsse),
// absent on SDK 35. Only lets the tracing socket wrapper compile.
package org.apache.harmony.xnet.provider.jsse;

import java.net.Socket;

public class OpenSSLSocketImplWrapper extends OpenSSLSocketImpl {

    protected OpenSSLSocketImplWrapper(Socket socket, String host, int port, boolean autoClose,
                                       SSLParametersImpl sslParameters) {
        // The socket and autoClose are dropped here, unlike the platform wrapper, which runs TLS
        // over that socket.
        super(host, port, sslParameters);
    }
}
