/*
 * Loads one interstitial through the AppLovin SDK and hands it back wrapped in a VNativeAd of
 * source 13. The SDK key comes from ConfigManager, and the load runs on the main thread. The
 * result fills an AppLovinAdHolder whose listener chain later relays the close.
 */
package com.taltevel.applovin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.adapter.AdNetworkAdapter;
import com.taltevel.ads.internal.config.ConfigManager;

public final class AppLovinInterstitialAdapter implements AdNetworkAdapter {

    @Override
    public final void requestAd(final Context context, final Bundle params, final ILoadCallback callback, final IActionCallback actionCallback) {
        // Handler on the main looper, so loadNextAd is called from the main thread whatever thread
        // requestAd runs on.
        final Handler handler = new Handler(Looper.getMainLooper());
        final AppLovinAdListenerChain listener = new AppLovinAdListenerChain();
        String sdkKey = ConfigManager.getInstance(context).getSdkKey();
        // With no key, the error is reported at once on the calling thread and nothing is loaded.
        if (TextUtils.isEmpty(sdkKey)) {
            callback.onError(params, new AdException("applovin sdk key is null", 30000));
            return;
        }

        final AppLovinSdk sdk = AppLovinSdk.getInstance(sdkKey, AppLovinSdkUtils.retrieveUserSettings(context), context);
        // The holder exists before the load so the VNativeAd carries the listener chain; its ad
        // field stays null until adReceived.
        final AppLovinAdHolder holder = new AppLovinAdHolder();
        holder.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL,new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        holder.ad = appLovinAd;
                        callback.onResponse(params, new VNativeAd.Builder()
                                .nativeAd(holder)
                                .adSource(13)
                                .build());
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        callback.onError(params, new AdException("applovin errorCode : " + errorCode, 30000));
                    }
                });
            }
        });
    }

}
