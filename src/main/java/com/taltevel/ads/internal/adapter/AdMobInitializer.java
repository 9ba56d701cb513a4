/*
 * Starts the Mobile Ads SDK on the main thread, at most once while the flag stays set, and holds
 * the Bundle keys that the adapters read the placement id and banner size from.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;

public final class AdMobInitializer {
    private static volatile boolean initialized = false;
    public static String admobUnitKey = "key_admob_unit";
    public static String admobWidthKey = "key_admob_width";
    public static String admobHeightKey = "key_admob_height";

    public synchronized static void initialize(Context context, String appId) {
        // The flag is set only inside the posted Runnable, so each call made before it runs posts
        // another Runnable. The repeated check inside run keeps MobileAds.initialize from running
        // twice, and an exception leaves the flag false so the next call tries again.
        if (!initialized) {
            // postAtFrontOfQueue puts initialization ahead of requests already queued on the main
            // looper, including those the adapters post after construction.
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (!initialized) {
                        try {
                            MobileAds.initialize(context.getApplicationContext(), appId);
                            initialized = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
