// Stands in for the AppLovin SDK (7.x/8.x API): AppLovinIncentivizedInterstitial; a preload fills with a placeholder video.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdScreen;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;

    public AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
    }

    public void preload(AppLovinAdLoadListener listener) {
        // Every preload fills on the next main-loop turn and failedToReceiveAd is never called;
        // the real SDK loads from its servers and can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            ad = new AppLovinAd();
            listener.adReceived(ad);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /** Closing the placeholder counts as a full view, so the reward is verified before adHidden. */
    public void show(Activity activity, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        ad = null;
        AdScreen.show(activity, "AppLovin rewarded video", () -> clickListener.adClicked(shown), () -> {
            playbackListener.videoPlaybackEnded(shown, 100, true);
            rewardListener.userRewardVerified(shown, new HashMap<String, String>());
            displayListener.adHidden(shown);
        });
        displayListener.adDisplayed(shown);
        playbackListener.videoPlaybackBegan(shown);
    }
}
