package com.zallarix.zmgamesdk.core.misc;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Milliseconds between two calls for the same object (a packet reader: the time since its last
 * packet was handled); 0 on the first call.
 */
public class TimeCost {
    private static final Map<Object, Long> lastTimes = new WeakHashMap<>();

    public static synchronized long costOf(Object key) {
        long now = System.currentTimeMillis();
        Long last = lastTimes.put(key, now);
        return last == null ? 0 : now - last;
    }
}
