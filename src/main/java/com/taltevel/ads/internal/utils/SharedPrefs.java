/*
 * Wraps one private preference file in a lazily built singleton; getInt answers 0 for a missing
 * key, and putInt writes through apply, which saves to disk without waiting.
 */
package com.taltevel.ads.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preference file.
 */
public final class SharedPrefs {
    private static SharedPrefs instance;
    private final SharedPreferences preferences;

    private SharedPrefs(Context context) {
        preferences = context.getSharedPreferences("virgo_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefs getInstance(Context context) {
        // Only the first caller's application context is kept; contexts passed later are ignored.
        if (instance == null) {
            instance = new SharedPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
