/*
 * Each level has two forms, one taking a throwable first; the message is a varargs list of
 * objects, and logJson takes a tag and raw JSON text.
 */
package com.weltetia.sdk.oklog.logger;

/**
 * Log sink used by OKLog: every level with and without a throwable, plus JSON pretty printing.
 */
public interface Logger {

    void addAppender(LogAppender appender);

    void logJson(String tag, String json);

    void d(Throwable t, String tag, Object... contents);

    void d(String tag, Object... contents);

    void e(Throwable t, String tag, Object... contents);

    void e(String tag, Object... contents);

    void i(Throwable t, String tag, Object... contents);

    void i(String tag, Object... contents);

    void w(Throwable t, String tag, Object... contents);

    void w(String tag, Object... contents);

    void v(Throwable t, String tag, Object... contents);

    void v(String tag, Object... contents);
}
