// Stand-in for the maker's image loader SDK (fail reason handed to JDImageLoadingListener).
package com.weltetia.app.util.image.assist;

public class JDFailReason {

    public enum FailType {
        IO_ERROR, DECODING_ERROR, UNKNOWN
    }

    private final FailType type;
    private final Throwable cause;

    public JDFailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }
}
