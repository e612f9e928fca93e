/*
 * Base for the monitors: an optional handler thread, a volatile running flag and a sampling thread
 * id, with no-op start, stop and onConfigChanged.
 */
package com.zallarix.monitor.task;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class BaseMonitor {
    protected HandlerThread thread;
    protected Handler handler;

    protected volatile boolean running;

    protected int threadId = -1;

    public void onConfigChanged() {};

    public void start(Context context) {};
    public void stop() {};

    public int getThreadId() {
        return threadId;
    }
}
