/*
 * Decides whether to fetch an upload-permission config from the server or to serve the last stored
 * one, keyed by the "zm_id" field of the request JSON. checkPermission passes the stored
 * last-check time to canCheck; when that allows a request, a task posted to the writer handler
 * runs PermissionHttpClient. On success that task stores the result and the time before calling
 * back. Otherwise the cached result is returned synchronously on the caller's thread. A failure
 * calls back onFail and, while retries remain, schedules a new checkPermission on the same
 * handler.
 */
package com.zallarix.monitor.permission;

import android.text.TextUtils;

import com.zallarix.common.sys.UploadLog;
import com.zallarix.common.feature.NetTypeChecker;
import com.zallarix.monitor.core.MonitorCore;
import com.zallarix.monitor.log.LogUtils;
import com.zallarix.monitor.log.PreferenceStore;
import com.zallarix.monitor.log.ThreadHandlers;
import com.zallarix.monitor.task.BlockMonitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断是否上传
 */
public class PermissionChecker2 {
    /**
     * Read once at class load and passed to each client's setDebugMode, so it picks the endpoint
     * for every check.
     */
    public static boolean enabled = NetTypeChecker.isMode2();


    public static void checkPermission(final String json, final PermissionHttpClient.ResultCallback callback, final int retryCount){
        LogUtils.logDebug("getConfigJson use " + json);
        // Stays "0" when the JSON has no "zm_id" or fails to parse, so all such calls share the
        // "0" preference keys.
        String id = "0";
        try {
            JSONObject config = new JSONObject(json);
            id = config.getString("zm_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String finalId = id;

        if (canCheck(finalId)) {
            LogUtils.logDebug("check permission");
            Runnable checkTask = new Runnable() {
                @Override
                public void run() {
                    PermissionHttpClient client = new PermissionHttpClient();
                    client.setDebugMode(enabled);

                    // requestWithFallback runs synchronously, so these callbacks run on the writer
                    // handler's thread inside checkTask.
                    client.requestWithFallback(json, new PermissionHttpClient.ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtils.logDebug("getConfigJson success result =" + result);
                            // The result and the time are stored before the caller hears of it.
                            // Only a success records a time, so a failure leaves canCheck's answer
                            // unchanged.
                            saveCheckResult(result, finalId);
                            saveCheckTime(System.currentTimeMillis(), finalId);
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onFail() {
                            LogUtils.logError("getConfigJson fail!");
                            // onFail reaches the caller on every failed attempt, not only the
                            // last, so a caller may see onFail and later onSuccess.
                            callback.onFail();
                            // retryCount counts attempts including this one: 3 gives the first try
                            // plus at most two retries.
                            if(retryCount > 1){
                                Runnable delayTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        checkPermission(json, callback, retryCount - 1);
                                    }
                                };

                                // 300 * 1000 ms is a five-minute wait. The retry re-enters
                                // checkPermission, so it re-evaluates canCheck and may serve the
                                // cache instead of making a request.
                                ThreadHandlers.getWriterHandler().postDelayed(delayTask, 300 * 1000);
                            }
                        }
                    });

                }
            };


            ThreadHandlers.getWriterHandler().post(checkTask);
        } else {
            String cachedResult = getCheckResult(finalId);
            // With nothing cached, neither callback is invoked and the caller gets no answer.
            if (TextUtils.isEmpty(cachedResult)) {
                LogUtils.logError("get empty config?!");
            } else {
                callback.onSuccess(cachedResult);
            }
        }
    }

    private static boolean canCheck(String id){
        // The stored time, written only by saveCheckTime after a success, goes to
        // BlockMonitor.isBeforeToday, whose answer decides whether a new request is made.
        long lastTime = PreferenceStore.getInstance(MonitorCore.getAppContext()).getLong("last_check_upload_time" + id);
        UploadLog.debug("canCheck lastTime " + lastTime);
        return BlockMonitor.isBeforeToday(lastTime);
    }

    private static void saveCheckTime(long time, String id){
        PreferenceStore.getInstance(MonitorCore.getAppContext()).putLong("last_check_upload_time" + id, time);
    }

    public static String getCheckResult(String id){
        // Returns the raw response string that saveCheckResult stored under the same per-id key.
        String savedResult = PreferenceStore.getInstance(MonitorCore.getAppContext()).getString("has_permission" + id);
        LogUtils.logDebug("getCheckResult local hasPermission =" + savedResult);
        return savedResult;
    }

    public static void saveCheckResult(String result, String id){
        PreferenceStore.getInstance(MonitorCore.getAppContext()).putString("has_permission" + id, result);
    }

}
