/*
 * A single factory method supplying a Logger.
 */
package com.weltetia.sdk.oklog.provider;

import com.weltetia.sdk.oklog.logger.Logger;

/**
 * Hands out the logger OKLog writes through.
 */
public interface LoggerSource {

    Logger getLogger();
}
