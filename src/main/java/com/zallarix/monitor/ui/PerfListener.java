/*
 * Empty base callbacks, so subclasses override only the events they need.
 */
package com.zallarix.monitor.ui;

public class PerfListener {
    public void onPerformance(PerfData data) {

    }

    public void onSmoothness(PerfData data) {

    }

    public void onLostFrames(PerfData data) {

    }
}
