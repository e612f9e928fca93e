package com.zallarix.manager;

import android.app.Activity;

/**
 * The upload helper of one host activity, started in its onResume and stopped in its onPause.
 * start and stop do nothing.
 */
public class ActivityUploadManager {
    public static ActivityUploadManager create(Activity activity) {
        return new ActivityUploadManager();
    }

    public void start() {
    }

    public void stop() {
    }
}
