package com.norrorel.utils.wordcookies.analytics;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Passes AppsFlyer's install attribution on as an event and sets the pace of the periodic report.
 */
public final class AttributionHelper {
    private static Context context;

    public static long getReportInterval() {
        return TimeUnit.HOURS.toMillis(1);
    }

    // The attribution event goes out with this context, so it must be set before AppsFlyer answers.
    public static void scheduleReport(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static void handleAttribution(Map<String, String> data) {
        if (context != null && data != null) {
            AppsFlyerLib.getInstance().trackEvent(context, "attribution", new HashMap<String, Object>(data));
        }
    }

    public static void reportAttributionError(String error) {
        Log.w("AttributionHelper", "attribution failed: " + error);
    }
}
