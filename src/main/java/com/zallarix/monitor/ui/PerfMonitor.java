/*
 * A singleton that fills the shared PerfData and notifies listeners along two paths. sampleTask
 * repeats about once a second on a handler thread: it reads smoothness, counts lag periods,
 * appends to smHistory and notifies. recordSample takes raw counters from its caller, computes CPU
 * percent, memory and traffic from the change since the previous call, appends histories,
 * notifies, and forwards to PerfCollector when MonitorCore has the extra flag. The static show
 * methods open dialog fragments on the current activity, each created once and then reused.
 */
package com.zallarix.monitor.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import com.zallarix.common.feature.GlobalConfig;
import com.zallarix.monitor.core.MonitorCore;
import com.zallarix.monitor.core.sensor.StackSampler;
import com.zallarix.monitor.task.BlockMonitor;
import com.zallarix.monitor.report.PerfCollector;

public class PerfMonitor extends MonitorListeners {
    /**
     * Set when the class loads. Every history point uses whole seconds since this time as its x
     * value.
     */
    public static long startTime = System.currentTimeMillis();
    static PerfData data = new PerfData();
    private static PerfMonitor instance = new PerfMonitor();

    /**
     * Each fragment is created on first use and kept, so later calls show the same instance again.
     */
    private static ApmMenuFragment menuFragment;
    private static ApmDetailLineChartFragment chartFragment;
    private static BlockListFragment blockListFragment;
    private static BlockDetailFragment blockDetailFragment;

    /**
     * Inputs from the previous recordSample call. A lastTime of 0 means there was no previous
     * call, so the first call only records baselines.
     */
    private long lastTime = 0;
    private long lastAppJiffies = 0;
    private long lastTotalJiffies = 0;
    private long lastUpload = 0;
    private long lastDownload = 0;
    private boolean lagging;//是否处于卡顿状态
    private Handler samplingHandler = null;
    private DataFloatWindow floatWindow;

    private String logTag = "RealTimeClient";

