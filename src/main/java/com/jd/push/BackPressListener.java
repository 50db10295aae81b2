/*
 * Handles a back press; returning true means the press was consumed.
 */
package com.jd.push;

public interface BackPressListener{
    boolean onBackPressed();
}
