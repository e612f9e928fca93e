/*
 * Samples process CPU time, PSS memory, network bytes, a stack id and battery state on a dedicated
 * handler thread, buffers the samples in a SampleBatch and uploads the batch on a longer period.
 * applyConfig turns the JSON config into the sampling period, the upload period and the session
 * length, then starts the monitor. start posts the sampling loop, the upload loop and a one-shot
 * stop timer to the same handler, so the batch is filled and drained on one thread. stop removes
 * all three callbacks but keeps the thread for a later start.
 */
package com.zallarix.monitor.task;

import android.content.Context;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.zallarix.common.constant.UploadConfig;
import com.zallarix.common.sys.MemoryUtil;
import com.zallarix.monitor.core.MonitorCore;
import com.zallarix.monitor.core.sensor.BatteryMonitor;
import com.zallarix.monitor.core.sensor.ProcessStats;
import com.zallarix.monitor.core.sensor.StackSampler;
import com.zallarix.monitor.data.SampleBatch;
import com.zallarix.monitor.log.LogUtils;
import com.zallarix.monitor.report.ApmManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ApmUploadMonitor extends BaseMonitor {
    /**
     * Session length in seconds, -1 until applyConfig runs; there 0 becomes 3600 and anything
     * above 86400 is capped at 86400.
     */
    private int monitorTimes = -1;
    /**
     * Seconds between uploads, 0 until applyConfig sets it.
     */
    private int uploadInterval = 0;
    /**
     * Static, so the context from the latest start is shared by every instance; it is passed to
     * the PSS query.
     */
    private static Context appContext;

    private SampleBatch metrics = new SampleBatch();
    private Runnable stopTimer;

    private Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            // Records the handler thread's id once, on the first sample, so getThreadId can report
            // it.
            if (threadId == -1) {
                threadId = Process.myTid();
            }
            long sysTime = System.currentTimeMillis();
            long sysCpuTime = ProcessStats.getTotalCpuTime();
            long procCpuTime = ProcessStats.getProcessCpuTime(Process.myPid());
            int processMemory = MemoryUtil.getProcessTotalPss(Process.myPid(), appContext);
            long netUpload = TrafficStats.getUidTxBytes(Process.myUid());
            long netDownload = TrafficStats.getUidRxBytes(Process.myUid());

            int stackId = StackSampler.getInstance().getStackId();

            double batteryRemain = BatteryMonitor.getInstance().level;
            double batteryTemp = BatteryMonitor.getInstance().temperature;
            int batteryCharge = BatteryMonitor.getInstance().status;
            // Charging is stored as 1, and every other status, including full or discharging, is
            // stored as 2.
            if (batteryCharge == BatteryManager.BATTERY_STATUS_CHARGING) {
                batteryCharge = 1;
            } else {
                batteryCharge = 2;
            }

            metrics.addSample(sysTime, sysCpuTime, procCpuTime, processMemory, netUpload, netDownload, stackId, batteryRemain, batteryTemp, batteryCharge);
            // The loop reschedules itself only while running, so a run already in progress when
            // stop is called ends the chain.
            if (handler != null && running) {
                // The sampling period is UploadConfig.monitorIntervalSeconds seconds, which comes from
                // monitor_interval and is at least 1 after applyConfig.
                handler.postDelayed(monitorTask, UploadConfig.monitorIntervalSeconds * 1000);
            }
        }
    };

    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // Builds the buffered samples with the configured monitor options, uploads them and
            // clears the buffer, so each upload holds only the samples taken since the previous
            // one.
            ApmManager.getInstance().uploadNormalRecord(metrics.build(UploadConfig.monitorOptions));
            metrics.reset();
            if (handler != null && running) {
                handler.postDelayed(uploadTask, uploadInterval * 1000);
            }
        }
    };

    public void applyConfig(String config) {
        try {
            JSONObject jObj = new JSONObject(config);
            // A missing or zero monitor_options leaves the monitor unstarted, because the return
            // also skips onConfigChanged.
            UploadConfig.monitorOptions = jObj.optInt("monitor_options");
            if (UploadConfig.monitorOptions == 0) {
                LogUtils.logError("no monitor options");
                return;
            }

            monitorTimes = jObj.optInt("monitor_times");
            if (monitorTimes == 0) {// 没有，默认1小时
                monitorTimes = 1 * 60 * 60;
            }
            if (monitorTimes > 24 * 60 * 60) {
                monitorTimes = 24 * 60 * 60;
            }

            UploadConfig.monitorIntervalSeconds = jObj.optInt("monitor_interval");
            if (UploadConfig.monitorIntervalSeconds == 0) {
                UploadConfig.monitorIntervalSeconds = 1;
            }

            uploadInterval = jObj.optInt("upload_interval");
            if (uploadInterval == 0) {
                uploadInterval = 30 * 60;
            }
            // Traced: upload_interval 1800 with monitor_interval 1 is capped to 400 below; with
            // monitor_interval 5 the cap is 2000 and 1800 stays; a value of 120 is first raised to
            // 300.
            if (uploadInterval < 300) {
                uploadInterval = 300;
            }

            if (uploadInterval > UploadConfig.monitorIntervalSeconds * 400) {
                uploadInterval = UploadConfig.monitorIntervalSeconds * 400;
            }
        } catch (JSONException e) {
            // A parse error is only printed, and onConfigChanged still runs with whatever fields
            // were set before the failure.
            e.printStackTrace();
        }

        onConfigChanged();
    }

    @Override
    public void onConfigChanged() {
        start(MonitorCore.getAppContext());
    }

    @Override
    public void start(Context context) {
        // The handler thread is created once and reused across later stop and start calls.
        if (!this.running) {
            if (handler == null) {
                thread = new HandlerThread("NormalMonitorThread");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            stop();

            appContext = context;
            running = true;

            // Sampling begins at once, while the first upload waits a full upload period.
            handler.postDelayed(monitorTask, 0);
            handler.postDelayed(uploadTask, uploadInterval * 1000);

            // A one-shot timer that ends the session monitorTimes seconds after start. stop()
            // removes it.
            handler.postDelayed(stopTimer = new Runnable() {

                @Override
                public void run() {
                    stop();
                }
            }, monitorTimes * 1000);
        }
    }

    @Override
    public void stop() {
        if (!this.running) {
            return;
        }
        if (handler != null) {
            handler.removeCallbacks(monitorTask);
            handler.removeCallbacks(uploadTask);
            handler.removeCallbacks(stopTimer);
        }
        running = false;
    }
}
