/*
 * Lets share listeners reach another activity through an Intent. The constructor stores both
 * listeners in a static map under a new int key, and only that key is written to the parcel. After
 * CREATOR rebuilds the object, the getters look the listeners up again by that key.
 */
package com.weltetia.common.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Carries a caller's share listeners to the share screen in an intent. Listeners cannot be
 * parcelled, so they stay in this process under a key and the parcel carries the key.
 */
public class ShareCallbackListenerParcel implements Parcelable {

    /**
     * The first key is 1; each new instance gets the next number.
     */
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    /**
     * Slot 0 holds the CallbackListener and slot 1 the ClickCallbackListener.
     */
    private static final Map<Integer, Object[]> LISTENERS = new HashMap<>();

    private final int key;

    public ShareCallbackListenerParcel(ShareUtil.CallbackListener callbackListener, ShareUtil.ClickCallbackListener clickCallbackListener) {
        key = NEXT_KEY.incrementAndGet();
        synchronized (LISTENERS) {
            LISTENERS.put(key, new Object[]{callbackListener, clickCallbackListener});
        }
    }

    protected ShareCallbackListenerParcel(Parcel in) {
        // Reads back only the key that writeToParcel wrote.
        key = in.readInt();
    }

    public ShareUtil.CallbackListener getCallbackListener() {
        return (ShareUtil.CallbackListener) listener(0);
    }

    public ShareUtil.ClickCallbackListener getClickCallbackListener() {
        return (ShareUtil.ClickCallbackListener) listener(1);
    }

    private Object listener(int index) {
        synchronized (LISTENERS) {
            Object[] pair = LISTENERS.get(key);
            // A key with no entry, as with a parcel read in another process or after a restart,
            // gives null for both listeners.
            return pair == null ? null : pair[index];
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareCallbackListenerParcel> CREATOR = new Creator<ShareCallbackListenerParcel>() {
        @Override
        public ShareCallbackListenerParcel createFromParcel(Parcel in) {
            return new ShareCallbackListenerParcel(in);
        }

        @Override
        public ShareCallbackListenerParcel[] newArray(int size) {
            return new ShareCallbackListenerParcel[size];
        }
    };
}
