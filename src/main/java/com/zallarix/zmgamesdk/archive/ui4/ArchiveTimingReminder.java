/*
 * Shows a timed archive reminder toast during a logged-in session. init creates a single instance,
 * and its constructor registers with AccountDispatcher for login, logout and close events. Each
 * login schedules two delayed posts, at 90 minutes and at 4 hours. Each post sends a message, and
 * the handler callback turns every message into the same toast. Logout and close call
 * removeCallbacks on the shared handler.
 */
package com.zallarix.zmgamesdk.archive.ui4;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;

public class ArchiveTimingReminder implements AccountDispatcher.GameEventListener {

    private static ArchiveTimingReminder instance;
    private MessageHandler handler;
    public static void init() {
        if (instance == null) {
            instance = new ArchiveTimingReminder();
        }
    }

    public ArchiveTimingReminder() {
        handler = new MessageHandler();
        handler.setCallback(new MessageHandler.MessageCallback() {

            @Override
            public void handleMessage(int what, int arg1, Object object) {
                SDKCore.getInstance().showToast(R.string.zm_sdk_archive_timing_prompt);
            }
        });
        AccountDispatcher.registerCallback(this);
    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener doneListener) {
        //取消定时器
        handler.removeCallbacks();
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener doneListener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(0, 0, 0, null);
            }
        }, 90 * 1000 * 60l);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(0, 0, 0, null);
            }
        }, 4 * 60 * 60*1000L);
    }

    @Override
    public void onClose(AccountDispatcher.DoneListener doneListener) {
        //取消定时器
        handler.removeCallbacks();
    }
}
