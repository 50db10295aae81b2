/*
 * Factory for the RequestManager that a network stack supplies.
 */
package com.jd.push;

public interface NetworkStackProvider {
    RequestManager createRequestManager();
}
