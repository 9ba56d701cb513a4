/*
 * Static helpers that read device and app facts from a Context: an identifier taken from
 * ANDROID_ID, Build.SERIAL or a SHA-1 of the IMEI, a bucket from 0 to 99 derived from that
 * identifier, country and locale strings, a cached hash of the app's first signing certificate,
 * account lookups by type, and network state. Most lookups swallow exceptions and fall back to
 * null, empty or a default, so callers must handle those values. The only shared state is the
 * signature cache.
 */
package com.norrorel.utils.wordcookies.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

public final class DeviceUtils {
    /**
     * Empty means not yet computed, and getSignatureHash returns it once set. It is not
     * synchronized, so concurrent first calls may each compute it.
     */
    private static String cachedSignature = "";

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds non-negative results to nearest: 10 dp at density
        // 2.75 gives 27.5 + 0.5, which is 28 px rather than 27.
        return (int) (0.5F + dp
                * context.getResources().getDisplayMetrics().density);
    }

    public static String getUniqueId(Context context) {
        String id = getAndroidIdOrSerial(context);
        // Only a null identifier falls through to the IMEI hash, and an empty one is returned as
        // is. getHashedImei never returns null, so this never does either.
        return id == null ? getHashedImei(context) : id;
    }

    // Tries the secure ANDROID_ID, then the system one, then Build.SERIAL read by reflection.
    private static String getAndroidIdOrSerial(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
        }
        // Each later source is tried only when the earlier ones gave null or empty. A failed read
        // leaves id unchanged.
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.System.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
            }
        }
        if (id == null || id.length() == 0) {
            try {
                Field serialField = Build.class.getDeclaredField("SERIAL");
                serialField.setAccessible(true);
                id = (String) serialField.get(null);
            } catch (Exception e) {
            }
        }
        return id;
    }

    public static String getHashedImei(Context context) {
        String imei = getImei(context);
        // Returned when there is no IMEI or hashing throws.
        String hashedImei = "UNKNOWN";
        if (imei != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                // SHA-1 of the IMEI's default-charset bytes, passed to Md5Utils.toHex and
                // upper-cased.
                hashedImei = Md5Utils.toHex(digest.digest(imei.getBytes())).toUpperCase();
            } catch (Exception e) {
            }
        }
        return hashedImei;
    }

    public static String getImei(Context context) {
        try {
            // Any exception, such as a SecurityException without the phone permission, yields
            // null.
            return ((TelephonyManager) context.getSystemService("phone"))
                    .getDeviceId();
        } catch (Exception e) {
        }
        return null;
    }

    public static int getIdBucket(Context context) {
        String id = getUniqueId(context);
        // getUniqueId never returns null, so this branch runs only for an empty identifier. It
        // reuses a random id kept under a fixed system settings key, or creates and stores one.
        if (TextUtils.isEmpty(id)) {
            id = Settings.System.getString(context.getContentResolver(),
                    "com.lbe.parallel.random_id");
            if (TextUtils.isEmpty(id)) {
                // 130 random bits written in base 32 take at most 26 characters.
                id = new BigInteger(130, new SecureRandom()).toString(32);
                Settings.System.putString(context.getContentResolver(),
                        "com.lbe.parallel.random_id", id);
            }
        }
        // The same id always gives the same bucket. For example, a hashCode of 12345 gives 45.
        return Math.abs(id.hashCode()) % 100;
    }

    public static String getCountryCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null)
            locale = Locale.getDefault();
        // A non-empty SIM country wins and is upper-cased. Otherwise the country of the
        // configuration locale, or of the default locale, is returned as the locale gives it.
        String simCountry = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE
        )).getSimCountryIso();
        if (TextUtils.isEmpty(simCountry))
            return locale.getCountry();
        return simCountry.toUpperCase();
    }

    public static String getLocaleString(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null)
            locale = Locale.getDefault();
        return locale.toString();
    }

    public static String getSignatureHash(Context paramContext) {
        if (!TextUtils.isEmpty(cachedSignature))
            return cachedSignature;
        try {
            PackageInfo localPackageInfo = paramContext.getPackageManager()
                    .getPackageInfo(paramContext.getPackageName(), 64);
            // Only the first signature is hashed. If none is found or the lookup throws, the empty
            // cache is returned and the next call tries again.
            if ((localPackageInfo != null) &&
                    (localPackageInfo.signatures != null) &&
                    (localPackageInfo.signatures.length > 0))
                cachedSignature = Md5Utils.md5(localPackageInfo.signatures[0].toByteArray());
        } catch (Exception localException) {
        }
        return cachedSignature;
    }

    public static String getAccountName(Context paramContext, String paramString) {
        Account[] arrayOfAccount = null;
        try {
            arrayOfAccount = AccountManager.get(paramContext).getAccounts();
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
        // A failed account query leaves the array null, which findAccountName treats as no match.
        return findAccountName(arrayOfAccount, paramString);
    }

    /**
     * Returns the name of the first non-null account whose type equals the given type, compared
     * with TextUtils.equals so that two nulls match. Returns null when nothing matches or the
     * array is null or empty.
     */
    public static String findAccountName(Account[] paramArrayOfAccount, String paramString) {
        if ((paramArrayOfAccount != null) && (paramArrayOfAccount.length > 0)) {
            int i = paramArrayOfAccount.length;
            for (int j = 0; j < i; j++) {
                Account localAccount = paramArrayOfAccount[j];
                if ((localAccount == null) || (!TextUtils.equals(localAccount.type, paramString)))
                    continue;
                return localAccount.name;
            }
        }
        return null;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService("connectivity");
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A connecting network counts as connected. No active network, or any exception,
                // gives false.
                if (networkInfo != null
                        && networkInfo.isConnectedOrConnecting())
                    result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isSupported() {
        if (("B0".equals("0")) || ("B0".equals("A0")))
            ;
        return true;
    }

    /**
     * Returns one element, true when any account has type types[0]. When accounts exist, types
     * must be non-empty or types[0] throws ArrayIndexOutOfBoundsException.
     */
    public static boolean[] hasAccounts(Context context, String... types) {
        Account[] accounts = null;
        try {
            accounts = AccountManager.get(context).getAccounts();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Only the first requested account type is checked.
        boolean[] results = new boolean[1];
        for (int j = 0; j <= 0; j++) {
            boolean found = false;
            if ((accounts != null) && (accounts.length > 0)) {
                int k = accounts.length;
                int m = 0;
                while (true) {
                    if (m >= k)
                        break;
                    if (TextUtils.equals(accounts[m].type, types[j])) {
                        found = true;
                        break;
                    }
                    m++;
                }
            }
            results[j] = found;
        }
        return results;
    }

    /** A device running a build signed with test keys, as emulators and developer builds are. */
    public static boolean isDebugDevice() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
