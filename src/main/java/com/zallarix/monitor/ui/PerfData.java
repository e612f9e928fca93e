/*
 * Holds the latest readings and their time series in one mutable object. PerfMonitor owns the
 * single shared instance, writes to it while sampling, and listeners read it.
 */
package com.zallarix.monitor.ui;

import java.util.ArrayList;

public class PerfData {
    public long cpuPercent = 0;
    public long memoryMb = 0;
    /**
     * Bytes, summed from upload+download deltas. The per-second fields are KB/s.
     */
    public long totalTraffic = 0;
    public long trafficPerSec = 0;
    public long uploadPerSec;
    public long downloadPerSec;
    public long uploadTotal = 0;
    public long downloadTotal = 0;
    public ArrayList<PerfSample> cpuHistory = new ArrayList<>();
    public ArrayList<PerfSample> memoryHistory = new ArrayList<>();
    public ArrayList<PerfSample> trafficHistory = new ArrayList<>();
    public ArrayList<PerfSample> smHistory = new ArrayList<>();
    /**
     * Stays at -1 until the sampling task counts its first completed lag period.
     */
    public int lostFrames = -1;
}
