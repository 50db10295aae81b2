/*
 * The constants are upper case, so valueOf on an upper-cased method string matches them; UNKNOWN
 * covers everything else.
 */
package com.jd.sentry.performance.network;

public enum RequestMethodType {
    GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH, TRACE, CONNECT, UNKNOWN
}
