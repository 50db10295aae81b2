/*
 * The occur time is taken when the record is built, not when it is sent. The record turns into a
 * list of report maps tagged with the session and the block module ids.
 */
package com.jd.sentry.performance.block.model;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.block.filter.TimeUtil;
import com.jd.sentry.util.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One main-thread block: the scene, how long the message ran and the stack sampled while it
 * was stuck.
 */
public class BlockRecord {

    private String scene;
    private long blockTime;
    private String stack;
    private final String occurTime = TimeUtil.getCurrentTime();

    public BlockRecord(String scene, long blockTime, String stack) {
        this.scene = scene;
        this.blockTime = blockTime;
        this.stack = stack;
    }

    /**
     * Always returns a list of exactly one map, in which blockTime stays a long rather than a
     * string.
     */
    public ArrayList<HashMap<String, Object>> toHashMaps() {
        ArrayList<HashMap<String, Object>> maps = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("sessionId", SessionUtil.getSessionId());
        map.put("typeId", Configuration.MODULE_BLOCK);
        map.put("chId", Configuration.ITEM_BLOCK);
        map.put("scene", scene);
        map.put("blockTime", blockTime);
        map.put("stack", stack);
        map.put("occurTime", occurTime);
        maps.add(map);
        return maps;
    }

    /**
     * Drops the two large strings; after this, toHashMaps would put a null scene and stack, while
     * blockTime and occurTime stay.
     */
    public void recycle() {
        scene = null;
        stack = null;
    }
}
