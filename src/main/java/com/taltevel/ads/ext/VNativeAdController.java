/*
 * Lets an extension network show a VNativeAd, release it and report its closing; VirgoExtManager
 * keeps one per wired source, and VNativeAd.destroy calls it.
 */
package com.taltevel.ads.ext;

import android.content.Context;

import com.taltevel.ads.CloseCallback;
import com.taltevel.ads.formats.VNativeAd;

/**
 * Shows an extension network's full-screen ads.
 */
public interface VNativeAdController {
    boolean show(Context context, VNativeAd ad);

    void destroy(VNativeAd ad);

    void setCloseCallback(VNativeAd ad, CloseCallback closeCallback);
}
