/*
 * Requests one AdColony interstitial for the zone id in the request bundle and reports it through
 * the loader's callbacks. Input is checked first: a context that is not an Activity, or an empty
 * zone id, fails at once with error code 30000. SDK configuration and the request then run on the
 * main looper. A filled request is wrapped in a VNativeAd tagged with source 19 when rewarded and
 * 18 otherwise, and later events on the same listener become impression, click and cache removal
 * for that wrapped ad.
 */
package com.taltevel.adcolony;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.adapter.AdNetworkAdapter;
import com.taltevel.ads.internal.config.ConfigManager;
import com.taltevel.ads.internal.loader.NativeAdCache;

public final class AdColonyAdapter implements AdNetworkAdapter<VNativeAd> {

    /**
     * Bundle key shared with AdColonyAdapterCreator, which stores the placement id under it.
     */
    public static String ZONE_ID_KEY = "zone_id";
    /**
     * Picks the source tag (19 when rewarded, 18 when not) and decides whether a reward listener
     * is installed.
     */
    boolean rewarded = false;

    AdColonyAdapter(boolean rewarded) {
        this.rewarded = rewarded;
    }

    @Override
    public final void requestAd(final Context context, final Bundle bundle, final ILoadCallback<VNativeAd> callback, final IActionCallback<VNativeAd> actionCallback) {
        // An Activity is required because AdColony.configure below takes one.
        if (context == null || !(context instanceof Activity)) {
            callback.onError(bundle, new AdException("adcolony:none activity.", 30000));
            return;
        }
        final String zoneId = bundle.getString(ZONE_ID_KEY);
        if (TextUtils.isEmpty(zoneId)) {
            callback.onError(bundle, new AdException("adcolony:null zone id.", 30000));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // Set by onRequestFilled and read by the later event callbacks; it is still null if
            // one of those events arrives before a fill.
            private VNativeAd nativeAd;
            @Override
            public void run() {
                AdColony.configure((Activity) context, ConfigManager.getInstance(context).getAdColonyAppId(), zoneId);
                AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                        nativeAd = new VNativeAd.Builder().nativeAd(adColonyInterstitial).setPlacementId(zoneId).adSource(rewarded ? 19 : 18).build();
                        callback.onResponse(bundle, nativeAd);
                    }

                    @Override
                    public void onRequestNotFilled(AdColonyZone zone) {
                        callback.onError(bundle, new AdException("adcolony: not filled.", 30000));
                    }

                    @Override
                    public void onOpened(AdColonyInterstitial ad) {
                        actionCallback.onImpression(nativeAd);
                    }

                    @Override
                    public void onExpiring(AdColonyInterstitial ad) {
                        // An expiring ad is removed from the page cache.
                        NativeAdCache.getInstance().removeAd(nativeAd);
                    }

                    @Override
                    public void onClicked(AdColonyInterstitial ad) {
                        super.onClicked(ad);
                        actionCallback.onClick(nativeAd);
                    }

                    @Override
                    public void onClosed(AdColonyInterstitial ad) {
                        super.onClosed(ad);
                    }

                    @Override
                    public void onLeftApplication(AdColonyInterstitial ad) {
                        super.onLeftApplication(ad);
                    }
                };
                if (rewarded) {
                    // Its onReward is empty; a CompositeListener installed later by
                    // setCloseCallback keeps this listener as its rewardDelegate.
                    AdColony.setRewardListener(new AdColonyRewardListener() {
                        @Override
                        public void onReward(AdColonyReward reward) {

                        }
                    });
                }
                // The load ends through listener: onRequestFilled reports a response and
                // onRequestNotFilled reports an error.
                AdColony.requestInterstitial(zoneId, listener);
            }
        });
    }
}
