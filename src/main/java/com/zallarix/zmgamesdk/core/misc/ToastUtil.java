/*
 * Posts each toast to the main thread through MainThread2, so callers on any thread can use it.
 * Each call does nothing when the SDK has no activity.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.app.Activity;
import android.widget.Toast;

import com.zallarix.zmgamesdk.ZMGameSDK;

/**
 * Shows a short toast over the SDK's activity, from any thread.
 */
public class ToastUtil {

    public static void show(final CharSequence text) {
        final Activity activity = ZMGameSDK.defaultSDK().getActivity();
        // This is checked on the calling thread. The toast uses the activity captured here, even
        // if the SDK's activity changes before the runnable runs.
        if (activity == null || text == null) {
            return;
        }
        MainThread2.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(int resId) {
        Activity activity = ZMGameSDK.defaultSDK().getActivity();
        if (activity != null) {
            // The string is resolved on the calling thread, then shown through the text overload.
            show(activity.getString(resId));
        }
    }

}
