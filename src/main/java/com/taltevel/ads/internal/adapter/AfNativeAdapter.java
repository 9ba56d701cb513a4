/*
 * Requests offers from the SDK's own ad server through AdOffer. It turns the first offer returned
 * into a VNativeAd with source 7 and type AppInstall, with the offer itself as the native object
 * and its texts and image links copied over. Failures reach the load callback as an AdException
 * with code 30000 and the server's message after an af prefix.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdType;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.server.AdOffer;
import com.taltevel.ads.internal.server.AdsListener;

import java.util.List;

/**
 * Source 7: the first offer from the SDK's own ad server.
 */
public final class AfNativeAdapter implements AdNetworkAdapter<VNativeAd> {

    @Override
    public final void requestAd(Context context, final Bundle bundle, final ILoadCallback<VNativeAd> loadCallback, IActionCallback<VNativeAd> actionCallback) {
        AdOffer request = new AdOffer(context);
        request.setListener(new AdsListener() {
            @Override
            public void onSuccess(List<AdOffer> offers) {
                // Only the first offer is used; the rest of the list is dropped.
                AdOffer offer = offers.get(0);
                // Keeping the AdOffer as the native object lets VNativeAdView open its click link.
                loadCallback.onResponse(bundle, new VNativeAd.Builder().adSource(7).adType(AdType.AppInstall)
                        .nativeAd(offer).setPackageName(offer.getPkgName()).title(offer.getTitle())
                        .body(offer.getAppShortDesc()).cta(offer.getCtaBtn())
                        .icon(toUri(offer.getIconUrl())).image(toUri(offer.getBanner())).build());
            }

            @Override
            public void onFailure(String error) {
                loadCallback.onError(bundle, new AdException("af: " + error, 30000));
            }
        });
        request.fetch();
    }

    /**
     * Null or empty links become null rather than an empty Uri, which lets VNativeAdView fall back
     * from a missing image to the icon.
     */
    private static Uri toUri(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
