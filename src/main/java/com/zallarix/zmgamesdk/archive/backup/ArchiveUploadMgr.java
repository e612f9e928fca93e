/*
 * Drives a cloud save upload from start to finish. restartUpload stops any earlier detect,
 * download and upload work, and startUpload zips the local archive on a background thread. The zip
 * result leads to uploadArchive, which checks the network and either uploads or first asks the
 * user about mobile data. uploadDirect starts a resumable OSS upload whose progress, success and
 * failure come back as taskDispatcher messages. In every sendMessage call here, a first argument
 * of 0 carries results, 1 progress, 2 network state and 3 the zip result, matching the order of
 * the four setCallback calls. A shared ArchiveUploadPara and the uploading flag record whether an
 * upload was started, is suspended or has a retry page open, and network changes pause or resume
 * the upload through them.
 */
package com.zallarix.zmgamesdk.archive.backup;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher.DoneListener;
import com.zallarix.zmgamesdk.account.AccountDispatcher.GameEventListener;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.view.NetRetryView;
import com.zallarix.zmgamesdk.account.view.NetTrafficView;
import com.zallarix.zmgamesdk.archive.OssArchive;
import com.zallarix.zmgamesdk.archive.page.ArchiveOptionPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveSelectorPage;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils2;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.stat.LogHelper;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a game event listener so that logout cancels the upload, and as a sync-state callback so
 * that network changes reach the network handler.
 */
public class ArchiveUploadMgr implements GameEventListener, NetworkArchiveMonitor.SyncStateCallback {

    private Context context;
    /**
     * True only while an OSS task is running: uploadDirect sets it, and every result, suspend or
     * cancel clears it. onStateChanged checks it to drop network changes when nothing is
     * uploading.
     */
    private boolean uploading = false;
    private UploadListener listener;
    /**
     * The running resumable upload; uploadDirect cancels any earlier task before it stores a new
     * one.
     */
    private OSSAsyncTask uploadTask;
    /**
     * Replaced with a fresh instance on every start, cancel and reset. startUploading is true only
     * on the instance made by startUpload, so the handlers can tell a user-started upload from an
     * idle state.
     */
    private ArchiveUploadPara uploadPara;
    private MessageHandler taskDispatcher;

