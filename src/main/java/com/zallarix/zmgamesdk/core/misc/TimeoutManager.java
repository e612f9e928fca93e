package com.zallarix.zmgamesdk.core.misc;

import java.util.HashMap;
import java.util.Map;

/**
 * One timeout per channel, run on the main thread: start arms it (replacing an earlier one of
 * the channel), cancel disarms it, and onTimeout gets the channel when it runs out.
 */
public class TimeoutManager {

    public interface TimeoutListener {
        void onTimeout(int channel);
    }

    private static final Map<Integer, Runnable> timers = new HashMap<>();

    public static synchronized void start(final int channel, long timeoutMs, final TimeoutListener listener) {
        cancel(channel);
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                synchronized (TimeoutManager.class) {
                    if (timers.get(channel) != this) {
                        return;
                    }
                    timers.remove(channel);
                }
                listener.onTimeout(channel);
            }
        };
        timers.put(channel, timer);
        MainThread2.postDelayed(timeoutMs, timer);
    }

    public static synchronized void cancel(int channel) {
        Runnable timer = timers.remove(channel);
        if (timer != null) {
            MainThread2.remove(timer);
        }
    }
}
