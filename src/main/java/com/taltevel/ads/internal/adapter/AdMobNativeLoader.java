/*
 * Runnable that performs one AdMob native ad load for AdMobNativeAdapter and routes the results to
 * the adapter callbacks. It registers listeners for both app install and content ads on a single
 * AdLoader, so whichever format the SDK serves is converted by AdMobNativeAdapter.toNativeAd and
 * sent to onResponse. The converted ad is kept in a field so that a later opening event reports a
 * click with that same object. Load failures, null ads and errors while building the loader go to
 * onError.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.VNativeAd;

final class AdMobNativeLoader implements Runnable {
    private AdMobNativeAdapter adapter;
    final AdNetworkAdapter.ILoadCallback loadCallback;
    final Bundle bundle;
    final AdNetworkAdapter.IActionCallback actionCallback;
    private Context context;
    private String placementId;
    /**
     * Set when either format listener receives a non-null ad; onAdOpened passes this value to
     * onClick.
     */
    VNativeAd ad;

    AdMobNativeLoader(AdMobNativeAdapter adMobNativeAdapter, Context context, String placementId, AdNetworkAdapter.ILoadCallback loadCallback, Bundle bundle, AdNetworkAdapter.IActionCallback actionCallback) {
        this.adapter = adMobNativeAdapter;
        this.context = context;
        this.placementId = placementId;
        this.loadCallback = loadCallback;
        this.bundle = bundle;
        this.actionCallback = actionCallback;
    }

    @Override
    public final void run() {
        AdLoader.Builder builder;
        try {
            builder = new AdLoader.Builder(this.context, this.placementId).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public final void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // A null ad is reported as an error with a generic message instead of being
                    // converted.
                    if (nativeAppInstallAd != null) {
                        AdMobNativeLoader.this.ad = AdMobNativeAdapter.toNativeAd(nativeAppInstallAd);
                        AdMobNativeLoader.this.loadCallback.onResponse(AdMobNativeLoader.this.bundle, AdMobNativeLoader.this.ad);
                        return;
                    }
                    AdMobNativeLoader.this.loadCallback.onError(AdMobNativeLoader.this.bundle, new AdException("admob ad error unknown reasion", 30000));
                }
            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public final void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    if (nativeContentAd != null) {
                        AdMobNativeLoader.this.ad = AdMobNativeAdapter.toNativeAd(nativeContentAd);
                        AdMobNativeLoader.this.loadCallback.onResponse(AdMobNativeLoader.this.bundle, AdMobNativeLoader.this.ad);
                        return;
                    }
                    AdMobNativeLoader.this.loadCallback.onError(AdMobNativeLoader.this.bundle, new AdException("admob ad error unknown reasion", 30000));
                }
            }).withAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                }

                // Failures for either format arrive here, with the SDK error code included in the
                // message.
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AdMobNativeLoader.this.loadCallback.onError(AdMobNativeLoader.this.bundle, new AdException("admob ad error  errorCode : " + errorCode, 30000));
                }

                @Override
                public final void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                // Opening is reported as a click here, whereas the interstitial and rewarded
                // loaders report opening as an impression.
                @Override
                public final void onAdOpened() {
                    super.onAdOpened();
                    AdMobNativeLoader.this.actionCallback.onClick(AdMobNativeLoader.this.ad);
                }

                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        } catch (Exception e) {
            // Only building the loader and attaching listeners is guarded; on failure the error is
            // printed and reported, and no load is started.
            e.printStackTrace();
            this.loadCallback.onError(this.bundle, new AdException("admob ad error unknown reasion", 30000));
            return;
        }
        // When skipImageUrls is false, the SDK is asked to return URLs for image assets; when it
        // is true, the default options are kept.
        if (!this.adapter.skipImageUrls) {
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).build());
        }
        // This call is outside the try block, so an exception from build or loadAd does not become
        // an onError call.
        builder.build().loadAd(new AdRequest.Builder().build());
    }
}
