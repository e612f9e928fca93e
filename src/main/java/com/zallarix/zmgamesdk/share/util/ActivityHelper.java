/*
 * Provides queryText, which returns null for any arguments.
 */
package com.zallarix.zmgamesdk.share.util;

import android.app.Activity;

public class ActivityHelper {

    public static String queryText(Activity activity, String key, boolean flag) {
        return null;
    }
}
