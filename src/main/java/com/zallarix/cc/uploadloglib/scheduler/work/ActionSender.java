/*
 * Sends the schedule broadcast that all schedulers use to trigger AutoUploadScheduler; a
 * RuntimeException from sendBroadcast is logged and swallowed, so a trigger never throws to its
 * caller.
 */
package com.zallarix.cc.uploadloglib.scheduler.work;

import android.content.Context;
import android.content.Intent;

import com.zallarix.cc.uploadloglib.util.Logger;

public class ActionSender {

    private static void send(Context context, String action) {
        // Plain intent carrying only the action, with no target package or extras.
        Intent intent = new Intent(action);

        Logger.debug("Action, sendAction action=" + action);

        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException e) {
            Logger.error("Action, sendAction action=" + action + " e =" + e.toString());
            e.printStackTrace();
        }
    }

    public static void sendScheduleAction(Context context) {
        send(context, "com.zallarix.cc.uploadloglib.autoUpload.schedule");
    }
}
