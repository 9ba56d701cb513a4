// Stands in for the AdColony SDK (3.x API): AdColony; a request fills with a placeholder interstitial.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class AdColony {
    static WeakReference<Activity> activity = new WeakReference<>(null);
    private static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        AdColony.activity = new WeakReference<>(activity);
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        // Every request fills on the next main-loop turn once configure has run; the real SDK asks
        // its servers and may leave a zone unfilled.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.get() == null) {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        });
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }
}
