/*
 * Gives every caller the same instance, which opens named SharedPreferences in multi-process mode
 * so that values another process wrote are reloaded when the file is opened again.
 */
package com.taltevel.ads.internal.multiprocesspreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference files that every process of the app reads fresh.
 */
public final class MultiProcessPreferences {
    private static final MultiProcessPreferences instance = new MultiProcessPreferences();

    public static MultiProcessPreferences getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
