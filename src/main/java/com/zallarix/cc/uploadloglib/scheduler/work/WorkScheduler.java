/*
 * Base for triggers. register calls onRegister with the stored context unless isRegistered already
 * reports true; if onRegister throws, it calls unregister and logs instead of rethrowing. Subclass
 * receivers call commit, which sends the schedule broadcast through ActionSender with the same
 * context.
 */
package com.zallarix.cc.uploadloglib.scheduler.work;

import android.content.Context;

import com.zallarix.cc.uploadloglib.util.Logger;

/**
 * This class is a trigger to do work.
 */
public abstract class WorkScheduler {
    private android.content.Context context = null;
    private String tag = null;

    WorkScheduler(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public final void register() {
        Context context = this.context;
        if (isRegistered()) {
            Logger.debug(String.format("WorkScheduler[%s] is already registered.", this.tag));
            return;
        }

        try {
            onRegister(context);
        } catch (Exception e) {
            unregister();
            Logger.error(String.format("WorkScheduler[%s] fail to register, error: %s", this.tag, e.getMessage()));
            return;
        }

         Logger.debug(String.format("WorkScheduler[%s] is registered.", this.tag));
    }

    protected abstract void onRegister(Context context);

    /**
     * Does nothing here; subclasses override it to release what onRegister set up.
     */
    void unregister() {
    }

    protected abstract boolean isRegistered();

    /**
     * Does not check isRegistered; each call sends one broadcast.
     */
    final void commit() {
        ActionSender.sendScheduleAction(this.context);

         Logger.debug(String.format("WorkScheduler[%s] commits work on schedule.", this.tag));
    }
}
