package com.zallarix.sdk.channel.compat.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread through one main-looper Handler, so a posted task can be withdrawn.
 */
public class MainThreadUtil
{
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task)
    {
        sHandler.post(task);
    }

    public static void remove(Runnable task)
    {
        sHandler.removeCallbacks(task);
    }
}
