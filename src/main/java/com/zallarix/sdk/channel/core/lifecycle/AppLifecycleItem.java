/*
 * Forwards the framework's application-wide activity events to one ILifecycleCallback, so each
 * activity's create, start, resume, pause, stop and destroy reach it without per-activity code.
 * Saving instance state is not passed on, and the framework offers no hook here for restart,
 * new-intent or result events.
 */
package com.zallarix.sdk.channel.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AppLifecycleItem implements Application.ActivityLifecycleCallbacks {

    private ILifecycleCallback mCallback = null;

    /**
     * Package-private, so instances come from Lifecycle.attachLifecycle(Application); every event
     * calls the callback directly, so it must be non-null.
     */
    AppLifecycleItem(@NonNull ILifecycleCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCallback.onCreate(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mCallback.onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCallback.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mCallback.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mCallback.onStop(activity);
    }

    /**
     * Left empty because ILifecycleCallback has no matching method.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mCallback.onDestroy(activity);
    }
}
