/*
 * Plugs AdColony support into the extension manager for ad sources 18 and 19. init registers both
 * sources. The creator and controller getters ignore their source argument and return a new
 * instance on every call.
 */
package com.taltevel.adcolony;

import android.content.Context;

import com.taltevel.ads.ext.IAdNetworkAdapterCreator;
import com.taltevel.ads.ext.IVirgoExt;
import com.taltevel.ads.ext.VNativeAdController;
import com.taltevel.ads.ext.VirgoExtManager;

public class VirgoExtAdColony implements IVirgoExt {
    private int[] sources = new int[]{18, 19};
    @Override
    public void init(Context context) {
        VirgoExtManager.register(18, 19);
    }

    @Override
    public int[] supportedSources() {
        return sources;
    }

    @Override
    public IAdNetworkAdapterCreator getAdNetworkAdapterCreator(int source) {
        return new AdColonyAdapterCreator();
    }

    @Override
    public VNativeAdController getVNativeAdController(int source) {
        return new AdColonyAdController();
    }
}
