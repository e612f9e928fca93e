/*
 * Fetches one archive object through OssArchive into a local file under the U_ARCHIVE directory.
 * It then empties and recreates extractDir and unzips the file into extractDir's parent.
 * downloadDirect fetches the whole object into a new file, while continueDownload asks only for
 * bytes after the local file's current length and writes into the existing file. Outcomes reach
 * listeners through handler posts as result codes 1 failed, 2 done and 3 aborted; a broken
 * transfer that was not canceled sets controller state 6 instead. Progress is the local file size
 * against totalSize, each plus one.
 */
package com.zallarix.zmgamesdk.cloud.download;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.archive.OssArchive;
import com.zallarix.zmgamesdk.archive.backup.ArchiveZipFileMgr;
import com.zallarix.zmgamesdk.archive.ui2.ArchiveConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils2;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.stat.LogHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载最新的云存档
 *
 */

public class ArchiveDownloader implements ArchiveCallback {
    /**
     * Filled by addListener without duplicates and read only in the posted runnables; nothing here
     * removes entries.
     */
    private ArrayList<ArchiveDownloadListener> listeners;
    private String archiveName;
    /**
     * Set only in setArchiveName, so it stays null until then, which deleteDownload checks for.
     */
    private String downloadPath;
    private String extractDir;
    /**
     * Volatile because setTotalSize or the first progress callback of downloadDirect writes it,
     * and getRemainingBytes and the posted progress runnable read it.
     */
    private volatile long totalSize;
    private String extractedPath;
    private MessageHandler handler;
    private ArchiveDownloadController controller;
    /**
     * The task of the latest downloadDirect or continueDownload; cancelDownload, abortDownload and
     * the next continueDownload cancel it.
     */
    private OSSAsyncTask downloadTask;

    public ArchiveDownloader(ArchiveDownloadController controller) {
        this.controller = controller;
        handler = new MessageHandler();
        listeners = new ArrayList<>();
    }

    public void setArchiveName(String archiveName) {
        this.archiveName = archiveName;
        // Plain concatenation, so the directory string decides whether a separator sits between it
        // and the name.
        downloadPath = FileUtils.getDirectory("U_ARCHIVE") + archiveName;
    }

