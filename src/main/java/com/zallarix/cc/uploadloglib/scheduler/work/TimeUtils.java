/*
 * Wall-clock helpers: elapsedSince subtracts the given time from System.currentTimeMillis, e.g.
 * 10,000 checked at 12,500 gives 2,500, and elapsedSince(0) returns the full current millis.
 */
package com.zallarix.cc.uploadloglib.scheduler.work;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

/**
 * This class is to get time.
 */

public class TimeUtils {

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat();


    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long elapsedSince(long time) {
        return currentTime() - time;
    }
}
