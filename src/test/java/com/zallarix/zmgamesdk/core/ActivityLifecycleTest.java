/*
 * Registers two Recorder listeners on a fresh ActivityLifecycle, idles the main looper, then feeds
 * it a resume, a back key and a permission result, and compares one shared call log with the
 * expected order. The log shows that every registered listener hears resume and permission events
 * in registration order, while the first listener whose onKeyDown2 returns true keeps the key from
 * the rest.
 */
package com.zallarix.zmgamesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The game activity's lifecycle reaches the SDK's listeners. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {

    /**
     * Both recorders append name-tagged entries to one shared list, so that list shows how the
     * calls interleave; only the resume, key and permission callbacks record anything.
     */
    private static class Recorder implements ActivityLifecycle.LifecycleListener {
        final List<String> calls;
        final String name;
        final boolean consumeKeys;

        Recorder(List<String> calls, String name, boolean consumeKeys) {
            this.calls = calls;
            this.name = name;
            this.consumeKeys = consumeKeys;
        }

        @Override public void onResume2() { calls.add(name + ".resume"); }
        @Override public void onReStart2() { }
        @Override public void onPause2() { }
        /**
         * Returning consumeKeys lets each test choose whether this listener stops the key from
         * reaching later listeners.
         */
        @Override public boolean onKeyDown2(int keyCode, KeyEvent event) { calls.add(name + ".key"); return consumeKeys; }
        @Override public void onActivityResult2(int requestCode, int resultCode, Intent data) { }
        @Override public boolean dispatchTouchEvent2(MotionEvent event) { return false; }
        @Override public void onRequestPermissionsResult2(int requestCode, String[] permissions, int[] grantResults) {
            calls.add(name + ".permission" + requestCode);
        }
    }

    @Test
    public void eventsReachRegisteredListenersAndTheFirstConsumerStopsAKey() {
        List<String> calls = new ArrayList<>();
        ActivityLifecycle lifecycle = new ActivityLifecycle();
        lifecycle.register(new Recorder(calls, "a", true));
        lifecycle.register(new Recorder(calls, "b", false));
        // Registration is posted to the main looper.
        lifecycle.onResume();
        // Nothing is logged because both registrations still wait in the main looper's queue;
        // idling runs them, and this first resume is never recorded.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        lifecycle.onResume();
        // Listener a consumes the back key, so onKeyDown returns true and b never logs a key
        // entry.
        assertTrue(lifecycle.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        lifecycle.onRequestPermissionsResult(7, new String[0], new int[0]);

        // One resume reached both, the key stopped at a, and permission code 7 reached both in
        // registration order.
        assertEquals(List.of("a.resume", "b.resume", "a.key", "a.permission7", "b.permission7"), calls);
    }
}