    public void setExtractDir(String extractDir) {
        this.extractDir = extractDir;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getRemainingBytes() {
        // Clamped at zero: with totalSize 1000 and 400 bytes on disk this gives 600, and with 1200
        // on disk it gives 0.
        long remaining = totalSize - ArchiveConfig.getLocalZipFileSize(downloadPath);
        return remaining < 0 ? 0 : remaining;
    }

    public String getExtractedPath() {
        // Computed once from extractDir and cached, so extractDir must be set before the first
        // unzip; later setExtractDir calls do not change it.
        if (TextUtils.isEmpty(extractedPath)) {
            extractedPath = FileUtils2.getParentDirectory(extractDir);
        }
        return extractedPath;
    }

    public void deleteDownload() {
        if (!TextUtils.isEmpty(downloadPath)) {
            FileUtils2.createNewFile(downloadPath);
        }
    }

    /**
     * 直接下载云存档
     */
    public void downloadDirect() {
        Logger.debug("archive downloadDirect");
        downloadTask = OssArchive.getInstance().download(archiveName, new OssArchive.DownloadCallback() {

            // Per download: the server's total is adopted only from the first progress call and
            // only when no size was given, for example a controller built with size 0.
            private boolean totalSizeSet = false;

            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                if (!totalSizeSet && ArchiveDownloader.this.totalSize == 0) {
                    totalSizeSet = true;
                    ArchiveDownloader.this.totalSize = totalSize;
                }
                notifyProgress();
            }

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                Logger.debug("archive AliYunSDK download onSuccess result.toString()=" + result.toString());
                // A new file here, unlike continueDownload's getOrCreateFile. If it can't be made,
                // the result is code 1 with a failure event and a toast.
                File file = FileUtils2.createNewFile(downloadPath);
                if (file == null) {
                    Logger.error("archive download file == null");
                    reportEvent(1,
                            ZMGameSDK.defaultSDK().getActivity().getResources().getString(R.string.archive_exception));
                    SDKCore.getInstance().showToast(R.string.archive_exception);
                    ArchiveDownloadResult downloadResult = new ArchiveDownloadResult();
                    downloadResult.code = 1;
                    notifyListeners(downloadResult);
                } else {
                    boolean isSuccess = FileUtils2.writeFileFromOss(file, result);
                    DebugStackLogger.info("archive downloadDirect isSuccess =" + isSuccess);
                    Logger.debug("archive downloadDirect write file isSuccess =" + isSuccess);
                    if (isSuccess) {
                        // The extract directory is emptied and recreated only after the write
                        // succeeds, so a failed transfer leaves the previously extracted archive
                        // in place.
                        FileUtils.delete(extractDir);
                        FileUtils2.getOrCreateDirectory(extractDir);
                        //解压云存档
                        int unzipRet = ArchiveZipFileMgr.unzipFile(file.getAbsolutePath(), getExtractedPath());
                        Logger.debug("archive unzipRet =" + unzipRet);
                        if (unzipRet == 0) {
                            // Progress is posted just before the result, so listeners get the
                            // final size ahead of onFinished.
                            notifyProgress();
                            reportEvent(2, null);
                            ArchiveDownloadResult downloadResult = new ArchiveDownloadResult();
                            downloadResult.code = 2;
                            downloadResult.archiveName = archiveName;
                            notifyListeners(downloadResult);
                        } else {
                            ArchiveDownloadResult downloadResult = new ArchiveDownloadResult();
                            downloadResult.code = 1;
                            reportEvent(1,
                                    ZMGameSDK.defaultSDK().getActivity().getString(R.string.archive_download_unzip_fail));
                            notifyListeners(downloadResult);
                        }
                    } else if (!downloadTask.isCanceled()) {
                        // The read broke off (a lost link, or the SDK's CRC64 check at its end):
                        // what came stays in the file, and the retry goes on from there.
                        controller.setState(6);
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Logger.debug("archive downloadDirect onFailure");
                // Uses the client message if there is a client exception, else the service
                // message, else an empty string.
                String error = "";
                if (clientException != null) {
                    error = clientException.getMessage();
                } else if (serviceException != null) {
                    error = serviceException.getMessage();
                }
                // The failure is reported before the cancel check, so a canceled transfer is
                // logged as failed too, but only a non-canceled one goes on to state 6.
                reportEvent(1, error);
                if (clientException != null) {
                    Logger.debug("archive ArchiveDownloadMgr downloadDirect clientException.toString()" + clientException.toString());
                    if (clientException.isCanceledException()) {
                        return;
                    }
                }
                if (serviceException != null) {
                    Logger.debug("archive ArchiveDownloadMgr downloadDirect serviceException.toString()" + serviceException.toString());
                }
                // No ArchiveDownloadResult is posted on failure; state 6 on the controller is the
                // only signal.
                controller.setState(6);
            }
        });
    }

    /*
        继续下载
     */
    public void continueDownload() {
        // The running task is canceled first; if it then reports a canceled ClientException, its
        // onFailure skips state 6.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        // The range starts at the local file length. With 400 bytes on disk, bytes 0 to 399 are
        // kept and the request starts at byte 400; -1 is passed as the end.
        downloadTask = OssArchive.getInstance().downloadRange(archiveName, ArchiveConfig.getLocalZipFileSize(downloadPath), -1L, new OssArchive.DownloadCallback() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                // Only logs and posts progress; unlike downloadDirect, it never adopts the
                // server's total size.
                Logger.debug("archive continueDownload currentSize =" + currentSize + ",totalSize =" + totalSize);
                notifyProgress();
            }

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                Logger.debug("archive onSuccess");
                // Appends to downloadPath, whose length gave the range's offset, and unzips where
                // downloadDirect does.
                File file = FileUtils2.getOrCreateFile(downloadPath);
                if (file == null) {
                    Logger.error("archive download file == null");
                    // Unlike downloadDirect, failures here go through onDownloadError, which shows
                    // a toast and posts code 1 but sends no report event, and success sends none
                    // either.
                    onDownloadError();
                } else {
                    boolean isSuccess = FileUtils2.writeFileFromOss(file, result);
                    Logger.debug("archive downloadRange isSuccess=" + isSuccess);
                    if (isSuccess) {
                        boolean isDeleteLastArchive = FileUtils.delete(extractDir);
                        File dirFile = FileUtils2.getOrCreateDirectory(extractDir);
                        DebugStackLogger.info("archive downloadRange isDeleteLastArchive =" + isDeleteLastArchive
                                + ",dirFile == null" + (dirFile == null ? null : dirFile.exists()));
                        //解压云存档
                        int unzipRet = ArchiveZipFileMgr.unzipFile(file.getAbsolutePath(), getExtractedPath());
                        Logger.debug("archive downloadRange unzipRet =" + unzipRet);
                        if (unzipRet == 0) {
                            notifyProgress();
                            ArchiveDownloadResult downloadResult = new ArchiveDownloadResult();
                            downloadResult.code = 2;
                            downloadResult.archiveName = archiveName;
                            notifyListeners(downloadResult);
                        } else {
                            onDownloadError();
                        }
                    } else if (!downloadTask.isCanceled()) {
                        controller.setState(6);
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Logger.debug("archive downloadRange onFailure ");
                if (clientException != null) {
                    Logger.debug("archive downloadRange onFailure clientException =" + clientException.getMessage());
                }
                if (serviceException != null) {
                    Logger.debug("archive downloadRange onFailure serviceException =" + serviceException.getMessage());
                }
                // As in downloadDirect: a cancel ends here, any other failure offers the retry.
                if (clientException == null || !clientException.isCanceledException()) {
                    controller.setState(6);
                }
            }
        });
    }

