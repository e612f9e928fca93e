/*
 * Keeps one shared upload controller that holds at most one ArchiveUploadManager at a time. Start,
 * continue, cancel and abort calls are forwarded to that manager, and each does nothing when there
 * is none. startUpload with a zip name and archive path must come first: it builds the manager,
 * which zips and uploads at once. Network changes are passed on to the manager, and a logout
 * aborts it. When the manager reports onReset, the facade drops it, so later controls are ignored
 * until a new upload is started.
 */
package com.zallarix.zmgamesdk.upload;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.archive.backup.NetworkArchiveMonitor;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;

/**
 * 存档的上传控制门面，维持一个存档上传的实例，控制上传和暂停等的开关
 */
public class ArchiveUploadFacade implements UploadListener, AccountDispatcher.GameEventListener,
        NetworkArchiveMonitor.SyncStateCallback {

    private ArchiveUploadManager uploadManager;

    /**
     * Created lazily by getInstance; init only forces that creation.
     */
    private static ArchiveUploadFacade instance;

    public static void init() {
        getInstance();
    }

    public static ArchiveUploadFacade getInstance() {
        if (instance == null) {
            instance = new ArchiveUploadFacade();
        }
        return instance;
    }

    public ArchiveUploadFacade() {
        // The registration key is the class name plus hashCode, so each instance registers
        // separately. Account events let a logout end the upload.
        NetworkArchiveMonitor.getInstance().registerCallback(this.getClass().getName() + hashCode(), this);
        ZMGameSDK.defaultSDK().registerAcctCallback(this);
    }

    public void startUpload(String zipName, String archivePath, boolean isManualUpload) {
        String recordPath = ArchiveConfig.getBpRecordPath();
        // Each call builds a new manager, aborting and replacing any previous one.
        abortUpload();
        uploadManager = new ArchiveUploadManager(zipName, archivePath, recordPath);
        uploadManager.setManualUpload(isManualUpload);
        uploadManager.setListener(this);
        uploadManager.execute();
    }

    /**
     * Returns 0 when there is no manager, which ArchiveUploadManager.onStateChanged reads as
     * nothing left to upload.
     */
    public long getRemainingBytes() {
        return uploadManager != null ? uploadManager.getRemainingBytes() : 0;
    }

    /**
     * Unlike the four-argument overload, this restarts the upload on the current manager without
     * zipping again.
     */
    public void startUpload() {
        if (uploadManager != null) {
            uploadManager.startUpload();
        }
    }

    public void continueUpload() {
        if (uploadManager != null) {
            uploadManager.continueUpload();
        }
    }

    public void cancelUpload() {
        if (uploadManager != null) {
            uploadManager.cancelUpload();
        }
    }

    public void abortUpload() {
        if (uploadManager != null) {
            uploadManager.abortUpload();
            uploadManager = null;
        }
    }

    @Override
    public void onReset() {
        // Called through the manager after every upload event (success, failure or abort), so a
        // finished upload leaves the facade empty.
        uploadManager = null;
    }

    /**
     * The callback is added to the current uploader only; it is lost once that manager is replaced
     * or aborted.
     */
    public void addCallback(ArchiveUploader.UploadCallback callback) {
        if (uploadManager != null) {
            uploadManager.addCallback(callback);
        }
    }

    @Override
    public void onStateChanged(int netState) {
        // netState  0:无网络
        if (uploadManager != null) {
            uploadManager.onStateChanged(netState);
        }
    }

    // -----------------------------------账号相关回调-----------------------------------
    @Override
    public void onLogout(AccountDispatcher.DoneListener listener) {
        // A logout stops the upload and drops the manager.
        abortUpload();
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener listener) {
    }

    @Override
    public void onClose(AccountDispatcher.DoneListener listener) {
    }
}
