/*
 * Sends a build_config event through AppsFlyer with a fixed channel and version plus the device's
 * SDK level, model and default locale. The send time is stored in GamePreferences, and
 * reportDefaults returns early until a full day has passed since then. The single instance holds
 * only the application context, which it passes to AppsFlyer with each event.
 */
package com.norrorel.utils.wordcookies.analytics;

import android.content.Context;
import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Reports the build and device configuration, at most once a day.
 */
public final class EventTracker {
    private static EventTracker instance;
    private Context context;

    private EventTracker(Context context) {
        // The application context lives as long as the process, so the singleton does not keep the
        // caller's activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context);
        }
        return instance;
    }

    public final void reportDefaults() {
        GamePreferences prefs = GamePreferences.getInstance();
        long now = System.currentTimeMillis();
        // A report less than 24 hours after the last stored one is skipped; a report at 10:00
        // blocks every call until 10:00 the next day.
        if (now - prefs.getLongDefault("latest_report_build_config_time") < TimeUnit.DAYS.toMillis(1)) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("channel", "B0");
        values.put("version", "1.0.3224");
        values.put("sdk", Build.VERSION.SDK_INT);
        values.put("model", Build.MODEL);
        values.put("locale", Locale.getDefault().toString());
        AppsFlyerLib.getInstance().trackEvent(context, "build_config", values);
        // The time is stored only after trackEvent returns, so if trackEvent throws, the next call
        // tries again.
        prefs.commitLong("latest_report_build_config_time", now);
    }
}
