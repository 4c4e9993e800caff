/*
 * Static wrapper over one private SharedPreferences file. init must run before any get, put or
 * remove, since the static reference is null until then.
 */
package com.brareno.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value cache kept in the app's SharedPreferences, so it outlives the process. Every value is
 * stored as text; getLong parses it.
 */
public class PPDataCacheManager {

    private static final String PREFS_NAME = "pp_data_cache";

    private static SharedPreferences preferences;

    /**
     * Called by the SDK's set-up and by every component that Android starts.
     */
    public static void init(Context context) {
        // Uses the application context, so no activity is held. Calling init again just points at
        // the same file.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        preferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public static long getLong(String key, long defValue) {
        String value = getString(key, null);
        // A stored "12" gives 12; text that is not a whole number makes parseLong throw
        // NumberFormatException.
        return value == null ? defValue : Long.parseLong(value);
    }
}
