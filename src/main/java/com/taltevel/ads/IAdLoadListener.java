/*
 * Receives a load's result: the loaded ads, or the AdException that stopped it.
 */
package com.taltevel.ads;

import com.taltevel.ads.formats.VNativeAd;

import java.util.List;

public interface IAdLoadListener {
    void onAdLoaded(List<VNativeAd> ads);

    void onError(AdException error);
}
