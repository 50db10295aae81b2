package com.jd.push;

/**
 * A part of a screen that attaches to and detaches from its com.jd.pingou.ActivityHost.
 */
public interface ActivityComponent {
}
