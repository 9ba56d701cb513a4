package com.taltevel.ads.ext;

import android.util.SparseArray;

/**
 * Adapter creators of the networks the extensions add, by ad source.
 */
public enum AdNetworkManager {
    INSTANCE;

    private final SparseArray<IAdNetworkAdapterCreator> creators = new SparseArray<>();

    public synchronized void register(int adSource, IAdNetworkAdapterCreator creator) {
        creators.put(adSource, creator);
    }

    public synchronized IAdNetworkAdapterCreator getAdNetworkAdapterCreator(int adSource) {
        return creators.get(adSource);
    }
}
