/*
 * Holds static monitor state and drives its lifecycle. attach stores the activity and passes the
 * application context to the sampler controller, the task manager and the APM manager. loadConfig
 * enriches the user info and fetches a remote config. A successful answer reaches start, which
 * sends the config to MonitorManager and starts stack and battery sampling. The started flag makes
 * repeated start or stop calls no-ops until the opposite call. waitingForGpu and the flags bitmask
 * are shared with other components through public fields.
 */
package com.zallarix.monitor.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zallarix.common.constant.UploadConfig;
import com.zallarix.common.feature.NetTypeChecker;
import com.zallarix.monitor.log.LogUtils;
import com.zallarix.monitor.log.RomDetector;
import com.zallarix.monitor.core.sensor.StackSampler;
import com.zallarix.monitor.core.sensor.StackSamplerController;
import com.zallarix.monitor.task.MonitorManager;
import com.zallarix.monitor.permission.PermissionChecker2;
import com.zallarix.monitor.permission.PermissionHttpClient;
import com.zallarix.monitor.report.ApmManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorCore {
    private static Context appContext;
    private static boolean started = false;
    private static Activity currentActivity;
    public static boolean waitingForGpu = false;
    /**
     * Bitmask: bit 0x1 is set by setFlag, and hasExtraFlag tests bit 0x10.
     */
    public static int flags = 0;

    public static Context getAppContext() {
        return appContext;
    }

    public static void attach(Activity activity) {
        currentActivity = activity;
        init(activity.getApplicationContext());
    }

    /**
     * Normalizes to the application context before handing it on, so no activity is kept by the
     * managers.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        StackSamplerController.getInstance().setContext(appContext);
        MonitorManager.getInstance().setContext(appContext);
        ApmManager.getInstance().init(appContext);
    }

    /**
     * Only the first call after a stop dispatches the config and starts sampling. Later calls only
     * log. It returns true in every case.
     */
    public static boolean start(String config) {
        LogUtils.logDebug("start params =" + config);
        if (!started) {
            MonitorManager.dispatchConfig(config);
            StackSamplerController.start();
            started = true;
        }
        return true;
    }

    public static boolean stop() {
        if (started) {
            MonitorManager.stopAll();
            StackSamplerController.stop();
            started = false;
        }
        return true;
    }

    public static void loadConfig(String userInfo) {
        String params = buildParams(userInfo);
        fetchConfig(params);
    }

    /**
     * Requests the config through PermissionChecker2 with a result callback. On failure, the
     * monitor is not started.
     */
    public static void fetchConfig(String params) {
        PermissionChecker2.checkPermission(params, new PermissionHttpClient.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                // In this network mode, the server response is ignored and the monitor starts with
                // a built-in config that has enable set to 1.
                if (NetTypeChecker.isMode2()) {
                    String params = "{\n" +
                            "            \"monitor_interval\": 1, \n" +
                            "            \"monitor_times\": 3600, \n" +
                            "            \"monitor_options\": 127, \n" +
                            "            \"enable\": 1, \n" +
                            "            \"monitor_pre_confi\": [\n" +
                            "                {\n" +
                            "                    \"condition\": \">\", \n" +
                            "                    \"threshold\": 100, \n" +
                            "                    \"option\": 2\n" +
                            "                }, \n" +
                            "                {\n" +
                            "                    \"condition\": \">\", \n" +
                            "                    \"threshold\": 15, \n" +
                            "                    \"option\": 1\n" +
                            "                }\n" +
                            "            ], \n" +
                            "            \"upload_interval\": 12\n" +
                            "        }";
                    MonitorCore.start(params);
                } else {
                    try {
                        JSONObject data = new JSONObject(json);
                        // Starts only when Result is 1 and ConfigJson's enable is 1. A missing
                        // RetValue or ConfigJson makes getJSONObject throw, which is logged as bad
                        // json.
                        if (1 == data.optInt("Result")) {
                            JSONObject rv = data.getJSONObject("RetValue");
                            JSONObject config = rv.getJSONObject("ConfigJson");
                            if (config.optInt("enable") == 1) {
                                MonitorCore.start(config.toString());
                            } else {
                                LogUtils.logDebug("getConfigJson json enable false");
                            }
                        } else {
                            LogUtils.logError("getConfigJson json Result false");
                        }
                    } catch (JSONException e) {
                        LogUtils.logError("getConfigJson bad json");
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFail() {
                LogUtils.logError("getConfigJson fail, no start");
            }
        }, 3);
    }

    // Adds system version and device info to the user info JSON
    private static String buildParams(String userInfo) {
        String device = android.os.Build.MODEL;
        String deviceModel;
        switch (RomDetector.getRomName()) {
            case "MIUI":
                deviceModel = "xiaomi";
                break;
            case "EMUI":
                deviceModel = "huawei";
                break;
            case "OPPO":
                deviceModel = "oppo";
                break;
            case "VIVO":
                deviceModel = "vivo";
                break;
            case "FLYME":
                deviceModel = "meizu";
                break;
            default:
                deviceModel = "others";
                break;
        }

        try {
            JSONObject user = new JSONObject(userInfo);
            UploadConfig.gameId = user.optInt("game_id");
            UploadConfig.gameVersion = user.optString("game_version");
            user.put("system_version", Build.VERSION.RELEASE);
            user.put("device", device);
            user.put("device_model", deviceModel);
            userInfo = user.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Records wall-clock milliseconds as the StackSampler start time.
     */
    public static void markStartTime() {
        long nowMs = System.currentTimeMillis();
        StackSampler.getInstance().setStartTime(nowMs);
    }

    public static void setWaitingForGpu(boolean waiting) {
        waitingForGpu = waiting;
    }

    public static void setFlag() {
        flags |= 0x1;
    }

    /**
     * Only 0x1 is set here, so this reports true only when some other code writes 0x10 into flags.
     */
    public static boolean hasExtraFlag() {
        return (flags & 0x10) != 0;
    }

    public static boolean hasBaseFlag() {
        return (flags & 0x1) != 0;
    }
}
