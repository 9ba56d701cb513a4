/*
 * Holds one process-wide map from drawable id to bitmap. Every method locks the same object, so
 * views on different threads can read and fill it together.
 */
package com.norrorel.utils.wordcookies.mainscene.cache;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Decoded letter bitmaps shared by the play screen's views, keyed by drawable id.
 */
public final class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    /**
     * Returns null for an id that was never put or has been cleared.
     */
    public synchronized Bitmap get(int resId) {
        return bitmaps.get(resId);
    }

    /**
     * Putting the same id again replaces the earlier bitmap.
     */
    public synchronized void put(int resId, Bitmap bitmap) {
        bitmaps.put(resId, bitmap);
    }

    public synchronized void clear() {
        bitmaps.clear();
    }
}
