/*
 * Answers questions about the app and device from a Context, each method turning a lookup failure
 * into a neutral value: zero, an empty string or false. A static context is kept for other
 * utilities: init copies VirgoSDK's context, setup stores an application context, and getContext
 * falls back to VirgoSDK when neither has run.
 */
package com.taltevel.ads.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.taltevel.ads.VirgoSDK;

import java.net.NetworkInterface;

/**
 * The SDK's facts about the app and the device.
 */
public final class AppUtils {
    private static Context context;

    /** Takes the context VirgoSDK.init has just set. */
    public static void init() {
        context = VirgoSDK.getContext();
    }

    public static void setup(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static long getInstallTime(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            // Only existence matters: the lookup result is discarded and the not-found exception
            // gives false.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Google's advertising id needs Play services, which this build lacks: sent empty. */
    public static String getAdvertisingId(Context ctx) {
        return "";
    }

    public static String getAndroidId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings may yield null, which is mapped to an empty string so this method never returns
        // null.
        return id != null ? id : "";
    }

    public static String getMacAddress(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            byte[] mac = networkInterface != null ? networkInterface.getHardwareAddress() : null;
            // A missing interface and a null hardware address both give an empty string, as does
            // any exception below.
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lower-case hex digits joined by colons, so bytes 0x02 and
                // 0xAB give "02:ab"; a negative Java byte still prints as two digits.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Empty without the phone-state permission. */
    public static String getImei(Context ctx) {
        try {
            // Any exception, such as a missing permission or service, yields an empty string, as
            // does a null id.
            String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }

    static Context getContext() {
        // Prefers the stored context and falls back to VirgoSDK's when neither init nor setup has
        // stored one.
        return context != null ? context : VirgoSDK.getContext();
    }
}
