/*
 * Lets actions run at most once per delay window. The first runs at once and posts a reset timer
 * through MainThread2, calls inside the window overwrite a single pending slot, and when the timer
 * fires the pending action runs and opens a new window; all state is guarded by the instance lock.
 */
package com.zallarix.zmgamesdk.core.misc;

/**
 * 频率控制:计时期间只缓存最后一个动作,计时结束后再执行
 */
public class FreqController {
    private long delayMillis = 1000;
    // default 1s

    private boolean timerRunning = false;
    /**
     * A single callback instance is reused for every window.
     */
    private Runnable timerCallback = new ResetTimerTask();

    private Runnable pendingAction = null;

    public FreqController(long delayMillis) {
        // Negative delays clamp to 0.
        this.delayMillis = Math.max(delayMillis, 0);
    }

    /**
     * With a 1000 ms delay and calls at 0, 200 and 500 ms, the first call runs at 0 and the 200 ms
     * call is overwritten. The 500 ms call runs when the timer fires near 1000 ms.
     */
    public void runThrottled(Runnable action) {
        if (null == action) {
            DebugLog.Logger.warn("freqCtrl, run, runnable is null");
            return;
        }
        synchronized (this) {
            if (this.timerRunning) {
                // set pending action, overwrite previous pending action
                DebugLog.Logger.warn("freqCtrl, run, timer is on, cache action");
                this.pendingAction = action;
            } else {
                // run action if timer is off, schedule timer
                DebugLog.Logger.info("freqCtrl, run, run action, start timer");
                action.run();
                this.timerRunning = true;
                MainThread2.postDelayed(this.delayMillis, this.timerCallback);
            }
        }
    }

    private class ResetTimerTask implements Runnable {
        @Override
        public void run() {
            synchronized (FreqController.this) {
                FreqController.this.timerRunning = false;
                DebugLog.Logger.info("freqCtrl, timer is off");
                // schedule action if have
                Runnable pendingAction = FreqController.this.pendingAction;
                FreqController.this.pendingAction = null;
                if (null != pendingAction) {
                    DebugLog.Logger.info("freqCtrl, schedule run cache action, start timer");
                    pendingAction.run();
                    FreqController.this.timerRunning = true;
                    MainThread2.postDelayed(FreqController.this.delayMillis, FreqController.this.timerCallback);
                }
            }
        }
    }
}
