/*
 * Runs a dedicated background thread, started by the constructor, that repeatedly asks the
 * DataSaver to write buffered records to disk. After a save that reports nothing more is ready, it
 * pauses for the rest of DownloadConfig.saveInterval on sleepLock, which interruptSleep can cut
 * short. It then blocks on lock until signal sets pending.
 */
package com.tencent.hlyyb.downloader.save;

import android.os.SystemClock;

import com.tencent.hlyyb.downloader.config.DownloadConfig;

/**负责处理把文件缓冲区的数据记录写入磁盘*/
public final class SaveWorker implements Runnable {

    private DataSaver saver = null;
    /** Thread will be wake when the variable is changed from false to true */
    private volatile boolean pending = false;
    private Object lock = new Object();
    private Object sleepLock = new Object();
    private volatile boolean sleeping = false;

    public SaveWorker(final DataSaver dataSaver) {
        saver = dataSaver;
        (new Thread(this, "HalleyDownload-SaveThread")).start();
    }

    /** Wakes the save thread if it is waiting */
    public final void signal() {
        synchronized (lock) {
            // Notify only on a false-to-true change; run never resets pending, so it stays set
            // until clearPending and each loop pass skips the wait on lock.
            if (!pending) {
                pending = true;
                lock.notify();
            }
        }
    }
    
    /**清除执行写入任务的标识*/
    public final void clearPending() {
    	synchronized (lock) {
            if (pending) {
            	pending = false;
            } 
        }
    }

    /** 如果线程处于sleep状态，中断其sleep */
    public final void interruptSleep() {
        try {
            // Only wakes the timed wait on sleepLock; it has no effect on the wait on lock.
            if (sleeping) {
                synchronized (sleepLock) {
                    sleepLock.notify();
                }
            }
        } catch (final Exception e) {

        }
    }

    @Override
    public final void run() {
        while (true) {
            long timeUsedTime = SystemClock.elapsedRealtime();
            boolean nextReady = false;
            //　把数据记录写入磁盘
            try {
                // A thrown Throwable leaves nextReady false, so a failed save is followed by the
                // interval pause.
                nextReady = saver.saveToDisk();
            } catch (final Throwable e) {
            }
            timeUsedTime = SystemClock.elapsedRealtime() - timeUsedTime;

            // 如果不需要下一次立刻保存，而是进入等待状态
            if (!nextReady) {
                final int intervalTime = DownloadConfig.saveInterval;
                // With saveInterval 1000 and a 300 ms save, the thread waits 700 ms; a save of
                // 1000 ms or longer skips the pause.
                if (timeUsedTime >= 0 && timeUsedTime < intervalTime) {
                    int sleepTime = (int) (intervalTime - timeUsedTime);
                    try {
                        sleeping = true;
                        synchronized (sleepLock) {
                            sleepLock.wait(sleepTime);
                        }
                    } catch (final Exception e) {

                    } finally {
                        sleeping = false;
                    }
                }
            }

            synchronized (lock) {
                // Checked under lock, so a signal given during the save is seen here instead of
                // being lost.
                if (!pending) {
                    try {
                        lock.wait(); 
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
