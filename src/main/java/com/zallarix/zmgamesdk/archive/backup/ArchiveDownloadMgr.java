/*
 * Downloads a zipped game archive from OSS storage, unzips it over the local archive directory,
 * and reports progress and a final result code to one DownloadListener and to
 * ArchiveCallbackManager. startDownload clears old state, then picks a path from the network
 * monitor's sync state: state 2 runs downloadDirect for the whole object, state 1 runs
 * downloadForMobile, which reads the object size and asks the user first, and state 0 only shows a
 * toast. When writing the fetched file fails, downloadSuspend marks the session suspended, and a
 * later network change delivered through onStateChanged resumes it with downloadRange from the
 * bytes already on disk. Prompts, progress and results all go through one MessageHandler, and the
 * shared DownloadPara is replaced on every start, stop and result, which ends any pending resume.
 */
package com.zallarix.zmgamesdk.archive.backup;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.view.NetRetryView;
import com.zallarix.zmgamesdk.account.view.NetTrafficView;
import com.zallarix.zmgamesdk.archive.OssArchive;
import com.zallarix.zmgamesdk.archive.callback.ArchiveCallbackManager;
import com.zallarix.zmgamesdk.archive.page.ArchiveOptionPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveSelectorPage;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils2;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.stat.LogHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏存档下载管理器
 */
public class ArchiveDownloadMgr implements AccountDispatcher.GameEventListener, NetworkArchiveMonitor.SyncStateCallback {

    /**
     * True from the moment a head, full or range request is issued until a result is handled or
     * stopDownload runs; while it is false, onStateChanged drops network changes.
     */
    private boolean downloading = false;
    /**
     * Holds the most recent OSS request; each request method overwrites it, and stopDownload,
     * resetDownloadState and downloadContinue cancel it before it is discarded or replaced.
     */
    private OSSAsyncTask downloadTask;
    private MessageHandler handler;
    private Context context;
    /**
     * Per-session state, replaced with a fresh instance rather than reset field by field, so code
     * that reads it after a stop sees isStartDownload false.
     */
    private DownloadPara downloadPara;

    /**
     * There is only one listener: setListener replaces any previous one, and result and progress
     * delivery skip it while it is null.
     */
    private DownloadListener listener;

    /**
     * Holds the state of one download session: the full object size, whether the transfer is
     * suspended waiting for the network, whether this session was really started, and whether the
     * net-down retry page is on screen.
     */
    public static class DownloadPara {
        /**
         * Written from OSS callbacks (the head result or full-download progress) and read by
         * prompts and range progress; volatile makes each write visible to other threads. It stays
         * 0 when the head request fails.
         */
        private volatile long totalSize; // 下载总大小
        /**
         * Set by downloadSuspend and cleared by downloadContinue. Network-change handling resumes
         * only while it is true, so clearing it first stops a second network event from resuming
         * twice.
         */
        private volatile boolean downloadSuspend = false; // 下载是否暂停
        /**
         * Fixed at construction: true only for the instance made by startUpDownload, and false for
         * the idle instances made by the constructor, stopDownload and resetDownloadState.
         * downloadSuspend and the network handler do nothing unless it is true.
         */
        private boolean startDownload = false;
        /**
         * Lets showNetDownRetry open the retry page at most once until the user picks an option or
         * downloadContinue clears the flag; while it is set, network changes do not resume the
         * download.
         */
        private boolean showNetDownRetry = false;

        public DownloadPara(boolean startDownload) {
            this.startDownload = startDownload;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public void setDownloadSuspend(boolean downloadSuspend) {
            this.downloadSuspend = downloadSuspend;
        }

        public boolean isDownloadSuspend() {
            return downloadSuspend;
        }

        public boolean isStartDownload() {
            return startDownload;
        }

        public void setShowNetDownRetry(boolean showNetDownRetry) {
            this.showNetDownRetry = showNetDownRetry;
        }

        public boolean isShowNetDownRetry() {
            return showNetDownRetry;
        }

        /**
         * Measures resume progress as the current length of the local zip file, and returns 0 when
         * the path is empty or the file cannot be obtained; downloadRange uses this value as its
         * starting byte offset.
         */
        public long getHaveDownloadedFileSize() {
            long fileSize = 0;
            if (!TextUtils.isEmpty(ArchiveManager.getDownloadZipFilePath())) {
                final File file = FileUtils2.getOrCreateFile(ArchiveManager.getDownloadZipFilePath());
                if (file == null) {
                    DebugLog.error("archive getHaveDownloadedFileSize file == null");
                } else {
                    fileSize = file.length();
                }
            }
            return fileSize;
        }

        /**
         * Bytes still to fetch, shown in the mobile-data prompt; for example, a total of 10,000
         * with 4,000 already on disk gives 6,000.
         */
        public long getRemainingSize() {
            return getTotalSize() - getHaveDownloadedFileSize();
        }
    }

