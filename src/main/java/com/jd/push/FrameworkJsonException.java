/*
 * Checked exception carrying a message about a missing or mistyped JSON value.
 */
package com.jd.push;

/**
 * Thrown by {@link com.jd.framework.json.FrameworkJsonObject} when a value is missing or of the
 * wrong type.
 */
public class FrameworkJsonException extends Exception {
    public FrameworkJsonException(String message) {
        super(message);
    }
}
