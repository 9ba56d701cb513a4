/*
 * Loads an AdMob express banner for a placement read from the request Bundle and reports it to the
 * adapter callbacks as a VNativeAd. The constructor starts SDK initialization through
 * AdMobInitializer and binds a Handler to the main looper. requestAd checks the Bundle on the
 * caller's thread, then posts the view setup and load to that handler. A successful load hands the
 * view, wrapped by toNativeAd, to loadCallback, and a later opening of the ad is reported to
 * actionCallback as a click.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdType;
import com.taltevel.ads.formats.VNativeAd;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

public final class AdMobBannerAdapter implements AdNetworkAdapter<VNativeAd> {
    private Handler handler;

    /** Wraps an express ad view; it counts as an app install ad when a package name can be found. */
    static VNativeAd toNativeAd(NativeExpressAdView view) {
        // The advertised package is looked up twice, once to choose the type and again to store
        // it. An empty or null result gives Content and anything else gives AppInstall; the
        // package name is set in both cases.
        VNativeAd.Builder builder = new VNativeAd.Builder().adSource(10)
                .adType(TextUtils.isEmpty(CommonUtils.getAdvertisedPackage(view)) ? AdType.Content : AdType.AppInstall);
        builder.nativeAd(view).setPackageName(CommonUtils.getAdvertisedPackage(view));
        return builder.build();
    }

    public AdMobBannerAdapter(Context context, String appId) {
        AdMobInitializer.initialize(context.getApplicationContext(), appId);
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void requestAd(final Context context, final Bundle bundle, final ILoadCallback<VNativeAd> loadCallback, final IActionCallback<VNativeAd> actionCallback) {
        // A missing or empty unit id fails at once on the calling thread, before any view is
        // created or anything is posted.
        String unitId = bundle.getString(AdMobInitializer.admobUnitKey);
        if (TextUtils.isEmpty(unitId)) {
            loadCallback.onError(bundle, new AdException("no admob placement id", 30000));
            return;
        }
        // Width and height default to 0 when their keys are absent, which leads to the smart
        // banner size below.
        final int width = bundle.getInt(AdMobInitializer.admobWidthKey, 0);
        final int height = bundle.getInt(AdMobInitializer.admobHeightKey, 0);
        // The view is constructed on the caller's thread, but every call that configures and loads
        // it runs in the posted Runnable on the main thread.
        final NativeExpressAdView view = new NativeExpressAdView(context);
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    view.setAdUnitId(unitId);
                    new StringBuilder("admob request: width:").append(width).append("height：").append(height);
                    // Any non-positive dimension falls back to SMART_BANNER. For example, width
                    // 320 with height 0 gives a smart banner, while 320 by 50 gives a fixed
                    // AdSize(320, 50).
                    if (width <= 0 || height <= 0) {
                        view.setAdSize(AdSize.SMART_BANNER);
                    } else {
                        view.setAdSize(new AdSize(width, height));
                    }
                    view.setAdListener(new AdListener() {
                        @Override
                        public final void onAdLoaded() {
                            new StringBuilder("ExpressAd::onAdLoaded width: ").append(width).append(" height:").append(height);
                            loadCallback.onResponse(bundle, toNativeAd(view));
                        }

                        @Override
                        public final void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            new StringBuilder("ExpressAd::onAdFailedToLoad ").append(errorCode).append(" width: ").append(width).append(" height:").append(height);
                            loadCallback.onError(bundle, new AdException("admob ad error  errorCode : " + errorCode, 30000));
                        }

                        @Override
                        public final void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public final void onAdOpened() {
                            super.onAdOpened();
                            // A new VNativeAd is built around the same view here, so the object
                            // passed to onClick is not the one that was given to onResponse.
                            actionCallback.onClick(toNativeAd(view));
                        }
                    });
                    view.loadAd(new AdRequest.Builder().build());
                } catch (Exception e) {
                    // This covers only the setup and the loadAd call; errors the SDK reports later
                    // arrive through onAdFailedToLoad instead.
                    loadCallback.onError(bundle, new AdException(e));
                }
            }
        });
    }
}
