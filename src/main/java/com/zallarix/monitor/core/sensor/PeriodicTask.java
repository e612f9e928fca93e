package com.zallarix.monitor.core.sensor;

import com.zallarix.monitor.log.ThreadHandlers;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class PeriodicTask {
    protected long intervalMillis;
    protected AtomicBoolean running = new AtomicBoolean(false);

    public PeriodicTask(long intervalMillis) {
        // An interval of 0 falls back to 300 ms. Negative values are kept.
        this.intervalMillis = (0 == intervalMillis) ? 300 : intervalMillis;
    }

    abstract void onTick();

    /** Sets running and posts the first tick; a task already running is left as it is. */
    public void start() {
        if (running.compareAndSet(false, true)) {
            ThreadHandlers.getLoopHandler().post(tickRunnable);
        }
    }

    // Runs onTick and reschedules itself while running is set
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            onTick();
            // running is read after onTick, so clearing it stops rescheduling, but the current
            // tick still completes.
            if (running.get()) {
                ThreadHandlers.getLoopHandler().postDelayed(tickRunnable, intervalMillis);
            }
        }
    };

}
