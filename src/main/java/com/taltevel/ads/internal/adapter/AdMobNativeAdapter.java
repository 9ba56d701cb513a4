/*
 * Requests AdMob native ads of the app install or content format and converts the SDK objects into
 * VNativeAd values. The constructor first triggers the shared SDK initialization. requestAd checks
 * the placement id from the Bundle, then posts an AdMobNativeLoader to the main-thread handler.
 * That loader builds the AdLoader, reads skipImageUrls from this adapter, and calls toNativeAd
 * when an ad arrives.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdType;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.helper.NativeAdHelper;

public final class AdMobNativeAdapter implements AdNetworkAdapter<VNativeAd> {
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * AdMobNativeLoader reads this flag: when it is false, the loader asks the SDK to return URLs
     * for image assets. toNativeAd itself does not look at it.
     */
    boolean skipImageUrls;

    /** Wraps a loaded AdMob native ad; returns null for unsupported ad formats. */
    static VNativeAd toNativeAd(NativeAd nativeAd) {
        // Only the two handled ad classes produce a wrapper, and any other NativeAd gives null.
        // AdMobNativeLoader passes only non-null NativeAppInstallAd or NativeContentAd values, so
        // its calls get a non-null result.
        VNativeAd.Builder builder = new VNativeAd.Builder().adSource(4);
        VNativeAd result;
        if (nativeAd instanceof NativeAppInstallAd) {
            NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
            // The package name comes from NativeAdHelper and is stored on the builder after the
            // text and images are copied.
            String packageName = NativeAdHelper.getPackageName(appInstallAd);
            builder.adType(AdType.AppInstall).nativeAd(appInstallAd);
            // Each text asset is copied only when present; an absent asset leaves that builder
            // field unset.
            if (appInstallAd.getCallToAction() != null) {
                builder.cta(appInstallAd.getCallToAction().toString());
            }
            if (appInstallAd.getBody() != null) {
                builder.body(appInstallAd.getBody().toString());
            }
            if (appInstallAd.getHeadline() != null) {
                builder.title(appInstallAd.getHeadline().toString());
            }
            if (appInstallAd.getIcon() != null && appInstallAd.getIcon().getUri() != null) {
                builder.icon(appInstallAd.getIcon().getUri());
            }
            // Only the first image is kept; an empty or null list leaves the image unset.
            if (appInstallAd.getImages() != null && appInstallAd.getImages().size() > 0) {
                builder.image(appInstallAd.getImages().get(0).getUri());
            }
            builder.setPackageName(packageName);
            result = builder.build();
        } else if (nativeAd instanceof NativeContentAd) {
            NativeContentAd contentAd = (NativeContentAd) nativeAd;
            builder.adType(AdType.Content).nativeAd(contentAd);
            if (contentAd.getCallToAction() != null) {
                builder.cta(contentAd.getCallToAction().toString());
            }
            if (contentAd.getBody() != null) {
                builder.body(contentAd.getBody().toString());
            }
            if (contentAd.getHeadline() != null) {
                builder.title(contentAd.getHeadline().toString());
            }
            // content ads have a logo instead of an app icon
            if (contentAd.getLogo() != null && contentAd.getLogo().getUri() != null) {
                builder.icon(contentAd.getLogo().getUri());
            }
            if (contentAd.getImages() != null && contentAd.getImages().size() > 0) {
                builder.image(contentAd.getImages().get(0).getUri());
            }
            result = builder.build();
        } else {
            result = null;
        }
        return result;
    }

    public AdMobNativeAdapter(Context context, String appId, boolean skipImageUrls) {
        AdMobInitializer.initialize(context.getApplicationContext(), appId);
        this.skipImageUrls = skipImageUrls;
    }

    @Override
    public final void requestAd(Context context, Bundle bundle, ILoadCallback<VNativeAd> loadCallback, IActionCallback<VNativeAd> actionCallback) {
        String unitId = bundle.getString(AdMobInitializer.admobUnitKey);
        // An empty or missing unit id fails synchronously on the caller's thread; otherwise the
        // load starts later when the main thread runs the loader.
        if (TextUtils.isEmpty(unitId)) {
            loadCallback.onError(bundle, new AdException("no admob placement id", 30000));
        } else {
            this.handler.post(new AdMobNativeLoader(this, context, unitId, loadCallback, bundle, actionCallback));
        }
    }
}
