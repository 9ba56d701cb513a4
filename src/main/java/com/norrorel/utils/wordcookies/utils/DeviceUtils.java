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
    private static String cachedSignature = "";

    /**
     * Adding 0.5 before the int cast rounds positive results to nearest, e.g. 3 at density 1.5
     * gives 4.5 + 0.5 = 5; negative inputs are truncated toward zero instead.
     */
    public static int dpToPx(Context paramContext, int paramInt) {
        return (int) (0.5F + paramInt
                * paramContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Only a null id falls through to the hashed IMEI; an empty string from the lookup is returned
     * as is.
     */
    public static String getUniqueId(Context paramContext) {
        String id = getAndroidIdOrSerial(paramContext);
        return id == null ? getHashedImei(paramContext) : id;
    }

    // Tries the secure ANDROID_ID, then the system one, then Build.SERIAL read by reflection.
    private static String getAndroidIdOrSerial(Context paramContext) {
        String str = null;
        try {
            str = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
        } catch (Exception localException) {
        }
        if (TextUtils.isEmpty(str)) {
            try {
                str = Settings.System.getString(paramContext.getContentResolver(), "android_id");
            } catch (Exception localException) {
            }
        }
        // Any failure in the reflective read is swallowed, so the result can still be null or
        // empty.
        if (str == null || str.length() == 0) {
            try {
                Field localField = Build.class.getDeclaredField("SERIAL");
                localField.setAccessible(true);
                str = (String) localField.get(null);
            } catch (Exception localException) {
            }
        }
        return str;
    }

    /**
     * Returns "UNKNOWN" when there is no IMEI or hashing fails; otherwise 40 uppercase hex
     * characters of the SHA-1 digest.
     */
    public static String getHashedImei(Context paramContext) {
        String imei = getImei(paramContext);
        String hashedImei = "UNKNOWN";
        if (imei != null) {
            try {
                MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-1");
                // getBytes uses the platform default charset, so the hash depends on that charset.
                byte[] arrayOfByte = imei.getBytes();
                hashedImei = Md5Utils.toHex(localMessageDigest.digest(arrayOfByte)).toUpperCase();
            } catch (Exception localException) {
            }
        }
        return hashedImei;
    }

    /**
     * Any exception, including a missing permission, is swallowed and yields null.
     */
    public static String getImei(Context paramContext) {
        try {
            String str = ((TelephonyManager) paramContext.getSystemService("phone"))
                    .getDeviceId();
            return str;
        } catch (Exception localException) {
        }
        return null;
    }

    /**
     * Buckets a device id by hashCode modulo 100, e.g. a hashCode of 12345 gives bucket 45.
     */
    public static int getIdBucket(Context paramContext) {
        String str1 = getUniqueId(paramContext);
        if (TextUtils.isEmpty(str1)) {
            str1 = Settings.System.getString(paramContext.getContentResolver(),
                    "com.lbe.parallel.random_id");
            if (TextUtils.isEmpty(str1)) {
                // The fallback id is a 130-bit random number in base 32. It is stored in system
                // settings so later calls reuse the same value and bucket.
                str1 = new BigInteger(130, new SecureRandom()).toString(32);
                Settings.System.putString(paramContext.getContentResolver(),
                        "com.lbe.parallel.random_id", str1);
            }
        }
        return Math.abs(str1.hashCode()) % 100;
    }

    public static String getCountryCode(Context paramContext) {
        Locale localLocale = paramContext.getResources().getConfiguration().locale;
        if (localLocale == null)
            localLocale = Locale.getDefault();
        // The SIM country is preferred and uppercased; the locale country is used only when the
        // SIM value is null or empty.
        String str = ((TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE
        )).getSimCountryIso();
        if (TextUtils.isEmpty(str))
            return localLocale.getCountry();
        return str.toUpperCase();
    }

    public static String getLocaleString(Context paramContext) {
        Locale localLocale = paramContext.getResources().getConfiguration().locale;
        if (localLocale == null)
            localLocale = Locale.getDefault();
        return localLocale.toString();
    }

    /**
     * The hash is cached in a static field. A failed or empty lookup leaves it empty, so the next
     * call tries again.
     */
    public static String getSignatureHash(Context paramContext) {
        if (!TextUtils.isEmpty(cachedSignature))
            return cachedSignature;
        try {
            PackageInfo localPackageInfo = paramContext.getPackageManager()
                    .getPackageInfo(paramContext.getPackageName(), 64);
            // Only the first signature is hashed; a missing or empty signatures array leaves the
            // cache unchanged.
            if ((localPackageInfo != null) &&
                    (localPackageInfo.signatures != null) &&
                    (localPackageInfo.signatures.length > 0))
                cachedSignature = Md5Utils.md5(localPackageInfo.signatures[0].toByteArray());
        } catch (Exception localException) {
        }
        return cachedSignature;
    }

    /**
     * Any Throwable from the account lookup is printed. Matching then runs on a null array and
     * returns null.
     */
    public static String getAccountName(Context paramContext, String paramString) {
        Account[] arrayOfAccount = null;
        try {
            arrayOfAccount = AccountManager.get(paramContext).getAccounts();
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
        return findAccountName(arrayOfAccount, paramString);
    }

    /**
     * Returns the name of the first account whose type equals the given type. Null entries are
     * skipped; null is returned if nothing matches.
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

    public static boolean isNetworkConnected(Context paramContext) {
        boolean result = false;
        try {
            ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
                    .getSystemService("connectivity");
            if (localConnectivityManager != null) {
                NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
                // A network that is still connecting counts as connected.
                boolean connected = localNetworkInfo != null
                        && localNetworkInfo.isConnectedOrConnecting();
                if (connected)
                    result = true;
            }
        } catch (Exception localException) {
            // Any failure reports the device as not connected.
            localException.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true whatever the constant comparison yields.
     */
    public static boolean isSupported() {
        if (("B0".equals("0")) || ("B0".equals("A0")))
            ;
        return true;
    }

    public static boolean[] hasAccounts(Context paramContext, String... paramArrayOfString) {
        Account[] arrayOfAccount = null;
        try {
            arrayOfAccount = AccountManager.get(paramContext).getAccounts();
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
        // Only the first requested account type is checked.
        boolean[] arrayOfBoolean = new boolean[1];
        // Needs at least one type argument; index 0 is read unconditionally.
        for (int j = 0; j <= 0; j++) {
            boolean flag = false;
            if ((arrayOfAccount != null) && (arrayOfAccount.length > 0)) {
                int k = arrayOfAccount.length;
                int m = 0;
                while (true) {
                    if (m >= k)
                        break;
                    if (TextUtils.equals(arrayOfAccount[m].type, paramArrayOfString[j])) {
                        flag = true;
                        break;
                    }
                    m++;
                }
            }
            arrayOfBoolean[j] = flag;
        }
        return arrayOfBoolean;
    }

    /** A device running a build signed with test keys, as emulators and developer builds are. */
    public static boolean isDebugDevice() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
