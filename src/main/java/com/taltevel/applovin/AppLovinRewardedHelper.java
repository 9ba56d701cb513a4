/*
 * Displays a preloaded source-14 rewarded ad inside a helper activity and relays its display,
 * click and close events to the VNativeAd and its listener chain. showRewardedAd stores the show's
 * handler and close listener in static fields and starts AdSupporyActivity. That activity's
 * onCreate calls the SDK's show, and its onResume arms a 4000 ms timeout. Either adHidden or, if
 * the ad never displays, finishRunnable finishes the activity and calls onClose. adShowing is the
 * shared flag that decides which of the two does the cleanup.
 */
package com.taltevel.applovin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.taltevel.ads.CloseCallback;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.loader.NativeAdCache;
import com.taltevel.ads.internal.utils.AdSupporyActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Shows source-14 rewarded ads from an AdSupporyActivity. All state is static, so only one show is
 * tracked at a time; a new show replaces the handler, closeListener and activityRef.
 */
public final class AppLovinRewardedHelper {

    /**
     * Main-looper handler of the latest show; finishRunnable is posted and removed on it.
     */
    static Handler handler;
    /**
     * Set true by adDisplayed and back to false by adHidden; while it is true, the timeout does
     * nothing.
     */
    static boolean adShowing = false;

    /**
     * Finishes the helper activity and tells the show's listener the ad is closed if the ad has
     * not displayed. While adShowing is true it does nothing and leaves cleanup to adHidden.
     */
    static Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (adShowing) {
                return;
            }
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.finish();
                    activityRef.clear();
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            }
            // Drops any other queued copies of this runnable, such as one posted by a second
            // onResume.
            if (handler != null) {
                handler.removeCallbacks(finishRunnable);
            }
            adShowing = false;
        }
    };

    /**
     * The listener chain of the show in progress, told by finishRunnable when the ad never displays.
     */
    static CloseCallback closeListener;

    /**
     * Weak, so this static field does not hold the finished helper activity; adHidden and
     * finishRunnable both finish it through here.
     */
    static WeakReference<Activity> activityRef;

    /**
     * Routes the caller's close callback into the rewarded holder's chain; ads of another source
     * or payload type are left untouched.
     */
    public static void setAdListener(VNativeAd ad, CloseCallback listener) {
        int adSource = ad.getAdSource();
        if (adSource != 14) {
            return;
        }
        Object object = ad.getNativeAd();
        if (object instanceof AppLovinRewardedHolder) {
            final AppLovinRewardedHolder rewarded = (AppLovinRewardedHolder) object;
            rewarded.listener.setDelegate(listener);
        }
    }

    public static boolean showRewardedAd(Context ctx, final VNativeAd ad) {
        // The ad leaves the cache before any check, so even an ad that is rejected below or is not
        // ready is no longer cached.
        NativeAdCache.getInstance().removeAd(ad);
        int adSource = ad.getAdSource();
        if (adSource != 14) {
            return false;
        }
        Object object = ad.getNativeAd();
        if (!(object instanceof AppLovinRewardedHolder)) {
            return false;
        }
        final AppLovinRewardedHolder holder = (AppLovinRewardedHolder) object;
        final AppLovinIncentivizedInterstitial rewardedAd = holder.rewardedAd;
        final AppLovinAdListenerChain listener = holder.listener;
        // When the preloaded ad is not ready, nothing is started, no listener is called and false
        // is returned.
        if (rewardedAd.isAdReadyToDisplay()) {
            handler = new Handler(Looper.getMainLooper());
            closeListener = listener;
            // Show from a helper activity that is finished if the ad is not displayed in time
            AdSupporyActivity.start(ctx, new AdSupporyActivity.LifecycleCallback() {
                @Override
                public void onCreate(Activity activity) {
                    // Stored before show so adHidden can finish this activity when the ad closes.
                    activityRef = new WeakReference<Activity>(activity);
                    rewardedAd.show(activity, new AppLovinAdRewardListener() {
                        @Override
                        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {

                        }

                        @Override
                        public void userOverQuota(AppLovinAd appLovinAd, Map map) {

                        }

                        @Override
                        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {

                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {

                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

                        }
                    }, new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {

                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {

                        }
                    }, new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            // Marks the ad as on screen so a timeout that fires later returns
                            // without finishing the activity, then counts the impression.
                            adShowing = true;
                            ad.onImpression();
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            // Normal close path: finish the helper activity, cancel the timeout
                            // and reset the flag so the next show starts clear, then report the
                            // close.
                            if (activityRef != null) {
                                Activity activity = activityRef.get();
                                if (activity != null) {
                                    activity.finish();
                                    activityRef.clear();
                                }
                            }
                            if (handler != null) {
                                handler.removeCallbacks(finishRunnable);
                            }
                            adShowing = false;
                            if (listener != null) {
                                listener.onClose();
                            }

                        }
                    }, new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            ad.onClick();
                        }
                    });
                }

                @Override
                public void onResume(Activity activity) {
                    // With onResume at t=0 and adDisplayed at t=1500 ms, the run at t=4000 ms
                    // returns early; with no display, it finishes the activity and calls onClose.
                    handler.postDelayed(finishRunnable, 4000);
                }

                @Override
                public void onPause(Activity activity) {

                }

                @Override
                public void onDestroy(Activity activity) {

                }
            });
            // True means the helper activity was started, not that the ad displayed.
            return true;
        }
        return false;
    }
}
