/*
 * Keeps a static, process-wide list of PerfListener objects that PerfMonitor inherits. Each notify
 * method walks the list under its lock and calls one callback with PerfMonitor's shared PerfData,
 * on whichever thread called notify.
 */
package com.zallarix.monitor.ui;

import java.util.ArrayList;

public class MonitorListeners {
    private static ArrayList<PerfListener> listeners = new ArrayList<PerfListener>();

    public static void addListener(PerfListener listener) {
        synchronized (listeners) {
            // Removing first keeps duplicates out, and re-adding an existing listener moves it to
            // the end of the call order.
            listeners.remove(listener);
            listeners.add(listener);
        }
    }

    public static void removeListener(PerfListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static void notifyPerformance() {
        synchronized (listeners) {
            // Callbacks run while the lock is held, so another thread's add or remove waits until
            // notification ends. The indexed loop avoids ConcurrentModificationException if a
            // callback changes the list on this thread.
            for (int i = 0; i < listeners.size(); i++) {
                PerfListener listener = listeners.get(i);
                listener.onPerformance(PerfMonitor.getData());
            }
        }
    }

    public static void notifySmoothness() {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                PerfListener listener = listeners.get(i);
                listener.onSmoothness(PerfMonitor.getData());
            }
        }
    }

    public static void notifyLostFrames() {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                PerfListener listener = listeners.get(i);
                listener.onLostFrames(PerfMonitor.getData());
            }
        }
    }

}
