/*
 * Sets up process-wide services when the app starts: crash reporting, an ads SDK, billing, game
 * data, sound preloading, and attribution and event tracking. attachBaseContext stores the
 * singleton and installs MultiDex before onCreate runs, so getInstance() returns null until then.
 * onCreate preloads the sounds and music and turns the saved sound and music toggles into volumes.
 * It then registers the app as a preference listener, so onKeyChanged keeps those volumes in step
 * afterwards. registerActivityLifecycleCallbacks is overridden to filter callbacks by the class
 * name of the callback.
 */
package com.norrorel.utils.wordcookies;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdSettings;
import com.sleepykitty.wordchoco.R;
import com.taltevel.ads.VirgoSDK;
import com.norrorel.utils.wordcookies.analytics.AppsFlyerTracker;
import com.norrorel.utils.wordcookies.analytics.AttributionHelper;
import com.norrorel.utils.wordcookies.analytics.EventTracker;
import com.norrorel.utils.wordcookies.ad.HotStartMonitor;
import com.norrorel.utils.wordcookies.billing.BillingManager;
import com.norrorel.utils.wordcookies.billing.checkout.CheckoutConnector;
import com.norrorel.utils.wordcookies.data.GameDataProvider;
import com.norrorel.utils.wordcookies.sound.SoundManager;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

import io.fabric.sdk.android.Fabric;

import org.solovyev.android.checkout.Billing;

import java.util.HashMap;
import java.util.Map;

public class App extends Application implements GamePreferences.KeyChangeCallback {
    /**
     * Bound to the main looper, so periodicTask always runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // Re-posts itself at the interval given by AttributionHelper.
    private Runnable periodicTask = new Runnable() {
        @Override
        public final void run() {
            // The task only reschedules itself, and nothing in this class removes it, so once
            // posted in onCreate it repeats for the life of the process.
            mainHandler.postDelayed(periodicTask, AttributionHelper.getReportInterval());
        }
    };

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate, so getInstance() is already non-null when content
        // providers and onCreate run.
        instance = this;
        MultiDex.install(this);
    }

    /**
     * This field initializer runs when the object is constructed, before attachBaseContext; the
     * public key is read from CheckoutConnector only when the library calls getPublicKey.
     */
    private Billing billingCheckout = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        public final String getPublicKey() {
            return CheckoutConnector.getPublicKey();
        }
    });

    /**
     * On success the conversion map goes to AttributionHelper; on failure only the error text is
     * passed on.
     */
    private AppsFlyerConversionListener appsFlyerListener = new AppsFlyerConversionListener() {
        @Override
        public final void onInstallConversionDataLoaded(Map<String, String> map) {
            AttributionHelper.handleAttribution(map);
        }

        @Override
        public final void onInstallConversionFailure(String s) {
            AttributionHelper.reportAttributionError(s);
        }
    };

    public final Billing getBillingCheckout() {
        return billingCheckout;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        VirgoSDK.init(this, "B0");

        BillingManager.getInstance().refreshIfNeeded(false);

        GameDataProvider.init(this);

        SoundManager soundManager = SoundManager.getInstance();
        int[] sounds = {
                R.raw.click_letter,
                R.raw.completed,
                R.raw.correct,
                R.raw.daily_reward,
                R.raw.error,
                R.raw.find_extra_word,
                R.raw.gold,
                R.raw.hint,
                R.raw.level_up,
                R.raw.menu_button_click,
                R.raw.open_extra_word,
                R.raw.repeat,
                R.raw.shuffle,
                R.raw.special_level,
                R.raw.star,
                R.raw.stimulate,
                R.raw.wrong
        };
        // Every effect is handed to the SoundManager up front with the application context; music
        // goes through a separate preload call below.
        for (int sound : sounds) {
            soundManager.preloadSound(this, sound);
        }

        int[] musics = {
                R.raw.bgm_a,
                R.raw.bgm_b,
        };
        for (int music : musics) {
            soundManager.preloadMusic(this, music);
        }

        // Muting is done with volume 0, so the sounds stay loaded. onKeyChanged applies the
        // same rule and must stay in step with this.
        boolean isSoundOpen = GamePreferences.getInstance().getBooleanDefault("setting_sound_status");
        SoundManager.getInstance().setSoundVolume(isSoundOpen ? 1.0f : 0.0f);
        boolean isBgmOpen = GamePreferences.getInstance().getBooleanDefault("setting_bgm_status");
        SoundManager.getInstance().setMusicVolume(isBgmOpen ? 1.0f : 0.0f);

        AttributionHelper.scheduleReport(this);
        EventTracker.getInstance(instance).reportDefaults();
        mainHandler.post(periodicTask);

        AppsFlyerTracker.getInstance();
        AppsFlyerLib.getInstance();
        // The conversion listener is registered before the trackEvent call below.
        AppsFlyerLib.registerConversionListener(appsFlyerListener);
        // Tracks an event with a null name and null values.
        AppsFlyerLib.getInstance().trackEvent(this, null, null);

        // Later changes to the two keys reach onKeyChanged only after this call.
        GamePreferences.getInstance().registerListener(this);

        HotStartMonitor.instance.registerCallbacks(this);

        AdSettings.addTestDevice("7e01b8a1f38320c075bb7cf5df44336a");
    }

    // AppsFlyer's lifecycle callbacks are not registered; a single event is reported instead.
    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        // A null callback yields a null name, which TextUtils.isEmpty treats as empty, so it falls
        // through to super.
        String className = callback == null || callback.getClass() == null ? null : callback.getClass().getName();
        // Matching is by package prefix only, so any class whose name begins with com.appsflyer is
        // dropped, and each drop sends one more report_activity event.
        if (!TextUtils.isEmpty(className) && className.startsWith("com.appsflyer")) {
            AppsFlyerLib.getInstance().trackEvent(this, "report_activity", new HashMap<>());
        } else {
            super.registerActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public final void onKeyChanged(GamePreferences.Key<?> key) {
        // Only these two keys change anything, and any other key is ignored; the value is read
        // back from preferences rather than from the key object.
        if (key.matches("setting_sound_status")) {
            boolean isSoundOpen = GamePreferences.getInstance().getBooleanDefault("setting_sound_status");
            SoundManager.getInstance().setSoundVolume(isSoundOpen ? 1.0f : 0.0f);
        } else if (key.matches("setting_bgm_status")) {
            boolean isBgmOpen = GamePreferences.getInstance().getBooleanDefault("setting_bgm_status");
            SoundManager.getInstance().setMusicVolume(isBgmOpen ? 1.0f : 0.0f);
        }
    }
}
