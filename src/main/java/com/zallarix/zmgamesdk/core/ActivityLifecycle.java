/*
 * Fans host activity callbacks out to two listener lists. LifecycleListener objects get resume,
 * restart, pause, key, touch, activity-result and permission events. ChannelListener objects get
 * activity-result, new-intent and restart events. Lifecycle listeners are added and removed by
 * Runnables posted to the main looper, while channel listeners are added at once inside the
 * synchronized call. Each forwarding method walks its list in insertion order, and key and touch
 * dispatch stop at the first listener that returns true.
 */
package com.zallarix.zmgamesdk.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理应用的生命周期.
 */
public class ActivityLifecycle {
    /**
     * Changed only by the Runnables that register and unregister post to the main looper, so adds
     * and removes land in main-thread order.
     */
    private List<LifecycleListener> lifecycleListeners;
    /**
     * Filled only by registerChannel; no method here removes an entry.
     */
    private List<ChannelListener> channelListeners;
    /**
     * Bound to the main looper, so the posted add and remove steps always run on the main thread
     * whichever thread called register or unregister.
     */
    private Handler handler;

    public ActivityLifecycle() {
        handler = new Handler(Looper.getMainLooper());
        lifecycleListeners = new ArrayList<>();
        channelListeners = new ArrayList<>();
    }

    public synchronized void registerChannel(ChannelListener listener) {
        if (listener == null) {
            return;
        }
        // Registering the same listener twice keeps one entry, so it still gets one callback per
        // event.
        if (channelListeners.contains(listener)) {
            return;
        }

        channelListeners.add(listener);
    }

    public synchronized void register(final LifecycleListener listener) {
        if (listener == null) {
            return;
        }

        if (lifecycleListeners.contains(listener)) {
            return;
        }

        // The add happens later, when the main thread runs this Runnable. Events dispatched before
        // then do not reach the new listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                lifecycleListeners.add(listener);
            }
        });
    }

    public synchronized void unregister(final LifecycleListener listener) {
        if (listener == null) {
            return;
        }

        if (!lifecycleListeners.contains(listener)) {
            return;
        }
        // Removal is deferred the same way, so the listener can still get events until the main
        // thread runs this Runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                lifecycleListeners.remove(listener);
            }
        });

    }

    public synchronized void onResume() {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onResume2();
        }
    }

    public synchronized void onReStart() {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onReStart2();
        }
    }

    public synchronized void onPause() {
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onPause2();
        }
    }

    /**
     * Stops at the first listener that returns true, and later listeners never see the key. For
     * listeners A returning false, then B returning true, then C, the result is true and C is not
     * called. With an empty list the result is false.
     */
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDone = false;
        for (LifecycleListener listener : lifecycleListeners) {
            isDone = listener.onKeyDown2(keyCode, event);
            if (isDone) {
                break;
            }
        }
        return isDone;
    }

    public synchronized boolean dispatchTouchEvent(MotionEvent event) {
        boolean isDone = false;
        for (LifecycleListener listener : lifecycleListeners) {
            isDone = listener.dispatchTouchEvent2(event);
            if (isDone) {
                break;
            }
        }
        return isDone;
    }

    /**
     * Lifecycle listeners are called first and channel listeners after them, each list in
     * registration order.
     */
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {

        for (LifecycleListener listener : lifecycleListeners) {
            listener.onActivityResult2(requestCode, resultCode, data);
        }

        for (ChannelListener channelListener : channelListeners) {
            channelListener.onActivityResult3(requestCode, resultCode, data);
        }
    }

    public synchronized void onNewIntent(Intent intent) {
        for (ChannelListener channelListener : channelListeners) {
            channelListener.onNewIntent2(intent);
        }
    }

    /**
     * Separate from onReStart. onReStart reaches only LifecycleListener.onReStart2, and this
     * reaches only ChannelListener.onRestarted, so a host must call both to reach both lists.
     */
    public synchronized void onRestart() {
        for (ChannelListener channelListener : channelListeners) {
            channelListener.onRestarted();
        }
    }

    public interface LifecycleListener {
        void onResume2();

        void onReStart2();

        void onPause2();

        boolean onKeyDown2(int keyCode, KeyEvent event);

        void onActivityResult2(int requestCode, int resultCode, Intent data);

        boolean dispatchTouchEvent2(MotionEvent event);

        void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    }

    public interface ChannelListener {
        void onActivityResult3(int requestCode, int resultCode, Intent data);

        void onNewIntent2(Intent intent);

        void onRestarted();
    }

    /**
     * Only lifecycle listeners receive permission results, because ChannelListener has no such
     * callback.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for(LifecycleListener listener : lifecycleListeners){
            listener.onRequestPermissionsResult2(requestCode, permissions, grantResults);
        }
    }
}
