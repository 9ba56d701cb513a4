/*
 * Picks the adapter for an ad by its source number: 13 gives the interstitial adapter, 14 the
 * rewarded one, and any other source null. It supplies no extra request parameters.
 */
package com.taltevel.applovin;

import android.os.Bundle;

import com.taltevel.ads.ext.IAdNetworkAdapterCreator;
import com.taltevel.ads.internal.adapter.AdNetworkAdapter;
import com.taltevel.ads.internal.model.VPage;

public final class AppLovinAdapterCreator implements IAdNetworkAdapterCreator {

    @Override
    public final AdNetworkAdapter getAdapter(VPage.VAd ad) {
        int adSource = ad.getAdSource();
        AdNetworkAdapter adapter = null;
        if (adSource == 13) {
            adapter = new AppLovinInterstitialAdapter();
        } else if (adSource == 14) {
            adapter = new AppLovinRewardedAdapter();
        }
        return adapter;
    }

    @Override
    public final Bundle getRequestParams(VPage.VAd ad) {
        return null;
    }
}
