/*
 * Archive settings screen with an auto-sync switch and rows for downloading archives to the device
 * and uploading the local archive. A tap on either row shows a loading dialog and starts a
 * detector with this view as its listener. The matching onResult switches to the list, upload or
 * archive-data page, or shows a toast, and then always calls dismiss. dismiss drops the listeners,
 * hides the dialog and closes the host. Tapping the auto-sync label does not toggle the checkbox:
 * a request goes out through ArchiveProtocol2, and the box is refreshed from AutoDetectManager
 * when an ArchiveResponse with sub-code 2 arrives on the main thread.
 */
package com.zallarix.zmgamesdk.archive.ui2;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.view.BaseView;
import com.zallarix.zmgamesdk.account.view.ContainerCallback;
import com.zallarix.zmgamesdk.archive.backup.ArchiveManager;
import com.zallarix.zmgamesdk.archive.response.ArchiveResponse;
import com.zallarix.zmgamesdk.archive.ui4.ArchiveSyncPopup;
import com.zallarix.zmgamesdk.archivesync.detect.ArchiveDetectMgr;
import com.zallarix.zmgamesdk.archivesync.detect.AutoDetectManager;
import com.zallarix.zmgamesdk.archivesync.detect.ListArchiveDetector;
import com.zallarix.zmgamesdk.netarchive.download.model.ArchiveListModel;
import com.zallarix.zmgamesdk.upload.model.ArchiveData;
import com.zallarix.zmgamesdk.upload.model.ArchiveUploadPage;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.ArchiveProtocol2;
import com.zallarix.zmgamesdk.widget.dialog.WaitDialog;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArchiveSettingView extends BaseView implements ListArchiveDetector.ResultListener, ArchiveDetectMgr.ArchiveDetectListener {
    public static final int layoutRes = R.layout.widget_archive_setting;
    private CheckBox autoSyncCheckBox;
    private ImageView autoSyncDescIcon;
    private RelativeLayout autoSyncCheckLabel;
    private RelativeLayout downloadToLocalRow;
    private ImageView closeIcon;
    private WaitDialog loadingDialog;
    private RelativeLayout manualSyncLabel;
    /**
     * Supplies the local archive path that is passed to upload detection.
     */
    private ArchiveRecordPage page;
    /**
     * Runs the 15-second timeout that hides the loading dialog.
     */
    private MessageHandler timeoutHandler;
    private RelativeLayout uploadToServerRow;

    public static ArchiveSettingView newInstance(ArchiveRecordPage archiveRecordPage) {
        return new ArchiveSettingView(archiveRecordPage);
    }

    public ArchiveSettingView(ArchiveRecordPage archiveRecordPage) {
        super(layoutRes);
        this.page = archiveRecordPage;
        this.timeoutHandler = new MessageHandler();
    }

    @Override
    public View createView(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        super.createView(layoutInflater, viewGroup);
        this.autoSyncCheckBox = (CheckBox) findViewById(R.id.cb_auto_sync);
        this.autoSyncDescIcon = (ImageView) findViewById(R.id.iv_auto_sync_desc);
        this.closeIcon = (ImageView) findViewById(R.id.iv_close);
        this.autoSyncCheckLabel = (RelativeLayout) findViewById(R.id.rl_auto_sync_check_label);
        this.manualSyncLabel = (RelativeLayout) findViewById(R.id.rl_manual_sync_label);
        this.downloadToLocalRow = (RelativeLayout) findViewById(R.id.rl_download_to_local);
        this.uploadToServerRow = (RelativeLayout) findViewById(R.id.rl_upload_to_server);
        // The initial state comes from AutoDetectManager, not from saved view state.
        this.autoSyncCheckBox.setChecked(AutoDetectManager.getInstance().isAutoSyncOpen());
        this.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArchiveSettingView.this.dismiss();
            }
        });
        this.manualSyncLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is placed using the info icon and the download row passed here.
                ArchiveSyncPopup.show(ArchiveSettingView.this.autoSyncDescIcon, ArchiveSettingView.this.downloadToLocalRow);
            }
        });
        this.autoSyncCheckLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.log("archive mCbAutoSync.isChecked()=" + ArchiveSettingView.this.autoSyncCheckBox.isChecked());
                // The request asks for the opposite of what the box shows now; for example, a
                // checked box sends false. The box itself stays unchanged until receiveMessage
                // gets sub-code 2.
                if (!ArchiveManager.showNetworkErrorIfOffline()) {
                    ArchiveProtocol2.send(SDKCore.getInstance(), AutoDetectManager.getInstance().buildArchiveJson(ArchiveSettingView.this.autoSyncCheckBox.isChecked() ^ true));
                }
            }
        });
        this.downloadToLocalRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("archive ArchiveSettingViewNew mRlDownload");
                // Detection starts only when checkNetworkAndToast returns false. Its result comes
                // back through onResult(DetectResult).
                if (!SDKCore.getInstance().checkNetworkAndToast()) {
                    ArchiveSettingView.this.showLoading();
                    ListArchiveDetector.getInstance().detect(ArchiveSettingView.this);
                }
            }
        });
        this.uploadToServerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("archive ArchiveSettingViewNew mRlUpload");
                if (!SDKCore.getInstance().checkNetworkAndToast()) {
                    ArchiveSettingView.this.showLoading();
                    // Uses the page's path, and the result comes back through
                    // onResult(ArchiveDetectResult).
                    ArchiveDetectMgr.getInstance().startDetect(ArchiveSettingView.this.page.getPath(), ArchiveSettingView.this);
                }
            }
        });
        return getView();
    }

    private void showLoading() {
        // Nothing is shown when the host has no activity.
        Activity activity = getHost().getActivity();
        if (activity != null) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new WaitDialog(activity);
            }
            // The timeout is posted only when the dialog becomes visible, so repeated taps do not
            // add extra timers.
            if (!this.loadingDialog.isShowing()) {
                this.loadingDialog.showWithMode(0);
                // Hide the loading dialog after 15 seconds if no result arrives
                this.timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArchiveSettingView.this.hideLoading();
                    }
                }, 15000);
            }
        }
    }

    private void hideLoading() {
        // The dialog is set to null after dismissal, so the next showLoading builds a new
        // WaitDialog on the current activity.
        this.timeoutHandler.removeCallbacks();
        if (this.loadingDialog != null) {
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
            this.loadingDialog = null;
        }
    }

    /**
     * Listeners are dropped before the host closes, so later detector results and events no longer
     * reach this view. If the host is null, only the cleanup and the buy-menu step run.
     */
    public void dismiss() {
        EventBus.getDefault().unregister(this);
        ArchiveDetectMgr.getInstance().removeListener(this);
        ListArchiveDetector.getInstance().removeListener(this);
        hideLoading();
        ContainerCallback host = getHost();
        if (host != null) {
            host.close();
        }
        FloatMenuManager.getInstance().showBuyMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(ArchiveResponse archiveResponse) {
        DebugLog.log("archive ArchiveSettingView ArchiveEvent =" + archiveResponse.getSubCode());
        // Only sub-code 2 is handled, and every other value is ignored.
        switch (archiveResponse.getSubCode()) {
            case 2:
                this.autoSyncCheckBox.setChecked(AutoDetectManager.getInstance().isAutoSyncOpen());
                return;
            default:
                return;
        }
    }

    @Override
    public void onResult(ArchiveDetectMgr.ArchiveDetectResult archiveDetectResult) {
        Logger.debug("archive ArchiveSettingViewNew onArchiveDetectUploadRet ret.mCode =" + archiveDetectResult.code);
        // Code 2 shows the archive_local_no_exsit toast, and code 4 opens the upload page. Code 5
        // opens ArchiveData, with the timestamp read by Date as milliseconds since the epoch. Any
        // other code only dismisses.
        switch (archiveDetectResult.code) {
            case 2:
                SDKCore.getInstance().showToast(R.string.archive_local_no_exsit);
                break;
            case 4:
                ZMGameSDK.defaultSDK().switchTo(ArchiveUploadPage.create(archiveDetectResult.objectKey, true));
                break;
            case 5:
                ZMGameSDK.defaultSDK().switchTo(ArchiveData.newInstance(archiveDetectResult.objectKey, new Date(archiveDetectResult.timestamp)));
                break;
        }
        dismiss();
    }

    @Override
    public void onResult(ListArchiveDetector.DetectResult detectResult) {
        Logger.debug("archive ArchiveSettingViewNew onArchiveDetectDownload ret.mCode =" + detectResult.state);
        // Only state 0 opens the list; any other state closes the screen without a message.
        if (detectResult.state == 0) {
            ArchiveListModel listPage = ArchiveListModel.newInstance();
            listPage.setArchives(detectResult.results);
            ZMGameSDK.defaultSDK().switchTo(listPage);
        }
        dismiss();
    }
}
