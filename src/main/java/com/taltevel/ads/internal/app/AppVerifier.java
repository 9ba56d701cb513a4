/*
 * Compares the running app's PackageInfo and label with the expected values, then hashes the
 * installed APK in 8 KB chunks and compares its MD5 hex with the expected string. A mismatch, a
 * missing SDK context or any exception gives false.
 */
package com.taltevel.ads.internal.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.taltevel.ads.VirgoSDK;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Tells whether the running app is the one the configuration names: package, label, version and
 * the MD5 of its installed package file must all match.
 */
public final class AppVerifier {

    public static boolean verify(String packageName, String label, String versionName, int versionCode, String fileMd5) {
        Context context = VirgoSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            // Flags 0: only the basic package fields are read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (!packageName.equals(info.packageName) || !versionName.equals(info.versionName)
                    || versionCode != info.versionCode
                    || !label.equals(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())))) {
                return false;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = new FileInputStream(context.getApplicationInfo().sourceDir)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    digest.update(buffer, 0, n);
                }
            }
            // %032x pads with leading zeros, so a digest that starts with byte 0x0f prints as 0f
            // and still has 32 digits; the comparison ignores case.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(fileMd5);
        } catch (Exception e) {
            return false;
        }
    }
}
