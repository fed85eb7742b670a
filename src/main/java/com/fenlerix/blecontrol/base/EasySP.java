/*
 * Wraps one private SharedPreferences file for string and boolean settings. Reads return "" or
 * false for keys that were never written.
 */
package com.fenlerix.blecontrol.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small settings store (token, account, first-launch flag).
 */
public class EasySP {
    private final SharedPreferences sp;

    private EasySP(Context context) {
        // MODE_PRIVATE keeps the "ble_control" file readable only by this app.
        sp = context.getSharedPreferences("ble_control", Context.MODE_PRIVATE);
    }

    public static EasySP init(Context context) {
        // The application context keeps the wrapper from holding an activity. Every init returns a
        // new wrapper over the same named preferences file.
        return new EasySP(context.getApplicationContext());
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so the next get
        // sees the value straight away.
        sp.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
