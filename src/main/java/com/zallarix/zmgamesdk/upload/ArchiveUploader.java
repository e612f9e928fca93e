/*
 * Carries out one archive upload in two phases. A worker thread deletes any old zip and compresses
 * archivePath into zipPath. If zipping returns 0, the zip size is recorded and the manager is
 * asked to proceed. startUpload or continueUpload then sends the zip through OssArchive's
 * resumable upload, passing recordPath along. Zip and upload progress are merged into one figure
 * for every UploadCallback. Events go to the same callbacks: type 1 on success, 2 on a
 * record-folder failure and 3 on abort. OSS failures other than cancellation go to the manager as
 * state 6. setArchiveName must come before zipping because it fixes zipPath.
 */
package com.zallarix.zmgamesdk.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.archive.OssArchive;
import com.zallarix.zmgamesdk.archive.backup.ArchiveZipFileMgr;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils2;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.stat.LogHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 存档的单次上传器
 */
public class ArchiveUploader implements UploadListener {

    private String archiveName;
    private String archivePath;
    /**
     * Last zip progress, treated as a value out of 100 (notifyProgress(2, zipSize, 100L));
     * getTotalBytes also adds it to totalBytes.
     */
    private int zipSize;
    private String zipPath;
    private String recordPath;
    private OSSAsyncTask uploadTask;
    private ArchiveUploadManager manager;
    private MessageHandler taskQueue;
    /**
     * Last currentSize reported by OSS, stored by calcProgress.
     */
    private long uploadedBytes;
    /**
     * Size of the zip file, set only after zipping succeeds; it is 0 before that.
     */
    private long totalBytes;
    /**
     * Includes the manager itself, added in its constructor.
     */
    private ArrayList<UploadCallback> callbacks;

    public static class UploadEvent {
        public int type;
        public String path;
        public String message;
    }

    public interface UploadCallback {
        void onProgress(int type, long progress, long total);
        void onEvent(UploadEvent e);
    }

