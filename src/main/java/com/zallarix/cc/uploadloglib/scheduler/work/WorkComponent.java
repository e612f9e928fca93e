/*
 * Template for one unit of work. execute runs canRun, then doWork, then onFinished with the result
 * of doWork, each step in its own try block. A false or throwing canRun stops before doWork. A
 * throwing doWork counts as failure, and onFinished still runs.
 */
package com.zallarix.cc.uploadloglib.scheduler.work;

import com.zallarix.cc.uploadloglib.util.Logger;

/**
 * This class is a abstraction data structure of one work unit
 */

public abstract class WorkComponent {
    private String name = null;

    public WorkComponent(String name) {
        this.name = name;
    }

    public void execute() {
        try {
            if (!canRun()) {
                Logger.debug(String.format("WorkComponent[%s] no need to work.", this.name));
                return;
            }
        } catch (Exception ex) {
            Logger.error(String.format("WorkComponent[%s] crash pre work, error=%s.", this.name, ex.getMessage()));
            return;
        }

        boolean isSuccess = false;
        try {
            // If doWork throws, isSuccess stays false and onFinished receives false.
            isSuccess = doWork();
        } catch (Exception ex) {
            Logger.error(ex.toString());
        }

        try {
            onFinished(isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void onFinished(boolean isSuccess);

    protected abstract boolean canRun();

    protected abstract boolean doWork();
}
