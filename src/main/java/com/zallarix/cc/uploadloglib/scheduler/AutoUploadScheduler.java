/*
 * Runs log-upload work on a background thread when triggered by a broadcast or a direct call.
 * register checks its inputs and builds one CheckUploadWork as the only worker. It then registers
 * the network and home-key schedulers, plus an alarm scheduler when an interval is given, and
 * finally registers this receiver for the schedule action. The schedulers broadcast that action,
 * and onReceive lets at most one run start per 300000 ms. The uploading flag keeps runs from
 * overlapping, and uploadNow skips the time check.
 */
package com.zallarix.cc.uploadloglib.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zallarix.cc.uploadloglib.scheduler.work.AlarmScheduler;
import com.zallarix.cc.uploadloglib.scheduler.work.HomeKeyScheduler;
import com.zallarix.cc.uploadloglib.scheduler.work.NetworkScheduler;
import com.zallarix.cc.uploadloglib.scheduler.work.TimeUtils;
import com.zallarix.cc.uploadloglib.scheduler.work.WorkComponent;
import com.zallarix.cc.uploadloglib.scheduler.work.WorkScheduler;
import com.zallarix.cc.uploadloglib.upload.UploadCallback;
import com.zallarix.cc.uploadloglib.upload.UploadRequest;
import com.zallarix.cc.uploadloglib.util.LogFileHelper;
import com.zallarix.cc.uploadloglib.util.Logger;
import com.zallarix.zmgamesdk.core.misc.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receiver of schedule events.
 * It will check if need to upload log files and do it if necessary.
 */
public class AutoUploadScheduler extends BroadcastReceiver implements Runnable {
    /**
     * Context used for all registrations; when null, register takes the error path and builds
     * nothing.
     */
    private Context context = null;
    /**
     * Wall-clock millis when onReceive or register last started a run; 0 means none yet, so the
     * first valid broadcast runs at once.
     */
    private long lastUploadTime = 0;
    /**
     * Set by the first valid register call so schedulers and this receiver are registered only
     * once per instance.
     */
    private boolean registered = false;
    private UploadCallback callback = null;
    private List<WorkScheduler> schedulers = null;
    private List<WorkComponent> workers = null;
    /**
     * True while a worker thread is running; startWorkThread sets it and run clears it on every
     * exit path.
     */
    private final AtomicBoolean uploading = new AtomicBoolean(
            false);

    public AutoUploadScheduler() {
    }

