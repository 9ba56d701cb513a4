/*
 * Shows a loaded source-13 interstitial in its own activity. launch parks the VNativeAd in
 * ObjectCache under a fixed key and starts the activity. onCreate takes it back out, builds an
 * interstitial dialog bound to this activity, wires display and click to the VNativeAd, and calls
 * showAndRender. onResume arms a 3000 ms timeout for an ad that never displays. adHidden, setup
 * failures and the timeout finish the activity and call the holder's listener chain.
 */
package com.taltevel.applovin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.impl.adview.InterstitialAdDialogCreatorImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.norrorel.utils.wordcookies.utils.RequestCipher;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.config.ConfigManager;
import com.taltevel.ads.internal.loader.NativeAdCache;
import com.taltevel.ads.internal.utils.ObjectCache;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AppLovinSupportActivity extends Activity {

    /**
     * Weak self-reference passed to the SDK when the dialog is created.
     */
    private WeakReference<AppLovinSupportActivity> activityRef;
    VNativeAd nativeAd;
    private AppLovinInterstitialAdDialog interstitialDialog;
    /**
     * True once setup reaches showAndRender; onResume finishes the activity while it is false.
     */
    private boolean adShown = false;
    private Handler handler;

    public static void launch(Context ctx, VNativeAd ad) {
        Intent intent = new Intent(ctx, AppLovinSupportActivity.class);
        // Lets the activity start from a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The ad travels through ObjectCache rather than the Intent, under the key that onCreate
        // reads.
        ObjectCache.getInstance().put("VNATIVEAD", ad);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object vNativeAdObj = ObjectCache.getInstance().get("VNATIVEAD");
        handler = new Handler();
        // A missing or wrong-typed payload finishes at once without calling any close listener,
        // since there is no holder to reach.
        if (vNativeAdObj == null || !(vNativeAdObj instanceof VNativeAd)) {
            finish();
            return;
        }
        nativeAd = (VNativeAd) vNativeAdObj;
        activityRef = new WeakReference<AppLovinSupportActivity>(this);
        try {
            // Taken out of the cache as soon as it is read; onDestroy removes the key again.
            ObjectCache.getInstance().remove("VNATIVEAD");
            String sdkKey = ConfigManager.getInstance(getApplicationContext()).getSdkKey();
            if (TextUtils.isEmpty(sdkKey)) {
                finish();
                return;
            }
            AppLovinSdk sdk = AppLovinSdk.getInstance(sdkKey,
                    AppLovinSdkUtils.retrieveUserSettings(getApplicationContext()),
                    getApplicationContext());
            // A payload that is not an AppLovinAdHolder throws ClassCastException here and lands
            // in the catch below, which then finishes without calling onClose because the
            // instanceof check fails.
            AppLovinAdHolder holder = (AppLovinAdHolder) nativeAd.getNativeAd();
            final AppLovinAd ad = holder.ad;
            final AppLovinAdListenerChain listener = holder.listener;
            interstitialDialog = AppLovinInterstitialAd.create(sdk, activityRef.get());

            // Clear the dialog creator's cached reference and reset field "p" via reflection
            if (interstitialDialog.isShowing()) {
                // Any reflection failure is only printed; setup carries on to wiring the listeners
                // and showing.
                try {
                    InterstitialAdDialogCreatorImpl creator = new InterstitialAdDialogCreatorImpl();
                    Field field = RequestCipher.findField(creator, "b");
                    WeakReference<?> reference = (WeakReference<?>) field.get(creator);
                    reference.clear();
                    field = RequestCipher.findField(interstitialDialog, "p");
                    boolean useExtendedHardwareAcceleration = (boolean) field.get(interstitialDialog);
                    field.set(interstitialDialog, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    // Checked by finishRunnable; once this is true, the timeout no longer closes
                    // the activity.
                    adDisplayed = true;
                    if (nativeAd != null) {
                        nativeAd.onImpression();
                    }
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    // Normal close: finish first, then report the close through the holder's
                    // chain.
                    finish();
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            });

            interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    if (nativeAd != null) {
                        nativeAd.onClick();
                    }

                }
            });
            // Set before showAndRender so the onResume that follows onCreate arms the timeout
            // instead of finishing.
            adShown = true;
            // The ad leaves the shared cache only once it is about to be shown.
            NativeAdCache.getInstance().removeAd(nativeAd);
            // The page id, as a string, is passed as the placement for this show.
            interstitialDialog.showAndRender(ad, String.valueOf(nativeAd.getPageId()));
        } catch (Exception e) {
            // Any setup failure finishes the activity and, where the payload holds one, tells the
            // listener chain the ad is closed.
            finish();
            if (nativeAd.getNativeAd() instanceof AppLovinAdHolder && ((AppLovinAdHolder) nativeAd.getNativeAd()).listener != null) {
                ((AppLovinAdHolder) nativeAd.getNativeAd()).listener.onClose();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!adShown) {
            Log.d("ad_sdk","AppLovinSupportActivity finish . AppLovinAd don't  invoke  showAndRender method ");
            finish();
        } else {
            // With onResume at t=0, an adDisplayed at t=1200 ms makes the run at t=3000 ms return;
            // with no display by then, it finishes and reports the close.
            handler.postDelayed(finishRunnable, 3000);
        }
    }
    /**
     * Set by the display listener; distinct from adShown, which only means showAndRender was
     * reached.
     */
    boolean adDisplayed = false;
    /**
     * If the ad has not displayed by now, clear the creator's cached reference, finish and tell
     * the listener chain the ad is closed. A reflection failure is only logged and does not stop
     * the finish.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (adDisplayed){
                return;
            }
            try {
                InterstitialAdDialogCreatorImpl creator = new InterstitialAdDialogCreatorImpl();
                Field field = RequestCipher.findField(creator, "b");
                WeakReference<?> reference = (WeakReference<?>) field.get(creator);
                reference.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLovinSupportActivity.this.finish();
            if (nativeAd != null && nativeAd.getNativeAd() instanceof AppLovinAdHolder && ((AppLovinAdHolder) nativeAd.getNativeAd()).listener != null) {
                ((AppLovinAdHolder) nativeAd.getNativeAd()).listener.onClose();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the key even when onCreate finished early on a wrong-typed payload and left it in
        // place.
        ObjectCache.getInstance().remove("VNATIVEAD");
        adDisplayed =false;
        adShown = false;
        // Stops a pending timeout so it cannot run after destruction.
        handler.removeCallbacks(finishRunnable);
        if (nativeAd != null) {
            // Releases the VNativeAd; nulling it also keeps the display and click listeners from
            // touching it.
            nativeAd.destroy();
            nativeAd = null;
        }
        if (interstitialDialog != null) {
            interstitialDialog.setAdDisplayListener(null);
            interstitialDialog.setAdClickListener(null);
        }
        if (activityRef != null) {
            activityRef.clear();
        }
    }
}
