/*
 * Checks whether a saved game archive exists on the server and on the device, and reports the
 * outcome as numbered codes to one of three listeners chosen by the detect type. startDetect first
 * stops any running download, upload and earlier detect, then reads the network state and, on
 * mobile or wifi, runs detect on a new background thread that queries the remote object and
 * inspects the local archive file. Results from that thread go through postIfCurrent, so only the
 * thread currently held in detectThread can post. The dispatch callback wraps each code in an
 * ArchiveMessage and drops it while cancelled is set. checkRemoteModified compares the server's
 * last-modified time with the local file's and posts its own codes, and logging out cancels any
 * detect in progress.
 */
package com.zallarix.zmgamesdk.archive.backup;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.archive.OssArchive;
import com.zallarix.zmgamesdk.archive.ui4.ArchiveMessage;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ArchiveDetectManager implements AccountDispatcher.GameEventListener {
    private MessageHandler handler;
    /**
     * Thread running the current detect; it is replaced on each start and nulled on cancel, and
     * postIfCurrent compares against it. Volatile so the worker thread sees a change made from the
     * caller's thread.
     */
    private volatile Thread detectThread;
    /**
     * Pending remote head request started by checkRemoteModified, kept so cancelDetect can cancel
     * it.
     */
    private OSSAsyncTask asyncTask;
    /**
     * Set by cancelDetect and cleared by startDetect; while it is true the dispatch callback
     * discards every incoming message.
     */
    private boolean cancelled = false;
    /**
     * Set by startDetect; selects which listener receives results and which branch detect takes
     * when a local archive exists.
     */
    private int detectType = 0;
    private ArchiveDetectListener detectListener;
    private ArchiveOperationListener operationListener;
    private ArchiveUploadListener uploadListener;

    private Context context;

    public ArchiveDetectManager(Context ctx) {
        context = ctx;
        handler = new MessageHandler();
        if (SDKConfig.enabled) {
            // The manager is registered for account events only when SDKConfig.enabled is set, so
            // without it logout does not cancel detection.
            ZMGameSDK.defaultSDK().registerAcctCallback(this);
        }
        handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg, Object obj) {
                DebugStackLogger.info("archive _arg1 =" + what + ",mIsCancelDetect =" + cancelled);
                Logger.debug("archive _arg1 =" + what + ",mIsCancelDetect =" + cancelled);
                if (!cancelled) {
                    // The received code and object become the message's code and payload, and the
                    // message goes to the listener matching detectType; a null listener or any
                    // other type drops it.
                    ArchiveMessage archiveMsg = new ArchiveMessage().setCode(what).setPayload(obj);
                    // 0: auto detect, 1: download, 2: upload
                    switch (detectType) {
                        case 0 :
                            if (detectListener != null) {
                                detectListener.onDetectResult(archiveMsg);
                            }
                            break;
                        case 1 :
                            if (operationListener != null) {
                                operationListener.onOperationResult(archiveMsg);
                            }
                            break;
                        case 2 :
                            if (uploadListener != null) {
                                uploadListener.onUploadResult(archiveMsg);
                            }
                            break;
                    }
                }
            }
        });
        handler.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int arg, Object obj) {
                Logger.debug("ArchiveDetectMgr detectUpdate");
                // Keeps the returned task so a later cancelDetect can cancel the head request.
                asyncTask = checkRemoteModified();
            }
        });
    }

    public void setDetectListener(ArchiveDetectListener listener) {
        this.detectListener = listener;
    }

    public void setOperationListener(ArchiveOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setUploadListener(ArchiveUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Stops any archive download and upload in progress, then cancels an earlier detect, so that
     * detection begins with no other archive operation running.
     */
    private void cleanBeforeDetect() {
        Logger.debug("ArchiveDetectMgr cleanBeforeDetect");
        ZMGameSDK.defaultSDK().getArchiveMgr().getDownloadManager().stopDownload();
        ZMGameSDK.defaultSDK().getArchiveMgr().getUploadManager().cancelUpload();
        cancelDetect();
    }

    /**
     * Order matters: cleanBeforeDetect ends in cancelDetect, which sets cancelled to true, so
     * detectType and cancelled are set only after it. For type 2, a missing local archive file
     * posts code 15 and returns before any network check; startDetect(2) with no file sends 15 and
     * creates no thread.
     */
    public void startDetect(int dType) {
        Logger.debug("ArchiveDetectMgr start detectType =" + dType);
        cleanBeforeDetect();
        detectType = dType;
        cancelled = false;
        if (detectType == 2) {
            if (!FileUtils.exists(ArchiveManager.getArchivePath())) {
                handler.sendMessage(0, 15, 0, null);
                return;
            }
        }
        startUpDetect();
    }

    /**
     * Besides dropping the thread reference, cancels the pending head request and marks the
     * manager cancelled, so the dispatch callback discards messages until the next startDetect.
     */
    public void cancelDetect() {
        // This only drops the reference. A running detect() posts nothing once the reference no
        // longer names its thread.
        if (detectThread != null) {
            detectThread = null;
        }
        if (asyncTask != null) {
            asyncTask.cancel();
            asyncTask = null;
        }
        cancelled = true;
    }

    /**
     * Posts 9, 10 or 11 for no network, mobile or wifi; only the last two start a detect thread,
     * and any other state does nothing. The thread is assigned to detectThread before start, so
     * its own posts pass postIfCurrent.
     */
    private void startUpDetect() {
        int connType = ZMGameSDK.defaultSDK().getArchiveMgr().getNetworkMonitor().getSyncState();
        Logger.debug("ArchiveDetectMgr startUpDetect netType=" + connType);
        // 0: no network, 1: mobile, 2: wifi
        switch (connType) {
            case 0 :
                handler.sendMessage(0, 9, 0, null);
                break;
            case 1 :
                handler.sendMessage(0, 10, 0, null);
                detectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        detect();
                    }
                });
                detectThread.start();
                break;
            case 2 :
                handler.sendMessage(0, 11, 0, null);
                detectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        detect();
                    }
                });
                detectThread.start();
                break;
        }
    }

    /**
     * Runs on the detect thread. A remote result of 4 counts as the archive being present and 5 as
     * absent; any other value shows an error toast and posts 13 with that value as the argument,
     * which ends the check.
     */
    private void detect() {
        int detectObjectExistRet = OssArchive.getInstance(context).detectObjectExist(ArchiveManager.getZipFileName());
        boolean isRemoteExists = true;
        switch (detectObjectExistRet) {
            case 4 :
                break;
            case 5 :
                isRemoteExists = false;
                break;
            default :
                ArchiveManager.showToast(R.string.archive_exception);
                postIfCurrent(0, 13, detectObjectExistRet, null);
                return;
        }
        Logger.debug("ArchiveDetectMgr detect detectObjectExistRet =" + detectObjectExistRet);
        // With a local archive file the answer depends on detectType; without one only the remote
        // state matters: 4 when the server has an archive, 3 when it has none.
        if (FileUtils.exists(ArchiveManager.getArchivePath())) {
            switch (detectType) {
                case 0 :
                    // In auto detect, a local archive that belongs to another user gives 6 if the
                    // server holds one and 12 if not; for the same user the download and upload
                    // rule below applies.
                    if (ZMGameSDK.defaultSDK().getArchiveMgr().isUserChanged()) {
                        if (isRemoteExists) {
                            postIfCurrent(0, 6, 0, null);
                        } else {
                            DebugStackLogger.info("archive 本地存档为其他帐号的存档，且服务器没有改帐号的存档！");
                            postIfCurrent(0, 12, 0, null);
                        }
                    } else {
                        if (isRemoteExists) {
                            // Type 1 with code 0 is the only message detect sends as type 1, used
                            // when both a local and a remote archive exist.
                            postIfCurrent(1, 0, 0, null);
                        } else {
                            postIfCurrent(0, 7, 0, null);
                        }
                    }
                    break;
                // Download and upload skip the user check: both copies present posts type 1 code
                // 0, local only posts 7. Any other detectType with a local file posts nothing.
                case 1 :
                case 2 :
                    if (isRemoteExists) {
                        postIfCurrent(1, 0, 0, null);
                    } else {
                        postIfCurrent(0, 7, 0, null);
                    }
                    break;
            }
        } else {
            if (isRemoteExists) {
                postIfCurrent(0, 4, 0, null);
            } else {
                postIfCurrent(0, 3, 0, null);
            }
        }
    }

    /**
     * Drops results from a detect thread that is no longer current, for example after cancelDetect
     * nulled detectThread or a newer startDetect replaced it, so a stale check cannot report into
     * a newer one.
     */
    private void postIfCurrent(int type, int what, int arg, Object obj) {
        if (Thread.currentThread() == detectThread) {
            handler.sendMessage(type, what, arg, obj);
        }
    }

    /**
     * These callbacks post through the handler directly, without the thread check. No remote
     * last-modified time gives 1, failure gives 2, a remote time strictly later than the local
     * file's gives 5, and otherwise 8; the last two carry the remote Date as payload.
     */
    private OSSAsyncTask checkRemoteModified() {
        return OssArchive.getInstance(context).getServerFileHead(ArchiveManager.getZipFileName(),
                new OssArchive.ServerFileHeadCallback() {
                    @Override
                    public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                        Date mdTime = result.getMetadata().getLastModified();
                        if (mdTime == null) {
                            handler.sendMessage(0, 1, 0, null);
                        } else {
                            Date localMdTime = FileUtils.getLastModifiedDate(ArchiveManager.getArchivePath());
                            // A missing local date falls through to 8. Example: remote 2000 ms and
                            // local 1000 ms gives 5, while equal times give 8.
                            if (localMdTime != null && mdTime.getTime() > localMdTime.getTime()) {
                                handler.sendMessage(0, 5, 0, mdTime);
                            } else {
                                handler.sendMessage(0, 8, 0, mdTime);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        handler.sendMessage(0, 2, 0, null);
                    }
                });
    }

    /**
     * Returns the file's modification time formatted by formatDate, or an empty string, with the
     * path logged, when no date is available.
     */
    public static String getFileLastModifiedTimeStr(String filePath) {
        Date date = FileUtils.getLastModifiedDate(filePath);
        String result = "";
        if (date == null) {
            DebugStackLogger.info("archive getFileLastModifiedTimeStr fileFullPath =" + filePath);
        } else {
            result = formatDate(date);
        }
        return result;
    }

    public static String formatDate(Date date) {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads;
        // the pattern gives a four-digit year, dot-separated date and 24-hour time in the default
        // locale and time zone.
        return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(date);
    }

    public int getDetectType() {
        return detectType;
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener callback) {

    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener callback) {
        cancelDetect();
    }

    @Override
    public void onClose(AccountDispatcher.DoneListener callback) {

    }

    // interface-monitor-related

    public interface ArchiveUploadListener {
        /**
         * Receives results while detectType is 2.
         */
        void onUploadResult(ArchiveMessage message);
    }

    public interface ArchiveOperationListener {
        /**
         * Receives results while detectType is 1.
         */
        void onOperationResult(ArchiveMessage message);
    }

    public interface ArchiveDetectListener {
        /**
         * Receives results while detectType is 0.
         */
        void onDetectResult(ArchiveMessage message);
    }
}
