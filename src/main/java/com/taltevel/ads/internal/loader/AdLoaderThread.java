/*
 * Lazily creates and starts one shared background looper thread named ad_loader, which runs ad
 * tasks and load waiters.
 */
package com.taltevel.ads.internal.loader;

import android.os.Handler;
import android.os.HandlerThread;

public final class AdLoaderThread extends HandlerThread {
    private static AdLoaderThread instance;

    /**
     * Synchronized so that concurrent first calls start only one thread.
     */
    public static synchronized AdLoaderThread getInstance() {
        if (instance == null) {
            instance = new AdLoaderThread("ad_loader");
            instance.start();

            new Handler(instance.getLooper());
        }

        return instance;
    }

    private AdLoaderThread(String name) {
        super(name);
    }
}
