/*
 * Keeps at most one ArchiveDownloadController at a time. start aborts the current one and builds a
 * new one, and the other methods forward to the current controller or do nothing when there is
 * none. The controller is cleared when its flow ends, on release and on logout, and sync state
 * changes are passed on to it.
 */
package com.zallarix.zmgamesdk.cloud.download;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.archive.backup.NetworkArchiveMonitor;

/**
 * ArchiveDownloadController的管理类
 *
 */
public class ArchiveDownloadManager implements ArchiveCallback, AccountDispatcher.GameEventListener,NetworkArchiveMonitor.SyncStateCallback {
    private static ArchiveDownloadManager instance;
    private ArchiveDownloadController controller;

    public static void init() {
        getInstance();
    }

    public static ArchiveDownloadManager getInstance() {
        if (instance == null) {
            instance = new ArchiveDownloadManager();
        }
        return instance;
    }
    /**
     * Registers under the class name plus hashCode, so each instance gets its own monitor key,
     * and for account events, so a logout ends the download.
     */
    public ArchiveDownloadManager(){
        NetworkArchiveMonitor.getInstance().registerCallback(getClass().getName()+hashCode(),this);
        ZMGameSDK.defaultSDK().registerAcctCallback(this);
    }

    /**
     * @param archiveName 要下载的云存档名string
     * @param archivePath 存档解压目录string
     * @param manual      是否为手动下载
     * @param totalSize   存档的总大小long
     */
    public void start(String archiveName, String archivePath, boolean manual, long totalSize) {
        // Aborts any previous controller before replacing it.
        release();
        final ArchiveDownloadController current = new ArchiveDownloadController(archiveName, archivePath, totalSize);
        controller = current;
        controller.setManual(manual);
        controller.setCallback(new ArchiveCallback() {
            @Override
            public void onDownloadDone() {
                // Protects a newer controller. For example, start A, then start B: B's start
                // aborts A, A's posted code 3 result arrives once controller is already B, the
                // check fails, and B is kept.
                if (controller == current) {
                    ArchiveDownloadManager.this.onDownloadDone();
                }
            }
        });
        controller.start();
    }

    public void startDownload() {
        if (controller != null) {
            controller.startDownload();
        }
    }

    public void resumeDownload() {
        if (controller != null) {
            controller.resumeDownload();
        }
    }

    public void cancelDownload() {
        if (controller != null) {
            controller.cancelDownload();
        }
    }

    public void release() {
        if (controller != null) {
            // abortDownload posts a code 3 result, so the callback set in start still runs later;
            // the field is cleared now without waiting for it.
            controller.abortDownload();
            controller = null;
        }
    }

    @Override
    public void onDownloadDone() {
        // After this, startDownload, resumeDownload and cancelDownload do nothing, and
        // getRemainingBytes returns 0 until the next start.
        controller = null;
    }

    public long getRemainingBytes() {
        return controller != null ? controller.getRemainingBytes() : 0;
    }

    public void addListener(ArchiveDownloader.ArchiveDownloadListener listener) {
        if (controller != null) {
            controller.addListener(listener);
        }
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener go) {

    }

    @Override
    public void onClose(AccountDispatcher.DoneListener go) {

    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener go) {
        release();
    }

    @Override
    public void onStateChanged(int state) {
        if(controller!=null) {
            controller.onStateChanged(state);
        }
    }
}
