package com.zallarix.common.upload.feature;

import android.content.Context;

/**
 * The app's own package facts.
 */
public class AppInfo {

    /**
     * versionName of the app; "" when the context is null or the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
