/*
 * Runs one archive download. The constructor builds an ArchiveDownloader for a name, extract
 * directory and size. start checks NetworkArchiveMonitor's sync state and feeds a StateDispatcher,
 * and the download actions are forwarded to the downloader. Dispatcher states 0 to 2 come from
 * start, 3 and 4 from network changes, and 6 from the downloader's broken transfers. Each
 * downloader result calls this controller's callback and passes the result code to
 * ArchiveCallbackManager.
 */
package com.zallarix.zmgamesdk.cloud.download;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.archive.backup.NetworkArchiveMonitor;
import com.zallarix.zmgamesdk.archive.callback.ArchiveCallbackManager;
import com.zallarix.zmgamesdk.cloud.download.state.StateDispatcher;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;

/**
 * 下载最新的云存档
 *
 */
public class ArchiveDownloadController implements ArchiveDownloader.ArchiveDownloadListener,
        ArchiveCallback, NetworkArchiveMonitor.SyncStateCallback {
    private ArchiveCallback callback;
    private StateDispatcher dispatcher;
    private ArchiveDownloader downloader;
    /**
     * Read by the downloader's reportEvent to choose between the automatic and manual event names.
     */
    private boolean manual = false;
    private MessageHandler handler;

    public ArchiveDownloadController(String archiveName, String extractDir, long size) {
        handler = new MessageHandler();
        dispatcher = new StateDispatcher();
        downloader = new ArchiveDownloader(this);
        downloader.setArchiveName(archiveName);
        downloader.setExtractDir(extractDir);
        downloader.setTotalSize(size);
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public boolean isManual() {
        return manual;
    }

    public void setCallback(ArchiveCallback callback) {
        this.callback = callback;

    }

    /**
     * 开始下载云存档
     */
    public void start() {
        boolean checkOk = checkNetworkAndPrepare();
        if (checkOk) {
            dispatchNetworkState();
        }
    }

    private boolean checkNetworkAndPrepare() {
        // Added before the network check, so this controller listens even when start stops early.
        downloader.addListener(this);
        boolean isGoOn = true;
        // Sync state 0 stops here with a toast and dispatches nothing; any other state first calls
        // deleteDownload on the downloader.
        if (NetworkArchiveMonitor.getInstance().getSyncState() == 0) {
            SDKCore.getInstance().showToast(R.string.archive_net_down);
            isGoOn = false;
        } else {
            if (downloader != null) {
                downloader.deleteDownload();
            }
        }
        return isGoOn;
    }

    private void dispatchNetworkState() {
        // Sync states 0, 1 and 2 map to dispatcher states of the same number; others dispatch
        // nothing. The state is read again here, so case 0 is reached only if it changed after the
        // check in start.
        switch (NetworkArchiveMonitor.getInstance().getSyncState()) {
            case 0:
                setState(0);
                break;
            case 1:
                setState(1);
                break;
            case 2:
                setState(2);
                break;
            default:
                break;
        }
    }


    @Override
    public void onStateChanged(final int state) {
        // On the handler, monitor state 0 becomes dispatcher state 3 and state 1 becomes 4, which
        // keeps them apart from the 0 to 2 used by start.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 0:
                        setState(3);
                        break;
                    case 1:
                        setState(4);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    public void setState(int state) {
        dispatcher.dispatch(state);
    }

    public void startDownload() {
        if (downloader != null) {
            downloader.downloadDirect();
        }
    }

    public void resumeDownload() {
        if (downloader != null) {
            downloader.continueDownload();
        }
    }

    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancelDownload();
        }
    }

    public void abortDownload() {
        if (downloader != null) {
            downloader.abortDownload();
        }
    }

    @Override
    public void onDownloadDone() {
        if (callback != null) {
            callback.onDownloadDone();
        }
    }

    @Override
    public void onFinished(ArchiveDownloader.ArchiveDownloadResult result) {
        // Every result, including code 3 from an abort, ends the flow, and its code is passed on
        // whatever it is.
        onDownloadDone();
        ArchiveCallbackManager.getInstance().onArchiveDownloadSuccess(result.code);
    }

    @Override
    public void onProgress(int result, long currentSize, long totalSize) {
        //这里用不到，不写具体实现
    }

    public void addListener(ArchiveDownloader.ArchiveDownloadListener listener) {
        if (downloader != null) {
            downloader.addListener(listener);
        }
    }

    public long getRemainingBytes() {
        return downloader != null ? downloader.getRemainingBytes() : 0;
    }
}
