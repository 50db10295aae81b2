/*
 * Gives each page-callable object the name under which JavaScript reaches it.
 */
package com.jd.pingou.web.javainterface;

/**
 * An object a page reaches from JavaScript under the name it gives.
 */
public interface IJavaInterface {
    String getName();
}