    public ArchiveUploader(ArchiveUploadManager manager) {
        this.manager = manager;
        taskQueue = new MessageHandler();
        callbacks = new ArrayList<>();
        taskQueue.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int message, int result, Object obj) {
                Logger.debug("archive zipfile _arg2 ="+result);
                // result is the return value of ArchiveZipFileMgr.zipFile, and 0 counts as
                // success.
                if (result == 0) {
                    // Set before uploadArchive so getRemainingBytes is already meaningful when the
                    // network state is dispatched.
                    totalBytes = ArchiveConfig.getLocalZipFileSize(zipPath);
                    manager.uploadArchive();
                } else {
                    SDKCore.getInstance().showToast(R.string.archive_exception);
                }
            }
        });
    }

    public void setArchiveName(String name) {
        archiveName = name;
        // zipPath is derived here and nowhere else.
        zipPath = FileUtils.getDirectory("U_ARCHIVE") + archiveName;
    }

    public void setArchivePath(String archivePath) {
        this.archivePath = archivePath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    /**
     * 先压缩文件，然后上传
     */
    public void zipAndUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isDeleteZipFile = FileUtils.delete(zipPath);
                Logger.debug("archive isDeleteZipFile ="+isDeleteZipFile);
                // If the old zip cannot be deleted, only a toast follows; no event fires, so the
                // manager is not reset.
                if (isDeleteZipFile) {
                    // Registered before zipFile runs, so this run's progress is received.
                    ArchiveZipFileMgr.setZipListener(new ArchiveZipFileMgr.ZipProgressListener() {
                        @Override
                        public void onZipProgress(final int size) {
                            Logger.debug("archive size ="+size);
                            // Progress is handed to taskQueue instead of changing fields on the
                            // worker thread.
                            taskQueue.post(new Runnable() {
                                @Override
                                public void run() {
                                    zipSize = size;
                                    notifyProgress(2, zipSize, 100L);
                                }
                            });
                        }
                    });
                    // zipFile's return value becomes the result argument of handleMessage.
                    taskQueue.sendMessage(0, 0, ArchiveZipFileMgr.zipFile(archivePath, zipPath), null);
                } else {
                    SDKCore.getInstance().showToast(R.string.archive_exception);
                }
            }
        }).start();
    }

    public void startUpload() {
        // Clearing recordPath is what makes this a fresh start; continueUpload keeps its contents
        // and passes it to uploadResumable.
        boolean isDele = FileUtils.delete(recordPath);
        File file = FileUtils2.getOrCreateDirectory(recordPath);
        Logger.debug("archive ArchiveUpload startUpload isDele ="+isDele+", file == null ="+(file == null));
        if (file == null) {
            reportStat(2, ZMGameSDK.defaultSDK().getActivity().getString(R.string.archive_upload_file_exception));
            SDKCore.getInstance().showToast(R.string.archive_exception);
            Logger.debug("uploadDirect file == null");
            // Here the failure is posted on taskQueue, whereas continueUpload notifies
            // synchronously.
            taskQueue.post(new Runnable() {

                @Override
                public void run() {
                    notifyFailure(ZMGameSDK.defaultSDK().getActivity().getString(R.string.archive_upload_file_exception));
                }
            });
        } else {
            continueUpload();
        }
    }

    public void continueUpload() {
        File folder = FileUtils2.getOrCreateDirectory(recordPath);
        Logger.debug("archive ArchiveUpload continueUpload folder == null ="+(folder == null));
        if (folder == null) {
            reportStat(2, ZMGameSDK.defaultSDK().getActivity().getString(R.string.archive_upload_file_exception));
            SDKCore.getInstance().showToast(R.string.archive_exception);
            notifyFailure(ZMGameSDK.defaultSDK().getActivity().getString(R.string.archive_upload_file_exception));
        } else {
            // The task is kept so cancelUpload can stop it.
            uploadTask = OssArchive.getInstance().resumableUploadFile(archiveName, zipPath, archivePath, recordPath, new OssArchive.ResumableUploadCallback() {

                @Override
                public void onProgress(ResumableUploadRequest resumableUploadRequest, final long currentSize, final long totalSize) {
                    taskQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            // Type 1 progress reports the merged figure against getTotalBytes.
                            notifyProgress(1, calcProgress(currentSize), getTotalBytes());
                        }
                    });
                }

                @Override
                public void onSuccess(ResumableUploadRequest resumableUploadRequest, ResumableUploadResult result) {
                    Logger.debug("archive ArchiveUpload result.toString() ="+result.toString());
                    // The stat is reported before the success event is posted.
                    reportStat(1, null);
                    taskQueue.post(new Runnable() {
                        @Override
                        public void run() {
                            UploadEvent e = new UploadEvent();
                            e.type = 1;
                            e.path = archiveName;
                            dispatchEvent(e);
                        }
                    });
                }

                @Override
                public void onFailure(ResumableUploadRequest resumableUploadRequest, ClientException clientException, ServiceException serviceException) {
                    if (clientException != null) {
                        Logger.debug("archive uploadResumable clientException ="+clientException.getMessage());
                        // A cancellation returns with no stat and no state, so cancelUpload and
                        // abortUpload end quietly here.
                        if (clientException.isCanceledException()) {
                            return;
                        }
                    }
                    if (serviceException != null) {
                        Logger.debug("archive uploadResumable serviceException ="+serviceException.getMessage());
                    }
                    // A client-side failure without a service exception reports an empty message.
                    String message = serviceException == null ? "" : serviceException.getMessage();
                    reportStat(2, message);
                    Logger.debug("archive uploadResumable onFailure");
                    // No UploadEvent is dispatched here, so the facade keeps the manager and
                    // continueUpload can still resume.
                    manager.dispatchState(6);
                }
            });
        }
    }

    /**
     * 上传进度计算
     */
    private long calcProgress(long bytesUploaded) {
        // The upload is counted on top of the zip share. Example: totalBytes 1000 and zipSize 50
        // give total 1050 and compressSize 1050*50/100 = 525, so 200 uploaded bytes report 725.
        uploadedBytes = bytesUploaded;
        long total = getTotalBytes();
        long compressSize = total * zipSize / 100L;
        long progress = bytesUploaded + compressSize;
        // Caps the merged figure so it never exceeds the total sent with it.
        if (progress > total) {
            progress = total;
        }
        return progress;
    }

    private long getTotalBytes() {
        // Example: a 1000-byte zip with zipSize 50 gives 1050.
        return totalBytes + zipSize;
    }

    public void cancelUpload() {
        if (uploadTask != null) {
            // Does nothing before continueUpload has created a task.
            uploadTask.cancel();
        }
    }

    public void abortUpload() {
        // Abort notifies type 3 synchronously on the caller's thread, not through taskQueue. That
        // is the listeners' last word: a part already under way may still report its progress,
        // which must not reach a view closed on this event.
        cancelUpload();
        UploadEvent e = new UploadEvent();
        e.type = 3;
        dispatchEvent(e);
        // Clearing removes the manager too, so later events from this uploader reach no callback.
        callbacks.clear();
    }

    @Override
    public void onReset() {
    }

    private void notifyFailure(String message) {
        UploadEvent e = new UploadEvent();
        e.type = 2;
        e.message = message;
        dispatchEvent(e);
    }

    public long getRemainingBytes() {
        // Before zipping ends both values are 0, giving 0; with a 1000-byte zip and 400 bytes
        // uploaded it gives 600.
        return totalBytes - uploadedBytes;
    }

    // 监听器控制 start
    public void addListener(UploadCallback callback) {
        // Duplicates are skipped so a callback is notified once per event.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void dispatchEvent(UploadEvent event) {
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onEvent(event);
        }
    }

    public void notifyProgress(int type, long progress, long total) {
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onProgress(type, progress, total);
        }
    }
    // 监听器控制 end

    private void reportStat(int status, String message) {
        // Status 1 is success and 2 is failure; for failure, message may be null.
        switch (status) {
            case 1:
                // The stat name depends on the manager's manualUpload flag.
                if (!manager.isManualUpload()) {
                    LogHelper.reportView("cloud_autoupload");
                } else {
                    LogHelper.reportView("cloud_manualupload");
                }
                break;
            case 2:
                if (!manager.isManualUpload()) {
                    LogHelper.reportFile("cloud_autoupload", archiveName, message);
                } else {
                    LogHelper.reportFile("cloud_manualupload", archiveName, message);
                }
                break;
            default:
                break;
        }
    }
}
