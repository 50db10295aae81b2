/*
 * A single query through which callers ask whether a piece of work was canceled.
 */
package com.jd.push;

public interface Cancelable {
    boolean isCanceled();
}
