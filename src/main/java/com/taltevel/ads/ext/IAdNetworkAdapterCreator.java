/*
 * Per-ad factory an extension supplies: the adapter that loads a configured ad, plus that ad's
 * request parameters.
 */
package com.taltevel.ads.ext;

import android.os.Bundle;

import com.taltevel.ads.internal.adapter.AdNetworkAdapter;
import com.taltevel.ads.internal.model.VPage;

public interface IAdNetworkAdapterCreator {
    AdNetworkAdapter getAdapter(VPage.VAd ad);

    Bundle getRequestParams(VPage.VAd ad);
}
