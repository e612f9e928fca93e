/*
 * Gates the game's startup flow on an update check and shows one-off notices. Callers queue an
 * UpdateCallback, which posts message 1 to a main-thread handler. A background thread then fetches
 * update info, compares it with the installed versionCode and posts message 2, which shows a
 * forced or recommended dialog or runs the queued callbacks. Separately, account callback type 3
 * loads notices on a thread, filters them and posts message 3 to show them. State shared across
 * these paths lives in static and instance flags and in the "gameUpdate" preferences file (keys
 * optTime and updateAnnounceVer).
 */
package com.zallarix.zmgamesdk.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.account.controller.LogoutController;
import com.zallarix.zmgamesdk.account.task.UpdateAnnounceView;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.PrefsManager;
import com.zallarix.zmgamesdk.core.http.OkHttpUtil;
import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.misc.UrlConfig;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.misc.log.ToggleLogger;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;
import com.zallarix.zmgamesdk.widget.dialog.ViewBoundDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 检查和提示游戏更新<br/>
 * 包含两个功能:
 * <ol>
 *     <li>公告</li >
 *     <li>软件更新</li >
 * </ol>
 * 状态1：没有更新=》回调所有监听<br>
 * 状态2：有推荐更新=》提示用户是否更新=》回调所有监听<br>
 * 状态3：有强制更新=》只弹强制更新，点击的时候直接进入更新地址<br>
 * */

public class GameUpdateManager implements AccountCallbackCenter.TypeCallback {

    /**
     * Cached installed versionCode; -1 means unread or unreadable, and getLocalVersionCode retries
     * whenever the value is not positive.
     */
    private static int localVersionCode = -1;
    /**
     * Becomes true only after the server returned a non-empty version and url; while it is false,
     * every check run fetches again.
     */
    private static boolean checkDone = false;
    /**
     * Server strings parsed with ArrayUtils.parseInt defaulting to 0, so a blank or non-numeric
     * value never counts as newer.
     */
    private static String forceUpdateVersion = "";
    private static String latestVersion = "";
    private static String updateUrl = "";

