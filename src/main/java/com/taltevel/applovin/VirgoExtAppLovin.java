/*
 * Registers sources 13 and 14 with VirgoExtManager and hands out a new adapter creator and ad
 * controller on each request.
 */
package com.taltevel.applovin;

import android.content.Context;

import com.taltevel.ads.ext.IAdNetworkAdapterCreator;
import com.taltevel.ads.ext.IVirgoExt;
import com.taltevel.ads.ext.VNativeAdController;
import com.taltevel.ads.ext.VirgoExtManager;

public class VirgoExtAppLovin implements IVirgoExt {

    private int[] sources = new int[]{13, 14};

    @Override
    public void init(Context appContext) {
        VirgoExtManager.register(13, 14);
    }

    @Override
    public int[] supportedSources() {
        return sources;
    }

    @Override
    public IAdNetworkAdapterCreator getAdNetworkAdapterCreator(int adSource) {
        // adSource is not checked here; the creator and controller choose by the ad's own source.
        return new AppLovinAdapterCreator();
    }

    @Override
    public VNativeAdController getVNativeAdController(int adSource) {
        return new AppLovinVNativeAdController();
    }
}
