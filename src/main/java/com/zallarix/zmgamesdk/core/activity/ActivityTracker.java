package com.zallarix.zmgamesdk.core.activity;

import com.zallarix.zmgamesdk.core.misc.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the SDK's open pages and tells its listeners: count listeners on each change, actions
 * each time the game comes back to the front.
 */
public class ActivityTracker {
    private final List<Object> listeners = new ArrayList<>();
    private int activeCount = 0;

    /**
     * Takes a MessageCountListener, an Action, or both.
     */
    public synchronized void register(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(Object listener) {
        listeners.remove(listener);
    }

    public int getActiveCount() {
        return activeCount;
    }

    protected void setActiveCount(int count) {
        activeCount = count;
        for (Object listener : copyListeners()) {
            if (listener instanceof MessageCountListener) {
                ((MessageCountListener) listener).onUnreadChanged(count);
            }
        }
    }

    protected void runActions() {
        for (Object listener : copyListeners()) {
            if (listener instanceof Action) {
                ((Action) listener).execute();
            }
        }
    }

    private synchronized List<Object> copyListeners() {
        return new ArrayList<>(listeners);
    }

    public interface MessageCountListener {
        void onUnreadChanged(int count);
    }
}
