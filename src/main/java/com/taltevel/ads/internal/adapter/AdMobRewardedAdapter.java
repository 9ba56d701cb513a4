/*
 * Entry point for AdMob rewarded video ads. requestAd checks the placement id, fetches the SDK's
 * RewardedVideoAd for the given context, and posts an AdMobRewardedLoader that loads it on the
 * main thread. toNativeAd wraps the loaded video with only its source and ad object, and no text
 * or images.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.VNativeAd;

public final class AdMobRewardedAdapter implements AdNetworkAdapter<VNativeAd> {
    private Handler handler;

    static VNativeAd toNativeAd(RewardedVideoAd ad) {
        return new VNativeAd.Builder().adSource(15).nativeAd(ad).build();
    }

    public AdMobRewardedAdapter(Context context, String appId) {
        AdMobInitializer.initialize(context.getApplicationContext(), appId);
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void requestAd(Context context, Bundle bundle, ILoadCallback<VNativeAd> loadCallback, IActionCallback<VNativeAd> actionCallback) {
        String unitId = bundle.getString(AdMobInitializer.admobUnitKey);
        if (TextUtils.isEmpty(unitId)) {
            loadCallback.onError(bundle, new AdException("no admob placement id", 30000));
        } else {
            // The rewarded instance is fetched on the caller's thread before posting; setting the
            // listener and loading happen later in the loader.
            this.handler.post(new AdMobRewardedLoader(MobileAds.getRewardedVideoAdInstance(context), loadCallback, bundle, actionCallback, unitId));
        }
    }
}
