/*
 * Detects frame stalls on the main thread: a Choreographer callback re-posts itself every frame
 * and records its time, and recordFrame keeps only the timestamps of the last second, publishing
 * their count in framesLastSecond. When that count drops to zero, the static listener runs on the
 * writer thread and uploads a report built from the CPU rate, the cached stacks and the GC stack
 * entries. start does nothing while MonitorCore.waitingForGpu is set, and getInstance hands out
 * one shared instance.
 */
package com.zallarix.monitor.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.zallarix.monitor.core.MonitorCore;
import com.zallarix.monitor.core.sensor.ProcessStats;
import com.zallarix.monitor.core.sensor.StackIdCache;
import com.zallarix.monitor.core.sensor.GcStackSampler;
import com.zallarix.monitor.data.BlockReport;
import com.zallarix.monitor.data.StackEntry;
import com.zallarix.monitor.log.LogUtils;
import com.zallarix.monitor.log.ThreadHandlers;
import com.zallarix.monitor.report.ApmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class BlockMonitor extends BaseMonitor {
    private static BlockMonitor instance = new BlockMonitor();
    /**
     * Count of frames recorded in the last 1000 ms, written under the recordFrame lock and
     * volatile for readers on other threads.
     */
    public volatile static int framesLastSecond = 0;

    public interface BlockListener {
        void onBlock(long startTimestamp, long endTimestamp);
    }

    public static BlockListener listener = new BlockListener() {

        @Override
        public void onBlock(final long startTimestamp, final long endTimestamp) {
            String cpuRate = ProcessStats.getInstance().getCpuRate();
            // The list must hold at least two entries: the last one becomes the report id and is
            // removed, and the rest become the report's stack; otherwise nothing is uploaded.
            LinkedList<String> stacks = StackIdCache.getInstance().getStacks(endTimestamp);
            if (stacks.size() > 1) {
                String uuid = stacks.getLast();
                stacks.removeLast();

                GcStackSampler.getInstance();
                List<StackEntry> gcStacks = GcStackSampler.getGcStacks(endTimestamp);
                BlockReport report = BlockReport
                        .create()
                        .setTime(startTimestamp, endTimestamp)
                        .setCpuRate(cpuRate)
                        .setStack(stacks)
                        .setGcEvents(gcStacks)
                        .setId(uuid)
                        .finish();
                ApmManager.getInstance().uploadBasicRecord(report);
            } else {
                LogUtils.logError("stack id is null !!");
                return;
            }
        }

    };

    public static BlockMonitor getInstance() {
        return instance;
    }

    private BlockMonitor() {

    }

    private long lastFrameTime = 0;
    private long lastCheckTime = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void doFrame(long frameTimeNanos) {
            recordFrame(System.currentTimeMillis());
            // Re-posting from inside doFrame keeps one callback per frame for as long as it is not
            // removed.
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    };

    @Override
    public void onConfigChanged() {
        start(null);
    }

    @Override
    public void start(Context context) {
        if (running) {
            return;
        }

        // With waitingForGpu set, the monitor neither posts the frame callback nor marks itself
        // running.
        if (MonitorCore.waitingForGpu) {
            LogUtils.logDebug("calcute fps in gpu, no start choreographer");
            return;
        }

        stop();
        // The first frame callback is posted a second later on the main looper; if it has not
        // fired yet, removeCallbacksAndMessages in stop cancels it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(frameCallback);
            }
        }, 1000L);

        LogUtils.logDebug("BlockMonitor", "monitor started");
        running = true;
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }

        mainHandler.removeCallbacksAndMessages(null);
        // Mirrors start, which only posts the frame callback when waitingForGpu is clear.
        if (!MonitorCore.waitingForGpu) {
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        }
        LogUtils.logDebug("BlockMonitor", "monitor stopped");

        running = false;
    }

    private ArrayList<Long> frameTimes = new ArrayList<Long>();

    /**
     * A positive timestamp is added and then counts itself, so that path always leaves
     * framesLastSecond at 1 or more. A zero or negative timestamp only prunes against the current
     * time, which is the only way the count can reach zero. Example: stored 1000 and 1500 plus a
     * new 2100 drop 1000 (below 1100), leaving 2.
     */
    public synchronized void recordFrame(long timestamp) {
        if (timestamp > 0) {
            frameTimes.add(timestamp);
        } else {
            timestamp = System.currentTimeMillis();
        }
        // keep only the frames of the last second
        for (int i = 0; i < frameTimes.size(); i++) {
            if (frameTimes.get(i) < timestamp - 1000) {
                frameTimes.remove(i);
                i--;
            }
        }
        framesLastSecond = frameTimes.size();

        if (framesLastSecond <= 0) {
            // The block report is built on the writer thread, with start and end set to the same
            // instant.
            ThreadHandlers.getWriterHandler().post(new Runnable() {
                @Override
                public void run() {
                    long timestamp = System.currentTimeMillis();
                    listener.onBlock(timestamp, timestamp);
                }
            });
        }
    }

    /**
     * Returns true when timeMillis falls before local midnight at the start of today; AM_PM set to
     * AM with HOUR 0 gives hour-of-day 0.
     */
    public static boolean isBeforeToday(long timeMillis) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.AM_PM, Calendar.AM);
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return timeMillis < today.getTimeInMillis();
    }
}
