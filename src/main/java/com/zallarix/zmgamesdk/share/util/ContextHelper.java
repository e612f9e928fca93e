/*
 * Both init methods do nothing, and parseResult returns an empty string for any request code,
 * result code and intent.
 */
package com.zallarix.zmgamesdk.share.util;

import android.content.Context;
import android.content.Intent;

public class ContextHelper {
    public static void init(Context context) {
    }

    public static void initWithKey(Context context, String key) {
    }

    public static String parseResult(int requestCode, int resultCode, Intent data) {
        return "";
    }
}
