/*
 * Static forwarding layer over MonitorCore. restart runs stop, attach and loadConfig in that
 * order, so the started guard is cleared and the context refreshed before a newly fetched config
 * can start sampling again.
 */
package com.zallarix.monitor.core;

import android.app.Activity;

public class MonitorFacade {
    public static void attach(Activity activity) {
        MonitorCore.attach(activity);
    }

    public static void loadConfig(String userInfo) {
        MonitorCore.loadConfig(userInfo);
    }

    public static void restart(Activity activity, String userInfo) {
        stop();
        attach(activity);
        loadConfig(userInfo);
    }

    public static void stop() {
        MonitorCore.stop();
    }

    public static void setWaitingForGpu(boolean waiting) {
        MonitorCore.setWaitingForGpu(waiting);
    }

    public static void recordStart() {
        MonitorCore.markStartTime();
    }

    public static void setFlag() {
        MonitorCore.setFlag();
    }
}
