/*
 * Runs a background loop that wakes every 50 ms and keeps going only while the given Condition
 * returns true. The loop ends when the condition is null or false, when stop sets the flag, or
 * when any exception is thrown, including the InterruptedException from stop interrupting the
 * sleep. The thread is built in the constructor, and start launches it.
 */
package com.zallarix.zmgamesdk.archive.ui4;

import com.zallarix.zmgamesdk.core.misc.log.Logger;

public class ArchiveZipThread {

    public static interface Condition {
        boolean check();
    }

    private boolean stopped = false;
    private Thread thread;

    public ArchiveZipThread(final Condition condition) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {

                    try {
                        Thread.sleep(50);
                        // The check comes after the sleep, so the first check happens 50 ms after
                        // start.
                        if (condition == null || !condition.check()) {
                            break;
                        }
                    } catch (Exception e) {
                        Logger.error("ArchiveZipThread e.getMessage()=" + e.getMessage());
                        break;
                    }
                }
            }
        });
    }

    /**
     * A second start makes Thread.start throw; the catch here logs that instead of passing it on.
     */
    public void start() {
        try {
            if (thread != null) {
                thread.start();
            }
        } catch (Exception e) {
            Logger.error("ArchiveZipThread start e.getMessage()=" + e.getMessage());
        }
    }

    public void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

}
