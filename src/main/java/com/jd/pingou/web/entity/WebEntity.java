/*
 * Public mutable fields with no accessors; callers read and write them directly, and they start as
 * null, false and null.
 */
package com.jd.pingou.web.entity;

import android.net.Uri;

/**
 * State of the page a web screen shows: its start URL, whether that URL was handed to a native
 * screen instead, and the URL to go on to after login.
 */
public class WebEntity {
    public String url;
    public boolean jumpOutSuc;
    public Uri syncingUri;
}
