package com.zallarix.cc.uploadloglib.util.net;

import android.content.Context;

import com.zallarix.cc.uploadloglib.scheduler.work.NetworkUtils;

/**
 * Whether the device is online; the same check as NetworkUtils.isNetworkAvailable.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
