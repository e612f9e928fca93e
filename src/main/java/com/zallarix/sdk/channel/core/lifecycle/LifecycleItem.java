/*
 * Lets a host drive lifecycle events by hand: it calls these methods from its activity's own
 * callbacks, and each call is passed on to the callback that
 * Lifecycle.attachLifecycle(LifecycleItem) installs. It also carries restart, new-intent and
 * activity-result events, which the application-level registration does not report.
 */
package com.zallarix.sdk.channel.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

public class LifecycleItem implements ILifecycleCallback {

    /**
     * Null until attached. Every method checks it, so events sent before attachment are dropped
     * rather than queued.
     */
    private ILifecycleCallback mCallback = null;

    /**
     * A later call replaces the earlier callback.
     */
    void setLifecycleCallback(@NonNull ILifecycleCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Activity act) {
        if (mCallback != null)
            mCallback.onCreate(act);
    }

    @Override
    public void onStart(Activity act) {
        if (mCallback != null)
            mCallback.onStart(act);
    }

    @Override
    public void onRestart(Activity act) {
        if (mCallback != null)
            mCallback.onRestart(act);
    }

    @Override
    public void onResume(Activity act) {
        if (mCallback != null)
            mCallback.onResume(act);
    }

    @Override
    public void onPause(Activity act) {
        if (mCallback != null)
            mCallback.onPause(act);
    }

    @Override
    public void onStop(Activity act) {
        if (mCallback != null)
            mCallback.onStop(act);
    }

    @Override
    public void onDestroy(Activity act) {
        if (mCallback != null)
            mCallback.onDestroy(act);
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        if (mCallback != null)
            mCallback.onNewIntent(act, intent);
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        if (mCallback != null)
            mCallback.onActivityResult(act, requestCode, resultCode, data);
    }
}
