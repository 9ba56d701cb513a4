// Stands in for Google Mobile Ads (AdMob): formats.NativeAppInstallAd.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(String adUnitId) {
        super(adUnitId);
    }

    @Override
    public CharSequence getCallToAction() {
        return "Install";
    }

    /**
     * Always null here; AdMob returns the served app icon.
     */
    public Image getIcon() {
        return null;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
