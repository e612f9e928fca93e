package com.zallarix.monitor.core.sensor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The main-thread stacks StackSampler took in the last WINDOW_MS, oldest first.
 */
public class StackIdCache {
    private static final StackIdCache instance = new StackIdCache();
    private static final long WINDOW_MS = 10 * 1000;

    private final LinkedList<Long> times = new LinkedList<>();
    private final LinkedList<String> stacks = new LinkedList<>();

    public static StackIdCache getInstance() {
        return instance;
    }

    private StackIdCache() {
    }

    public synchronized void add(long time, String stack) {
        times.add(time);
        stacks.add(stack);
        while (!times.isEmpty() && times.getFirst() < time - WINDOW_MS) {
            times.removeFirst();
            stacks.removeFirst();
        }
    }

    /**
     * The stacks sampled in the WINDOW_MS up to endTime, followed by a new trace id as the last
     * element.
     */
    public synchronized LinkedList<String> getStacks(long endTime) {
        LinkedList<String> result = new LinkedList<>();
        Iterator<Long> timeIt = times.iterator();
        Iterator<String> stackIt = stacks.iterator();
        while (timeIt.hasNext()) {
            long time = timeIt.next();
            String stack = stackIt.next();
            if (time <= endTime && time >= endTime - WINDOW_MS) {
                result.add(stack);
            }
        }
        result.add(UUID.randomUUID().toString());
        return result;
    }
}
