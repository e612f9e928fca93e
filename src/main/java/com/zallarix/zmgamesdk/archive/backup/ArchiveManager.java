/*
 * Coordinates cloud archive sync for the logged-in account. It owns the upload, download and
 * detect managers and one shared network monitor, builds the zip and unzip paths from the current
 * uid, project id and configured archive path, and keeps the per-project auto-sync opt-out list.
 * Startup detection waits for three signals: onGoing marks a first login for a bound account in
 * state 2 or 3, and ArchiveResponse events with sub-codes 1 and 3 arrive over EventBus. Once all
 * three are set, startUpDetect passes once per login and starts the automatic check if auto-sync
 * is open for this project and autoCheckEnabled is true. The static toast helpers post through the
 * UI handler of the SDK's archive manager.
 */
package com.zallarix.zmgamesdk.archive.backup;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.archive.page.ArchiveDelayedViewPage;
import com.zallarix.zmgamesdk.archive.response.ArchiveResponse;
import com.zallarix.zmgamesdk.archive.ui4.ArchiveEventHandler;
import com.zallarix.zmgamesdk.archive.ui4.ArchiveTimingReminder;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.FileCopyUtil;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils2;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.CredentialCache;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveManager implements AccountDispatcher.GameEventListener, AccountCallbackCenter.TypeCallback {
    private ArchiveUploadMgr uploadManager;
    private ArchiveDownloadMgr downloadManager;
    private ArchiveDetectManager detectManager;

    private NetworkArchiveMonitor networkMonitor;

    private MessageHandler uiHandler;

    /**
     * Set by onGoing for a bound account in state 2 or 3. It is cleared when startUpDetect passes
     * its gate, by onLogout, and by onGoing in any other case.
     */
    private boolean isFirstLogin = false;
    /**
     * Each of these two flags becomes true on its first matching ArchiveResponse and stays true
     * until onGoing resets it, so repeated events cannot trigger detection again.
     */
    private boolean receivedAutoProtocol = false;
    private boolean receivedOssToken = false;
    /**
     * A ';'-separated list of project ids for which auto-sync is switched off. It stays null until
     * setSyncClosedProjects is called.
     */
    private String syncClosedProjects;
    /**
     * -1 means onGoing has not yet recorded a uid.
     */
    private int lastUserId = -1;
    private boolean userChanged = false;
    private boolean autoCheckEnabled = false;
    private Activity activity;

    /**
     * The parent of the archive directory. It is computed on first use and then reused by all
     * three path getters, even if SDKConfig.archivePath changes later.
     */
    private static String sArchiveParentPath = "";

    public static String getZipFileName() {
        // For uid 42 and project 7 this gives an_42_7.zip.
        return "an_" + SDKCore.getInstance().getConfigStore().uid + "_" + SDKConfig.projectId + ".zip";
    }

    public static String getArchivePath() {
        DebugStackLogger.info("archive getArchivePathForSdk SDKConfig.ARCHIVE_PATH =" + SDKConfig.archivePath);
        if (!TextUtils.isEmpty(SDKConfig.archivePath)) {
            // Makes sure the directory exists before callers use it. An empty path is returned
            // unchanged without touching the disk.
            FileUtils2.getOrCreateDirectory(SDKConfig.archivePath);
        }
        return SDKConfig.archivePath;
    }

    public static String getUploadZipFilePath() {
        if (TextUtils.isEmpty(sArchiveParentPath)) {
            sArchiveParentPath = FileUtils2.getParentDirectory(getArchivePath());
        }
        DebugStackLogger.info("archive getUploadZipFilePathForSdk sArchiveParentPath =" + sArchiveParentPath);
        // Upload and download both return this same file, the parent directory plus
        // getZipFileName().
        return sArchiveParentPath + getZipFileName();
    }

    public static String getDownloadZipFilePath() {
        if (TextUtils.isEmpty(sArchiveParentPath)) {
            sArchiveParentPath = FileUtils2.getParentDirectory(getArchivePath());
        }
        DebugStackLogger.info("archive getDownloadZipFilePathForSdk sArchiveParentPath =" + sArchiveParentPath);
        return sArchiveParentPath + getZipFileName();
    }

    public static String getDownloadUnZipDirPath() {
        if (TextUtils.isEmpty(sArchiveParentPath)) {
            sArchiveParentPath = FileUtils2.getParentDirectory(getArchivePath());
        }
        DebugStackLogger.info("archive getDownloadUnZipDirPathForSdk sArchiveParentPath =" + sArchiveParentPath);


        // The download zip from getDownloadZipFilePath lies inside this same directory.
        return sArchiveParentPath;
    }

    public static String getBpRecordPath() {

        File bpRecordFile = FileUtils.getDirectory("A_BP_RECORD", true);
        // Callers get an empty string when FileUtils cannot provide the directory.
        if (bpRecordFile == null) return "";
        return bpRecordFile.getAbsolutePath();

    }

    public NetworkArchiveMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public ArchiveDownloadMgr getDownloadManager() {
        return downloadManager;
    }

    public ArchiveUploadMgr getUploadManager() {
        return uploadManager;
    }

    public ArchiveDetectManager getDetectManager() {
        return detectManager;
    }

    public void setSyncClosedProjects(String accounts) {
        this.syncClosedProjects = accounts;
    }

    public boolean isUserChanged() {
        return userChanged;
    }

    /**
     * syncClosedProjects is a ';'-separated list of project ids. Only an exact match of the current id
     * returns false. A null or empty list returns true.
     */
    public boolean isAutoSyncOpen() {
        if (!TextUtils.isEmpty(this.syncClosedProjects)) {
            String[] accountArray = this.syncClosedProjects.split(";");
            for (int i = 0; i < accountArray.length; i++) {
                if (SDKConfig.getProjectIdString().equals(accountArray[i])) {
                    // current account is in the list of closed accounts
                    return false;
                }
            }
            // the account is not in the list of closed accounts
            return true;
        }
        return true;
    }


    /**
     * Builds {"337": list}. With open=true the current project id is removed from the list. With
     * open=false it is appended when absent. Every kept entry ends with ';'. For example, with
     * current id 9 and syncClosedProjects "5", open gives "5;" and close gives "5;9;".
     */
    public String buildSyncClosedJson(boolean open) {
        JSONObject json = new JSONObject();
        StringBuilder builder = new StringBuilder();
        String currentAccount = SDKConfig.getProjectIdString();
        if (open) {
            // open button was pressed: drop current account from the list
            if (!TextUtils.isEmpty(this.syncClosedProjects)) {
                String[] accounts = this.syncClosedProjects.split(";");
                for (int i = 0; i < accounts.length; ++i) {
                    if (!(currentAccount.equals(accounts[i])))
                        builder.append(accounts[i]).append(";");
                }
            }
        } else {
            // close button was pressed
            if (TextUtils.isEmpty(this.syncClosedProjects)) {
                builder.append(currentAccount).append(";");
            } else {
                String[] accounts = this.syncClosedProjects.split(";");
                boolean isExist = false;

                for (int i = 0; i < accounts.length; ++i) {
                    if (currentAccount.equals(accounts[i])) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    // Avoids a doubled ';' when the stored list already ends with one.
                    if (this.syncClosedProjects.endsWith(";")) {
                        builder.append(this.syncClosedProjects).append(currentAccount).append(";");
                    } else {
                        builder.append(this.syncClosedProjects).append(";").append(currentAccount).append(";");
                    }
                } else {
                    // The project is already closed, so the list is kept as it is and only made to
                    // end with ';'.
                    builder.append(this.syncClosedProjects);
                    if (!this.syncClosedProjects.endsWith(";")) {
                        builder.append(";");
                    }
                }
            }
        }
        try {
            json.put("337", builder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugStackLogger.info("archive json.toString() =" + json.toString() + ", isOpen=" + open);
        return json.toString();
    }


    public ArchiveManager(Activity activity) {
        this.activity = activity;
        this.uiHandler = new MessageHandler();
        // The network monitor is built first because the download and upload managers receive it.
        this.networkMonitor = new NetworkArchiveMonitor(activity);

        this.downloadManager = new ArchiveDownloadMgr(activity, networkMonitor);
        this.uploadManager = new ArchiveUploadMgr(activity, networkMonitor);
        this.detectManager = new ArchiveDetectManager(activity);

        ArchiveTimingReminder.init();

        // When archives are disabled, no EventBus, account or type callbacks are registered and no
        // assets are copied, so receiveMessage is never reached through these registrations.
        if (SDKConfig.enabled) {
            EventBus.getDefault().register(this);
            ZMGameSDK.defaultSDK().registerAcctCallback(this);
            AccountCallbackCenter.addCallback(3, this);

            this.initArchive();
        }
    }


    private void initArchive() {

        // The archive directory is emptied before the bundled assets are copied in, so no files
        // left from an earlier run remain among them.
        if (SDKConfig.useAssetArchive) {

            ArchiveManager.clearArchiveDir(SDKConfig.archivePath);

            Logger.debug("initArchive copy asset");
            FileCopyUtil.copyAssets(activity, "portal_knights_huawei", SDKConfig.archivePath);

        }
    }

    public static void clearArchiveDir(String path) {
        Logger.debug("initArchive delete all");
        ArchiveManager.deleteRecursively(new File(path));

    }


    /**
     * Deletes every file below f and descends into subdirectories. A null, missing or
     * non-directory f is left untouched.
     */
    public static void deleteRecursively(File f) {
        if (f == null) {
            return;
        }
        if (f.exists() && f.isDirectory()) {
            for (File ff : f.listFiles()) {
                if (ff.isFile()) {
                    ff.delete();
                } else if (ff.isDirectory()) {
                    deleteRecursively(ff);
                }
            }
        }
    }


    /**
     * EventBus delivers this on the main thread, so the flag updates and startUpDetect run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(ArchiveResponse event) {
        DebugStackLogger.info("archive ArchiveEvent =" + event.getSubCode());
        switch (event.getSubCode()) {
            case 1:
                // auto protocol received
                DebugStackLogger.info("archive mIsReceiveAutoProtocol =" + this.receivedAutoProtocol);
                if (this.receivedAutoProtocol == false) {
                    this.receivedAutoProtocol = true;
                    startUpDetect();
                }
                break;
            case 3:
                // OSS token received
                DebugStackLogger.info("archive mIsReceiveOssToken =" + this.receivedOssToken);
                if (this.receivedOssToken == false) {
                    this.receivedOssToken = true;
                    startUpDetect();
                }
                break;
            default:
                break;
        }

    }

    public void startUpDetect() {
        Logger.debug("archive startUpDetect mIsFirstLogin =" + this.isFirstLogin + ",mIsReceiveAutoProtocol =" + this.receivedAutoProtocol + ",mIsReceiveOssToken =" + this.receivedOssToken);
        // All three conditions must hold. isFirstLogin is cleared before anything else, so later
        // events in the same login cannot start detection again.
        if (this.isFirstLogin && this.receivedAutoProtocol && this.receivedOssToken) {
            this.isFirstLogin = false;
            Logger.debug("archive startUpDetect isOpenAutoSync()");
            // Example: when project 9 is in syncClosedProjects, the check is skipped, but the
            // first-login flag has already been used up.
            if (this.isAutoSyncOpen()) {
                Logger.debug("archive startUpDetect isOpenAutoSync() = true");

                if (this.autoCheckEnabled) {
                    // if the switch is open, start auto check
                    ArchiveEventHandler.start();
                } else {
                    Logger.debug("archive startUpDetect not auto check");
                }

            }
        }
    }


    public MessageHandler getUiHandler() {
        return uiHandler;
    }

    public static void showToast(final CharSequence text) {
        // Does nothing when the SDK has no archive manager or the manager has no handler.
        // Otherwise the toast runs through that handler instead of on the calling thread.
        final ArchiveManager factory = ZMGameSDK.defaultSDK().getArchiveMgr();
        if (factory != null) {
            final MessageHandler handler = factory.getUiHandler();
            if (handler != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(text);

                    }
                });
        }
    }

    public static void showToast(@StringRes final int stringId) {
        final ArchiveManager factory = ZMGameSDK.defaultSDK().getArchiveMgr();
        if (factory != null) {
            final MessageHandler handler = factory.getUiHandler();
            if (handler != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(stringId);
                    }
                });
        }
    }


    public static boolean showNetworkErrorIfOffline() {
        boolean hasOffline = false;
        // A state-machine state of 0 counts as offline here: the toast is posted and true is
        // returned.
        if (SDKCore.getInstance().getStateMachine().getState() == 0) {
            hasOffline = true;
            showToast(R.string.network_error);
        }
        return hasOffline;
    }

    public void switchToArchivePage() {
        ZMGameSDK.defaultSDK().switchTo(ArchiveDelayedViewPage.create());
    }

    @Override
    public void onLogin(AccountDispatcher.DoneListener listener) {

    }

    @Override
    public void onClose(AccountDispatcher.DoneListener listener) {

    }

    @Override
    public void onLogout(AccountDispatcher.DoneListener listener) {

        // No startup detection can pass until the next onGoing sets the flag again.
        this.isFirstLogin = false;

    }

    /**
     * The first call only records the accountId. Later calls set userChanged when the id differs
     * from the previous call. For example, the ids 10, 10, 11 give false, false, true.
     */
    @Override
    public void onGoing(int status) {

        if (lastUserId == -1) {
            lastUserId = SDKCore.getInstance().getConfigStore().uid;
            userChanged = false;
        } else {
            if (lastUserId == SDKCore.getInstance().getConfigStore().uid) {
                // status not changed
                lastUserId = SDKCore.getInstance().getConfigStore().uid;
                userChanged = false;
            } else {
                // status changed
                lastUserId = SDKCore.getInstance().getConfigStore().uid;
                userChanged = true;
            }
        }

        Logger.debug("archive　onGoing CoService.getService().getLSParser().isZmBind() =" + SDKCore.getInstance().getConfigStore().isBindZm());

        // Only states 2 and 3 with a bound account lead toward detection. Every other case clears
        // all three flags, so a later login must collect both events again.
        if (ArrayUtils.contains(SDKCore.getInstance().getStateMachine().getState(), new int[]{2, 3})) {
            if (SDKCore.getInstance().getConfigStore().isBindZm()) {

                this.isFirstLogin = true;
                // The credential is requested only if no token has arrived yet. If one has,
                // startUpDetect below can pass right away when the protocol flag is also set.
                if (!this.receivedOssToken) {
                    // The storage token comes back as ArchiveResponse 3 (OssArchive.updateCredentials).
                    CredentialCache.requestCredential(SDKCore.getInstance());
                }
                this.startUpDetect();
            } else {

                this.isFirstLogin = false;
                this.receivedAutoProtocol = false;
                this.receivedOssToken = false;
            }
        } else {

            this.isFirstLogin = false;
            this.receivedAutoProtocol = false;
            this.receivedOssToken = false;
        }


    }


    /**
     * This is read only inside startUpDetect, so it must be set before the gate passes to affect
     * the current login.
     */
    public void setAutoCheckEnabled(boolean enabled) {
        this.autoCheckEnabled = enabled;
    }


}
