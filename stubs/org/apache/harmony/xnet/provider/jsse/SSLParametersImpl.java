// Compile-time stand-in for the SSL parameters class of Android 4.0-4.3 harmony JSSE (org.apache.harmony.xnet.provider.jsse),
// which SDK 35 lacks or hides. Only lets the tracing sockets compile; the platform class is used at run time.
package org.apache.harmony.xnet.provider.jsse;

public class SSLParametersImpl implements Cloneable {

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
