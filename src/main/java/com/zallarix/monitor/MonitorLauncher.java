/*
 * Static entry point for the monitor. It parses JSON strings into UploadConfig's static fields,
 * then hands control to MonitorFacade. start applies the monitor config before restarting the
 * monitor, so the new server and host values are in place before the remote config fetch begins.
 * Empty strings change nothing. Malformed JSON is printed and leaves the fields as they were.
 */
package com.zallarix.monitor;

import android.app.Activity;
import android.text.TextUtils;

import com.zallarix.common.constant.UploadConfig;
import com.zallarix.monitor.core.MonitorFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorLauncher {
    // 从用户信息 JSON 中读取 uid 和 role_id
    public static void setUserInfo(String userInfo) {
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject json = new JSONObject(userInfo);
                UploadConfig.uid = json.optInt("uid");
                UploadConfig.roleId = json.optInt("role_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: configuration first, then a stop, attach and config fetch through
     * MonitorFacade.restart.
     */
    public static void start(Activity activity, String userInfo, String monitorConfig) {
        applyConfig(monitorConfig);
        MonitorFacade.restart(activity, userInfo);
    }

    /**
     * Turns report upload on (flag bit 0x1). It must come before start, whose init sets up the
     * uploader only when the flag is on. The flag is never cleared.
     */
    public static void setEnabled(boolean enabled) {
        if (enabled) {
            MonitorFacade.setFlag();
        }
    }

    public static void stop() {
        MonitorFacade.stop();
    }

    /**
     * optString turns missing keys into empty strings, so a partial config clears the fields it
     * omits. inside becomes true only for the value 1.
     */
    private static void applyConfig(String monitorConfig) {
        if (!TextUtils.isEmpty(monitorConfig)) {
            try {
                JSONObject config = new JSONObject(monitorConfig);
                UploadConfig.server = config.optString("server");
                UploadConfig.logType = config.optString("log_type");
                UploadConfig.engineVersion = config.optString("engine_version");
                UploadConfig.scriptVersion = config.optString("script_version");
                UploadConfig.crashHost = config.optString("bugly_crash_host");
                UploadConfig.errorHost = config.optString("bugly_error_host");
                UploadConfig.inside = 1 == config.optInt("inside");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
