package com.taltevel.ads.ext;

import android.content.Context;

/**
 * An ad network added to the SDK: it registers the sources it serves in init.
 */
public interface IVirgoExt {
    void init(Context context);

    int[] supportedSources();

    IAdNetworkAdapterCreator getAdNetworkAdapterCreator(int adSource);

    VNativeAdController getVNativeAdController(int adSource);
}
