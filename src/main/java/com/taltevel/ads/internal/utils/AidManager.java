package com.taltevel.ads.internal.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The Facebook attribution id, which the Facebook app shares through its provider.
 */
public final class AidManager {
    private static final Uri PROVIDER = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static AidManager instance;
    private final Context context;

    private AidManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AidManager getInstance(Context context) {
        if (instance == null) {
            instance = new AidManager(context);
        }
        return instance;
    }

    /** Empty when the Facebook app is not installed. */
    public String getAid() {
        try (Cursor cursor = context.getContentResolver().query(PROVIDER, new String[]{"aid"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
