package com.zallarix.monitor.ui;

/**
 * One point of a history chart: seconds since PerfMonitor.startTime and the value then.
 */
public class PerfSample {
    public final long seconds;
    public final long value;

    public PerfSample(long seconds, long value) {
        this.seconds = seconds;
        this.value = value;
    }
}
