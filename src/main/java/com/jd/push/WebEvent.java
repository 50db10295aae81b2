/*
 * Plain value with public final fields set once in the constructor, with no null checks.
 */
package com.jd.push;

/**
 * An event a web flow reports to its WebBaseListener: a name and its parameter string.
 */
public class WebEvent {
    public final String name;
    public final String params;

    public WebEvent(String name, String params) {
        this.name = name;
        this.params = params;
    }
}