    private Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            int sm = StackSampler.getInstance().getCurrentSm();
            // A lag period starts when smoothness drops below 25 and is counted at the first later
            // reading of 25 or more. For example, readings 30, 20, 18, 40 give one increment, at
            // 40.
            if (sm < 25) {
                if (!lagging) {
                    lagging = true;
                }
            } else {
                if (lagging) {
                    data.lostFrames++;
                    notifyLostFrames();
                    lagging = false;
                }
            }
            // The clamp comes after the lag check and affects only the stored history point.
            if (sm > 60) {
                Log.e(logTag, "something error set sm to 60");
                sm = 60;
            }
            long crtTime = System.currentTimeMillis();
            data.smHistory.add(new PerfSample((crtTime - startTime) / 1000, sm));
            notifySmoothness();
            // The task reschedules itself one second after its work ends, so each cycle lasts
            // slightly more than a second.
            samplingHandler.postDelayed(sampleTask, 1000);
        }
    };


    private PerfMonitor() {
    }

    public void startSampling(HandlerThread handlerThread) {
        // When GlobalConfig.enabled is false, no handler is created and no smoothness sampling
        // runs.
        if (GlobalConfig.enabled) {
            samplingHandler = new Handler(handlerThread.getLooper());
            samplingHandler.postDelayed(sampleTask, 1000);
        }
    }

    public void attachFloatWindow(Activity activity) {
        // The same DataFloatWindow is reused, but each attach builds and adds a new view that
        // replaces its floatView.
        if (floatWindow == null) {
            floatWindow = new DataFloatWindow();
        }
        floatWindow.attach(activity);
    }

    public static PerfMonitor getInstance() {
        return instance;
    }


    public static PerfData getData() {
        return data;
    }

    public void recordSample(long crtTime, long totalJiffies, long appJiffies, String threadTimes, int memKb, long uploadBytes, long downloadBytes, String monitorThreadIds) {
        // threadTimes holds comma-separated "name:count" entries. Counts whose name appears in
        // monitorThreadIds are taken off appJiffies before any delta, and those counts must parse as
        // int.
        String[] ignoredThreadIds = monitorThreadIds.split(",");
        String[] threadTimeEntries = threadTimes.split(",");
        String[] tidAndTime;
        for (String entry : threadTimeEntries) {
            tidAndTime = entry.split(":");
            for (String ignoredTid : ignoredThreadIds) {
                if (tidAndTime[0].equals(ignoredTid)) {
                    // For example, with monitorThreadIds "12,15" and threadTimes "12:30,40:5",
                    // appJiffies is reduced by 30.
                    appJiffies = appJiffies - Integer.parseInt(tidAndTime[1]);
                }
            }
        }
        // On the first call, the readings keep their defaults, the baselines are stored, and
        // listeners are still notified.
        if (lastTime != 0) {
            if ((appJiffies - lastAppJiffies) <= 0) {
                data.cpuPercent = 0;
            } else {
                // For example, an app delta of 50 jiffies over a total delta of 400 gives 12,
                // because integer division truncates 12.5.
                data.cpuPercent = ((totalJiffies - lastTotalJiffies) == 0 ? 0 : (appJiffies - lastAppJiffies) * 100 / (totalJiffies - lastTotalJiffies));
            }

            // The value is converted from KB to whole MB, so 2047 KB gives 1.
            data.memoryMb = memKb / 1024;
            data.totalTraffic += uploadBytes + downloadBytes - lastUpload - lastDownload;
            // Bytes times 1000, divided by 1024, divided by elapsed milliseconds gives KB/s. For
            // example, 204800 bytes over 2000 ms gives 100.
            data.trafficPerSec = (uploadBytes + downloadBytes - lastUpload - lastDownload) * 1000 / 1024 / (crtTime - lastTime);
            data.uploadPerSec = (uploadBytes - lastUpload) * 1000 / 1024 / (crtTime - lastTime);
            data.downloadPerSec = (downloadBytes - lastDownload) * 1000 / 1024 / (crtTime - lastTime);

            data.cpuHistory.add(new PerfSample((crtTime - startTime) / 1000, data.cpuPercent));
            data.memoryHistory.add(new PerfSample((crtTime - startTime) / 1000, data.memoryMb));
            // Traffic history stores cumulative KB, not bytes.
            data.trafficHistory.add(new PerfSample((crtTime - startTime) / 1000, data.totalTraffic / 1024));

            long deltaUpload = uploadBytes - lastUpload;
            long deltaDownload = downloadBytes - lastDownload;
            data.uploadTotal += deltaUpload;
            data.downloadTotal += deltaDownload;

        }
        // Baselines are updated on every call, including the first, so each delta covers one
        // interval.
        lastTime = crtTime;
        lastAppJiffies = appJiffies;
        lastTotalJiffies = totalJiffies;
        lastUpload = uploadBytes;
        lastDownload = downloadBytes;
        notifyPerformance();
        if (MonitorCore.hasExtraFlag()) {
            // lastTime now equals crtTime, so the forwarded sample carries this call's timestamp.
            PerfCollector.addSample(lastTime, data.cpuPercent, data.memoryMb, data.uploadPerSec, data.downloadPerSec, BlockMonitor.framesLastSecond);
        }
    }

    public void hideFloatWindow() {
        if (floatWindow != null) {
            floatWindow.removeFromWindow();
        }
    }

    public static void showDetailChart(int type) {
        if (chartFragment == null) {
            chartFragment = new ApmDetailLineChartFragment();
        }
        // The chart type is updated even when the fragment is already visible.
        chartFragment.setChartType(type);
        // The fragment is shown only when it is not already visible, using the current activity's
        // fragment manager and the class's simple name as the tag.
        if (!chartFragment.isVisible()) {
            chartFragment.show(MonitorCore.getCurrentActivity().getFragmentManager(), ApmDetailLineChartFragment.class.getSimpleName());
        }
    }

    public static void showMenu() {
        if (menuFragment == null) {
            menuFragment = new ApmMenuFragment();
        }
        if (!menuFragment.isVisible()) {
            menuFragment.show(MonitorCore.getCurrentActivity().getFragmentManager(), ApmMenuFragment.class.getSimpleName());
        }
    }

    public static void showBlockList() {
        if (blockListFragment == null) {
            blockListFragment = new BlockListFragment();
        }
        if (!blockListFragment.isVisible()) {
            blockListFragment.show(MonitorCore.getCurrentActivity().getFragmentManager(), BlockListFragment.class.getSimpleName());
        }
    }

    public static void showBlockDetail(String key) {
        if (blockDetailFragment == null) {
            blockDetailFragment = new BlockDetailFragment();
        }
        // The key is set before the visibility check, so an open detail fragment also receives the
        // new key.
        blockDetailFragment.setBlockKey(key);
        if (!blockDetailFragment.isVisible()) {
            blockDetailFragment.show(MonitorCore.getCurrentActivity().getFragmentManager(), BlockDetailFragment.class.getSimpleName());
        }
    }
}
