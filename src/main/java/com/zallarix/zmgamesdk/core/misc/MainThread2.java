package com.zallarix.zmgamesdk.core.misc;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: post queues it, runOnMain runs it at once when already on the
 * main thread (and queues it otherwise), remove drops what is still queued.
 */
public class MainThread2 {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void postDelayed(long delayMs, Runnable task) {
        handler.postDelayed(task, delayMs);
    }

    public static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }

    public static void remove(Runnable task) {
        handler.removeCallbacks(task);
    }

}
