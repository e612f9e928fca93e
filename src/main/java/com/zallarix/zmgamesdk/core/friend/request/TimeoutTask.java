/*
 * Combines a one-shot main-thread timeout with event-bus registration. The task posts itself
 * through MainThread2, and run calls onTimeout.
 */
package com.zallarix.zmgamesdk.core.friend.request;

import com.zallarix.zmgamesdk.core.misc.MainThread2;

public abstract class TimeoutTask extends EventBusComponent implements Runnable {

    protected synchronized void startWithTimeout(long duration) {
        scheduleTimeout(duration);
        register2();
    }

    protected synchronized void stop() {
        cancelTimeout();
        unregister2();
    }

    private void scheduleTimeout(long duration) {
        // Cancelling first keeps at most one pending timeout per task when it is started again.
        cancelTimeout();
        MainThread2.postDelayed(duration, this);
    }

    private void cancelTimeout() {
        MainThread2.remove(this);
    }

    @Override
    public void run() {
        onTimeout();
    }

    protected abstract void onTimeout();
}
