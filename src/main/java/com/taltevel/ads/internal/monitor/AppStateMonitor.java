package com.taltevel.ads.internal.monitor;

import android.app.Application;

/**
 * The SDK's hold on the application's state; no part of this build asks it for more.
 */
public final class AppStateMonitor {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
