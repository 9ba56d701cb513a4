package com.taltevel.ads.internal.lifecycle;

import android.app.Application;

/**
 * The SDK's hold on the application's lifecycle; no part of this build asks it for more.
 */
public final class AppLifecycleTracker {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
