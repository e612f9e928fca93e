package com.zallarix.zmgamesdk.cloud.download.state;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.view.NetRetryView;
import com.zallarix.zmgamesdk.account.view.NetTrafficView;
import com.zallarix.zmgamesdk.archive.backup.NetworkArchiveMonitor;
import com.zallarix.zmgamesdk.archive.page.ArchiveOptionPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveSelectorPage;
import com.zallarix.zmgamesdk.cloud.download.ArchiveDownloadManager;
import com.zallarix.zmgamesdk.core.SDKCore;

/**
 * Drives a cloud-save download from the states its controller reports: 0 no network, 1 mobile
 * and 2 Wi-Fi when it starts, 3 network lost, 4 switched to mobile, 6 the download failed. On
 * mobile data the player first confirms the bytes left; a lost network or a failure offers a
 * retry, which resumes from the bytes already kept. UploadStateQueue drives an upload the same way.
 */
public class StateDispatcher {
    /**
     * A prompt is on screen: later states wait for the player's answer.
     */
    private boolean prompting = false;

    public void dispatch(int state) {
        switch (state) {
            case 0:
                SDKCore.getInstance().showToast(R.string.archive_net_down);
                abort();
                break;
            case 1:
                confirmTraffic(false);
                break;
            case 2:
                start();
                break;
            case 3:
            case 6:
                offerRetry();
                break;
            case 4:
                confirmTraffic(true);
                break;
            default:
                break;
        }
    }

    private void confirmTraffic(final boolean resume) {
        if (prompting) {
            return;
        }
        prompting = true;
        cancel();
        ArchiveSelectorPage page = ArchiveSelectorPage.create();
        page.setSelector(new NetTrafficView.NetTrafficListener() {
            @Override
            public void onRetry() {
                prompting = false;
                if (resume) {
                    resume();
                } else {
                    start();
                }
            }

            @Override
            public void onCancel() {
                prompting = false;
                abort();
            }

            @Override
            public long getFileSize() {
                return getRemainingBytes();
            }
        });
        ZMGameSDK.defaultSDK().switchTo(page);
    }

    private void offerRetry() {
        if (prompting) {
            return;
        }
        prompting = true;
        cancel();
        // The left button (onRetry) gives up, the right one goes on with the network there is.
        ZMGameSDK.defaultSDK().switchTo(ArchiveOptionPage.create(new NetRetryView.NetRetryListener() {
            @Override
            public void onRetry() {
                prompting = false;
                abort();
            }

            @Override
            public void onContinue() {
                prompting = false;
                switch (NetworkArchiveMonitor.getInstance().getSyncState()) {
                    case 0:
                        offerRetry();
                        break;
                    case 1:
                        confirmTraffic(true);
                        break;
                    default:
                        resume();
                        break;
                }
            }
        }));
    }

    protected void start() {
        ArchiveDownloadManager.getInstance().startDownload();
    }

    protected void resume() {
        ArchiveDownloadManager.getInstance().resumeDownload();
    }

    protected void cancel() {
        ArchiveDownloadManager.getInstance().cancelDownload();
    }

    /**
     * Ends the transfer as cancelled, which closes its progress view.
     */
    protected void abort() {
        ArchiveDownloadManager.getInstance().release();
    }

    protected long getRemainingBytes() {
        return ArchiveDownloadManager.getInstance().getRemainingBytes();
    }
}
