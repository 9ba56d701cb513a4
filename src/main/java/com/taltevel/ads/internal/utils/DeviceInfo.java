/*
 * Reports device facts from one shared instance: load or refresh must run first, because they set
 * the context the screen, package, version and install getters read. refresh snapshots network
 * type, operator code, carrier name and IPv4 address into fields; the screen, locale and build
 * getters read live values on each call, and the offer settings come from ConfigManager.
 */
package com.taltevel.ads.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.taltevel.ads.internal.config.ConfigManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device part of a request, with the offer settings; the network facts are read again on
 * refresh.
 */
public final class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();
    /**
     * Null until load or refresh runs; getters that dereference it fail with NullPointerException
     * before then.
     */
    private Context context;
    private String networkType = "";
    private String operator = "";
    private String carrier = "";
    private String ipAddress = "";

    public static DeviceInfo getInstance() {
        return instance;
    }

    public void load() {
        context = AppUtils.getContext();
        // load always re-reads the context, while refresh fills it only when missing.
        refresh();
    }

    public void refresh() {
        if (context == null) {
            context = AppUtils.getContext();
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        networkType = info != null ? info.getTypeName() : "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or a null operator leaves an empty string, which makes
        // getMcc and getMnc return empty too.
        operator = telephony != null && telephony.getNetworkOperator() != null ? telephony.getNetworkOperator() : "";
        carrier = telephony != null && telephony.getNetworkOperatorName() != null ? telephony.getNetworkOperatorName() : "";
        // Reset first so a failed scan never keeps an address from an earlier refresh.
        ipAddress = "";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Every non-loopback IPv4 address overwrites the previous one, so the last one
                    // found across all interfaces is kept; IPv6 addresses are ignored.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        ipAddress = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A null interface list makes Collections.list throw, which lands here and leaves the
            // address empty.
            ipAddress = "";
        }
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int offerActivateDays() {
        return ConfigManager.getInstance(context).getOfferActivateDays();
    }

    public int offerActivateInter() {
        return ConfigManager.getInstance(context).getOfferActivateInter();
    }

    public String getPublisherId() {
        return ConfigManager.getInstance(context).getPublisherId();
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAppVersion() {
        return AppUtils.getVersionName(context);
    }

    public float getScreenDensity() {
        return metrics().density;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public String getMcc() {
        // The operator code starts with the three-digit MCC: "310260" gives MCC "310" and MNC
        // "260"; "310" alone gives MCC "310" and an empty MNC.
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    public String getMnc() {
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    public String getUserAgent() {
        // Falls back to an empty string when the http.agent property is unset.
        return System.getProperty("http.agent", "");
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getOsName() {
        return "android";
    }

    public String getDeviceType() {
        // Uses 600 dp of smallest width as the tablet line: 600 gives tablet, 411 gives phone.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public String getResolution() {
        // Width then height in pixels, for example "1080x2340".
        return metrics().widthPixels + "x" + metrics().heightPixels;
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public long getScreenWidth() {
        // Returns the int pixel width widened to long.
        return metrics().widthPixels;
    }

    public long getScreenHeight() {
        return metrics().heightPixels;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public long getInstallTime() {
        return AppUtils.getInstallTime(context);
    }
}
