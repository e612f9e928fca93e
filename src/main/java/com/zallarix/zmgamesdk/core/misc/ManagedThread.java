package com.zallarix.zmgamesdk.core.misc;

/**
 * A worker thread that runs doLoop() pass after pass, between onLoopBegin() and onLoopEnd().
 * A pass returns whether it found work. When it found none, a loop thread waits its loop
 * interval and goes on until stopped, while a task thread (exitWhenIdle) ends; onThreadStart()
 * starts it again. While disabled, passes are skipped.
 */
public class ManagedThread implements Runnable {
    protected Thread thread = null;
    private final boolean exitWhenIdle;
    private volatile boolean enabled = true;
    private volatile int loopInterval = 10;
    private int priority = Thread.NORM_PRIORITY;
    private boolean pendingStart = false;

    public ManagedThread(boolean exitWhenIdle) {
        this.exitWhenIdle = exitWhenIdle;
    }

    public void setLoopInterval(int intervalMs) {
        loopInterval = intervalMs;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The thread's priority, kept within Thread's range. */
    public void setPriority(int priority) {
        this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
    }

    /** Starts the thread; false when it is already running. */
    public synchronized boolean onThreadStart() {
        if (thread != null) {
            pendingStart = true;
            return false;
        }
        pendingStart = false;
        thread = new Thread(this, getClass().getSimpleName());
        thread.setPriority(priority);
        thread.start();
        return true;
    }

    public boolean startTask() {
        return onThreadStart();
    }

    /** Asks the thread to end after its current pass; false when it was not running. */
    public synchronized boolean stop() {
        boolean wasRunning = thread != null;
        thread = null;
        return wasRunning;
    }

    @Override
    public void run() {
        onLoopBegin();
        while (isCurrent()) {
            boolean busy = enabled && doLoop();
            if (!busy) {
                if (exitWhenIdle) {
                    synchronized (this) {
                        if (thread == Thread.currentThread()) {
                            if (pendingStart) {
                                pendingStart = false;
                                continue;
                            }
                            thread = null;
                        }
                    }
                    break;
                }
                try {
                    Thread.sleep(loopInterval);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        synchronized (this) {
            if (thread == Thread.currentThread()) {
                thread = null;
            }
        }
        onLoopEnd();
    }

    private synchronized boolean isCurrent() {
        return thread == Thread.currentThread();
    }

    /** One pass; returns whether it found work. */
    protected boolean doLoop() {
        return false;
    }

    protected void onLoopBegin() {
    }

    protected void onLoopEnd() {
    }
}
