/*
 * Thin wrapper that builds an ActivityUploadManager for the given Activity when constructed and
 * forwards start and stop to it; create is a static shorthand for the constructor.
 */
package com.zallarix.activity;

import android.app.Activity;

import com.zallarix.manager.ActivityUploadManager;

public class ActivityHelper {
    private ActivityUploadManager uploadManager;

    public ActivityHelper(Activity activity) {
        uploadManager = ActivityUploadManager.create(activity);
    }

    public void start() {
        uploadManager.start();
    }

    public void stop() {
        uploadManager.stop();
    }

    public static ActivityHelper create(Activity activity) {
        return new ActivityHelper(activity);
    }
}
