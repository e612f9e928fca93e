package com.zallarix.cc.uploadloglib.core.thread;

/**
 * A thread that calls runOnce until stop. After a pass that did nothing (runOnce false) it waits
 * the loop interval; after a busy pass it goes on at once. onPrepare runs first on the thread,
 * onFinish last.
 */
public abstract class LoopThread {
    private final boolean daemon;
    private volatile int loopInterval = 0;
    private volatile boolean running = false;
    private volatile Thread worker;

    protected LoopThread(boolean daemon) {
        this.daemon = daemon;
    }

    public void setLoopInterval(int ms) {
        loopInterval = ms;
    }

    /**
     * False when already running.
     */
    public synchronized boolean start() {
        if (running) {
            return false;
        }
        running = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                onPrepare();
                try {
                    while (running && worker == Thread.currentThread()) {
                        if (!runOnce() && running && loopInterval > 0) {
                            Thread.sleep(loopInterval);
                        }
                    }
                } catch (InterruptedException ignore) {
                } finally {
                    onFinish();
                }
            }
        }, getClass().getSimpleName());
        thread.setDaemon(daemon);
        worker = thread;
        thread.start();
        return true;
    }

    /**
     * Asks the loop to end after the current pass; false when it was not running.
     */
    public synchronized boolean stop() {
        if (!running) {
            return false;
        }
        running = false;
        return true;
    }

    /**
     * One pass; true when it did some work.
     */
    protected abstract boolean runOnce();

    protected void onPrepare() {
    }

    protected void onFinish() {
    }
}