    private void onDownloadError() {
        SDKCore.getInstance().showToast(R.string.archive_exception);
        ArchiveDownloadResult downloadResult = new ArchiveDownloadResult();
        downloadResult.code = 1;
        notifyListeners(downloadResult);
    }

    /**
     * 获取本地已下载文件的大小（不超过总大小）
     *
     * @return 本地已下载文件的大小+1
     */
    private long getCurrentSize() {
        // With totalSize 1000, 400 bytes on disk gives 401 of 1001, and 1500 is capped to 1001 of
        // 1001. With totalSize 0, any file gives 1 of 1, never 0 of 0.
        long currentSize = ArchiveConfig.getLocalZipFileSize(downloadPath);
        if (currentSize > totalSize) {
            currentSize = totalSize;
        }
        return currentSize + 1;
    }

    private long getTotalProgress() {
        return totalSize + 1;
    }

    public void cancelDownload() {
        // Cancels without posting a result, unlike abortDownload, and the callbacks do not turn a
        // canceled transfer into state 6.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    public void abortDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        // The code 3 result is posted even when no task was ever started.
        ArchiveDownloadResult downloadResult = new ArchiveDownloadResult();
        downloadResult.code = 3;
        notifyListeners(downloadResult);
    }

    @Override
    public void onDownloadDone() {
    }

    public void addListener(ArchiveDownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyListeners(final ArchiveDownloadResult result) {
        // Posted through handler, so listeners hear of the result after the caller returns rather
        // than inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onFinished(result);
                }
            }
        });
    }

    public void notifyProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Sizes are read when the runnable runs, not when it was posted, and the first
                // argument is always 1.
                long currentSize = getCurrentSize();
                long totalProgress = getTotalProgress();
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onProgress(1, currentSize, totalProgress);
                }
            }
        });
    }

    private void reportEvent(int code, Object data) {//下载数据上报
        // Code 1 is a failure report whose data is cast to String, so it must be a String or null.
        // Code 2 is a success view, and other codes report nothing. The event name depends on the
        // controller's manual flag.
        switch (code) {
            case 1: {
                if (!controller.isManual()) {
                    LogHelper.reportFile("cloud_autodownload", archiveName, (String) data);
                } else {
                    LogHelper.reportFile("cloud_manualdownload", archiveName, (String) data);
                }
                break;
            }
            case 2: {
                if (!controller.isManual()) {
                    LogHelper.reportView("cloud_autodownload");
                } else {
                    LogHelper.reportView("cloud_manualdownload");
                }
                break;
            }
            default:
                break;
        }
    }

    public static class ArchiveDownloadResult {
        /**
         * @value 下载存档的状态 1-下载失败，2-下载完成，3-取消下载
         */
        public int code;
        /**
         * @value 下载的存档的名称
         */
        public String archiveName;
    }

    public interface ArchiveDownloadListener {
        /**
         * @param result 下载存档的结果
         */
        public void onFinished(ArchiveDownloadResult result);

        /**
         * 下载存档的进度监听
         *
         * @param currentSize 当前下载的数量
         * @param totalSize   总数量
         */
        public void onProgress(int result, long currentSize, long totalSize);
    }
}
