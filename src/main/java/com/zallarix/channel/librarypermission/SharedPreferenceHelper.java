/*
 * Reads and writes boolean flags in the private "channel_permission" preferences through one
 * shared instance; a key that was never written reads as false.
 */
package com.zallarix.channel.librarypermission;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags (one per permission group, set once it was requested) kept in SharedPreferences.
 */
public class SharedPreferenceHelper {
    private static SharedPreferenceHelper mInstance;
    private final SharedPreferences prefs;

    private SharedPreferenceHelper(Context context) {
        // The application context is kept, so the singleton never holds on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("channel_permission", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPreferenceHelper(context);
        }
        return mInstance;
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, and getBoolean sees the new value at once.
        prefs.edit().putBoolean(key, value).apply();
    }
}
