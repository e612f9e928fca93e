/*
 * Polls the total PSS every 3 s on its own handler thread, first 1 s after start. When the value
 * exceeds 28000, it posts a task to the writer thread that gathers GC stack entries into a
 * BlockReport. start creates the thread once and posts the first check; stop removes the pending
 * check and clears the running flag.
 */
package com.zallarix.monitor.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.zallarix.common.sys.MemoryUtil;
import com.zallarix.monitor.core.sensor.GcStackSampler;
import com.zallarix.monitor.data.BlockReport;
import com.zallarix.monitor.data.StackEntry;
import com.zallarix.monitor.log.LogUtils;
import com.zallarix.monitor.log.ThreadHandlers;

import java.util.List;

public class MemoryMonitor extends BaseMonitor {
    private static Context appContext;

    private static int checkIntervalMs = 3000;

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // Records the polling thread's id once, for getThreadId.
            if (threadId == -1) {
                threadId = Process.myTid();
            }
            long memoryTotal = MemoryUtil.getTotalPssMb();
            // The threshold is compared with the getTotalPssMb result as is, in whatever units
            // that method returns.
            if (memoryTotal > 28000) {
                LogUtils.logError("MemoryMonitor", "memory monitor call");

                ThreadHandlers.getWriterHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        GcStackSampler.getInstance();
                        long time = System.currentTimeMillis();
                        List<StackEntry> gcStacks = GcStackSampler.getGcStacks(time);
                        BlockReport report = BlockReport
                                .create()
                                .setTime(System.currentTimeMillis(), System.currentTimeMillis())
                                .setGcEvents(gcStacks)
                                .finish();
                    }
                });
            }
            // The repost does not test running; stop ends polling by removing the pending check.
            if (handler != null) {
                handler.postDelayed(checkTask, checkIntervalMs);
            }
        }
    };

    @Override
    public void onConfigChanged() {
        start(null);
    }

    @Override
    public void start(Context context) {
        if (!running) {
            if (handler == null) {
                // The thread is kept only through the looper held by handler, so later starts
                // reuse it.
                HandlerThread thread = new HandlerThread("GTRNormalMonitorThread");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            stop();
            appContext = context;

            handler.postDelayed(checkTask, 1000);

            LogUtils.logDebug("MemoryMonitor", "monitor started");
            running = true;
        }
    }

    @Override
    public void stop() {
        if (running) {
            if (handler != null) {
                handler.removeCallbacks(checkTask);
            }
            running = false;
        }
    }
}
