/*
 * Routes close callbacks and show requests by ad source. Source 13 uses the interstitial holder
 * and AppLovinSupportActivity, source 14 goes to AppLovinRewardedHelper, and other sources are
 * ignored.
 */
package com.taltevel.applovin;

import android.content.Context;

import com.taltevel.ads.CloseCallback;
import com.taltevel.ads.ext.VNativeAdController;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.loader.NativeAdCache;

public final class AppLovinVNativeAdController implements VNativeAdController {

    @Override
    public final void setCloseCallback(VNativeAd ad, CloseCallback listener) {
        int adSource = ad.getAdSource();
        if (adSource == 13) {
            if (ad.getAdSource() == 13) {
                Object object = ad.getNativeAd();
                // The callback is attached only when the payload is an AppLovinAdHolder with a
                // listener chain; otherwise it is dropped.
                if (object != null && object instanceof AppLovinAdHolder) {
                    final AppLovinAdHolder holder = (AppLovinAdHolder) object;
                    if (holder.listener != null) {
                        holder.listener.setDelegate(listener);
                    }
                }

            }
        } else if (adSource == 14) {
            AppLovinRewardedHelper.setAdListener(ad, listener);
        }
    }

    @Override
    public final boolean show(Context ctx, VNativeAd ad) {
        boolean result = false;
        int adSource = ad.getAdSource();
        if (adSource == 13) {
            NativeAdCache.getInstance().removeAd(ad);
            if (ad.getAdSource() == 13) {
                // Returns true once the activity is launched, before the ad is known to display;
                // failures show up later through the listener chain.
                AppLovinSupportActivity.launch(ctx, ad);
                result = true;
            }

        } else if (adSource == 14) {
            // False when the rewarded ad is not ready or its payload is not a rewarded holder.
            result = AppLovinRewardedHelper.showRewardedAd(ctx, ad);
        }
        return result;
    }

    @Override
    public final void destroy(VNativeAd vNativeAd) {
    }

}
