/*
 * Reports client facts on demand from one shared instance, looking the context up through AppUtils
 * on every call, so nothing is cached and results follow any context set later.
 */
package com.taltevel.ads.internal.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The client part of a request: this app and its install.
 */
public final class ClientInfo {
    private static final ClientInfo instance = new ClientInfo();

    public static ClientInfo getInstance() {
        return instance;
    }

    private static Context context() {
        return AppUtils.getContext();
    }

    public int getVersionCode() {
        return AppUtils.getVersionCode(context());
    }

    public String getVersionName() {
        return AppUtils.getVersionName(context());
    }

    public String getPackageName() {
        return context().getPackageName();
    }

    public String getSdkVersion() {
        // Same source as getApiLevel, the running platform's SDK_INT, here as a string.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getAppName() {
        // String.valueOf keeps a null label from escaping, returning the text "null" instead.
        return String.valueOf(context().getApplicationInfo().loadLabel(context().getPackageManager()));
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceId() {
        return AppUtils.getAndroidId(context());
    }
}
