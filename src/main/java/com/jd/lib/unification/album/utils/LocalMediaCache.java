/*
 * Process-wide single slot for passing a media list between screens. It is guarded by the instance
 * lock so a put and a pop from different threads do not interleave.
 */
package com.jd.lib.unification.album.utils;

import com.jd.lib.unification.album.entity.LocalMedia;

import java.util.ArrayList;

/**
 * Hands a media list from the album to the preview and back without copying it. One slot: a put
 * replaces what is there.
 */
public class LocalMediaCache {

    private static final LocalMediaCache INSTANCE = new LocalMediaCache();

    private ArrayList<LocalMedia> list;

    public static LocalMediaCache getInstance() {
        return INSTANCE;
    }

    public synchronized void putList(ArrayList<LocalMedia> list) {
        this.list = list;
    }

    /**
     * Returns the list and empties the slot; null when nothing was put.
     */
    public synchronized ArrayList<LocalMedia> popList() {
        // A second pop without a new put returns null; clear drops the list without reading it.
        ArrayList<LocalMedia> result = list;
        list = null;
        return result;
    }

    public synchronized void clear() {
        list = null;
    }
}
