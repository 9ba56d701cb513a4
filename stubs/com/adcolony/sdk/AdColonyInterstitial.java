// Stands in for the AdColony SDK (3.x API): AdColonyInterstitial; showing puts up a placeholder screen.
package com.adcolony.sdk;

import android.app.Activity;

import com.google.android.gms.ads.AdScreen;

public class AdColonyInterstitial {
    private final String zoneId;
    private AdColonyInterstitialListener listener;
    private boolean used;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /** Closing the placeholder counts as a full view: the reward listener, if any, hears first. */
    public boolean show() {
        Activity activity = AdColony.activity.get();
        if (used || activity == null) {
            return false;
        }
        used = true;
        AdScreen.show(activity, "AdColony " + zoneId, () -> listener.onClicked(this), () -> {
            if (AdColony.getRewardListener() != null) {
                AdColony.getRewardListener().onReward(new AdColonyReward(zoneId));
            }
            listener.onClosed(this);
        });
        listener.onOpened(this);
        return true;
    }

    public boolean destroy() {
        used = true;
        return true;
    }

    public AdColonyInterstitialListener getListener() {
        return listener;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }
}
