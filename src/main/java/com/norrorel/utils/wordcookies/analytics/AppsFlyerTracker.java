/*
 * Keeps one lazily created tracker for the whole process; getInstance is synchronized, so two
 * threads calling it first still get the same object.
 */
package com.norrorel.utils.wordcookies.analytics;

/**
 * The process-wide AppsFlyer tracker.
 */
public final class AppsFlyerTracker {
    private static AppsFlyerTracker instance;

    public static synchronized AppsFlyerTracker getInstance() {
        if (instance == null) {
            instance = new AppsFlyerTracker();
        }
        return instance;
    }
}
