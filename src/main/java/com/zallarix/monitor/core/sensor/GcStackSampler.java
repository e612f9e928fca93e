package com.zallarix.monitor.core.sensor;

import android.os.Looper;
import android.os.Parcel;

import com.zallarix.monitor.data.StackEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Records the main thread's stack at each garbage collection. A sentinel object with no references
 * is finalized by every collection; its finalizer records the stack and leaves a new sentinel.
 */
public class GcStackSampler {
    private static GcStackSampler instance;
    private static final long WINDOW_MS = 10 * 1000;
    private static final int MAX_ENTRIES = 50;
    private static final LinkedList<StackEntry> entries = new LinkedList<>();

    /**
     * The first call starts the recording.
     */
    public static synchronized GcStackSampler getInstance() {
        if (instance == null) {
            instance = new GcStackSampler();
            new Sentinel();
        }
        return instance;
    }

    private GcStackSampler() {
    }

    private static class Sentinel {
        @Override
        protected void finalize() {
            record(System.currentTimeMillis());
            new Sentinel();
        }
    }

    private static void record(long time) {
        StringBuilder sb = new StringBuilder("gc at ").append(time).append("\r\n");
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            sb.append(element.toString()).append("\r\n");
        }
        // StackEntry is filled only from a Parcel, in its order: time, then stack.
        Parcel parcel = Parcel.obtain();
        parcel.writeLong(time);
        parcel.writeString(sb.toString());
        parcel.setDataPosition(0);
        StackEntry entry = StackEntry.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        synchronized (entries) {
            entries.add(entry);
            if (entries.size() > MAX_ENTRIES) {
                entries.removeFirst();
            }
        }
    }

    /**
     * The collections of the WINDOW_MS up to time.
     */
    public static List<StackEntry> getGcStacks(long time) {
        List<StackEntry> result = new ArrayList<>();
        synchronized (entries) {
            for (StackEntry entry : entries) {
                if (entry.getTime() <= time && entry.getTime() >= time - WINDOW_MS) {
                    result.add(entry);
                }
            }
        }
        return result;
    }
}
