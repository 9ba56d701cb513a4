package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;

import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.VNativeAd;

/**
 * Source 3, Facebook native ads. The Audience Network SDK is not part of this build, so every
 * request fails as the network's no-fill would.
 */
public final class FbNativeAdapter implements AdNetworkAdapter<VNativeAd> {
    public static String fbPlacementKey = "key_fb_placement";
    final boolean preloadMateriel;

    public FbNativeAdapter(boolean preloadMateriel) {
        this.preloadMateriel = preloadMateriel;
    }

    @Override
    public final void requestAd(Context context, Bundle bundle, ILoadCallback<VNativeAd> loadCallback, IActionCallback<VNativeAd> actionCallback) {
        loadCallback.onError(bundle, new AdException("fb: no fill", 30000));
    }
}
