// Stands in for the AppLovin SDK (7.x/8.x API): AppLovinInterstitialAdDialog; showing puts up a placeholder screen.
package com.applovin.adview;

import android.app.Activity;
import android.app.Dialog;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.google.android.gms.ads.AdScreen;

public class AppLovinInterstitialAdDialog {
    private final Activity activity;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private Dialog dialog;

    public AppLovinInterstitialAdDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /**
     * Nothing of the ad is rendered: it is only handed back to the listeners, and the placement
     * only goes into the text passed to AdScreen.show.
     */
    public void showAndRender(AppLovinAd ad, String placement) {
        dialog = AdScreen.show(activity, "AppLovin interstitial " + placement, () -> {
            if (clickListener != null) {
                clickListener.adClicked(ad);
            }
        }, () -> {
            if (displayListener != null) {
                displayListener.adHidden(ad);
            }
        });
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }
}
