package com.lanravo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanravo.util.ContraUtils;

/**
 * The SDK's local database of per-user data, cleared when a different user signs in. Its one
 * table, {@link #TABLE_USER_CACHE}, is a key/value cache; no code writes to it yet, so the
 * schema is the smallest that the clearing needs.
 */
public class LanravoDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "LanravoDBHelper";
    static final String DATABASE_NAME = "lanravo.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_USER_CACHE = "user_cache";

    private static LanravoDBHelper sInstance;

    private final Context mContext;

    private LanravoDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public static synchronized LanravoDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LanravoDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER_CACHE + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * Deletes every row of the local tables, if the database file exists; a database that was
     * never created is left uncreated.
     */
    public void clearDBOnExists() {
        if (!mContext.getDatabasePath(DATABASE_NAME).exists()) {
            return;
        }
        int rows = getWritableDatabase().delete(TABLE_USER_CACHE, null, null);
        ContraUtils.log(TAG, "d", "Cleared the local database (" + rows + " rows)");
    }
}
