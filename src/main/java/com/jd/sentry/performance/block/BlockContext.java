/*
 * Parsed once from a JSON object. A missing or non-numeric threshold keeps the Configuration
 * default, and a missing keywords array leaves the list empty.
 */
package com.jd.sentry.performance.block;

import com.jd.sentry.Configuration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Block-detect settings: the threshold in ms and the keywords a stuck stack must hold to count.
 */
public class BlockContext {

    private int threshold = Configuration.DEFAULT_BLOCK_THRESHOLD_MILLIS;
    private final List<String> keywords = new ArrayList<String>();

    public static BlockContext from(JSONObject param) {
        BlockContext context = new BlockContext();
        context.threshold = param.optInt("threshold", context.threshold);
        JSONArray words = param.optJSONArray("keywords");
        // The null check sits in the loop condition, so when there is no array the loop never
        // runs.
        for (int i = 0; words != null && i < words.length(); i++) {
            context.keywords.add(words.optString(i));
        }
        return context;
    }

    public int getThreshold() {
        return threshold;
    }

    /**
     * The live list is returned, so changes made by a caller show up in this context.
     */
    public List<String> getKeywords() {
        return keywords;
    }
}
