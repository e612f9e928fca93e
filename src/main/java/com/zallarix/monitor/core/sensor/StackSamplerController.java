/*
 * Lazily created singleton that starts and stops sampling together. start runs the main-thread
 * stack sampler unless MonitorCore is waiting for the GPU, and it registers the battery monitor in
 * every case. stop stops both. setContext must run first, which MonitorCore.init does, because
 * battery registration uses that context.
 */
package com.zallarix.monitor.core.sensor;

import android.content.Context;

import com.zallarix.monitor.core.MonitorCore;
import com.zallarix.monitor.log.LogUtils;

public class StackSamplerController {
    private static StackSamplerController instance;
    private Context context;

    public static StackSamplerController getInstance() {
        if (null == instance) {
            instance = new StackSamplerController();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private StackSamplerController() {
    }

    private void startSampling() {
        // The GPU-wait flag is read only here, so changing it later does not start or stop a
        // sampler that is already running.
        if (!MonitorCore.waitingForGpu) {
            LogUtils.logDebug("start stack for main thread");
            StackSampler.getInstance().start();
        } else {
            LogUtils.logDebug("no start stack for waiting gpu");
        }
        BatteryMonitor.getInstance().register(this.context);
    }

    private void stopSampling() {
        StackSampler.getInstance().stop();
        BatteryMonitor.getInstance().unregister(this.context);
    }

    public static void start() {
        StackSamplerController.getInstance().startSampling();
    }

    public static void stop() {
        StackSamplerController.getInstance().stopSampling();
    }
}
