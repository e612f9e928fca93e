package com.zallarix.zmgamesdk.core.misc;

/**
 * Millisecond clock for measuring how long something takes, and a polling wait.
 */
public class TimeUtils {

    public interface Condition {
        boolean check();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since start, a value of now(). */
    public static long elapsed(long start) {
        return now() - start;
    }

    /**
     * Checks the condition every intervalMs until it holds or timeoutMs has passed; returns
     * whether it held.
     */
    public static boolean waitFor(long timeoutMs, long intervalMs, Condition condition) {
        long start = now();
        while (!condition.check()) {
            if (elapsed(start) >= timeoutMs) {
                return false;
            }
            try {
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