    public AutoUploadScheduler(Context context, UploadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The callback uploads pathDir plus the three FileUtils log dirs and the log file of project,
     * newest first and at most limitedSize bytes, and places each named file under pathDir.
     */
    public static UploadCallback createCallback(final long limitedSize, final String pathDir, final String project) {
        return new UploadCallback() {
            @Override
            public void onError(int code, String message, String detail) {

            }

            @Override
            public UploadRequest configure(UploadRequest uploadRequest, String path, String token) {
                uploadRequest.setLimit("", limitedSize);
                uploadRequest.setFiles(new String[]{pathDir, FileUtils.getDirectory("LOG"), FileUtils.getDirectory("LOG_DYMEDIASDK_LOG"), FileUtils.getDirectory("LOG_DYMEDIASDK_CRASH")});
                uploadRequest.addFile(LogFileHelper.getLogFile(project), false);
                return uploadRequest;
            }

            @Override
            public String getPath(String name, String path, String token) {
                // Joins pathDir and the given name with the platform separator, e.g. pathDir
                // "/logs" and name "a.txt" give "/logs/a.txt".
                return pathDir + File.separator + name;
            }
        };
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (null != intent) {
            action = intent.getAction();
        }

        // Accepts the schedule action sent by the schedulers and an instant action; any other
        // action, including a null intent, is logged and ignored.
        boolean isActionCorrect = "com.zallarix.cc.uploadloglib.autoUpload.schedule".equals(action) || "com.zallarix.CC.uploadloglib.action.INSTANT".equals(action);
        Logger.debug("AutoUploadLog,onReceive action=" + action + ",isActionCorrect="
                + isActionCorrect + ",time=" + TimeUtils.elapsedSince(lastUploadTime));

        // Example: with lastUploadTime 1,000,000, a broadcast at 1,200,000 is ignored (200,000 <
        // 300,000), while one at 1,300,000 runs and resets it. The time is updated even when
        // startWorkThread skips because a run is active, so that attempt still restarts the
        // window.
        if ((lastUploadTime == 0 || TimeUtils.elapsedSince(lastUploadTime) >= 300000L)
                && isActionCorrect) {
            Logger.debug("AutoUploadLog,onStartCommand runComponents");
            lastUploadTime = TimeUtils.currentTime();
            startWorkThread();
        }
    }

    /**
     * Upload the files directly.
     * Note that call this method after register.
     */
    public void uploadNow() {
        // Neither checks nor updates lastUploadTime; before register, workers is null and run
        // returns at once.
        startWorkThread();
    }

    private void startWorkThread() {
        // Only the caller that flips false to true starts a thread; a trigger during an active run
        // is dropped, not queued.
        if (this.uploading.compareAndSet(false, true)) {
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        // Clears the flag on the early exit too, otherwise no later trigger could ever start a
        // thread.
        if (null == workers || 0 == workers.size()) {
            this.uploading.set(false);
            return;
        }

        // Workers run one after another on this thread; execute catches exceptions from each of
        // its steps, so the loop reaches the flag reset.
        for (WorkComponent worker : workers) {
            worker.execute();
        }
        this.uploading.set(false);
    }

    /**
     * 设置自动检查上传服务
     *
     * @param intervalMillis 时间间隔
     */
    public void register(String appId, String account, int intervalMillis) {
        // Bad input reports code 13 through the callback and leaves registered false, so a later
        // call with valid values can still register.
        if (null == context
                || TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(account)) {
            callback.onError(13, null, null);
            Logger.error("AutoUploadLog,register params error!!!");
            return;
        }

        Logger.debug("AutoUploadLog,register mIsRegister=" + this.registered);

        // A repeat call returns here without rebuilding workers or schedulers.
        if (this.registered) {
            return;
        }

        this.registered = true;

        workers = new ArrayList<>();
        WorkComponent checkUploadWork = new CheckUploadWork(context,
                appId, account, this.callback);
        this.workers.add(checkUploadWork);

        schedulers = new ArrayList<>();
        WorkScheduler networkScheduler = new NetworkScheduler(context);
        this.schedulers.add(networkScheduler);
        WorkScheduler homeKeyScheduler = new HomeKeyScheduler(context);
        this.schedulers.add(homeKeyScheduler);

        // A positive interval adds an alarm scheduler, which raises values below 60000 to 60000.
        // Otherwise one run starts right away if 300000 ms have passed, which holds on a fresh
        // instance since lastUploadTime is 0.
        if (intervalMillis > 0) {
            WorkScheduler alarmScheduler = new AlarmScheduler(context, intervalMillis);
            this.schedulers.add(alarmScheduler);
        } else if (TimeUtils.elapsedSince(lastUploadTime) >= 300000L) {
            Logger.debug("AutoUploadLog,onStartCommand runComponents");
            lastUploadTime = TimeUtils.currentTime();
            startWorkThread();
        }

        // Each scheduler skips registration if already registered and rolls itself back if
        // registering throws.
        for (WorkScheduler scheduler : this.schedulers) {
            scheduler.register();
        }
        // The filter holds only the schedule action, which is what the schedulers broadcast
        // through commit.
        IntentFilter iFilter = new IntentFilter("com.zallarix.cc.uploadloglib.autoUpload.schedule");
        context.registerReceiver(this, iFilter);
    }
}
