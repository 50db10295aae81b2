/*
 * Two-step output contract: a check on level and tag, and the write with an optional throwable.
 */
package com.weltetia.sdk.oklog.logger;

/**
 * One output of the dispatcher. It decides itself which levels and tags it takes.
 */
public interface LogAppender {

    boolean isLoggable(int level, String tag);

    void log(int level, String tag, String msg, Throwable t);
}
