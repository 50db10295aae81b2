// Compile-time stand-in for the SSL parameters class of Android 4.4-7.x Conscrypt (com.android.org.conscrypt),
// which SDK 35 lacks or hides. Only lets the tracing sockets compile; the platform class is used at run time.
package com.android.org.conscrypt;

/**
 * Holds no TLS settings, unlike Conscrypt's class.
 */
public class SSLParametersImpl implements Cloneable {

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
