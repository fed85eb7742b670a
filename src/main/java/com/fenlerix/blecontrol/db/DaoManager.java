/*
 * Holds one process-wide SQLiteOpenHelper for ble_control.db at schema version 1. init() must run
 * before getDatabase(), which otherwise finds helper null and throws.
 */
package com.fenlerix.blecontrol.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's local database: accounts (personal) and chosen lights (devices).
 */
public class DaoManager {
    private static final DaoManager instance = new DaoManager();
    private SQLiteOpenHelper helper;

    public static DaoManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the caller's, so the helper never holds an
        // activity; a second init replaces the helper.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "ble_control.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE personal (name TEXT PRIMARY KEY, pws TEXT, url TEXT)");
                db.execSQL("CREATE TABLE devices (address TEXT PRIMARY KEY, name TEXT, light TEXT, is_conn INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
