package com.zallarix.monitor.log;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Names the phone maker's Android build from the system properties each one sets.
 */
public class RomDetector {

    private static String getProp(String name) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "MIUI", "EMUI", "OPPO", "VIVO" or "FLYME"; any other build gives its manufacturer in upper
     * case.
     */
    public static String getRomName() {
        if (!TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))) {
            return "MIUI";
        }
        if (!TextUtils.isEmpty(getProp("ro.build.version.emui"))) {
            return "EMUI";
        }
        if (!TextUtils.isEmpty(getProp("ro.build.version.opporom"))) {
            return "OPPO";
        }
        if (!TextUtils.isEmpty(getProp("ro.vivo.os.version"))) {
            return "VIVO";
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toUpperCase().contains("FLYME")) {
            return "FLYME";
        }
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase();
    }
}
