/*
 * Callbacks for a native ad's impression and click, each given the ad.
 */
package com.taltevel.ads;

import com.taltevel.ads.formats.VNativeAd;

public interface IAdActionListener {
    void onVNativeAdImpression(VNativeAd ad);

    void onVNativeAdClick(VNativeAd ad);
}