    public ArchiveUploadMgr(Context context, NetworkArchiveMonitor syncMonitor) {
        this.context = context;
        taskDispatcher = new MessageHandler();
        uploadPara = new ArchiveUploadPara(false);
        // Without this registration no network changes or logout events reach this instance.
        if (SDKConfig.enabled) {
            // The key combines the class name with this instance's hash code.
            syncMonitor.registerCallback(getClass().getName() + hashCode(), this);
            ZMGameSDK.defaultSDK().registerAcctCallback(this);
        }
        // upload result: 2 finished, 3 error, 4 cancelled
        taskDispatcher.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg, Object obj) {
                DebugLog.info("archive ArchiveUploadMgr _arg1 =" + what);
                Logger.debug("archive ArchiveUploadMgr _arg1 =" + what);
                // Every result, including cancel (4) and error (3), ends the upload outright: the
                // task is cancelled and the record directory handed to resumableUpload is cleared,
                // so the next upload starts from zero rather than resuming.
                ArchiveUploadMgr.this.resetUpload();
                switch (what) {
                    case 2:
                        // Only a finished upload (2) updates the last upload time.
                        RecordStore.ArchiveRecord.setLastUploadTime(TimeUtil.nowMillis());
                        break;
                    default:
                        break;
                }
                uploading = false;
                // Analytics are reported before the listener hears the state; a listener set to
                // null is skipped.
                notifyCloudEvent(what, obj);
                if(listener != null){
                    listener.onUploadState(what);
                }
            }
        });

        // progress: 5 upload progress, 6 zip progress
        taskDispatcher.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg, Object obj) {

                DebugLog.info("archive _arg1="+what+",_arg2 =" + arg);
                Logger.debug("archive ArchiveUploadMgr _arg1="+what+",_arg2 =" + arg);

                switch (what) {
                    case 5:
                        if(obj instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) obj;
                            long currentSize;
                            long totalSize;
                            try {
                                currentSize = jsonObject.getLong("currentSize");
                                totalSize = jsonObject.getLong("totalSize");
                                // The reported size may run past the total, for example 1,050 of
                                // 1,000, which is clamped to 1,000 so the listener never sees more
                                // than 100 percent.
                                if(currentSize > totalSize ){
                                    currentSize = totalSize;
                                }
                                if (listener != null) {
                                    listener.onUploadProgress(5,currentSize,totalSize);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 6:
                        if(listener != null){
                            // Zip progress carries its step (1 to 3) in arg, with 0 as the total,
                            // since the zip stage reports no byte counts.
                            listener.onUploadProgress(6,arg,0L);
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        // network state change: 0 none, 1 mobile, 2 wifi
        taskDispatcher.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg, Object obj) {

                DebugLog.info("archive ArchiveUploadMgr _arg1 =" + what);
                Logger.debug("archive bp ArchiveUploadMgr _arg1 =" + what);

                switch (what) {
                    case 0:
                        // Losing the network suspends the upload; it does not cancel it.
                        suspendUpload();
                        break;

                    case 1:
                        Logger.debug("archive NET_TYPE_MOBILE bp upload NET_TYPE_MOBILE " +
                                "mArchiveUploadPara.isStartUpload() ="+
                                uploadPara.isStartUploading()+ ",mArchiveUploadPara.isUploadSuspend()" +
                                " =" +uploadPara.isSuspended());
                        // Acts only on an upload that startUpload began and that lost the network.
                        // If a retry page is already open, the user's choice there decides, so
                        // nothing resumes here.
                        if (uploadPara.isStartUploading() && uploadPara.isSuspended()) {
                            Logger.debug("archive mArchiveUploadPara.isShowNetDownRetry()=" +
                                    uploadPara.isShowNetRetry());
                            if (!uploadPara.isShowNetRetry()) {
                                // Clears the suspended and retry-page flags so that the upload
                                // reads as running again before it resumes.
                                resetUploadPara();
                                // On mobile data the user is asked first. The size shown is the
                                // remaining size (zip size minus uploaded bytes), because
                                // suspending keeps the record directory and the upload continues
                                // from there.
                                ArchiveSelectorPage selectorPage = ArchiveSelectorPage.create();
                                selectorPage.setSelector(new NetTrafficView.NetTrafficListener() {
                                    @Override
                                    public void onRetry() {
                                        // Resumes with the same record directory and uploadTime,
                                        // so the OSS upload carries on from the last saved part.
                                        uploadDirect();
                                    }

                                    @Override
                                    public void onCancel() {
                                        // Declining ends the upload as cancelled (4), which runs
                                        // resetUpload through the result handler.
                                        taskDispatcher.sendMessage(0,4,0,null);
                                    }

                                    @Override
                                    public long getFileSize() {
                                        return uploadPara.getRemainingSize();
                                    }
                                });
                                ZMGameSDK.defaultSDK().switchTo(selectorPage);
                            }
                        }
                        break;

                    case 2:
                        Logger.debug("archive NET_TYPE_WIFI bp upload NET_TYPE_MOBILE " +
                                "mArchiveUploadPara.isStartUpload() " +
                                "="+uploadPara.isStartUploading()+ ",mArchiveUploadPara" +
                                ".isUploadSuspend() "+"=" + uploadPara.isSuspended());
                        if(uploadPara.isStartUploading() && uploadPara.isSuspended()){
                            Logger.debug("archive mArchiveUploadPara.isShowNetDownRetry()=" +
                                    uploadPara.isShowNetRetry());
                            if (!uploadPara.isShowNetRetry()){
                                resetUploadPara();
                                // On Wi-Fi the suspended upload resumes without a prompt.
                                uploadDirect();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        // zip result: arg is the result code of the zip step
        taskDispatcher.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg, Object obj) {
                DebugLog.info("archive zipfile _arg2 =" + arg);
                Logger.debug("archive zipfile _arg2 =" + arg);
                // Zip code 0 means success. 1000006 and 1000007 only show a toast and send no
                // result message, so the listener gets no state for a failed zip.
                if(arg == 0){
                    uploadArchive();
                } else {
                    ArchiveManager.showToast(R.string.archive_exception);
                }
            }
        });
    }

    /**
     * Called from the retry page's continue button. It posts straight to the network handler and
     * so bypasses onStateChanged's uploading check, which suspendUpload has already cleared. With
     * no network, the retry page is shown again.
     */
    public void resumeUpload() {
        int netType = ZMGameSDK.defaultSDK().getArchiveMgr().getNetworkMonitor().getSyncState();
        switch (netType) {
            case 0:
                showNetDownRetry();
                break;
            case 1:
            case 2:
                taskDispatcher.sendMessage(2, netType, 0, null);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike cancelUpload, this also empties the record directory, so no later upload can resume
     * this one.
     */
    private void resetUpload() {
        if (uploadTask != null)
            uploadTask.cancel();
        uploading = false;
        uploadPara = new ArchiveUploadPara(false);
        FileUtils.clearDirectory(ArchiveManager.getBpRecordPath());
        taskDispatcher.removeCallbacks();
    }

    /**
     * Also stops archive detection and download, so neither runs alongside the new upload.
     */
    private void resetArchive() {
        ZMGameSDK.defaultSDK().getArchiveMgr().getDetectManager().cancelDetect();
        ZMGameSDK.defaultSDK().getArchiveMgr().getDownloadManager().stopDownload();
        cancelUpload();
        FileUtils.clearDirectory(ArchiveManager.getBpRecordPath());
    }

    /**
     * Keeps the record directory. The new ArchiveUploadPara has no uploadTime, so uploadDirect
     * reports error 3 until startUpload runs again.
     */
    public void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        uploading = false;
        uploadPara = new ArchiveUploadPara(false);
        taskDispatcher.removeCallbacks();
    }

    /**
     * Public entry for a fresh upload: everything running is stopped and cleared first.
     */
    public void restartUpload() {
        resetArchive();
        startUpload();
    }

    private void startUpload() {
        DebugLog.info("archive startUpUpload");
        Logger.debug("archive startUpUpload");
        // The only place that creates a para with startUploading set to true.
        uploadPara = new ArchiveUploadPara(true);
        File file = new File(ArchiveManager.getArchivePath());
        if (file.exists()) {
            if (FileUtils.isFileValid(ArchiveManager.getArchivePath())) {
                // The archive's modification time becomes the uploadTime passed to
                // resumableUpload; uploadDirect refuses to start without it.
                uploadPara.setUploadTime(new Date(file.lastModified()));
                // Zipping runs off the calling thread; its progress and result return only through
                // taskDispatcher messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isDeleteZipFile = FileUtils.delete(ArchiveManager.getUploadZipFilePath());
                        DebugLog.info("archive isDeleteZipFile =" + isDeleteZipFile);
                        Logger.debug("archive isDeleteZipFile =" + isDeleteZipFile);
                        // If the old zip cannot be deleted, only a toast is shown and no message
                        // is sent, so the para stays marked as started while uploading stays
                        // false.
                        if (isDeleteZipFile) {

                            // Set before zipFile, because zipFile's polling thread reads this
                            // listener and zipFile clears it when it ends. Each call posts a
                            // zip-progress message with the step in arg.
                            ArchiveZipFileMgr.setZipListener(new ArchiveZipFileMgr.ZipProgressListener() {
                                @Override
                                public void onZipProgress(int size) {
                                    Logger.debug("archive size =" + size);
                                    taskDispatcher.sendMessage(1, 6, size, null);
                                }
                            });

                            int resultCode = ArchiveZipFileMgr.zipFile(ArchiveManager.getArchivePath(), ArchiveManager.getUploadZipFilePath());
                            // what is 1 and arg is the zip result code, which the zip handler
                            // checks against 0.
                            taskDispatcher.sendMessage(3, 1, resultCode, null);
                        } else {
                            ArchiveManager.showToast(R.string.archive_exception);
                        }
                    }
                }).start();
            } else {
                ArchiveManager.showToast(R.string.archive_local_no_exsit);
            }
        } else {
            ArchiveManager.showToast(R.string.archive_local_no_exsit);
        }
    }

    private void uploadArchive() {
        // Sync state 0 is no network, 1 mobile and 2 Wi-Fi; any other value does nothing.
        int netType = ZMGameSDK.defaultSDK().getArchiveMgr().getNetworkMonitor().getSyncState();
        Logger.debug("uploadArchive netType ="+netType);
        switch (netType) {
            case 0:
                ArchiveManager.showToast(R.string.archive_net_down);
                break;
            case 1:
                // Before anything is uploaded, the prompt shows the full zip size.
                ArchiveSelectorPage selectorPage = ArchiveSelectorPage.create();
                selectorPage.setSelector(new NetTrafficView.NetTrafficListener() {
                    @Override
                    public void onRetry() {
                        uploadWifi();
                    }

                    @Override
                    public void onCancel() {
                        taskDispatcher.sendMessage(0,4,0,null);
                    }

                    @Override
                    public long getFileSize() {
                        return uploadPara.getLocalZipSize();
                    }
                });
                ZMGameSDK.defaultSDK().switchTo(selectorPage);
                break;
            case 2:
                uploadWifi();
                break;
            default:
                break;
        }
    }

    private void uploadWifi() {
        uploadDirect();
    }

    private void uploadDirect() {
        // The record directory where the resumable upload keeps its progress; if it cannot be
        // obtained, the upload ends as error 3 with a message that is later reported to analytics.
        File file = FileUtils2.getOrCreateDirectoryDeletingFile(ArchiveManager.getBpRecordPath());
        if (file == null){
            ArchiveManager.showToast(R.string.archive_exception);
            Logger.debug("uploadDirect file == null");
            taskDispatcher.sendMessage(0, 3, 0,
                    ZMGameSDK.defaultSDK().getActivity().getString(R.string.archive_upload_file_exception ));
        } else if(uploadPara.getUploadTime() == null){
            ArchiveManager.showToast(R.string.archive_exception);
            Logger.debug("uploadDirect date == null");
            taskDispatcher.sendMessage(0, 3, 0,
                    ZMGameSDK.defaultSDK().getActivity().getString(R.string.archive_upload_file_time_exception ));
        } else {
            if (uploadTask != null)
                uploadTask.cancel();
            // Uploads the local zip under the zip file name, keeping resume records in the
            // directory above and passing the archive's modification time.
            uploadTask = OssArchive.getInstance(context).resumableUpload(ArchiveManager.getZipFileName(), ArchiveManager.getUploadZipFilePath(), file.getAbsolutePath(), uploadPara.getUploadTime(),new OssArchive.ResumableUploadCallback() {
                @Override
                public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                    // Kept so that getRemainingSize can show how much is still left if the network
                    // drops.
                    uploadPara.setUploadedSize(currentSize);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("currentSize",currentSize);
                        jsonObject.put("totalSize",totalSize);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    taskDispatcher.sendMessage(1, 5, 0, jsonObject);
                }
                @Override
                public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                    taskDispatcher.sendMessage(0, 2, 0, null);
                }
                @Override
                public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                    if(clientException!=null)
                        Logger.debug("archive uploadResumable clientException ="+clientException.getMessage());
                    if(serviceException!=null)
                        Logger.debug("archive uploadResumable serviceException ="+serviceException.getMessage());
                    Logger.debug("archive uploadResumable onFailure");
                    // A cancel (suspend, reset) is no result; any other failure ends the upload as
                    // error 3, which closes the progress view.
                    if (clientException == null || !clientException.isCanceledException()) {
                        taskDispatcher.sendMessage(0, 3, 0, clientException != null ? clientException.getMessage()
                                : serviceException != null ? serviceException.getMessage() : "");
                    }
                }
            });
            // Set only once the task exists; both error branches above leave it false.
            uploading = true;
        }
    }

    private void suspendUpload() {
        DebugLog.info("archive1 uploadSuspend");
        Logger.debug("archive uploadSuspend");
        // A network loss with no started upload changes nothing.
        if(!uploadPara.isStartUploading()){
            Logger.debug("archive !isStartUpload()");
        } else {
            DebugLog.info("archive isStartUpload");
            uploadPara.setSuspended(true);
            // After 15 seconds the retry page is shown, unless one is already open.
            taskDispatcher.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            showNetDownRetry();
                        }
                    },
                    15000L);
            // Cancelling keeps the record directory, so a later uploadDirect continues from the
            // saved parts.
            if (uploadTask != null)
                uploadTask.cancel();
            // From here onStateChanged ignores network changes, so resumption comes through
            // resumeUpload from the retry page.
            uploading = false;
        }
    }

    private void resetUploadPara() {
        uploadPara.setSuspended(false);
        uploadPara.setShowNetRetry(false);
        taskDispatcher.removeCallbacks();
    }

    private void showNetDownRetry() {
        // The flag keeps a second retry page from opening while one is showing.
        if (!uploadPara.isShowNetRetry()) {
            uploadPara.setShowNetRetry(true);
            ZMGameSDK.defaultSDK().switchTo(ArchiveOptionPage.create(new NetRetryView.NetRetryListener() {
                @Override
                public void onRetry() {
                    // This button ends the upload as cancelled (4) rather than restarting it.
                    uploadPara.setShowNetRetry(false);
                    taskDispatcher.sendMessage(0,4,0,null);
                }
                @Override
                public void onContinue() {
                    uploadPara.setShowNetRetry(false);
                    // Clears the flag first, so resumeUpload can open a new retry page if the
                    // network is still down.
                    resumeUpload();
                }
            }));
        }
    }

    public void setListener(UploadListener uploadListener) {
        this.listener = uploadListener;
    }

    public void removeListener(UploadListener uploadListener) {
        // Only the currently set listener is removed, so a stale listener cannot clear a newer
        // one.
        if (uploadListener != null && uploadListener == listener) {
            listener = null;
        }
    }

    public interface UploadListener {

        void onUploadState(int state);

        void onUploadProgress( int state, long currentSize, long totalSize);
    }

    @Override
    public void onLogout(DoneListener done) {
        cancelUpload();
    }

    @Override
    public void onLogin(DoneListener done) {
    }

    @Override
    public void onClose(DoneListener done) {
    }

    @Override
    public void onStateChanged(int curNetState) {
        // Network changes matter only to a running task; a suspended upload resumes through
        // resumeUpload instead.
        if (!uploading) {
            Logger.info("ArchiveUploadMgr, curNetState invalid cause is not downloading");
            return;
        }
        taskDispatcher.sendMessage(2, curNetState, 0, null);
    }

    private void notifyCloudEvent(int state,Object obj) {
        // Detect type 0 is reported as an automatic upload and any other value as a manual one.
        int uploadMode = ZMGameSDK.defaultSDK().getArchiveMgr().getDetectManager().getDetectType();
        switch (state){
            case 2:
                if(uploadMode == 0){
                    LogHelper.reportView("cloud_autoupload");
                }else{
                    LogHelper.reportView("cloud_manualupload");
                }
                break;
            case 3:
                if(uploadMode == 0){
                    // Every error (3) message sent in this class carries a String, the exception
                    // or resource message, which is reported along with the zip file name.
                    LogHelper.reportFile("cloud_autoupload", ArchiveManager.getZipFileName(), (String) obj);
                }else{
                    LogHelper.reportFile("cloud_manualupload", ArchiveManager.getZipFileName(), (String) obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-upload state shared by the handlers and prompts. A new instance replaces the old one on
     * each start, cancel and reset, so its flags never carry over.
     */
    public static class ArchiveUploadPara {

        private boolean suspended = false;
        private boolean startUploading = false;
        private boolean showNetRetry = false;
        private Date uploadTime;

        /**
         * Written by the upload progress callback and read when the mobile-data prompt asks for
         * the remaining size.
         */
        private volatile long uploadedSize;

        public ArchiveUploadPara(boolean isStartUpload) {
            this.startUploading = isStartUpload;
        }

        public void setUploadedSize(long uploadedSize) {
            this.uploadedSize = uploadedSize;
        }

        public long getUploadedSize() {
            return uploadedSize;
        }

        public void setUploadTime(Date uploadTime) {
            this.uploadTime = uploadTime;
        }

        public Date getUploadTime() {
            return uploadTime;
        }

        /**
         * For example, a 10,000,000-byte zip with 4,000,000 bytes uploaded leaves 6,000,000.
         */
        public long getRemainingSize() {
            return getLocalZipSize() - getUploadedSize();
        }

        public void setSuspended(boolean uploadSuspend) {
            this.suspended = uploadSuspend;
        }

        public boolean isSuspended() {
            return suspended;
        }

        public boolean isStartUploading() {
            return startUploading;
        }

        public void setShowNetRetry(boolean value) {
            this.showNetRetry = value;
        }

        public boolean isShowNetRetry() {
            return showNetRetry;
        }

        public long getLocalZipSize(){
            long fileSize = 0;
            // An empty zip path, or a file that cannot be obtained, counts as 0 bytes.
            if (!TextUtils.isEmpty(ArchiveManager.getUploadZipFilePath())) {

                File file = FileUtils2.getOrCreateFile(ArchiveManager.getUploadZipFilePath());
                if(file == null){
                    DebugLog.info("archive getLocalZipFileSize file == null");
                    Logger.error("archive getLocalZipFileSize file == null");
                    return 0;
                }
                fileSize = file.length();
            }else{
                return 0;
            }
            return fileSize;
        }
    }
}
