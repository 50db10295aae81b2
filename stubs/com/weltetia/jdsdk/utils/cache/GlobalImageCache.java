// Stands in for the maker's bitmap cache com.weltetia.jdsdk.utils.cache.GlobalImageCache (not
// served): one LRU cache of bitmaps for the app, sized at an eighth of the heap.
package com.weltetia.jdsdk.utils.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class GlobalImageCache {

    private static BitmapCache lruBitmapCache;

    public static synchronized BitmapCache getLruBitmapCache() {
        if (lruBitmapCache == null) {
            lruBitmapCache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return lruBitmapCache;
    }

    public static class BitmapCache extends LruCache<String, Bitmap> {

        BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        public void clear() {
            evictAll();
        }
    }
}
