// Stands in for the AppLovin SDK (7.x/8.x API): its internal InterstitialAdDialogCreatorImpl, with the field "b" the SDK clears.
package com.applovin.impl.adview;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAdDialog;

import java.lang.ref.WeakReference;

public class InterstitialAdDialogCreatorImpl {
    /** The activity of the last dialog made, kept for every creator. */
    private static WeakReference<Activity> b = new WeakReference<>(null);

    public AppLovinInterstitialAdDialog createInterstitialAdDialog(Activity activity) {
        b = new WeakReference<>(activity);
        return new AppLovinInterstitialAdDialog(activity);
    }
}
