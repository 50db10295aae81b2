package com.jd.push;

import java.util.HashMap;

/**
 * Serializable map of string parameters.
 */
public class ParamMap extends HashMap<String, String> {
}
