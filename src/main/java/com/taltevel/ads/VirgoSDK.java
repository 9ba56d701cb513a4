/*
 * Sets up the ad SDK from the Application and holds the process-wide context, channel and client
 * info callback. init stores the application context and sets the channel. It then starts a
 * background task that clears the cached config when the app's version code has grown, and loads
 * device info. Next it wires a config listener that initializes AdMob with the current app id on
 * each config change, and sets up request queues, image loading, lifecycle and state tracking, the
 * view factory and extensions.
 */
package com.taltevel.ads;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.taltevel.ads.ext.VirgoExtManager;
import com.taltevel.ads.internal.adapter.AdMobInitializer;
import com.taltevel.ads.internal.config.ConfigManager;
import com.taltevel.ads.internal.helper.NativeAdHelper;
import com.taltevel.ads.internal.lifecycle.AppLifecycleTracker;
import com.taltevel.ads.internal.monitor.AppStateMonitor;
import com.taltevel.ads.internal.network.NativeImageVolley;
import com.taltevel.ads.internal.track.TrackManager;
import com.taltevel.ads.internal.ui.DefaultViewController;
import com.taltevel.ads.internal.ui.UiManager;
import com.taltevel.ads.internal.ui.ViewController;
import com.taltevel.ads.internal.ui.ViewFactory;
import com.taltevel.ads.internal.utils.AppUtils;
import com.taltevel.ads.internal.utils.DeviceInfo;
import com.taltevel.ads.internal.utils.SharedPrefs;
import com.taltevel.ads.internal.utils.TaskExecutor;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

public class VirgoSDK {

    /**
     * Set by init and null until then; NativeAdPlacement.loadAd() reads it.
     */
    static Context context;
    private static String channel = "B0";
    private static ClientInfoCallBack clientInfoCallBack;

    public static void init(Application application ,String channelName) {

        context = application.getApplicationContext();

        // An empty channel name keeps the default channel "B0".
        if (!TextUtils.isEmpty(channelName)) {
            channel = channelName;
        }
        AppUtils.init();
        TextUtils.equals("B0", channel);
        // The version check runs off the calling thread, so init can return, and later setup can
        // run, before it finishes.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int storedVersionCode = SharedPrefs.getInstance(context).getInt("versionCode");
                int versionCode = AppUtils.getVersionCode(context);
                // Example: updating from version code 5 to 6 gives 5 < 6, so the config is cleared
                // and 6 is stored; a later start with 6 stored does nothing.
                if (storedVersionCode < versionCode) {
                    ConfigManager.getInstance(context).clear();
                    SharedPrefs.getInstance(context).putInt("versionCode", versionCode);
                }
                DeviceInfo.getInstance().load();
            }
        });
        final ConfigManager.ConfigListener listener = new ConfigManager.ConfigListener() {
            @Override
            public void onConfigChanged() {
                // Each config change re-runs AdMob initialization with the app id from the current
                // config.
                AdMobInitializer.initialize(context, ConfigManager.getInstance(context).getAdMobAppId());
            }
        };
        ConfigManager.getInstance(context).setConfigListener(listener);
        CommonUtils.initAdRequestQueue(context);
        NativeImageVolley.init(context);
        AppLifecycleTracker.init(application);
        AppUtils.setup(context);
        UiManager.getInstance(context).setViewFactory(new ViewFactory() {
            @Override
            public ViewController createController() {
                return new DefaultViewController();
            }
        });
        AppStateMonitor.init(application);
        NativeAdHelper.initialize();
        // Extensions are initialized last, after the context field and the managers above are set
        // up.
        VirgoExtManager.init(context);
    }

    public static Context getContext() {
        return context;
    }

    public static void setTracker(Tracker tracker) {
        TrackManager.getInstance().setTracker(tracker);
    }


    public static String getChannel() {
        return channel;
    }

    public static void setClientInfoCallBack(ClientInfoCallBack callBack) {
        clientInfoCallBack = callBack;
    }

    public static ClientInfoCallBack getClientInfoCallBack() {
        return clientInfoCallBack;
    }
}
