/*
 * Holds one LogDispatcher with a DefaultLogAppender already attached and returns that same
 * instance from every getLogger call.
 */
package com.weltetia.sdk.oklog.provider;

import com.weltetia.sdk.oklog.logger.DefaultLogAppender;
import com.weltetia.sdk.oklog.logger.LogDispatcher;
import com.weltetia.sdk.oklog.logger.Logger;

public class LoggerProvider implements LoggerSource {

    private Logger logger;

    public LoggerProvider() {
        logger = new LogDispatcher();
        logger.addAppender(new DefaultLogAppender());
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
