/*
 * Creates monitors on demand by type name and caches each one. It applies the JSON config once per
 * start cycle: the APM upload monitor is configured when monitor_options is non-zero, and the
 * normal monitor is started unless NetTypeChecker.isMode0 holds. stopAll stops every cached
 * monitor and clears the started flag, so a later config can be applied again.
 */
package com.zallarix.monitor.task;

import android.content.Context;

import com.zallarix.common.feature.NetTypeChecker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorManager {
    /**
     * Set after a config parses and cleared by stopRunning; while it is set, further configs are
     * ignored.
     */
    protected static volatile boolean started;
    private Context context;

    private HashMap<String, BaseMonitor> monitors = new HashMap<>();

    private static MonitorManager instance;

    public static MonitorManager getInstance() {
        if (instance == null) {
            instance = new MonitorManager();
        }
        return instance;
    }

    private MonitorManager() {

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static BaseMonitor getMonitor(String type) {
        return getInstance().getOrCreateMonitor(type);
    }

    /**
     * Ignored until setContext has supplied a non-null context.
     */
    public static void dispatchConfig(String config) {
        if (getInstance().context != null) {
            applyConfig(getInstance().context, config);
        }
    }

    public static void applyConfig(Context context, String config) {
        if (started) {
            return;
        }

        try {
            JSONObject jObj = new JSONObject(config);
            if (jObj.optInt("monitor_options") != 0) {
                ApmUploadMonitor apmMonitor = (ApmUploadMonitor) getMonitor("apm_upload");
                if (apmMonitor != null) {
                    apmMonitor.applyConfig(config);
                }
            }

            if (!NetTypeChecker.isMode0()) {
                NormalMonitor normalMonitor = (NormalMonitor) getMonitor("normal");
                normalMonitor.onConfigChanged();
            }

            // Reached only when the config parses, so a malformed config leaves started false and
            // a later one can still be applied.
            started = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two threads asking for the same type get one instance. An unknown type
     * yields null and nothing is cached, so it is looked up again each time.
     */
    private synchronized BaseMonitor getOrCreateMonitor(String type) {
        BaseMonitor monitor = null;
        if (monitors.containsKey(type)) {
            monitor = monitors.get(type);
        } else {
            monitor = createMonitor(type);
            if (monitor != null) {
                monitors.put(type, monitor);
            }
        }
        return monitor;
    }

    private BaseMonitor createMonitor(String type) {
        BaseMonitor monitor = null;
        switch (type) {
            case "normal":
                monitor = new NormalMonitor();
                break;
            case "block":
                // The block type maps to the shared BlockMonitor instance rather than a new
                // object.
                monitor = BlockMonitor.getInstance();
                break;
            case "memory":
                monitor = new MemoryMonitor();
                break;
            case "apm_upload":
                monitor = new ApmUploadMonitor();
                break;
            default:
                break;
        }
        return monitor;
    }

    public static void stopAll() {
        getInstance().stopRunning();
    }

    private void stopRunning() {
        if (!started) {
            return;
        }
        BaseMonitor[] snapshot;
        synchronized (this) {
            // The values are copied under the lock and stopped outside it, so no stop call runs
            // while the manager lock is held.
            snapshot = monitors.values().toArray(new BaseMonitor[0]);
        }
        for (BaseMonitor monitor : snapshot) {
            monitor.stop();
        }
        started = false;
    }
}
