package com.zallarix.zmgamesdk.core.misc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server's clock: the local clock moved by the offset that the last server time gave.
 * Times in seconds are int, times in milliseconds long.
 */
public class TimeUtil {
    private static volatile long offsetMillis = 0;
    private static final AtomicInteger seq = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    /** Server time in seconds, as the server sent it (heartbeat, time sync). */
    public static void setServerTime(int serverSeconds) {
        offsetMillis = serverSeconds * 1000L - System.currentTimeMillis();
    }

    public static long nowMillis() {
        return System.currentTimeMillis() + offsetMillis;
    }

    public static int now() {
        return (int) (nowMillis() / 1000);
    }

    public static int secondsSince(int seconds) {
        return now() - seconds;
    }

    /** The start of the local day that holds the given time, in seconds. */
    public static int dayStart(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    public static String format(int seconds, String pattern) {
        return format(seconds * 1000L, pattern);
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** A new sequence number for a request; each call gives the next one. */
    public static int nextSeq() {
        return seq.incrementAndGet();
    }

    /** A seed for random generators. */
    public static long getSeed() {
        return System.nanoTime() ^ nowMillis();
    }
}