    /**
     * The network monitor callback is registered under a key made of the class name and this
     * instance's hash code, and the account callback lets logout stop a download; both
     * registrations happen only when SDKConfig.enabled is set.
     */
    public ArchiveDownloadMgr(Context context, NetworkArchiveMonitor archiveMonitor) {
        this.context = context;
        this.handler = new MessageHandler();
        this.downloadPara = new DownloadPara(false);
        if (SDKConfig.enabled) {
            archiveMonitor.registerCallback(getClass().getName() + hashCode(), this);
            ZMGameSDK.defaultSDK().registerAcctCallback(this);
        }

        // 下载结果
        this.handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg1, Object obj) {
                // Any final code ends the session: the task is cancelled, the zip deleted and the
                // state replaced before the result is reported, so listeners see an idle manager.
                // The result codes sent in this file are 1 download failure, 2 success, 3 cancel
                // from a prompt, 4 from the retry page's onRetry, and 5 unzip failure.
                // onArchiveDownloadSuccess receives every one of these codes, failures included.
                DebugLog.debug("archive download ret =" + what);
                resetDownloadState();
                downloading = false;
                reportCloudDownload(what, obj);
                ArchiveCallbackManager.getInstance().onArchiveDownloadSuccess(what);
                if (listener != null){
                    listener.onDownloadResult(what);
                }
            }
        });

        // Turns progress codes into listener calls. For code 6, the JSON pair is clamped so that
        // current never exceeds total. For code 7, which is sent after a successful unzip, the
        // listener gets 1 of 1.
        this.handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg1, Object obj) {
                switch (what) {
                    // 下载进度
                    case 6:
                        if (obj instanceof JSONObject) {
                            JSONObject json = (JSONObject) obj;
                            try {
                                long currentSize = json.getLong("currentSize");
                                long totalSize = json.getLong("totalSize");
                                if (currentSize > totalSize) {
                                    currentSize = totalSize;
                                }
                                // Adding one keeps progress just short of complete until the unzip
                                // finishes: 1,000 of 1,000 bytes is reported as 1,000 of 1,001,
                                // and only code 7 reports a full 1 of 1.
                                totalSize = totalSize + 1;
                                if (listener != null) {
                                    listener.onDownloadProgress(null, currentSize, totalSize );
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    // 解压文件成功
                    case 7:
                        if (listener != null) {
                            listener.onDownloadProgress(null, 1, 1);
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        // Handles code 5 from downloadForMobile by opening a page that asks whether to download
        // over mobile data. The page shows the total from the head request, which is 0 if that
        // request failed. Retry starts downloadDirect, and cancel sends result 3, which ends the
        // session.
        this.handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg1, Object obj) {
                DebugLog.debug("archive ArchiveDownloadMgr 直接下载= " + what);
                switch (what) {
                    // 移动网络下询问是否用流量下载
                    case 5:
                        ArchiveSelectorPage archiveSelectorPage = ArchiveSelectorPage.create();
                        archiveSelectorPage.setSelector(new NetTrafficView.NetTrafficListener() {
                            @Override
                            public void onRetry() {
                                downloadDirect();
                            }

                            @Override
                            public void onCancel() {
                                handler.sendMessage(0, 3, 0, null);
                            }

                            @Override
                            public long getFileSize() {
                                return downloadPara.getTotalSize();
                            }
                        });
                        ZMGameSDK.defaultSDK().switchTo(archiveSelectorPage);
                        break;

                    default:
                        break;
                }
            }
        });

        // Handles the network-state codes that onStateChanged and retryDownload send: 1 for mobile
        // and 2 for Wi-Fi. Resuming needs a started, suspended session with no retry page open;
        // other states and a stopped session are ignored.
        this.handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg1, Object obj) {
                DebugLog.debug("archive NetWorkStateMgr.MOBILE _arg1 =" + what);
                switch (what) {
                    // 切换到移动网络
                    case 1:
                        DebugLog.debug("archive NetWorkStateMgr.MOBILE  mArchiveDownloadPara.isDownloadSuspend() =" + downloadPara.isDownloadSuspend() + ",mArchiveDownloadPara.isStartDownload() =" + downloadPara.isStartDownload());
                        if (downloadPara.isStartDownload() && downloadPara.isDownloadSuspend()) {
                            DebugLog.debug("archive mArchiveDownloadPara.isShowNetDownRetry() =" + downloadPara.isShowNetDownRetry());
                            if (!downloadPara.isShowNetDownRetry()) {
                                // Cancels the stale task and clears the suspend and retry flags
                                // before asking, so further network events fail the check above
                                // and cannot open a second prompt.
                                downloadContinue();
                                // 提示使用流量继续断点下载
                                ArchiveSelectorPage archiveSelectorPage = ArchiveSelectorPage.create();
                                archiveSelectorPage.setSelector(new NetTrafficView.NetTrafficListener() {
                                    @Override
                                    public void onRetry() {
                                        downloadRange();
                                    }

                                    @Override
                                    public void onCancel() {
                                        handler.sendMessage(0, 3, 0, null);
                                    }

                                    @Override
                                    public long getFileSize() {
                                        // The prompt shows only what is left, because
                                        // downloadRange continues from the bytes already on disk.
                                        return downloadPara.getRemainingSize();
                                    }
                                });
                                ZMGameSDK.defaultSDK().switchTo(archiveSelectorPage);
                            }
                        }
                        break;
                    // 切换到Wifi网络
                    case 2:
                        DebugLog.debug("archive NET_TYPE_WIFI mArchiveDownloadPara.isDownloadSuspend() =" + downloadPara.isDownloadSuspend() + ",mArchiveDownloadPara.isStartDownload() =" + downloadPara.isStartDownload());
                        if (downloadPara.isStartDownload() && downloadPara.isDownloadSuspend()) {
                            DebugLog.debug("archive mArchiveDownloadPara.isShowNetDownRetry() =" + downloadPara.isShowNetDownRetry());
                            if (!downloadPara.isShowNetDownRetry()) {
                                // On Wi-Fi the download resumes without asking, starting at the
                                // local file's length.
                                downloadContinue();
                                // 继续断点下载
                                downloadRange();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 重试下载
     */
    public void retryDownload() {
        // Re-reads the current sync state rather than trusting the last event. State 0 shows the
        // retry page; states 1 and 2 go through the same network-change message that
        // onStateChanged sends, so resuming still needs a started, suspended session.
        int netType = ZMGameSDK.defaultSDK().getArchiveMgr().getNetworkMonitor()
                .getSyncState();
        switch (netType) {
            // 网络中断
            case 0:
                showNetDownRetry();
                break;
            // 移动网络
            case 1:
            // Wifi网络
            case 2:
                handler.sendMessage(3,
                        netType, 0, null);
                break;

            default:
                break;
        }
    }

    /**
     * 清空本地下载存档缓存和状态
     */
    private boolean cleanBeforeDownload() {
        // Detection, upload and any running download are cancelled before the old zip is deleted;
        // the delete result is returned to startDownload, which aborts when it is false.
        ZMGameSDK.defaultSDK().getArchiveMgr().getDetectManager().cancelDetect();
        ZMGameSDK.defaultSDK().getArchiveMgr().getUploadManager().cancelUpload();
        stopDownload();
        return FileUtils.delete(ArchiveManager.getDownloadZipFilePath());
    }

    /**
     * Works like stopDownload but also deletes the downloaded zip, so a later downloadRange
     * measures its offset from an empty or missing file. Runs for every final result.
     */
    private void resetDownloadState() {

        if (downloadTask != null){
            downloadTask.cancel();
        }

        downloading = false;
        downloadPara = new DownloadPara(false);
        FileUtils.delete(ArchiveManager.getDownloadZipFilePath());
        handler.removeCallbacks();
    }

    /**
     * Cancels the task, calls removeCallbacks on the handler and installs an idle DownloadPara,
     * but leaves the partly written zip on disk. Used on logout and by cleanBeforeDownload.
     */
    public void stopDownload() {
        DebugLog.debug("archive stopDownload");
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        downloading = false;
        downloadPara = new DownloadPara(false);
        handler.removeCallbacks();
    }

    /**
     * Public entry point for a fresh download: cleanBeforeDownload clears the old state and zip
     * first, and only then does startUpDownload pick a path.
     */
    public void startDownload() {

        if (!cleanBeforeDownload()) {
            DebugLog.debug("archive startUpDownload !cleanBeforeDownload()");
            // 应该是本地文件删除失败
            ArchiveManager.showToast(R.string.archive_exception);
            return;
        }
        startUpDownload();
    }

    private void startUpDownload() {
        // A started DownloadPara is installed before the network check, so even in state 0 the
        // session counts as started, although no request is issued and downloading stays false.
        downloadPara = new DownloadPara(true);
        int netType = ZMGameSDK.defaultSDK().getArchiveMgr().getNetworkMonitor()
                .getSyncState();

        DebugLog.debug("archive startUpDownload netType =" + netType);

        switch (netType) {
            // 网络中断
            case 0:
                ArchiveManager.showToast(R.string.archive_net_down);
                break;
            // 移动网络
            case 1:
                downloadForMobile();
                break;
            // Wifi网络
            case 2:
                downloadDirect();
                break;
            default:
                break;
        }
    }

    private void downloadForMobile() {
        DebugLog.debug("archive downloadArchiveForMobile");
        // Reads only the object's metadata, to learn its size for the mobile-data prompt; success
        // and failure both lead to code 5, with a size of 0 on failure.
        downloadTask = OssArchive.getInstance(context).getServerFileHead(ArchiveManager.getZipFileName(), new OssArchive.ServerFileHeadCallback() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                long contentLength = result.getMetadata().getContentLength();
                downloadPara.setTotalSize(contentLength);
                handler.sendMessage(2, 5, 0, null);
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                downloadPara.setTotalSize(0);
                handler.sendMessage(2, 5, 0, null);
            }
        });
        // Setting downloading here lets network changes reach the handler while the head request
        // and the prompt are pending.
        downloading = true;
    }

    private void downloadDirect() {
        DebugLog.debug("archive downloadDirect");
        // Fetches the whole object. Each progress event also stores the total size in
        // downloadPara, so a later resume and the remaining-size prompt have it.
        downloadTask = OssArchive.getInstance(context).download(ArchiveManager.getZipFileName(), new OssArchive.DownloadCallback() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                JSONObject info = new JSONObject();
                try {
                    downloadPara.setTotalSize(totalSize);
                    info.put("currentSize", currentSize);
                    info.put("totalSize", totalSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(1, 6, 0, info);
            }

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                DebugLog.debug("archive AliYunSDK download onSuccess");
                // A full download writes to the file returned by createNewFile, while
                // downloadRange calls getOrCreateFile on the same path.
                final File file = FileUtils2.createNewFile(ArchiveManager.getDownloadZipFilePath());
                if (file == null) {
                    DebugLog.error("archive download file == null");
                    ArchiveManager.showToast(R.string.archive_exception);
                    handler.sendMessage(0, 1, 0, "断点下载文件过程中,文件创建失败");
                    return;
                }
                boolean isSuccess = FileUtils2.writeFileFromOss(file, result);
                DebugStackLogger.info("archive downloadDirect isSuccess =" + isSuccess);
                DebugLog.debug("archive downloadDirect write file isSuccess =" + isSuccess);
                // 下载到本地成功的话,先把旧存档删除
                if (isSuccess) {
                    // 删除旧存档目录，再解压
                    FileUtils.delete(ArchiveManager.getArchivePath());
                    // 新建存档文件夹
                    FileUtils2.getOrCreateDirectory(ArchiveManager.getArchivePath());

                    // The old archive directory is deleted and recreated only after the zip has
                    // been written, so a failed transfer or write leaves the previous archive in
                    // place. An unzip return of 0 means success.
                    int unzipRet = ArchiveZipFileMgr.unzipFile(file.getAbsolutePath(), ArchiveManager.getDownloadUnZipDirPath());
                    DebugLog.debug("archive unzipRet =" + unzipRet);

                    if (unzipRet == 0) {
                        handler.sendMessage(1, 7, 0, null);
                        handler.sendMessage(0, 2, 0, null);
                    } else {
                        handler.sendMessage(0, 5, 0, "非断点下载文件过程中,文件下载成功但解压文件失败");
                    }

                } else {
                    // A write failure is handled as a network break: the session is marked
                    // suspended rather than ended, so a later network change can resume it.
                    downloadSuspend();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A transfer failure ends the session with result 1; unlike a write failure, it
                // does not suspend the session for a resume.
                ArchiveManager.showToast(R.string.archive_exception);
                DebugLog.debug("archive downloadDirect onFailure");
                if (clientException != null) {
                    DebugLog.debug("archive ArchiveDownloadMgr downloadDirect clientException.toString()" + clientException.toString());
                }
                if (serviceException != null) {
                    DebugLog.debug("archive ArchiveDownloadMgr downloadDirect serviceException.toString()" + serviceException.toString());
                }
                handler.sendMessage(0, 1, 0, "非断点下载文件过程中,文件下载失败");
            }
        });
        downloading = true;
    }

    /**
     * 连接中断弹出重试的页面
     */
    private void showNetDownRetry() {
        DebugLog.debug("archive mArchiveDownloadPara.isShowNetDownRetry() =" + downloadPara
                .isShowNetDownRetry());
        // The flag stops repeated suspend or retry calls from stacking retry pages.
        if (!downloadPara.isShowNetDownRetry()) {
            downloadPara.setShowNetDownRetry(true);
            ZMGameSDK.defaultSDK().switchTo(ArchiveOptionPage.create(new NetRetryView.NetRetryListener() {
                @Override
                public void onRetry() {
                    downloadPara.setShowNetDownRetry(false);
                    // onRetry ends the session: code 4 goes through the final result path, which
                    // discards the zip and the state.
                    handler.sendMessage(0, 4, 0, null);
                }

                @Override
                public void onContinue() {
                    downloadPara.setShowNetDownRetry(false);
                    // onContinue checks the network again; if it is still down, retryDownload
                    // shows the page again.
                    retryDownload();
                }
            }));
        }
    }

    /**
     * 网络连接中断
     */
    private void downloadSuspend() {
        DebugLog.debug("archive downloadSuspend");
        // Only a started session can be suspended, so a write failure after stopDownload or after
        // a result changes nothing.
        if (downloadPara.isStartDownload()) {
            downloadPara.setDownloadSuspend(true);
            // The retry page appears 15,000 ms (15 s) later. If a network change resumes the
            // download in the meantime, downloadContinue has already cleared the flags and called
            // removeCallbacks on this handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNetDownRetry();
                }
            }, 15000);
        }
    }

    /**
     * 开始下载或者继续下载
     */
    private void downloadContinue() {
        // Issues no request itself: it clears the suspend and retry flags, calls removeCallbacks
        // and cancels the old task, so the caller can then issue downloadRange.
        DebugLog.debug("archive downloadContinue");
        downloadPara.setDownloadSuspend(false);
        downloadPara.setShowNetDownRetry(false);
        handler.removeCallbacks();
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    /**
     * 断点下载
     */
    public void downloadRange() {
        DebugLog.debug("archive downloadRange");
        // Requests from a byte offset equal to the local file's length, with -1 as the end
        // argument.
        downloadTask = OssArchive.getInstance(context).downloadRange(ArchiveManager.getZipFileName(), downloadPara.getHaveDownloadedFileSize(), -1, new OssArchive.DownloadCallback() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                JSONObject info = new JSONObject();
                try {
                    // Range progress counts only the fetched part, so it is shifted by the bytes
                    // already held: with a stored total of 10,000, a range total of 6,000 and
                    // 1,500 fetched, 10,000 - 6,000 + 1,500 = 5,500 is reported.
                    info.put("currentSize", downloadPara.getTotalSize() - totalSize + currentSize);
                    info.put("totalSize", downloadPara.getTotalSize());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(1, 6, 0, info);
            }

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                DebugLog.debug("archive onSuccess");
                // Reuses the existing file at the download path rather than creating a new one as
                // downloadDirect does.
                final File file = FileUtils2.getOrCreateFile(ArchiveManager.getDownloadZipFilePath());
                if (file == null) {
                    DebugLog.error("archive download file == null");
                    ArchiveManager.showToast(R.string.archive_exception);
                    handler.sendMessage(0, 1, 0, "断点下载文件过程中,文件创建失败");
                    return;
                }
                boolean isSuccess = FileUtils2.writeFileFromOss(file, result);
                DebugLog.debug("archive downloadRange isSuccess=" + isSuccess);
                // 下载到本地成功的话,先把旧存档删除
                if (isSuccess) {
                    // 删除旧存档
                    boolean isDeleteLastArchive = FileUtils.delete(ArchiveManager.getArchivePath());
                    // 新建压缩存档文件夹
                    File dirFile = FileUtils2.getOrCreateDirectory(ArchiveManager.getArchivePath());
                    DebugStackLogger.info("archive downloadRange isDeleteLastArchive =" + isDeleteLastArchive +
                            ",dirFile == null" + (dirFile == null ? null : dirFile.exists()));
                    int unzipRet = ArchiveZipFileMgr.unzipFile(file.getAbsolutePath(), ArchiveManager.getDownloadUnZipDirPath());
                    DebugLog.debug("archive downloadRange unzipRet =" + unzipRet);
                    // 解压文件成功
                    if (unzipRet == 0) {
                        handler.sendMessage(1, 7, 0, null);
                        handler.sendMessage(0, 2, 0, null);
                    } else {
                        // 下载成功 但解压不成功提示存档异常
                        ArchiveManager.showToast(R.string.archive_exception);
                        handler.sendMessage(0, 5, 0, "断点下载文件过程中,文件下载成功但解压文件失败");
                    }

                } else {
                    // Another write failure suspends the session again, which allows a further
                    // resume by the network handler.
                    downloadSuspend();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                DebugLog.debug("archive downloadRange onFailure ");
                if (clientException != null) {
                    DebugLog.debug("archive downloadRange onFailure clientException =" + clientException.getMessage());
                }
                if (serviceException != null) {
                    DebugLog.debug("archive downloadRange onFailure serviceException =" + serviceException.getMessage());
                }
                // 提示存档异常
                ArchiveManager.showToast(R.string.archive_exception);
                // As in downloadDirect, a transfer failure ends the session with result 1.
                handler.sendMessage(0, 1, 0, "断点下载文件过程中,文件下载异常");
            }
        });
        downloading = true;
    }


    public void setListener(DownloadListener listener){
        this.listener = listener;
    }

    public void removeListener(DownloadListener listener){
        // Removes only the currently registered listener, so a caller cannot clear a listener that
        // was set later by someone else.
        if (listener != null && listener == this.listener){
            this.listener = null;
        }
    }

    /**
     * Results arrive as the codes listed at the result handler. Progress calls from this class
     * always pass a null request, and the total during a transfer is one above the real size.
     */
    public interface DownloadListener {
        void onDownloadResult(int msgResult);
        void onDownloadProgress(GetObjectRequest request, long currentSize, long totalSize);
    }

    /**
     * 上报云存档下载结果
     */
    private void reportCloudDownload(int what, Object obj) {
        // The detect type picks the event name: 0 reports under the automatic download name, and
        // any other value under the manual one.
        int type = ZMGameSDK.defaultSDK().getArchiveMgr().getDetectManager().getDetectType();
        switch (what) {
            // Failures 1 and 5 report the message string sent with them; codes 3 and 4, and any
            // other code, are not reported.
            case 1:
            case 5://云同步下载失败
                    if (type == 0) {
                        LogHelper.reportFile("cloud_autodownload", ArchiveManager.getZipFileName(), (String) obj);
                    } else {
                        LogHelper.reportFile("cloud_manualdownload", ArchiveManager.getZipFileName(), (String) obj);
                    }
                break;
            case 2://云同步下载成功
                    if (type == 0) {
                        LogHelper.reportView("cloud_autodownload");
                    } else {
                        LogHelper.reportView("cloud_manualdownload");
                    }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int curNetState) {
        // Network events outside an active download are dropped; during a download they become the
        // same message that retryDownload sends.
        if (!downloading) {
            DebugLog.info("ArchiveDownloadMgr, curNetState invalid cause is not downloading");
            return;
        }
        handler.sendMessage(3, curNetState, 0, null);
    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener doneListener) {
        // Logging out cancels an active download but leaves the partly written zip on disk.
        stopDownload();
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener doneListener) {

    }


    @Override
    public void onClose(AccountDispatcher.DoneListener doneListener) {

    }


}
