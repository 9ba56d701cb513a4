/*
 * Creates a VirgoExtAppLovin and a VirgoExtAdColony on each init call and initialises both. For
 * each source they support, it wires the adapter creator into AdNetworkManager and the controller
 * into a table, but only if register() marked that source beforehand. So register must run before
 * init: a source registered later is not served until init runs again, and that call initialises
 * both extensions again.
 */
package com.taltevel.ads.ext;

import android.content.Context;
import android.util.SparseArray;

import com.taltevel.adcolony.VirgoExtAdColony;
import com.taltevel.applovin.VirgoExtAppLovin;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts the extensions. A source an extension supports is served once its init registers it.
 */
public final class VirgoExtManager {
    private static final Set<Integer> registered = new HashSet<>();
    private static final SparseArray<VNativeAdController> controllers = new SparseArray<>();

    public static synchronized void init(Context context) {
        IVirgoExt[] exts = {new VirgoExtAppLovin(), new VirgoExtAdColony()};
        for (IVirgoExt ext : exts) {
            ext.init(context);
            for (int adSource : ext.supportedSources()) {
                if (registered.contains(adSource)) {
                    AdNetworkManager.INSTANCE.register(adSource, ext.getAdNetworkAdapterCreator(adSource));
                    // A later init replaces the controller stored for the source.
                    controllers.put(adSource, ext.getVNativeAdController(adSource));
                }
            }
        }
    }

    public static synchronized void register(int... adSources) {
        for (int adSource : adSources) {
            registered.add(adSource);
        }
    }

    public static synchronized VNativeAdController getVNativeAdController(int adSource) {
        return controllers.get(adSource);
    }
}
