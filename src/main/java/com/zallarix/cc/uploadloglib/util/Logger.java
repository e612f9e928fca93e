package com.zallarix.cc.uploadloglib.util;

import android.util.Log;

/**
 * Log output of the log-upload library, under one tag.
 */
public class Logger {
    private static final String TAG = "UploadLog";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, String detail) {
        Log.e(TAG, msg + " " + detail);
    }
}
