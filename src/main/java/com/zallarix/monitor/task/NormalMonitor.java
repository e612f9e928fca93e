/*
 * Every 3 s, on its own handler thread, samples process CPU time, process status, PSS memory,
 * network bytes and the monitor threads' ids, and passes each sample to PerfMonitor. start posts
 * the first sample at once, hands the thread to PerfMonitor.startSampling and attaches the
 * floating window when GlobalConfig.enabled is set. stop removes the pending sample and hides that
 * window under the same flag.
 */
package com.zallarix.monitor.task;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.zallarix.common.feature.GlobalConfig;
import com.zallarix.common.sys.MemoryUtil;
import com.zallarix.monitor.core.MonitorCore;
import com.zallarix.monitor.core.sensor.ProcessStats;
import com.zallarix.monitor.ui.PerfMonitor;

public class NormalMonitor extends BaseMonitor {
    private static Context appContext;

    private static int intervalMs = 3000;

    private Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            // Records the sampling thread's id once, for getThreadId and the thread list.
            if (threadId == -1) {
                threadId = Process.myTid();
            }
            long sysTime = System.currentTimeMillis();
            long sysCpuTime = ProcessStats.getTotalCpuTime();
            long procCpuTime = ProcessStats.getProcessCpuTime(Process.myPid());
            String procInfo = ProcessStats.getProcessStatus(Process.myPid());
            int processMemory = MemoryUtil.getProcessTotalPss(Process.myPid(), appContext);
            long netUpload = TrafficStats.getUidTxBytes(Process.myUid());
            long netDownload = TrafficStats.getUidRxBytes(Process.myUid());

            // thread ids of the normal, block, memory and normal monitors
            String threadList = getThreadId() + ","
                    + MonitorManager.getMonitor("block").getThreadId() + ","
                    + MonitorManager.getMonitor("memory").getThreadId() + ","
                    + MonitorManager.getMonitor("normal").getThreadId();

            // Building the thread list above creates the block and memory monitors through
            // MonitorManager if absent, without starting them; an unstarted one reports -1.
            PerfMonitor.getInstance().recordSample(
                    sysTime, sysCpuTime, procCpuTime, procInfo,
                    processMemory, netUpload, netDownload, threadList);

            // Reschedules only while running, so stop ends the loop.
            if (handler != null && running) {
                handler.postDelayed(sampleTask, intervalMs);
            }
        }
    };

    @Override
    public void onConfigChanged() {
        start(MonitorCore.getAppContext());
    }

    @Override
    public void start(Context context) {
        if (!running) {
            if (handler == null) {
                thread = new HandlerThread("NormalMonitorThread");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            stop();

            // Static, so the latest start's context is shared by every instance and passed to the
            // PSS query.
            appContext = context;
            running = true;

            handler.postDelayed(sampleTask, 0);
            PerfMonitor.getInstance().startSampling(thread);
            if (GlobalConfig.enabled) {
                PerfMonitor.getInstance().attachFloatWindow(MonitorCore.getCurrentActivity());
            }
        }
    }

    @Override
    public void stop() {
        if (running) {
            if (handler != null) {
                handler.removeCallbacks(sampleTask);
            }
            if (GlobalConfig.enabled) {
                PerfMonitor.getInstance().hideFloatWindow();
            }
            running = false;
        }
    }
}
