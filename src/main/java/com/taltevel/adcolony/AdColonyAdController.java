/*
 * Shows, destroys and hooks close events on AdColony interstitials wrapped in a VNativeAd. show
 * and destroy act only on ads whose source is 18 or 19 and whose wrapped object is an
 * AdColonyInterstitial; for any other ad they do nothing, and show returns false. setCloseCallback
 * wraps the interstitial's current listener and the SDK-wide reward listener in one
 * CompositeListener, so both keep getting events while the close callback is added.
 */
package com.taltevel.adcolony;

import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyRewardListener;
import com.taltevel.ads.CloseCallback;
import com.taltevel.ads.ext.VNativeAdController;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.loader.NativeAdCache;

public final class AdColonyAdController implements VNativeAdController {
    @Override
    public final boolean show(Context context, VNativeAd vNativeAd) {
        if (vNativeAd.getAdSource() == 18 || vNativeAd.getAdSource() == 19) {
            Object nativeAd = vNativeAd.getNativeAd();
            if (nativeAd instanceof AdColonyInterstitial) {
                AdColonyInterstitial ad = (AdColonyInterstitial) nativeAd;
                // The ad leaves the page cache before ad.show() runs, so it stays out of the cache
                // even when show returns false.
                NativeAdCache.getInstance().removeAd(vNativeAd);
                return ad.show();
            }
        }
        return false;
    }

    @Override
    public final void destroy(VNativeAd vNativeAd) {
        if (vNativeAd.getAdSource() == 18 || vNativeAd.getAdSource() == 19) {
            Object nativeAd = vNativeAd.getNativeAd();
            if (nativeAd instanceof AdColonyInterstitial) {
                ((AdColonyInterstitial) nativeAd).destroy();
            }
        }
    }

    @Override
    public final void setCloseCallback(VNativeAd vNativeAd, CloseCallback closeCallback) {
        Object nativeAd = vNativeAd.getNativeAd();
        if (nativeAd != null && nativeAd instanceof AdColonyInterstitial && closeCallback != null) {
            AdColonyInterstitial adColonyAd = (AdColonyInterstitial) nativeAd;
            AdColonyInterstitialListener originListener = adColonyAd.getListener();
            AdColonyRewardListener originRewardListener = AdColony.getRewardListener();
            ValueHolder.CompositeListener listener;
            // A listener already wrapped by an earlier call only gets its callback replaced, so
            // repeated calls never nest wrappers.
            if (originListener instanceof ValueHolder.CompositeListener) {
                listener = (ValueHolder.CompositeListener) originListener;
                listener.closeCallback = closeCallback;
            } else {
                listener = new ValueHolder.CompositeListener();
                listener.closeCallback = closeCallback;
                listener.delegate = originListener;
                listener.rewardDelegate = originRewardListener;
                adColonyAd.setListener(listener);
                // AdColony.setRewardListener is a static setter, so this replaces the reward
                // listener for the whole SDK, not just for this interstitial.
                AdColony.setRewardListener(listener);
            }

        }
    }
}
