package com.zallarix.monitor.core.data;

import java.io.Serializable;

/**
 * One periodic performance report, built by SampleBatch and sent by NormalApmReport. Each field
 * holds the samples of one metric joined with "&"; a metric left out by monitor_options stays "".
 */
public class NormalRecord implements Serializable {
    public String cpuUti = "";
    public String memoryPss = "";
    public String networkFlow = "";
    public String fps = "";
    public String batteryPower = "";
    public String batteryTemp = "";
    public String batteryCharge = "";
}
