/*
 * Presents the archive sync settings panel: an auto-sync toggle, a manual-sync popup, and actions
 * to download the server archive to local storage or upload the local one. The download and upload
 * actions show a wait dialog and call ArchiveDetectManager.startDetect with 1 or 2. Results come
 * back through onOperationResult and onUploadResult, which this view registers for in createView.
 * Each handler hides the dialog, then shows a toast or switches to another archive page. close
 * unregisters those listeners, closes the host and shows the float buy menu.
 */
package com.zallarix.zmgamesdk.account.view;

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
import com.zallarix.zmgamesdk.archive.backup.ArchiveDetectManager;
import com.zallarix.zmgamesdk.archive.backup.ArchiveManager;
import com.zallarix.zmgamesdk.archive.page.ArchiveBasicPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveBuilderPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveDateInfoPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveDateSelectPage;
import com.zallarix.zmgamesdk.archive.page.ArchiveSafePage;
import com.zallarix.zmgamesdk.archive.response.ArchiveResponse;
import com.zallarix.zmgamesdk.archive.ui4.ArchiveMessage;
import com.zallarix.zmgamesdk.archive.ui4.ArchiveSyncPopup;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.protocol.ArchiveProtocol2;
import com.zallarix.zmgamesdk.widget.dialog.WaitDialog;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArchiveSettingView extends BaseView implements ArchiveDetectManager.ArchiveOperationListener, ArchiveDetectManager.ArchiveUploadListener {
    public static final int LAYOUT = R.layout.widget_archive_setting;

    private CheckBox autoSyncCheck;
    private ImageView autoSyncDesc;
    private ImageView closeButton;
    private RelativeLayout manualSyncLabel;
    private RelativeLayout autoSyncLabel;
    private RelativeLayout downloadLayout;
    private RelativeLayout uploadLayout;

    private ArchiveDetectManager detectManager;

    /**
     * Used only for the wait dialog's 15-second timeout, which hideLoading clears.
     */
    private MessageHandler timeoutHandler = new MessageHandler();
    /**
     * Created lazily by showLoading and reset to null by hideLoading, so each show after a hide
     * builds a new dialog.
     */
    private WaitDialog loadingDialog;

    public static ArchiveSettingView create() {
        return new ArchiveSettingView();
    }

    public ArchiveSettingView() {
        super(LAYOUT);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        super.createView(inflater, container);

        autoSyncCheck = findViewById(R.id.cb_auto_sync);
        autoSyncDesc = findViewById(R.id.iv_auto_sync_desc);
        closeButton = findViewById(R.id.iv_close);
        autoSyncLabel = findViewById(R.id.rl_auto_sync_check_label);
        manualSyncLabel = findViewById(R.id.rl_manual_sync_label);
        downloadLayout = findViewById(R.id.rl_download_to_local);
        uploadLayout = findViewById(R.id.rl_upload_to_server);

        // The checkbox mirrors isAutoSyncOpen and is refreshed again when a type 2
        // ArchiveResponse arrives.
        autoSyncCheck.setChecked(ZMGameSDK.defaultSDK().getArchiveMgr().isAutoSyncOpen());

        // The listeners are set on a manager the SDK keeps, so close must clear them or later
        // detect results would call back into this closed view.
        detectManager = ZMGameSDK.defaultSDK().getArchiveMgr().getDetectManager();
        detectManager.setOperationListener(this);
        detectManager.setUploadListener(this);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        manualSyncLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArchiveSyncPopup.show(autoSyncDesc,downloadLayout);
            }
        });
        /**
         * 自动同步
         */
        autoSyncLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugStackLogger.info("archive mCbAutoSync.isChecked()=" + autoSyncCheck.isChecked());
                // The request goes out only when online; the checkbox is not changed here, and the
                // request asks for the opposite of its current checked state.
                if (!ArchiveManager.showNetworkErrorIfOffline()) {
                    String syncClosedJson = ZMGameSDK.defaultSDK().getArchiveMgr().buildSyncClosedJson(!autoSyncCheck.isChecked());
                    ArchiveProtocol2.send(SDKCore.getInstance(), syncClosedJson);
                }
            }
        });


        /**
         * 下载到本地
         */
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();

                // Download uses detect mode 1 and upload mode 2; whichever result callback arrives
                // hides the dialog, or else the 15-second timeout does.
                detectManager.startDetect(1);
            }
        });

        /**
         * 上传到服务端
         */

        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();

                detectManager.startDetect(2);
            }
        });


        return getView();
    }

    private void showLoading() {
        Activity activity = getHost().getActivity();
        // The dialog needs the host's activity; without one nothing is shown and no timeout is
        // posted.
        if (activity == null) return;

        if (loadingDialog == null) {
            loadingDialog = new WaitDialog(activity);
        }
        // The timeout is posted only when the dialog is newly shown, so repeated taps while it is
        // up add no extra timers.
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMode(0);

            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }, 15000);
        }
    }

    private void hideLoading() {
        timeoutHandler.removeCallbacks();

        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Reached from the close icon and after each page switch in the result handlers; hiding the
     * dialog first also drops its timeout.
     */
    public void close() {
        hideLoading();
        if (detectManager != null) {
            detectManager.setOperationListener(null);
            detectManager.setUploadListener(null);
        }
        ContainerCallback callback = getHost();
        if (callback != null) {
            callback.close();
        }
        // The float buy menu is shown again every time the panel closes.
        FloatMenuManager.getInstance().showBuyMenu();
    }

    /**
     * EventBus delivers this on the main thread, which the checkbox update needs; only subCode 2
     * is handled, re-reading isAutoSyncOpen so the checkbox follows the state after a toggle
     * request, and other subcodes are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(ArchiveResponse res) {
        DebugStackLogger.info("archive ArchiveSettingView ArchiveEvent =" + res.getSubCode());
        switch (res.getSubCode()) {
            //修改按钮状态
            case 2:
                autoSyncCheck.setChecked(ZMGameSDK.defaultSDK().getArchiveMgr().isAutoSyncOpen());
                break;
        }

    }

    @Override
    public void onOperationResult(ArchiveMessage message) {
        int result = message.getCode();
        Object data = message.getPayload();
        // Codes 1, 2 and 13 show the same exception toast; a code not listed here leaves the wait
        // dialog up until the 15-second timeout.
        switch (result) {
            case 1:
            case 13:
                hideLoading();
                ArchiveManager.showToast(R.string.archive_exception);
                break;
            case 2:
                hideLoading();
                ArchiveManager.showToast(R.string.archive_exception);
                break;
            case 3:
                hideLoading();
                ArchiveManager.showToast(R.string.archive_server_no);
                break;

            case 4:
                hideLoading();
                ZMGameSDK.defaultSDK().switchTo(ArchiveBuilderPage.create());
                close();
                break;

            // Code 5 falls through to 8: a Date payload opens ArchiveDateInfoPage for that date
            // and closes; any other payload only hides the dialog and the panel stays open.
            case 5:

            case 8:
                hideLoading();
                if (data instanceof Date) {
                    ZMGameSDK.defaultSDK().switchTo(ArchiveDateInfoPage.create((Date) data));
                    close();
                }
                break;
            case 6:
                hideLoading();
                ZMGameSDK.defaultSDK().switchTo(ArchiveBasicPage.create());
                close();
                break;
            case 7:
                hideLoading();
                ArchiveManager.showToast(R.string.archive_server_no);
                // Unlike code 3, code 7 also closes the panel after the same toast.
                close();
                break;
            case 9:
                hideLoading();
                ArchiveManager.showToast(R.string.archive_net_down);
                break;
        }
    }

    @Override
    public void onUploadResult(ArchiveMessage message) {
        int result = message.getCode();
        Object data = message.getPayload();
        // Codes 3 and 15 share the missing-local-archive toast, and 12 reuses the server toast
        // that onOperationResult shows for 3; unlisted codes leave the dialog to the timeout.
        switch (result) {
            case 1:
            case 13:
                hideLoading();
                ArchiveManager.showToast(R.string.archive_exception);
                break;
            case 2:
                hideLoading();
                ArchiveManager.showToast(R.string.archive_exception);
                break;
            case 3:
                hideLoading();
                ArchiveManager.showToast(R.string.archive_local_no_exsit);
                break;

            // Codes 5 and 8 need a Date payload to open ArchiveDateSelectPage; without one the
            // panel stays open.
            case 5:
            case 8:
                hideLoading();
                if (data instanceof Date) {
                    ZMGameSDK.defaultSDK().switchTo(ArchiveDateSelectPage.create((Date) data));
                    close();
                }
                break;
            case 6:
                hideLoading();
                // This message is a literal string, not a string resource.
                ArchiveManager.showToast("本地存档为其他帐号的存档！");
                break;
            case 7:
                hideLoading();
                ZMGameSDK.defaultSDK().switchTo(ArchiveSafePage.create());
                close();
                break;
            case 9:
                hideLoading();
                ArchiveManager.showToast(R.string.archive_net_down);
                break;

            case 12:
                hideLoading();
                ArchiveManager.showToast(R.string.archive_server_no);
                break;
            case 15:
                hideLoading();
                ArchiveManager.showToast(R.string.archive_local_no_exsit);
                break;
        }
    }
}
