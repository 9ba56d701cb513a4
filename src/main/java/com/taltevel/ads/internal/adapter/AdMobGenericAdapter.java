/*
 * Passes every request, with its bundle and both callbacks unchanged, to one AdMobRewardedAdapter
 * built in the constructor from the same context and app id, so all requests through this instance
 * share that adapter.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;

import com.taltevel.ads.formats.VNativeAd;

/**
 * Source 15, the format AdMobRewardedAdapter tags its ads with: a rewarded video.
 */
public final class AdMobGenericAdapter implements AdNetworkAdapter<VNativeAd> {
    private final AdMobRewardedAdapter rewardedAdapter;

    public AdMobGenericAdapter(Context context, String appId) {
        rewardedAdapter = new AdMobRewardedAdapter(context, appId);
    }

    @Override
    public final void requestAd(Context context, Bundle bundle, ILoadCallback<VNativeAd> loadCallback, IActionCallback<VNativeAd> actionCallback) {
        rewardedAdapter.requestAd(context, bundle, loadCallback, actionCallback);
    }
}
