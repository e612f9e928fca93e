/*
 * Provides two named background threads, loop and writer, each started with its own looper when
 * the class loads. It hands out their Handlers, so work posted to one handler runs in order on
 * that thread.
 */
package com.zallarix.monitor.log;

import android.os.Handler;
import android.os.HandlerThread;

public final class ThreadHandlers {
    private static HandlerWorker loopThread = new HandlerWorker("loop");
    private static HandlerWorker writerThread = new HandlerWorker("writer");

    public static Handler getLoopHandler() {
        return loopThread.getHandler();
    }

    public static Handler getWriterHandler() {
        return writerThread.getHandler();
    }


    //将HandlerThread封装成这个Class
    private static class HandlerWorker {
        private Handler handler = null;

        public HandlerWorker(String threadName) {
            HandlerThread thread = new HandlerThread("BlockCanary-" + threadName);
            thread.start();
            // getLooper waits until the started thread has prepared its looper, so the handler is
            // ready before the constructor returns.
            handler = new Handler(thread.getLooper());
        }

        public Handler getHandler() {
            return handler;
        }
    }
}
