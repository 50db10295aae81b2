/*
 * Plain public fields with no logic; unset ones stay null.
 */
package com.jd.push;

/**
 * Answer of a log-strategy request: ret "1" turns reporting on, param holds the strategy JSON
 * ({"alc": ..., "level": ...}).
 */
public class StrategyResponse {

    public String rt;
    public String ret;
    public String param;
}
