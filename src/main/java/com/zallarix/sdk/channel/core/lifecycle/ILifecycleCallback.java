package com.zallarix.sdk.channel.core.lifecycle;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives activity lifecycle events. A callback registered with Lifecycle runs once per
 * registration for each event, in registration order. When events come through Application
 * callbacks, onRestart, onNewIntent and onActivityResult are never delivered.
 */
public interface ILifecycleCallback {

    /**
     * Callback for Activity#onCreate
     * @param act Activity
     */
    void onCreate(Activity act);

    /**
     * Callback for Activity#onStart
     * @param act Activity
     */
    void onStart(Activity act);

    /**
     * Callback for Activity#onRestart
     * @param act Activity
     */
    void onRestart(Activity act);

    /**
     * Callback for Activity#onResume
     * @param act Activity
     */
    void onResume(Activity act);

    /**
     * Callback for Activity#onPause
     * @param act Activity
     */
    void onPause(Activity act);

    /**
     * Callback for Activity#onStop
     * @param act Activity
     */
    void onStop(Activity act);

    /**
     * Callback for Activity#onDestroy
     * @param act Activity
     */
    void onDestroy(Activity act);

    /**
     * Callback for Activity#onNewIntent
     * @param act Activity
     * @param intent Intent
     */
    void onNewIntent(Activity act, Intent intent);

    /**
     * Callback for Activity#onActivityResult
     * @param act Activity
     * @param requestCode Request code
     * @param resultCode Result code
     * @param data Data
     */
    void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);
}
