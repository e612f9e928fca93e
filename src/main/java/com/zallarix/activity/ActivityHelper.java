package com.zallarix.activity;

import android.app.Activity;

import com.zallarix.manager.ActivityUploadManager;

/**
 * Thin wrapper that forwards start and stop to the upload manager created for the given activity.
 */
public class ActivityHelper {
    private ActivityUploadManager helper;

    public ActivityHelper(Activity activity) {
        helper = ActivityUploadManager.create(activity);
    }

    public void start() {
        helper.start();
    }

    public void stop() {
        helper.stop();
    }

    public static ActivityHelper create(Activity activity) {
        return new ActivityHelper(activity);
    }
}