    /**
     * Serialises all dialog and callback work on the main looper: 1 starts a check, 2 reacts to a
     * finished check, 3 shows the filtered notice list carried in msg.obj.
     */
    @SuppressWarnings("deprecation")
    private static final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    GameUpdateManager.getInstance().checkUpdate();
                    break;
                case 2:
                    GameUpdateManager.getInstance().onCheckFinished();
                    break;
                case 3:
                    GameUpdateManager.getInstance().showAnnounceDialog((List<NoticeItem>) msg.obj);
                    break;
            }
        }
    };

    private static GameUpdateManager instance = null;
    private List<NoticeItem> announcements;
    /**
     * Callbacks waiting for the check; cleared only by runCallbacks, so under a forced update they
     * stay queued indefinitely.
     */
    private List<UpdateCallback> pendingCallbacks = new ArrayList<>();
    private UpdateDialogHelper updateDialog = new UpdateDialogHelper();
    private boolean forceUpdate = false;
    private boolean hasUpdate = false;
    /**
     * Prevents overlapping check threads; set in checkUpdate and reset in onCheckFinished.
     */
    private boolean checking = false;
    /**
     * Day-start seconds of the last "not now" choice; -1 means not yet loaded from preferences.
     */
    private int savedOptTime = -1;
    /**
     * Cache for needsAnnounceCheck; -1 until a stored value has been read.
     */
    private int savedAnnounceVersion = -1;

    public static synchronized GameUpdateManager getInstance() {
        if (instance == null) {
            instance = new GameUpdateManager();
        }
        return instance;
    }

    /**
     * Registers for account callback type 3 and EventBus events; preference access needs the SDK
     * activity, and failures there are swallowed.
     */
    private GameUpdateManager() {
        AccountCallbackCenter.addCallback(3, this);
        EventBus.getDefault().register(this);

        // On first launch stores the current versionCode, so type-2 notices stay hidden until a
        // later install has a higher versionCode.
        if (getSavedAnnounceVersion() == -1) { // 首次启动，保存当前版本号
            Logger.info("ZMGameUpdate, init, announceCheck, firstVersion, restore localVersion.");
            saveAnnounceVersion();
        }
    }

    public synchronized void addCallback(@NonNull UpdateCallback callback) {
        // 防止重复的绑定回调方法
        if (!pendingCallbacks.contains(callback)) {
            // List.contains uses equals, so registering the same callback twice neither duplicates
            // it nor posts another check.
            pendingCallbacks.add(callback);

            uiHandler.sendEmptyMessage(1);
        }
    }

    public synchronized void runOrAddCallback(@NonNull UpdateCallback callback) {
        // 已检查完成时直接回调，否则加入等待列表
        if (checkDone && SDKConfig.ready && !forceUpdate) {
            // Runs immediately only when the check is done, the SDK config is ready and no forced
            // update is pending; otherwise it queues and triggers a check, which skips the network
            // if already done.
            callback.onFinished();
        } else {
            addCallback(callback);
        }
    }

    private Activity getActivity() {
        return ZMGameSDK.defaultSDK().getActivity();
    }

    /**
     * Invokes callbacks in registration order, then empties the list so each runs once.
     */
    private synchronized void runCallbacks() {
        for (UpdateCallback callback : pendingCallbacks) {
            callback.onFinished();
        }
        pendingCallbacks.clear();
    }

    /**
     * Reads the versionCode through the activity's PackageManager; any failure, including a
     * missing activity, yields -1 without caching.
     */
    public synchronized int getLocalVersionCode() {
        if (localVersionCode > 0) {
            return localVersionCode;
        } else {
            Context context = getActivity();
            int version = -1;
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            localVersionCode = version;
            return localVersionCode;
        }
    }

    private void checkUpdate() {
        if (!CollectionUtils.isEmpty(pendingCallbacks)) {
            updateDialog.checkUpdate();
        }

        // Repeated message 1 posts while a thread is in flight start no second thread; the queued
        // callbacks are served when that thread finishes.
        if (!checking) {
            checking = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With the check done and no forced update, the network step is skipped and
                    // only message 2 is posted so queued callbacks run; a forced update refetches
                    // every time.
                    if (forceUpdate || !checkDone) {
                        String url = UrlConfig.getUpdateInfoUrl();
                        Logger.debug("update info url = " + url);

                        String response = OkHttpUtil.get(url);
                        Logger.debug("update info response = " + response);
                        parseUpdateResponse(response);

                        ToggleLogger.info(JsonBuilder.build("tag", "gameUpdate", "version",
                                latestVersion, "forceUpdateVersion", forceUpdateVersion, "url", updateUrl).toString());

                        Logger.debug("update game version:" + latestVersion + ", forceUpdateVersion:"
                                + forceUpdateVersion + ", localVersion:" + getLocalVersionCode());

                        // 只有在强制更新或没有检测完成才需要继续
                        // 取得版本号和地址即标记 checkDone 完成
                        if (!TextUtils.isEmpty(latestVersion) && !TextUtils.isEmpty(updateUrl)) {
                            // Example: local 10, version "12", forceUpdateVersion "11" gives
                            // hasUpdate and forceUpdate true; with forceUpdateVersion "0" only
                            // hasUpdate is true.
                            int versionCode = getLocalVersionCode();
                            // An unreadable local version still marks the check done, leaving
                            // hasUpdate and forceUpdate at their prior values.
                            if (versionCode == -1) {
                                Logger.error("versioncode is null!");
                            } else {
                                int forceUpdateVersionCode = ArrayUtils.parseInt(forceUpdateVersion, 0);
                                int updateVersionCode = ArrayUtils.parseInt(latestVersion, 0);
                                hasUpdate = updateVersionCode > versionCode || forceUpdateVersionCode > versionCode;
                                forceUpdate = forceUpdateVersionCode > versionCode;
                            }
                            checkDone = true;
                        }
                    }

                    // Posted whatever the fetch produced, so onCheckFinished always clears the
                    // checking flag.
                    uiHandler.sendEmptyMessage(2); // 检查任务已完成啦
                }
            }).start();
        }
    }

    /**
     * 3 种情况
     * <ol>
     *     <li>强制更新</li>
     *     <li>推荐更新</li>
     *     <li>无更新</li>
     * </ol>
     */
    private void onCheckFinished() {
        // 更新检查已完成
        checking = false;

        // Closes any dialog the helper is showing before deciding what to show next.
        updateDialog.dismissUpdateDialog();

        // The forced branch never runs callbacks, so the game flow waiting on them stays blocked.
        if (forceUpdate) {
            // 强制更新
            showForceUpdateDialog();
        } else if (hasUpdate) {
            // 推荐更新
            if (isNetworkAllowed()) {
                // When getNetType returns 0 or 2, the recommended dialog shows on every check;
                // otherwise it shows at most once per day after a decline.
                showUpdateDialog();
            } else {
                if (savedOptTime < 0) {
                    savedOptTime = getSavedOptTime();
                }
                // Example: declining today stores today's day start, so later checks today match
                // and skip straight to the callbacks; the stored default 0 never matches, so the
                // first check shows the dialog.
                if (TimeUtil.dayStart(TimeUtil.now()) != savedOptTime) {
                    showUpdateDialog();
                } else {
                    // 不弹窗则处理完成，回调相关方法
                    runCallbacks();
                }
            }
        } else {
            // 无更新
            runCallbacks();
        }
    }

    private void showUpdateDialog() {
        // The first listener opens the update page and lets the game continue; the second records
        // today's decline and continues.
        updateDialog.showConfirmDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdatePage();
                runCallbacks();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更新保存当前时间
                saveOptTime();
                runCallbacks();
            }
        });
    }

    private void showForceUpdateDialog() {
        // Its only action opens the update page and runs no callbacks.
        updateDialog.showSingleDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdatePage(); // 强制更新即不需要处理回调
            }
        });
    }

    private void showAnnounceDialog(List<NoticeItem> datas) {
        // Stores the version before showing, so type-2 notices are not shown again for this
        // versionCode.
        saveAnnounceVersion();
        ViewBoundDialog dialog = new ViewBoundDialog(getActivity(), new UpdateAnnounceView(datas));
        dialog.showWithMode(0);
    }

    private void saveOptTime() {
        try {
            SharedPreferences sp = getActivity().getSharedPreferences("gameUpdate", Context.MODE_PRIVATE);
            // Stored at day granularity so the comparison in onCheckFinished is per calendar day,
            // and mirrored in memory so the next check does not reread preferences.
            int seconds = TimeUtil.dayStart(TimeUtil.now());
            sp.edit().putInt("optTime", seconds).apply();
            savedOptTime = seconds;
        } catch (Throwable e) {
            // ignore
        }
    }

    public int getSavedOptTime() {
        try {
            SharedPreferences sp = getActivity().getSharedPreferences("gameUpdate", Context.MODE_PRIVATE);
            // Returns 0 when the key is missing or preferences are unreachable.
            return sp.getInt("optTime", 0);

        } catch (Throwable e) {
            return 0;
        }
    }

    private void saveAnnounceVersion() {
        int version = getLocalVersionCode();
        // Nothing is written when the installed version could not be read.
        if (version != -1) {
            try {
                SharedPreferences sp = getActivity().getSharedPreferences("gameUpdate", Context.MODE_PRIVATE);
                sp.edit().putInt("updateAnnounceVer", version).apply();
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    public int getSavedAnnounceVersion() {
        try {
            SharedPreferences sp = getActivity().getSharedPreferences("gameUpdate", Context.MODE_PRIVATE);
            // -1 on a missing key or failure, which both callers treat as first launch.
            return sp.getInt("updateAnnounceVer", -1);

        } catch (Throwable e) {
            return -1;
        }
    }

    private void parseUpdateResponse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");

            // Only code 1 is accepted; getString throws on a missing key, which is caught, and
            // fields assigned before that key keep their new values.
            if (code == 1) {
                jsonObject = jsonObject.getJSONObject("data");

                forceUpdateVersion = jsonObject.getString("forceUpdateVersion");
                updateUrl = jsonObject.getString("url");
                latestVersion = jsonObject.getString("version");
            } else {
                Logger.debug("parseDataFromResponse fail");
            }

        } catch (Throwable t) {
            Logger.errorWithTrace(t, "ParseUpdateXML, init, error");
        }
    }

    private void parseUpdateUrl(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Replaces only the url; unparsable input leaves the previous url in place.
            updateUrl = object.optString("url", null);
        } catch (Throwable ignore) {
            // ignore
        }
    }

    /**
     * 打开升级页面
     */
    private void openUpdatePage() {
        // 市场特殊处理
        if (ChannelMgr.handleUpdate()) {
            // When the channel reports that it handles the update itself, no page is opened.
            Logger.debug("update by market");
            return;
        }

        // With no url there is nothing to open, so the tap does nothing beyond logging.
        if (TextUtils.isEmpty(updateUrl)) {
            Logger.warn("gameUpdate, url not found while trigger update downloading.");
            return;
        }

        // First tries any handler for ACTION_VIEW; NEW_TASK is set because the activity comes from
        // the SDK. On failure it retries with an explicit system browser component, and a second
        // failure is only logged.
        Uri uri = Uri.parse(updateUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getActivity().startActivity(it);
        } catch (Exception e) {
            Logger.warn("show web page error: " + e.getMessage());
            // 调用默认浏览器
            uri = Uri.parse(updateUrl);
            it = new Intent(Intent.ACTION_VIEW, uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
            try {
                getActivity().startActivity(it);
            } catch (Exception e2) {
                Logger.warn("show web page error2: " + e2.getMessage());
            }
        }
    }

    public interface UpdateCallback {

        /**
         * 公告更新处理完成
         */
        void onFinished();
    }

    private boolean isNetworkAllowed() {
        // True when NetStateMonitor's network type is 0 or 2.
        return ArrayUtils.contains(NetStateMonitor.getNetType(getActivity()), new int[]{0, 2});
    }

    /**
     * Notices are fetched off the main thread. Type 0 items pass once per content, type 2 items
     * pass only if needsAnnounceCheck is true (evaluated at most once per run), and all other
     * types are dropped. A non-empty result is posted as message 3.
     */
    @Override
    public synchronized void onGoing(int type) {
        // 只处理自己感兴趣的回调
        if (type != 3) {
            return;
        }

        // 检测公告数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                announcements = NoticeLoader.loadNotices();
                if (announcements == null || announcements.size() < 1) {
                    return;
                }
                Boolean announceCheck = null;
                for (Iterator<NoticeItem> iterator = announcements.iterator(); iterator.hasNext(); ) {
                    NoticeItem noticeItem = iterator.next();
                    if (noticeItem.type == 0) {
                        if (!shouldShowNotice(noticeItem)) {
                            Logger.debug("GameUpdate", " no show data " + noticeItem.type);
                            iterator.remove();
                        }

                    } else if (noticeItem.type == 2) {
                        if (announceCheck == null) {
                            announceCheck = needsAnnounceCheck();
                        }
                        if (!announceCheck) {
                            Logger.debug("GameUpdate", " no show data " + noticeItem.type);
                            iterator.remove();
                        }

                    } else {
                        Logger.debug("GameUpdate", "unexpect data " + noticeItem.type);
                        iterator.remove();
                    }
                }

                if (announcements.size() >= 1) {
                    Message message = Message.obtain(null, 3, announcements);
                    uiHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /** 处理强制更新消息 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(NoticeFailure message) {
        // Subcode 1 marks a forced update, takes the url from the event, logs the account out, and
        // after logout posts message 2 so onCheckFinished shows the forced dialog; other subcodes
        // are ignored.
        switch (message.getSubCode()) {
            case 1:
                String msg = message.getUpdateInfo();
                forceUpdate = true;
                hasUpdate = true;
                parseUpdateUrl(msg);
                new LogoutController().logout(new LogoutController.LogoutCallback() {
                    @Override
                    public void onDone() {
                        uiHandler.sendEmptyMessage(2); // 检查任务已完成啦
                    }
                });
                return;
            default:
                return;
        }
    }

    // ********** 公告更新 ********** //

    public boolean needsAnnounceCheck() {
        // Once a stored version has been cached, every later call in the process returns false.
        // Example: stored 5 and local 7 return true; stored 7 and local 7 return false; visitor
        // accounts always get false. On first launch it stores the current version but leaves the
        // cache at -1.
        boolean needsCheck = false;

        if (savedAnnounceVersion != -1) {
            Logger.info("ZMGameUpdate, announceCheck, curVer: " + savedAnnounceVersion + ", no need check.");
        } else {
            // 没有保存过版本号时，不检测数据，而是保存当前版本号
            savedAnnounceVersion = getSavedAnnounceVersion();
            if (savedAnnounceVersion == -1) {
                Logger.info("ZMGameUpdate, announceCheck, firstVersion, no need check.");
                saveAnnounceVersion();

            } else if (SDKCore.getInstance().getConfigStore().isVisitor()) {
                Logger.info("ZMGameUpdate, announceCheck, visitor account, no need check.");

            } else {
                // 检测公告更新：已保存的版本号 小于 当前版本号
                int localVer = getLocalVersionCode();
                if (savedAnnounceVersion >= localVer) {
                    Logger.info("ZMGameUpdate, announceCheck, savedVer[" + savedAnnounceVersion
                            + "] > localVer[" + localVer + "], no need check.");
                } else {
                    Logger.info("ZMGameUpdate, announceCheck, savedVer[" + savedAnnounceVersion
                            + "], localVer[" + localVer + "], checking...");
                    needsCheck = true;
                }
            }
        }

        return needsCheck;
    }

    /**
     * 显示一次性公告
     */
    private boolean shouldShowNotice(final NoticeItem data) {
        // The key is the MD5 of the content, so items with identical text share one flag. It is
        // set before any dialog appears, so each content passes only on its first check.
        boolean shown = true;
        PrefsManager loader = PrefsManager.getInstance(ZMGameSDK.defaultSDK().getActivity());
        String contentHash = Md5Utils.md5Hex(data.content);
        String key = "URGENT_" + contentHash;
        if (!loader.getBoolean(key, false)) {
            shown = false;
            loader.putBoolean(key, true);
        }
        return !shown;
    }
}
