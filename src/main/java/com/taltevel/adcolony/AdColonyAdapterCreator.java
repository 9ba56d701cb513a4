/*
 * Builds the AdColony adapter for a configured ad and puts its placement id under the zone id key
 * that the adapter reads.
 */
package com.taltevel.adcolony;

import android.os.Bundle;

import com.taltevel.ads.ext.IAdNetworkAdapterCreator;
import com.taltevel.ads.internal.adapter.AdNetworkAdapter;
import com.taltevel.ads.internal.model.VPage;

final class AdColonyAdapterCreator implements IAdNetworkAdapterCreator {
    @Override
    public AdNetworkAdapter getAdapter(VPage.VAd vAd) {
        // Only source 18 gets the non-rewarded adapter; every other source, such as 19, gets the
        // rewarded one.
        if (vAd.getAdSource() == 18) {
            return new AdColonyAdapter(false);
        } else {
            return new AdColonyAdapter(true);
        }
    }

    @Override
    public Bundle getRequestParams(VPage.VAd vAd) {
        Bundle params = new Bundle();
        params.putString(AdColonyAdapter.ZONE_ID_KEY, vAd.getPlacementId());
        return params;
    }
}
