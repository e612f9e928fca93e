/*
 * Thin wrappers over android.util.Log, where debug writes at debug level, info at info level and
 * log at verbose level. Each method uses the fixed tag, a tag it is given, or the activity's
 * simple class name.
 */
package com.renletra.misc;

import android.app.Activity;
import android.util.Log;

/**
 * The album, reply bar and forum page's log, under the tag "renletra" unless one is given.
 */
public class Logger {
    private static final String TAG = "renletra";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * The tag is the activity's simple class name, for example "PhotoSelectForResultActivity".
     */
    public static void info(Activity activity, String message) {
        Log.i(activity.getClass().getSimpleName(), message);
    }

    public static void log(String message) {
        Log.v(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.v(tag, message);
    }

    public static void log(Activity activity, String message) {
        Log.v(activity.getClass().getSimpleName(), message);
    }
}
