/*
 * Unit of work for TaskManager. The manager calls run, then onTaskFinished through its message
 * handler, and uses the name as the key for skipping duplicate tasks.
 */
package com.zallarix.zmgamesdk.core.friend.transfer;

import android.content.Context;

public abstract class BaseUploadTask {
    /** 任务名字 */
    private String name = "";

    public BaseUploadTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void run();

    public abstract void onTaskFinished(Context context);
}
