/*
 * Drives commits from a repeating alarm. onRegister registers a private receiver for the alarm
 * action and sets a repeating RTC alarm that broadcasts it. Each delivery calls commit, which
 * sends the schedule broadcast. unregister cancels both using the context saved at registration,
 * and isRegistered follows whether the receiver field is set.
 */
package com.zallarix.cc.uploadloglib.scheduler.work;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zallarix.cc.uploadloglib.util.Logger;

/**
 * This is a scheduler driven by a repeating alarm.
 */

public class AlarmScheduler extends WorkScheduler {

    private AlarmReceiver receiver = null;
    private PendingIntent pendingIntent = null;
    /**
     * Clamped to at least 60000 when registering.
     */
    private int intervalMillis = 0;
    private Context registeredContext = null;

    public AlarmScheduler(Context context, int intervalMillis) {
        super(context, "Alarm");
        this.intervalMillis = intervalMillis;
    }

    @Override
    protected boolean isRegistered() {
        return this.receiver != null;
    }

    @Override
    protected void onRegister(Context context) {
        this.receiver = new AlarmReceiver();
        IntentFilter iFilter = new IntentFilter("com.zallarix.cc.schedule.ALARM");
        context.registerReceiver(this.receiver, iFilter);
        this.registeredContext = context;

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for this action
        // each time, so setting the alarm again replaces the earlier one rather than adding a
        // second.
        this.pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("com.zallarix.cc.schedule.ALARM"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 防止传0或者小于一定时间 进行的限制
        if (this.intervalMillis < 60000) {
            // Example: an interval of 5000 becomes 60000, so the alarm fires at most once a
            // minute.
            this.intervalMillis = 60000;
        }
        Logger.debug("AlarmScheduler,register,mIntervalTime="
                + this.intervalMillis);
        // RTC does not wake the device, and the first trigger time is now, so a commit follows
        // almost immediately after registration.
        alarmManager.setRepeating(AlarmManager.RTC,
                System.currentTimeMillis(), this.intervalMillis,
                this.pendingIntent);
    }

    @Override
    protected void unregister() {
        // register calls this after onRegister throws, so each piece is released only if it was
        // actually set before the failure.
        if (this.registeredContext != null) {
            if (this.receiver != null) {
                this.registeredContext.unregisterReceiver(this.receiver);
            }
            if (this.pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) this.registeredContext
                        .getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(this.pendingIntent);
            }
            this.registeredContext = null;
        }
        // Clearing the receiver makes isRegistered false, so register can run again.
        this.receiver = null;
        this.pendingIntent = null;
    }

    private class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("AlarmReceiver , onReceive");
            AlarmScheduler.this.commit();
        }
    }

}
