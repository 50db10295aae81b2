/*
 * Plain holder filled by ShareResultHandler; code is -1 for an unknown result.
 */
package com.jd.push;

/**
 * Outcome of a share: code 0 success, 1 cancel, 2 failure; transaction is "<encoded url>##<channel>".
 */
public class ShareResult {
    public int code;
    public String transaction;
    public String message;
}
