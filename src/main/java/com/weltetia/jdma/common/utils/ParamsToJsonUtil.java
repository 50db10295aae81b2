/*
 * Serialises a string map to JSON object text, with a null map giving the empty object.
 */
package com.weltetia.jdma.common.utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ParamsToJsonUtil {

    /** One event's parameters as a JSON object text; null gives "{}". */
    public static String toJson(HashMap<String, String> params) {
        return params == null ? "{}" : new JSONObject(params).toString();
    }
}
