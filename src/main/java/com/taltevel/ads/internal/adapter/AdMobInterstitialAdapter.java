/*
 * Loads AdMob interstitials. The constructor initialises AdMob with the application context. Each
 * request reads the unit id from the bundle and hands a new InterstitialAd, the callbacks and the
 * bundle to an AdMobInterstitialLoader.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.InterstitialAd;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.VNativeAd;

public final class AdMobInterstitialAdapter implements AdNetworkAdapter<VNativeAd> {
    /**
     * Bound to the main looper, so the loader runs on the UI thread whichever thread calls
     * requestAd.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public AdMobInterstitialAdapter(Context context, String appId) {
        AdMobInitializer.initialize(context.getApplicationContext(), appId);
    }

    @Override
    public final void requestAd(Context context, Bundle bundle, ILoadCallback<VNativeAd> loadCallback, IActionCallback<VNativeAd> actionCallback) {
        String unitId = bundle.getString(AdMobInitializer.admobUnitKey);
        // A null or empty unit id fails at once on the caller's thread with code 30000, and no
        // loader is posted.
        if (TextUtils.isEmpty(unitId)) {
            loadCallback.onError(bundle, new AdException("no admob placement id", 30000));
        } else {
            this.handler.post(new AdMobInterstitialLoader(new InterstitialAd(context), unitId, loadCallback, bundle, actionCallback));
        }
    }
}
