/*
 * Runs one archive upload. execute checks the network and, if it is up, has its ArchiveUploader
 * zip the archive. When zipping succeeds, the uploader calls back uploadArchive, which passes the
 * current network state to the UploadStateQueue. Later network changes arrive through
 * onStateChanged and are queued the same way on taskQueue. Start, continue, cancel and abort go
 * straight to the uploader. Every upload event the uploader dispatches resets this manager's
 * listener, and a success also stores the upload time.
 */
package com.zallarix.zmgamesdk.upload;

import android.support.annotation.MainThread;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.archive.backup.NetworkArchiveMonitor;
import com.zallarix.zmgamesdk.cloud.upload.state.UploadStateQueue;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/**
 * 存档的上传管理器，处理存档上传的逻辑控制
 */
public class ArchiveUploadManager implements ArchiveUploader.UploadCallback, UploadListener,
        NetworkArchiveMonitor.SyncStateCallback {

    private UploadStateQueue stateQueue;
    private ArchiveUploader uploader;
    private MessageHandler taskQueue;
    private UploadListener listener;
    /**
     * Read only by ArchiveUploader.reportStat, to choose between the auto and manual stat names.
     */
    private boolean manualUpload = false;

    public ArchiveUploadManager(String name, String archivePath, String recordPath) {
        manualUpload = false;
        taskQueue = new MessageHandler();
        stateQueue = new UploadStateQueue();
        // The uploader reports zip results and failure states back to this manager, and its events
        // (onEvent) as to its other listeners.
        uploader = new ArchiveUploader(this);
        uploader.addListener(this);
        uploader.setArchiveName(name);
        uploader.setArchivePath(archivePath);
        uploader.setRecordPath(recordPath);
    }

    public void setManualUpload(boolean manualUpload) {
        this.manualUpload = manualUpload;
    }

    public boolean isManualUpload() {
        return manualUpload;
    }

    public void setListener(UploadListener uploadListener) {
        listener = uploadListener;
    }

    public void execute() {
        boolean isCanUpload = canUpload();
        Logger.debug("archive ArchiveUploadMgr execute isCanUpload ="+isCanUpload);
        // When the network is down, only a toast is shown and no event is dispatched, so no reset
        // happens and the facade keeps this manager.
        if (isCanUpload) {
            uploader.zipAndUpload();
        }
    }

    private boolean canUpload() {
        boolean canArchive = true;
        // 判断网络状态
        if (NetworkArchiveMonitor.getInstance().getSyncState() == 0) {
            SDKCore.getInstance().showToast(R.string.archive_net_down);
            canArchive = false;
        }
        return canArchive;
    }

    @MainThread
    public void uploadArchive() {
        int state = NetworkArchiveMonitor.getInstance().getSyncState();
        Logger.debug("archive ArchiveUploadMgr uploadArchive netState ="+state);
        // States 0, 1 and 2 are dispatched unchanged; any other value dispatches nothing.
        switch (state) {
            case 0:
                dispatchState(0);
                break;
            case 1:
                dispatchState(1);
                break;
            case 2:{
                dispatchState(2);
                break;
            }
            default:
                break;
        }
    }

    // 网络状态回调
    @Override
    public void onStateChanged(final int netState) {
        Logger.debug("archive ArchiveUploadMgr netState ="+netState);
        // The reaction runs later on taskQueue, not inside the monitor's callback.
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                switch (netState) {
                    case 0: {
                        // A lost network always maps to type 4, whatever the upload's progress.
                        dispatchState(4);
                        break;
                    }
                    case 1:
                        // Read through the facade singleton, so it reflects whichever manager the
                        // facade holds. It is 0 when there is none or zipping has not finished
                        // (totalBytes 0 minus uploadedBytes 0), so type 3 is dispatched only when
                        // an upload has bytes left.
                        long remainingSize = ArchiveUploadFacade.getInstance().getRemainingBytes();
                        if (remainingSize > 0) {
                            dispatchState(3);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Also called by ArchiveUploader with type 6 when an OSS upload fails.
     */
    public void dispatchState(int type) {
        stateQueue.dispatch(type);
    }

    public long getRemainingBytes() {
        return uploader != null ? uploader.getRemainingBytes() : 0;
    }

    public void startUpload() {
        if (uploader != null) {
            uploader.startUpload();
        }
    }

    public void continueUpload() {
        if (uploader != null) {
            uploader.continueUpload();
        }
    }

    public void cancelUpload() {
        if (uploader != null) {
            uploader.cancelUpload();
        }
    }

    public void abortUpload() {
        if (uploader != null) {
            uploader.abortUpload();
        }
    }

    @Override
    public void onReset() {
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * Progress is ignored here; only other registered callbacks use it.
     */
    @Override
    public void onProgress(int what, long progress, long total) {
    }

    @Override
    public void onEvent(ArchiveUploader.UploadEvent e) {
        // Runs for every event type (1 success, 2 file failure, 3 abort), so the facade drops this
        // manager after any of them.
        onReset();
        if (e.type == 1) {
            RecordStore.ArchiveRecord.setLastUploadTime(TimeUtil.nowMillis());
        }
    }

    /**
     * The uploader ignores a callback that is already registered, and clears all callbacks on
     * abort.
     */
    public void addCallback(ArchiveUploader.UploadCallback callback) {
        if (uploader != null) {
            uploader.addListener(callback);
        }
    }
}
