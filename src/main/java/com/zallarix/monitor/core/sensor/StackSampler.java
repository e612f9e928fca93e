package com.zallarix.monitor.core.sensor;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.zallarix.monitor.log.ThreadHandlers;

/**
 * Main-thread sampler. Frames are counted with Choreographer on the main thread, giving the frames
 * of the last whole second ("SM"). Once a second, on the loop thread, the main thread's stack is
 * read; its id is the hash of the stack text, and the stack goes to StackIdCache.
 */
public class StackSampler {
    private static final StackSampler instance = new StackSampler();
    private static final long SAMPLE_INTERVAL_MS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running = false;
    private volatile int currentSm = 0;
    private volatile int stackId = 0;
    private long startTime = 0;
    private int frames = 0;
    private long secondStartNanos = 0;

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!running) {
                return;
            }
            if (secondStartNanos == 0) {
                secondStartNanos = frameTimeNanos;
            }
            frames++;
            if (frameTimeNanos - secondStartNanos >= 1000000000L) {
                currentSm = frames;
                frames = 0;
                secondStartNanos = frameTimeNanos;
            }
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    private final Runnable stackTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                sb.append(element.toString()).append("\r\n");
            }
            String stack = sb.toString();
            stackId = stack.hashCode();
            StackIdCache.getInstance().add(System.currentTimeMillis(), stack);
            ThreadHandlers.getLoopHandler().postDelayed(this, SAMPLE_INTERVAL_MS);
        }
    };

    public static StackSampler getInstance() {
        return instance;
    }

    private StackSampler() {
    }

    /**
     * The wall-clock start of the measured session (MonitorCore.markStartTime).
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                frames = 0;
                secondStartNanos = 0;
                Choreographer.getInstance().postFrameCallback(frameCallback);
            }
        });
        ThreadHandlers.getLoopHandler().post(stackTask);
    }

    public synchronized void stop() {
        running = false;
        ThreadHandlers.getLoopHandler().removeCallbacks(stackTask);
        currentSm = 0;
    }

    /**
     * Hash of the main thread's stack at the last sample; 0 before the first one.
     */
    public int getStackId() {
        return stackId;
    }

    /**
     * Frames drawn in the last whole second; 0 while stopped.
     */
    public int getCurrentSm() {
        return currentSm;
    }
}
