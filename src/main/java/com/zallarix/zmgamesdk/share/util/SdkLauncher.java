/*
 * Static helpers with fixed results: isAvailable returns false, report and sendEvent do nothing,
 * and openView returns a listener that ignores its intent. Callback2 declares no methods.
 */
package com.zallarix.zmgamesdk.share.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SdkLauncher {

    public interface Callback2 {
    }

    public interface ResultListener {
        void onResult(Intent intent);
    }

    public static boolean isAvailable(Context context, String name) {
        return false;
    }

    public static void report(Context context, String first, String second, String third, String fourth, String fifth, String sixth, String seventh) {
    }

    public static void sendEvent(Context context, String event) {
    }

    /**
     * Each call creates a fresh listener; the activity, name and callback arguments are not used.
     */
    public static ResultListener openView(Activity activity, String name, Callback2 callback) {
        return new ResultListener() {
            @Override
            public void onResult(Intent intent) {
            }
        };
    }
}
