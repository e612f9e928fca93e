/*
 * Fans activity lifecycle events out to every registered listener. An event source is attached
 * either through the Application's lifecycle registration or through a LifecycleItem that the host
 * feeds by hand. Each attached source gets its own InnerCallback, and that callback walks the
 * shared static queue and calls each listener in turn. Attaching two sources that report the same
 * activity makes each listener see that event twice.
 */
package com.zallarix.sdk.channel.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Lifecycle {

    /**
     * A concurrent queue lets listeners be added or removed from any thread, even during dispatch,
     * without ConcurrentModificationException. A listener added mid-dispatch may or may not get
     * that event. The same listener registered twice gets every event twice.
     */
    private static final Queue<ILifecycleCallback> sCallbacks = new ConcurrentLinkedQueue<>();

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void attachLifecycle(@NonNull Application app) {
        // Only create, start, resume, pause, stop and destroy arrive this way; restart, new-intent
        // and result events need a LifecycleItem.
        app.registerActivityLifecycleCallbacks(new AppLifecycleItem(new InnerCallback()));
    }

    public static void attachLifecycle(@NonNull LifecycleItem item) {
        // Events the host passed to the item before this call were dropped, not replayed.
        item.setLifecycleCallback(new InnerCallback());
    }

    public static void registerLifecycleCallback(@NonNull ILifecycleCallback callback) {
        sCallbacks.add(callback);
    }

    public static void unregisterLifecycleCallback(@NonNull ILifecycleCallback callback) {
        // Removes one matching entry by equals, so a listener that was added twice stays
        // registered once.
        sCallbacks.remove(callback);
    }

    /**
     * Stateless: every instance reads the same static queue. An exception thrown by one listener
     * stops delivery to the listeners queued after it.
     */
    private static class InnerCallback implements ILifecycleCallback {

        @Override
        public void onCreate(Activity act) {
            for (ILifecycleCallback callback : sCallbacks) {
                callback.onCreate(act);
            }
        }

        @Override
        public void onStart(Activity act) {
            for (ILifecycleCallback callback : sCallbacks) {
                callback.onStart(act);
            }
        }

        @Override
        public void onRestart(Activity act) {
            for (ILifecycleCallback callback : sCallbacks) {
                callback.onRestart(act);
            }
        }

        @Override
        public void onResume(Activity act) {
            for (ILifecycleCallback callback : sCallbacks) {
                callback.onResume(act);
            }
        }

        @Override
        public void onPause(Activity act) {
            for (ILifecycleCallback callback : sCallbacks) {
                callback.onPause(act);
            }
        }

        @Override
        public void onStop(Activity act) {
            for (ILifecycleCallback callback : sCallbacks) {
                callback.onStop(act);
            }
        }

        @Override
        public void onDestroy(Activity act) {
            for (ILifecycleCallback callback : sCallbacks) {
                callback.onDestroy(act);
            }
        }

        @Override
        public void onNewIntent(Activity act, Intent intent) {
            for (ILifecycleCallback callback : sCallbacks) {
                callback.onNewIntent(act, intent);
            }
        }

        @Override
        public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
            for (ILifecycleCallback callback : sCallbacks) {
                callback.onActivityResult(act, requestCode, resultCode, data);
            }
        }
    }
}
