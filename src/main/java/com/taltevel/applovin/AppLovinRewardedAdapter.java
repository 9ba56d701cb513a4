/*
 * Preloads a rewarded ad through AppLovin's incentivized interstitial and, on success, returns a
 * VNativeAd of source 14 holding an AppLovinRewardedHolder. Unlike the interstitial path, the
 * preload starts on the calling thread. The loaded AppLovinAd itself is not kept;
 * AppLovinRewardedHelper later shows it through the incentivized interstitial object.
 */
package com.taltevel.applovin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.adapter.AdNetworkAdapter;
import com.taltevel.ads.internal.config.ConfigManager;

public final class AppLovinRewardedAdapter implements AdNetworkAdapter {

    @Override
    public final void requestAd(final Context context, final Bundle params, final ILoadCallback callback, IActionCallback actionCallback) {

        String sdkKey = ConfigManager.getInstance(context).getSdkKey();
        // An empty key fails the request synchronously, before any SDK object is made.
        if (TextUtils.isEmpty(sdkKey)) {
            callback.onError(params, new AdException("AppLovin sdkkey is null", 30000));
            return;
        }
        final AppLovinSdk sdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkUtils.retrieveUserSettings(context), context);
        // A new incentivized interstitial is made for each request; the holder keeps it so the
        // helper can later check readiness and show from it.
        final AppLovinIncentivizedInterstitial rewardedAd = new AppLovinIncentivizedInterstitial(sdk);
        final AppLovinAdListenerChain listener = new AppLovinAdListenerChain();
        final AppLovinRewardedHolder holder = new AppLovinRewardedHolder();
        holder.rewardedAd = rewardedAd;
        holder.listener = listener;
        rewardedAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                callback.onResponse(params, new VNativeAd.Builder()
                        .adSource(14)
                        .nativeAd(holder).build());
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                callback.onError(params, new AdException("APPLovin Rewarede load failed . errorCode : " + errorCode, 30000));
            }
        });
    }

}
