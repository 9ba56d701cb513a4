// Stands in for the AppLovin SDK (7.x/8.x API): AppLovinInterstitialAd.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.impl.adview.InterstitialAdDialogCreatorImpl;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
        return new InterstitialAdDialogCreatorImpl().createInterstitialAdDialog(activity);
    }
}
