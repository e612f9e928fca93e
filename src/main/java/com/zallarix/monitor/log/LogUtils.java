/*
 * Thin wrappers over android.util.Log that send debug and error messages either under a caller's
 * tag or under the fixed tag ApmSDK.
 */
package com.zallarix.monitor.log;

import android.util.Log;

public class LogUtils {
    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String msg) {
        Log.d("ApmSDK", msg);
    }

    public static void logError(String msg) {
        Log.e("ApmSDK", msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
