package com.zallarix.cc.uploadloglib.scheduler.work;

import android.content.Context;

/**
 * Whether the device is online; the same check as NetworkUtils.isNetworkAvailable.
 */
public class NetworkChecker {

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
