/*
 * A ByteArrayRequest that adds nothing; it only forwards the method and URL to the parent
 * constructor.
 */
package com.jd.push;

public class SimpleByteArrayRequest extends ByteArrayRequest{

    public SimpleByteArrayRequest(int method, String url) {
        super(method, url);
    }

}
