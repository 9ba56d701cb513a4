/*
 * Opens level.db in the App context through one shared helper. On first creation it makes the
 * levellist table.
 */
package com.norrorel.utils.wordcookies.mainscene.level;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrorel.utils.wordcookies.App;

/**
 * Opens the database holding table levellist, one row per level record, keyed by name.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper() {
        // Schema version 1 is passed here; onUpgrade runs only when this number rises above the
        // stored version.
        super(App.getInstance(), "level.db", null, 1);
    }

    /**
     * synchronized, so concurrent first calls share one helper and therefore one database
     * connection.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so a plain insert of an existing name fails; dependency is a
        // BLOB, stored as raw bytes.
        db.execSQL("CREATE TABLE levellist (name TEXT PRIMARY KEY, chapter INTEGER, challenge INTEGER,"
                + " level INTEGER, speciallevel INTEGER, dependency BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
