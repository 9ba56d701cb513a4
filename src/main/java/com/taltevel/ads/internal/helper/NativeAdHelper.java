package com.taltevel.ads.internal.helper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

/**
 * Facts about network ads that their public API does not give.
 */
public final class NativeAdHelper {

    /** Nothing to prepare while no network needs it. */
    public static void initialize() {
    }

    /** The package an app-install ad advertises: AdMob's API names none, so it is unknown. */
    public static String getPackageName(NativeAppInstallAd ad) {
        return null;
    }
}
