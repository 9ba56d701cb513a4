/*
 * Runnable that loads an InterstitialAd for one placement, reports the result to the load
 * callback, and forwards later display events to the action callback. The listener keeps the
 * wrapper it builds on load, so the impression and click reports pass that same VNativeAd. Opening
 * the interstitial counts as an impression, and leaving the application counts as a click.
 */
package com.taltevel.ads.internal.adapter;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.VNativeAd;

final class AdMobInterstitialLoader implements Runnable {
    final InterstitialAd interstitialAd;
    final AdNetworkAdapter.ILoadCallback loadCallback;
    final Bundle bundle;
    final AdNetworkAdapter.IActionCallback actionCallback;
    private String placementId;

    AdMobInterstitialLoader(InterstitialAd interstitialAd, String placementId, AdNetworkAdapter.ILoadCallback loadCallback, Bundle bundle, AdNetworkAdapter.IActionCallback actionCallback) {
        this.interstitialAd = interstitialAd;
        this.placementId = placementId;
        this.loadCallback = loadCallback;
        this.bundle = bundle;
        this.actionCallback = actionCallback;
    }

    @Override
    public final void run() {
        try {
            // The unit id is set on every run, even when the load below is skipped.
            this.interstitialAd.setAdUnitId(this.placementId);
            // When the ad is already loading or loaded, nothing is requested and neither callback
            // is called for this run.
            if (!this.interstitialAd.isLoading() && !this.interstitialAd.isLoaded()) {
                AdRequest request = new AdRequest.Builder().build();
                this.interstitialAd.setAdListener(new AdListener() {
                    // Null until onAdLoaded confirms a loaded ad; impression or click reports made
                    // before then pass null.
                    private VNativeAd nativeAd;

                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public final void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        loadCallback.onError(bundle, new AdException("admob ad error  errorCode : " + errorCode, 30000));
                    }

                    @Override
                    public final void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        actionCallback.onClick(this.nativeAd);
                    }

                    @Override
                    public final void onAdOpened() {
                        super.onAdOpened();
                        actionCallback.onImpression(this.nativeAd);
                    }

                    @Override
                    public final void onAdLoaded() {
                        super.onAdLoaded();
                        // The wrapper is built only after isLoaded confirms the ad; otherwise the
                        // load is reported as an error.
                        if (interstitialAd.isLoaded()) {
                            this.nativeAd = new VNativeAd.Builder().nativeAd(interstitialAd).adSource(11).build();
                            loadCallback.onResponse(bundle, this.nativeAd);
                            return;
                        }
                        loadCallback.onError(bundle, new AdException("admob ad error unknown reasion", 30000));
                    }
                });
                this.interstitialAd.loadAd(request);
            }
        } catch (Exception e) {
            // Any exception from setting the unit id, attaching the listener or calling loadAd is
            // reported with a fixed message, and the cause is not passed on.
            this.loadCallback.onError(this.bundle, new AdException("admob ad error ", 30000));
        }
    }
}
