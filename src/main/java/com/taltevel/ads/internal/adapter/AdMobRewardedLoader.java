/*
 * Runnable that installs a listener on a RewardedVideoAd and then loads it for one placement. The
 * listener reports the load result to loadCallback. It later reports opening as an impression and
 * leaving the application as a click, both using the wrapper stored in the ad field. The listener
 * is set before loadAd so that the load result reaches it.
 */
package com.taltevel.ads.internal.adapter;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.VNativeAd;

final class AdMobRewardedLoader implements Runnable {
    final RewardedVideoAd rewardedVideoAd;
    final AdNetworkAdapter.ILoadCallback loadCallback;
    final Bundle bundle;
    final AdNetworkAdapter.IActionCallback actionCallback;
    private String placementId;
    /**
     * Null until a load event finds the video loaded; the impression and click reports pass
     * whatever this field holds at that moment.
     */
    private VNativeAd ad;

    AdMobRewardedLoader(RewardedVideoAd rewardedVideoAd, AdNetworkAdapter.ILoadCallback loadCallback, Bundle bundle, AdNetworkAdapter.IActionCallback actionCallback, String placementId) {
        this.rewardedVideoAd = rewardedVideoAd;
        this.loadCallback = loadCallback;
        this.bundle = bundle;
        this.actionCallback = actionCallback;
        this.placementId = placementId;
    }

    @Override
    public final void run() {
        try {
            // Setting a listener replaces any listener already set on this RewardedVideoAd
            // instance.
            this.rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public final void onRewardedVideoAdLoaded() {
                    // If isLoaded is false here, ad keeps its earlier value. For a fresh loader
                    // that value is null, so the result is onError.
                    if (rewardedVideoAd.isLoaded()) {
                        ad = AdMobRewardedAdapter.toNativeAd(rewardedVideoAd);
                    }
                    if (ad != null) {
                        loadCallback.onResponse(bundle, ad);
                    } else {
                        loadCallback.onError(bundle, new AdException("admob ad error unknown reasion", 30000));
                    }
                }

                @Override
                public final void onRewardedVideoAdOpened() {
                    actionCallback.onImpression(ad);
                }

                @Override
                public final void onRewardedVideoStarted() {
                }

                @Override
                public final void onRewardedVideoAdClosed() {
                }

                @Override
                public final void onRewarded(RewardItem rewardItem) {
                    new StringBuilder("RewardedVideoAd::onRewarded. type=").append(rewardItem.getType()).append(" amount=").append(rewardItem.getAmount());
                }

                @Override
                public final void onRewardedVideoAdLeftApplication() {
                    actionCallback.onClick(ad);
                }

                @Override
                public final void onRewardedVideoAdFailedToLoad(int errorCode) {
                    loadCallback.onError(bundle, new AdException("admob ad error  errorCode : " + errorCode, 30000));
                }
            });
            AdRequest request = new AdRequest.Builder().build();
            this.rewardedVideoAd.loadAd(this.placementId, request);
        } catch (Exception e) {
            // Exceptions while setting the listener or starting the load are reported with a fixed
            // message, and the original exception is not passed on.
            this.loadCallback.onError(this.bundle, new AdException("admob ad error ", 30000));
        }
    }
}
