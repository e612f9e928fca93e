/*
 * Singleton entry point that a host game calls for SDK setup, login, purchase checks,
 * sensitive-word filtering, lobby and friend access, achievements, gifts and channel exit or role
 * upload. Setup starts in initSDK, which requests READ_PHONE_STATE; once the permission callback
 * reports success, initRealSDK configures SDKConfig, the dispatchers, the float menu, the FAQ and
 * archive managers and the channel SDK. Calls to autoLogin and downloadObb made before the core is
 * initialized are kept in single fields and replayed at the end of initRealSDK. Login runs an
 * optional channel login, then loginNormal, which chains an account login, a purchase check on the
 * configured product, a purchase dialog if needed and a real-name check before reporting success.
 * The sdkInitialized flag, the activity and the managers held here are shared by all of these
 * paths.
 */
package com.zallarix.zmgamesdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.zallarix.frame.FrameUpdater;
import com.zallarix.sdk.channel.compat.AuthResult;
import com.zallarix.sdk.channel.compat.utils.RoleInfo;
import com.zallarix.sdk.channel.core.ChannelSdk;
import com.zallarix.sdk.channel.core.Configuration;
import com.zallarix.sdk.channel.core.ErrorCode;
import com.zallarix.sdk.channel.core.IExitCallback;
import com.zallarix.sdk.channel.core.IUploadRoleCallback;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.AccountDispatcher.GameEventListener;
import com.zallarix.zmgamesdk.account.callback.IGameCallback;
import com.zallarix.zmgamesdk.account.callback.IGameExitCallback;
import com.zallarix.zmgamesdk.account.callback.ILoginCallback;
import com.zallarix.zmgamesdk.account.controller.RealNameController;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.activity.BindAccountActivity;
import com.zallarix.zmgamesdk.account.view.RealNameConfirmView;
import com.zallarix.zmgamesdk.achievement.AchievementManager;
import com.zallarix.zmgamesdk.achievement.callback.ISetAchievementCallback;
import com.zallarix.zmgamesdk.archive.backup.ArchiveManager;
import com.zallarix.zmgamesdk.archive.callback.ArchiveCallbackManager;
import com.zallarix.zmgamesdk.core.ActivityLifecycle;
import com.zallarix.zmgamesdk.core.SDKConfig;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.data.AccountStore;
import com.zallarix.zmgamesdk.core.data.GameSession;
import com.zallarix.zmgamesdk.core.activity.ActivityMgr;
import com.zallarix.zmgamesdk.core.page.PageArgs;
import com.zallarix.zmgamesdk.core.ad.AdManager;
import com.zallarix.zmgamesdk.core.ad.callback.IRewardCallback;
import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.friend.callback.IRequestAddFriendCallback;
import com.zallarix.zmgamesdk.core.gifts.GiftStatusController;
import com.zallarix.zmgamesdk.core.gifts.IGetGiftStatus;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.SDKTestConfig;
import com.zallarix.zmgamesdk.core.misc.SdkInitializer;
import com.zallarix.zmgamesdk.core.misc.SdkSessionManager;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.DebugLog;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionController;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionHelper;
import com.zallarix.zmgamesdk.core.misc.permission.PermissionRequester;
import com.zallarix.zmgamesdk.core.net.NetStateMonitor;
import com.zallarix.zmgamesdk.core.net.UdpDemoServer;
import com.zallarix.zmgamesdk.core.http.OkHttpUtil;
import com.zallarix.zmgamesdk.core.stat.StatsManager;
import com.zallarix.zmgamesdk.core.cache.ProductRegistry;
import com.zallarix.zmgamesdk.db.DbConfig;
import com.zallarix.zmgamesdk.archivesync.ArchiveDetectBootstrap;
import com.zallarix.zmgamesdk.archivesync.detect.AutoDetectManager;
import com.zallarix.zmgamesdk.faq.FaqManager;
import com.zallarix.zmgamesdk.exception.ExceptionHandler;
import com.zallarix.zmgamesdk.exception.ZMExceptionUtil;
import com.zallarix.zmgamesdk.exception.ZMParamsErrorException;
import com.zallarix.zmgamesdk.obb.IGetObbPathCallback;
import com.zallarix.zmgamesdk.obb.ObbPathHelper;
import com.zallarix.zmgamesdk.lobby.LobbyDispatcher;
import com.zallarix.zmgamesdk.lobby.LobbySDK;
import com.zallarix.zmgamesdk.lobby.LobbyStateRegistry;
import com.zallarix.zmgamesdk.lobby.UdpDispatcher;
import com.zallarix.zmgamesdk.lobby.object.LobbyData;
import com.zallarix.zmgamesdk.log.LogManager;
import com.zallarix.zmgamesdk.param.SDKParamKey;
import com.zallarix.zmgamesdk.param.SDKParams;
import com.zallarix.zmgamesdk.pay.CheckPayRegistry;
import com.zallarix.zmgamesdk.pay.callback.ICheckPayCallback;
import com.zallarix.zmgamesdk.pay.callback.IPayCallback;
import com.zallarix.zmgamesdk.k.SensitiveWordDispatcher;
import com.zallarix.zmgamesdk.k.SensitiveWordFilter;
import com.zallarix.zmgamesdk.i.state.UdpService;
import com.zallarix.zmgamesdk.widget.floatmenu.FloatMenuManager;

/**
 * SDK主体主面
 */

public class ZMGameSDK {

    /**
     * Written to the debug log at init and used as the first line of getMessage.
     */
    public static final String Version = "2.070";
    public static boolean sIsTestDemo = false;
    public static boolean sIsMustPay = true;
    public final static String TAG = ZMGameSDK.class.getName();
    private SDKParams sdkParams;
    /**
     * Set only inside initCoreOnce, which initRealSDK calls; autoLogin and downloadObb read it to
     * decide whether to run now or wait for the replay at the end of initRealSDK.
     */
    private boolean sdkInitialized = false;
    /**
     * Host activity, assigned by both initSDK and initRealSDK; account, channel and toast calls
     * below use it, so before either call it is null.
     */
    private Activity activity;

    /**
     * Created once with the singleton and handed to every new ActivityMgr, so the same lifecycle
     * object survives repeated initRealSDK calls.
     */
    private ActivityLifecycle lifecycle = new ActivityLifecycle();

    /**
     * Stays null after init when SDKTestConfig.testArchive is set, because initArchiveMgr then
     * boots ArchiveDetectBootstrap instead; getArchiveMgr creates one on demand.
     */
    private ArchiveManager archiveMgr = null;
    // 帮助Faq
    private FaqManager faqMgr = null;
    /**
     * Replaced by a new ActivityMgr on every initRealSDK call and null before the first one, so
     * switchTo does nothing until init has run.
     */
    private ActivityMgr actMgr = null;


    private ZMGameSDK() {
    }

    /**
     * Initialization-on-demand holder: the JVM builds the instance when defaultSDK first touches
     * this class, lazily and thread-safely without explicit locking.
     */
    private static class SdkHolder {
        static final ZMGameSDK instance = new ZMGameSDK();
    }

    public static final ZMGameSDK defaultSDK() {
        return SdkHolder.instance;
    }






    /**
     * 初始化SDK，先申请所需权限
     * @param params sdk参数
     */
    public void initSDK(final Activity activity,final SDKParams params){
        // Stored before the permission flow starts so getActivity already returns the host while
        // the permission dialogs are up.
        this.activity=activity;
        String permissionText = activity.getResources().getString(R.string.zm_sdk_permission_pre);
        if (!PermissionController.hasPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            permissionText = permissionText + activity.getResources().getString(R.string.zm_sdk_permission_storage);
        }
        if (!PermissionController.hasPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE})) {
            permissionText = permissionText + activity.getResources().getString(R.string.zm_sdk_permission_phone_state);
        }
        // Initialization continues from the permission callback, not after this call, so initSDK
        // returns before the SDK is ready.
        requestPhoneStatePermission(activity,params);
    }

    /**
     * Each call builds a fresh callback: onGranted runs initRealSDK, onDenied shows the reject
     * dialog that calls this method again, and checkPermissions shows a dialog that leads to the
     * app settings screen.
     */
    private void requestPhoneStatePermission(final Activity activity,final SDKParams params){
        PermissionController.PermissionCallback permissionCallback = new PermissionController.PermissionCallback() {
            // Becomes true once the settings dialog is shown, so a later denial from the same
            // callback does not stack the reject dialog on top of it.
            boolean dialogShown;

            @Override
            public void onGranted() {
                try {
                    // A ZMParamsErrorException here is only printed, so the game gets no callback
                    // and the SDK stays uninitialized.
                    initRealSDK(activity,params);

                } catch (ZMParamsErrorException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied() {
                if (!dialogShown){
                    showRejectPermissionDialog(activity,params);
                }
            }

            @Override
            public boolean checkPermissions(String[] permissions ) {
                dialogShown=true;
                // The positive button gets a null listener in the builder and its real listener
                // after show(), since getButton only returns a button once the dialog is shown; a
                // listener set this way does not dismiss the dialog on click.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setPositiveButton(R.string.zm_sdk_go_setting, null)
                        .setNegativeButton(R.string.zm_sdk_cancle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                // Cancel ends the whole process through System.exit, so the game
                                // never continues without this permission from this dialog.
                                System.exit(0);
                            }
                        }).setCancelable(false)
                        .setMessage(R.string.zm_sdk_storage_go_setting_content)
                        .show();
                // Inside the View.OnClickListener below, this would mean that listener, so the
                // permission callback is captured here first.
                final PermissionController.PermissionCallback self = this;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionHelper.openAppSettings(activity);
                        // Hands the permission to check, this same callback and the still-open
                        // dialog to PermissionHelper after the settings screen is opened.
                        PermissionHelper.waitForSettingsReturn(new String[] {Manifest.permission.READ_PHONE_STATE}, self, dialog);

                    }
                });
                return true;
            }
        };
        // Entry of the request loop: showRejectPermissionDialog calls this method again, so every
        // retry uses a new callback whose dialogShown starts as false.
        PermissionRequester.request(
                activity,
                new String[] {Manifest.permission.READ_PHONE_STATE},
                permissionCallback , null, null);
    }

    /**
     * Not cancelable and with a single button, so the only way out of this dialog is another
     * permission request.
     */
    private void showRejectPermissionDialog (final Activity activity,final SDKParams params){
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.remind))
                .setMessage(R.string.zm_sdk_reject_permission_phone_state)
                .setCancelable(false)
                .setPositiveButton(R.string.zm_sdk_confim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPhoneStatePermission(activity,params);
                    }
                }).show();
    }

    /**
     * 不申请权限，直接初始化SDK
     * @param sdkParams sdk参数
     * @throws ZMParamsErrorException
     */
    public void initRealSDK(Activity activity, SDKParams sdkParams) throws ZMParamsErrorException {
        DebugLog.debugLog("ZMGameSDK initSDK version:" + Version);
        // A null activity throws before anything is configured; a null sdkParams is only detected
        // further down, after SDKConfig, SdkInitializer, the exception utility and the ActivityMgr
        // have already been set up.
        if (activity == null) {
            throw new ZMParamsErrorException("ZMGameSDK initSDK ,activity is null");
        }
        this.activity = activity;
        SDKConfig.init(sdkParams);
        SdkInitializer.init(activity);
        // exception handler
        ZMExceptionUtil.init(activity);
        // A new ActivityMgr per call, sharing the one lifecycle object held by this singleton.
        actMgr = new ActivityMgr(activity);
        actMgr.setLifecycle(lifecycle);
        if (sdkParams == null) {
            throw new ZMParamsErrorException("ZMGameSDK initSDK,params is null");
        }
        this.sdkParams = sdkParams;
        // The value stored under KEY_GAME_CALLBACK must implement IGameCallback, otherwise this
        // cast throws ClassCastException.
        AccountDispatcher.setGameCallback((IGameCallback) sdkParams.get(SDKParamKey.KEY_GAME_CALLBACK));
        LobbyDispatcher.getInstance().configure(sdkParams);
        UdpDispatcher.getInstance().init(sdkParams);
        // Guarded by sdkInitialized, so OkHttpUtil.init runs only for the first initRealSDK; this
        // is also where autoLogin and downloadObb stop deferring.
        initCoreOnce(activity);
        DebugLog.debug("initsdk  1");
        StatsManager.init();
        DebugLog.debug("initsdk  2");
        LogManager.getInstance().requestStoragePermission(activity, sdkParams);
        DebugLog.debug("initsdk  3");
        SensitiveWordDispatcher.initSensitiveWords();
        DebugLog.debug("initsdk  4");
        SDKTestConfig.load();
        DebugLog.debug("initsdk  5");
        AccountInfo accountInfo = AccountStore.getAccountInfo();
        // The uid stays empty when no account is stored; otherwise the user id is appended as
        // text, e.g. id 42 gives "42", and that string goes into the session report below.
        String uid = "";
        if (accountInfo == null) {

        } else {
            uid += accountInfo.getUserId();
        }

        SdkSessionManager.getInstance().report(SDKConfig.projectName, uid);
        SdkSessionManager.getInstance().onStop();
        DebugLog.debug("initsdk  6");
        // initFAQMgr keeps the first FaqManager it creates, so the FAQ manager stays bound to the
        // activity of the first init even after later ones.
        initFAQMgr(activity);
        DebugLog.debug("initsdk  7");
        // Uses the activity parameter. The key is class name plus
        // hash code, e.g. "MainActivity" and 1234 give "MainActivity1234". onFloatMenuSDKDestroy
        // must receive the same string.
        FloatMenuManager.getInstance().setDemoTestMenuHashKey(activity.getClass().getName() + activity.hashCode()).attach(activity);
        // The voice tool bar of a destroyed activity went with its float menu; this one gets its own.
        SDKCore.getInstance().getRtvManager().attachWindow();

        // A missing archive callback is passed as null rather than throwing.
        ArchiveCallbackManager.initCallBack(sdkParams.get(SDKParamKey.KEY_ARCHIVE_GAME_CALLBACK, null));
        // Which archive path runs depends on SDKTestConfig.testArchive, which must therefore be
        // loaded first, as done a few lines above.
        initArchiveMgr(activity);
        SdkSessionManager.getInstance().refreshAsync();
        DebugLog.debugLog("ZMGameSDK initSDK version:" + Version);
        // The channel SDK is initialized twice, first with the Application and then with the
        // activity, the same order channelPay uses for ChannelSdk.
        ChannelMgr.initSdk(activity.getApplication());
        ChannelMgr.initSdk(activity);
        DebugLog.debug("initsdk  8");
        SdkSessionManager.getInstance().loadItems();
        SdkSessionManager.getInstance().getLevel();
        DebugLog.debug("initsdk  9");
        DebugLog.debug("init sdk end");
        // The pending listener is cleared before it is replayed, so a later initRealSDK call
        // does not start the auto login again with the same listener.
        if (loginCallback != null) {
            DebugLog.debug("call unfinish auto login");
            ILoginCallback pendingLogin = loginCallback;
            loginCallback = null;
            // sdkInitialized is already true at this point, so the replayed call runs the login
            // instead of being parked again.
            autoLogin(pendingLogin);
        }
        if (obbPathCallback != null) {
            DebugLog.debug("call unfinish get obb");
            IGetObbPathCallback pendingObb = obbPathCallback;
            obbPathCallback = null;
            downloadObb(pendingObb);
        }
        DebugLog.debug("finish callback");
    }

    /**
     * Static and independent of init, so it can be called before initRealSDK.
     */
    public static void initDbFlag() {
        DbConfig.enabled = true;

    }

    /**
     * A null argument is logged and ignored; before init actMgr is null and the switch is skipped
     * without any log.
     */
    public void switchTo(PageArgs act) {
        if (act == null) {
            DebugLog.warn("ZMGameSDK, switchTo, act cannot be null.");
        } else {
            DebugLog.debug("ZMGameSDK switchTo " + act.getClass().getName());
            if (actMgr != null) {
                actMgr.switchTo(act);
            }
        }
    }

    public static void setsIsTestDemo(boolean isTest) {
        sIsTestDemo = isTest;
    }

    public Activity getActivity() {
        return activity;
    }

    public ActivityLifecycle getLifecycle(){
        return lifecycle;
    }

    public ActivityMgr getActMgr() {
        return actMgr;
    }

    public void onFloatMenuSDKDestroy(String floatMenuHashKey) {
        FloatMenuManager.destroy(floatMenuHashKey);
    }

    /**
     * The dispatcher is asked for with the current activity, which is null before initSDK or
     * initRealSDK.
     */
    public AccountDispatcher getAccountDispatcherInstance() {
        return AccountDispatcher.getInstance(activity);
    }

    /**
     * Only the first call does work; later calls see sdkInitialized already true and return.
     */
    private void initCoreOnce(Activity activity) {
        if (!sdkInitialized) {
            sdkInitialized = true;
            OkHttpUtil.init(activity);
        }
    }

    public void registerAcctCallback(GameEventListener listener) {
        AccountDispatcher.registerCallback(listener);
    }

    public void unregisterAcctCallback(GameEventListener listener) {
        AccountDispatcher.unregisterCallback(listener);
    }

    /**
     * 设置是否开始
     *
     * @param isEnable 是否开启黑匣子
     */
    public static void setArchiveEnable(boolean isEnable) {
        ArchiveCallbackManager.setArchiveEnable(isEnable);
    }



    /**
     * Reports SensitiveWordFilter's load state; the word lists are set up by initSensitiveWords
     * during initRealSDK.
     */
    public boolean isInitSensitiveWordFinish() {
        return SensitiveWordFilter.getInstance().isLoaded();
    }

    /**
     * 敏感词过滤
     */
    public String filterSensitiveWordByAllLib(String originStr) {
        // The AllLib pair routes to the HyZb dispatcher methods and the PubLib pair below to the
        // Hy ones.
        return SensitiveWordDispatcher.filterByHyZb(originStr);
    }

    /**
     * 敏感词检查
     */
    public boolean checkSensitiveWordByAllLib(String originStr) {
        return SensitiveWordDispatcher.checkSensitiveHyZb(originStr);
    }

    public String filterSensitiveWordByPubLib(String originStr) {
        return SensitiveWordDispatcher.filterByHy(originStr);
    }

    public boolean checkSensitiveWordByPubLib(String originStr) {
        return SensitiveWordDispatcher.checkSensitiveHy(originStr);
    }

    private void initFAQMgr(Activity activity) {
        if (faqMgr == null) {
            faqMgr = new FaqManager(activity);
        }
    }

    /** 初始化黑匣子*/
    private void initArchiveMgr(Activity activity) {
        // The same testArchive flag decides, after a purchase in loginNormal, whether detection
        // runs through AutoDetectManager or through archiveMgr.
        if (SDKTestConfig.testArchive) {
            ArchiveDetectBootstrap.init();
        } else {
            archiveMgr = new ArchiveManager(activity);
        }
    }

    /**
     * 取得黑匣子管理器:没有初始化的话则进行初始化。
     * @return 黑匣子
     */
    public ArchiveManager getArchiveMgr() {
        // Lazily created with the current activity, which covers the testArchive case where
        // initArchiveMgr never sets the field.
        if (archiveMgr == null) {
            DebugStackLogger.info("archive mArchiveMgr == null");
            archiveMgr = new ArchiveManager(activity);
            return archiveMgr;
        } else {
            return archiveMgr;
        }
    }

    public FaqManager getFAQMgr() {
        return faqMgr;
    }


    /**
     * 查询道具状态
     * @param product 道具Id
     * @param dlcType 道具类型
     * @see ICheckPayCallback#onCheckPayResult(int)
     */
    public void checkPay(String product, byte dlcType, ICheckPayCallback listener) {
        // In preShow mode the pay manager is never contacted and the listener gets code 1 at once,
        // on the caller's thread.
        DebugLog.debugLog("ZmGameSDK checkPay product:" + product + " DlcType: " + dlcType);
        if (SDKConfig.preShow) {
            DebugLog.debug("ZmGameSDK checkPay product false for preShow");
            listener.onCheckPayResult(1);
        } else {
            SDKCore.getInstance().getPayManager().checkPay(product, listener);
        }
    }

    /**
     * 下单
     * @param product 道具Id
     */
    public void showPay(String product, IPayCallback listener) {
        // This variant maps the id through ProductRegistry.parseProductId and always passes
        // isShowAlreadBuy as false to the pay manager.
        DebugLog.debugLog("ZmGameSDK showPay product:" + product);
        if (SDKConfig.preShow) {
            DebugLog.debug("pass showPay for preShow");
            // In preShow mode the failure callback runs first on the caller's thread, and the
            // toast is posted to the main thread afterwards.
            listener.onPayFailed();
            MainThread2.runOnMain(new Runnable() {
                public void run() {
                    ToastUtil.show(R.string.can_not_buy_for_pre_show);
                }
            });
        } else {
            String realProdct = ProductRegistry.getInstance().parseProductId(product);
            SDKCore.getInstance().getPayManager().showPay(realProdct, false, listener);
        }
    }

    /**
     * Unlike the two-argument variant, the product id goes to the pay manager unchanged; in
     * preShow mode the toast appears only when isShowAlreadBuy is true.
     */
    public void showPay(final String product, boolean isShowAlreadBuy, IPayCallback listener) {
        DebugLog.debugLog("ZmGameSDK showPay product:" + product + " isShowAlreadBuy:" + isShowAlreadBuy);
        if (SDKConfig.preShow) {
            DebugLog.debug("pass showPay for preShow");
            listener.onPayFailed();
            if (isShowAlreadBuy) {
                MainThread2.runOnMain(new Runnable() {
                    public void run() {
                        ToastUtil.show(R.string.can_not_buy_for_pre_show);
                    }
                });
            }
        } else {
            SDKCore.getInstance().getPayManager().showPay(product, isShowAlreadBuy, listener);
        }
    }

    public void handleCrash(String from, Thread thread, Throwable ex) {
        ExceptionHandler.handleException(from, thread, ex);
    }

    /**
     * Holds only the latest pending autoLogin listener; a second call before init overwrites the
     * first, which is then never called back.
     */
    private ILoginCallback loginCallback;

    /**
     * Before init the listener is parked; preShow succeeds at once; a channel build tries
     * channelLogin first; otherwise loginNormal runs with isAutoLogin true.
     */
    public void autoLogin(ILoginCallback listener) {
        if (!sdkInitialized) {
            this.loginCallback = listener;
            DebugLog.debug("auto login wait init sdk finish");
            return;
        }
        if (SDKConfig.preShow) {
            DebugLog.debug("pass login for preShow");
            listener.onSuccess();
        } else if (ChannelMgr.isChannle()) {
            channelLogin(new ILoginCallback() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onFail(int code) {
                    // Only UNSUPPORTED_OPERATION falls back to the SDK's own login; any other
                    // channel code is reported as ILoginCallback.LOGIN_FAIL, so the game never
                    // sees the original code.
                    if (code == ErrorCode.UNSUPPORTED_OPERATION) {
                        DebugLog.debug("channelLogin  unsupport go zmLoginNormal");
                        loginNormal(listener, true);
                    } else {
                        listener.onFail(ILoginCallback.LOGIN_FAIL);
                    }
                }
            });

        } else {
            loginNormal(listener, true);
        }
    }

    /**
     * Unlike autoLogin, this neither waits for init nor goes through the channel.
     */
    public void visitorLogin(ILoginCallback listener) {
        if (SDKConfig.preShow) {
            DebugLog.debug("pass login for preShow");
            listener.onSuccess();
        } else {
            AccountDispatcher.getInstance(activity).visitorLogin(listener);
        }
    }

    /**
     * Initializes ChannelSdk with a logout property, attaches it to the Application lifecycle and
     * issues the pay request 5000 ms later with an empty product string.
     */
    public void channelPay(Activity activity) {
        Configuration configuration = new Configuration();
        configuration.addProperty("logout", true);
        ChannelSdk.init(activity.getApplication(), configuration);
        ChannelSdk.init(activity);
        ChannelSdk.attachLifecycle(activity.getApplication());
        MainThread2.postDelayed(5000L, new Runnable() {
            @Override
            public void run() {
                ChannelSdk.pay(activity, "", new com.zallarix.sdk.channel.core.IPayCallback() {
                    @Override
                    public void onSuccess(Object ob) {
                        // The channel's success object is cast to String, so a result of another
                        // type throws ClassCastException.
                        handlePaySuccess((String) ob);
                    }

                    public void handlePaySuccess(String productId) {

                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {

                    }
                });
            }
        });
    }

    /**
     * 渠道登录
     */
    public void channelLogin(ILoginCallback listener) {
        DebugLog.debug("channelLogin");
        // The channel login uses the singleton's stored activity, not an argument, so it needs
        // init to have set one.
        ChannelMgr.login(ZMGameSDK.defaultSDK().getActivity(), new com.zallarix.sdk.channel.compat.LoginCallback() {
            @Override
            public void onSuccess(final AuthResult authResult) {
                // The account is built and stored on the main thread; the channel callback's own
                // thread is not used for it.
                MainThread2.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.debug("channelLogin  success");
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.setAccount(authResult.getAccount());
                        // The channel token is kept in the password field of the stored account.
                        accountInfo.setPassword(authResult.getToken());
                        accountInfo.setChannel(true);
                        accountInfo.setExtra(null);
                        accountInfo.setLoginType(0);
                        accountInfo.setBindType(0);
                        accountInfo.commit();
                        AccountStore.saveAccount(accountInfo);
                        // loginNormal always runs with isAutoLogin true here, so a channel login
                        // started from zmLogin still ends in the auto-login path;
                        // setLoginState(true) runs as soon as loginNormal returns, without waiting
                        // for its result.
                        loginNormal(listener, true);
                        SDKCore.getInstance().getConfigStore().setLoginState(true);
                    }
                });
            }

            @Override
            public void onFail(int code, final String message) {
                DebugLog.debug("channelLogin  fail");
                // UNSUPPORTED_OPERATION shows no toast, leaving the fallback to the caller's
                // onFail handler.
                if (code != ErrorCode.UNSUPPORTED_OPERATION) {
                    int netState = NetStateMonitor.getNetType(activity);
                    // 当前网络不可用
                    if (netState == -1 || netState == -2) {
                        final String message2 = activity.getString(R.string.zm_sdk_description_net_error);
                        MainThread2.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(message2);
                            }
                        });
                    } else {
                        if (ChannelMgr.isChannlePhone()) {
                            final String failMessage = activity.getString(R.string.zm_sdk_channel_login_fail);
                            MainThread2.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // The channel name is inserted into the format placeholder of
                                    // the failure string.
                                    ToastUtil.show(String.format(failMessage, ChannelMgr.getChannelName()));
                                }
                            });
                        }
                    }
                }
                // 通知业务方登录失败
                listener.onFail(code);
            }
        });
    }

    /**
     * Same routing as autoLogin except that nothing is deferred before init and the fallback calls
     * loginNormal with isAutoLogin false.
     */
    public void zmLogin(ILoginCallback listener) {
        if (SDKConfig.preShow) {
            DebugLog.debug("pass login for preShow");
            listener.onSuccess();
        } else if (ChannelMgr.isChannle()) {
            channelLogin(new ILoginCallback() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onFail(int code) {
                    if (code == ErrorCode.UNSUPPORTED_OPERATION) {
                        DebugLog.debug("channelLogin  unsupport go zmLoginNormal");
                        loginNormal(listener, false);
                    } else {
                        listener.onFail(ILoginCallback.LOGIN_FAIL);
                    }
                }
            });
        } else {
            loginNormal(listener, false);
        }
    }

    /**
     * Chains an account login, then checkPay on the configured product: code 0 runs the real-name
     * check and succeeds, codes 1 and 2 open the purchase, and a purchase success runs
     * loginWithFallback before the final success, e.g. code 2, pay, fallback login, onSuccess.
     */
    private void loginNormal(final ILoginCallback callback, boolean isAutoLogin) {

        // Product and buy mode are read once when the login starts, so config changes during the
        // flow do not affect this attempt.
        final String productId = SDKConfig.getBuyProduct();
        final byte buyMode = SDKConfig.getBuyMode();

        IPayCallback payCallback = new IPayCallback() {
            @Override
            public void onPaySuccess() {
                DebugLog.debug("zmLogin onPaySuccess");
                if (SDKTestConfig.testArchive) {
                    // After a purchase, archive detection starts through the same manager that
                    // initArchiveMgr picked for the testArchive setting.
                    AutoDetectManager.getInstance().setAutoCheckEnabled(true);
                    AutoDetectManager.getInstance().startUpDetect();
                } else {
                    archiveMgr.setAutoCheckEnabled(true);
                    archiveMgr.startUpDetect();
                }
                // A second account login after paying; only its success also notifies
                // CheckPayRegistry listeners.
                AccountDispatcher.getInstance(activity).loginWithFallback(new ILoginCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                        CheckPayRegistry.notifyListeners();
                    }

                    @Override
                    public void onFail(int code) {
                        callback.onFail(code);
                    }
                });
            }

            @Override
            public void onPayFailed() {
                DebugLog.debug("zmLogin onPayFailed");
                // Every purchase failure reaches the game as code 1.
                callback.onFail(1);
            }
        };

        ICheckPayCallback potentialListener = new ICheckPayCallback() {

            // One flag per login attempt, so the purchase dialog opens at most once even if this
            // listener gets code 1 or 2 more than once.
            boolean payShown = false;

            @Override
            public void onCheckPayResult(int code) {
                DebugLog.debug("FloatMenuSDK updateBuyState pay code:" + code);
                switch (code) {
                    case 0:

                        // Code 0 notifies CheckPayRegistry first; the game's onSuccess comes only
                        // after the real-name flow finishes, together with making the float menu
                        // visible.
                        CheckPayRegistry.notifyListeners();
                        RealNameController controller = new RealNameController();
                        controller.checkPermission(SDKCore.getInstance().getConfigStore().account, new RealNameConfirmView.RealNameConfirmCallback() {
                            @Override
                            public void onFinished() {
                                FloatMenuManager.getInstance().setMenuVisible(true);
                                callback.onSuccess();
                            }
                        });
                        break;
                    case 1:
                    case 2:
                        DebugLog.debug("zmLogin showPay");
                        if (payShown) {
                            DebugLog.debug("zmLogin showPay hasRun");
                            return;
                        } else {
                            payShown = true;
                        }
                        if (SDKConfig.tasteMode) {
                            DebugLog.debug("login success in taste");
                            callback.onSuccess();
                        } else {
                            DebugLog.debug("ZMGameSDK showPay ZMLoginNormal productId:" + productId);
                            // The purchase is posted through MainThread2 and uses the
                            // three-argument showPay with isShowAlreadBuy true, so the product id
                            // is not passed through ProductRegistry.
                            MainThread2.post(new Runnable() {
                                @Override
                                public void run() {
                                    ZMGameSDK.defaultSDK().showPay(productId, true, payCallback);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The flag picks AccountDispatcher.autoLogin or zmLogin; on success both either finish at
        // once in taste mode or run checkPay, and both forward a login failure code unchanged.
        if (isAutoLogin) {
            final ICheckPayCallback potentialListener2 = potentialListener;
            AccountDispatcher.getInstance(activity).autoLogin(new ILoginCallback() {
                @Override
                public void onSuccess() {
                    DebugLog.debug("autoLogin checkPay");
                    if (SDKConfig.tasteMode) {
                        DebugLog.debug("login success in taste");
                        callback.onSuccess();
                    } else {
                        ZMGameSDK.defaultSDK().checkPay(productId, buyMode, potentialListener2);
                    }
                }

                @Override
                public void onFail(int code) {
                    callback.onFail(code);
                }
            });
        } else {
            final ICheckPayCallback potentialListener3 = potentialListener;
            AccountDispatcher.getInstance(activity).zmLogin(new ILoginCallback() {
                @Override
                public void onSuccess() {
                    DebugLog.debug("zmLogin checkPay");
                    if (SDKConfig.tasteMode) {
                        DebugLog.debug("login success in taste");
                        callback.onSuccess();
                    } else {
                        ZMGameSDK.defaultSDK().checkPay(productId, buyMode, potentialListener3);
                    }
                }

                @Override
                public void onFail(int code) {
                    callback.onFail(code);
                }
            });
        }

    }

    /**
     * 大厅联机服务
     */
    public LobbyStateRegistry getLobbyPCSDK() {
        return LobbyStateRegistry.getInstance();
    }

    /**
     * 大厅服
     */
    public LobbySDK getLobbySDK() {
        return LobbySDK.getDefault();
    }

    public void logout(ResultListener listener) {
        AccountDispatcher.getInstance(activity).logout(listener);
    }

    public void initArchiveConfig() {
        DebugStackLogger.enabled = true;
    }

    /**
     * Logged out, the text is just "Version: 2.070"; logged in, four lines follow with the mobile
     * id, mobile account, uid and account from the session.
     */
    public String getMessage() {
        String message = null;
        GameSession store = SDKCore.getInstance().getConfigStore();
        if (store.isLoggedIn()) {
            message = "Version: " + ZMGameSDK.Version +
                    "\nmobileId: " + store.mobileId +
                    "\nmobileAccount: " + store.account +
                    "\nzmId: " + store.uid +
                    "\nzmAccount: " + store.zmAccount;
        } else {
            message = "Version: " + ZMGameSDK.Version;
        }
        return message;
    }

    /**
     * The four UDP demo methods map to starting the server, enabling the client service, sending a
     * keep-alive and disabling the client.
     */
    public void startUdpDemoServer() {
        UdpDemoServer.start2();
    }
    public void startUdpDemoClient() {
        UdpService.getInstance().enable();
    }
    public void sendUdpDemoData() {
        UdpService.getInstance().sendKeepAlive();
    }
    public void endUdpDemoClient() {
        UdpService.getInstance().onDisable();
    }

    public void initOnFriendMenuOutsideTouchListener(View parentLayout) {
        // Installs a listener that overrides nothing in AddFriendListener.
        com.zallarix.zmgamesdk.core.friend.callback.AddFriendManager.setListener(new com.zallarix.zmgamesdk.core.friend.callback.AddFriendListener() {

        });
    }

    /**
     * 获取拉取队友页面
     */
    public void inviteFriendJoinRoom() {
        com.zallarix.zmgamesdk.core.friend.callback.AddFriendManager.showBindDialog();
    }

    public void requestAddFriend(int userId, IRequestAddFriendCallback callback) {

        com.zallarix.zmgamesdk.core.friend.callback.AddFriendManager.requestAddFriend(userId, callback);
    }
    /**
     * 创建房间之前判断：需已绑定战盟帐号且当前不在房间内
     * @return 是否可以创建房间
     */
    public boolean isCanCreateGameRoom() {
        // Binding is checked first, then lobby membership; each failed check shows a toast, so
        // this must run on a thread with a Looper, as Toast.makeText requires.
        boolean result = false;
        GameSession config = SDKCore.getInstance().getConfigStore();
        if (!config.isBindZm()) {
            Toast.makeText(ZMGameSDK.defaultSDK().getActivity(), "没有绑定战盟帐号", Toast.LENGTH_LONG).show();
        } else {
            LobbyData roomInfo = ZMGameSDK.defaultSDK().getLobbySDK().getInLobby();
            if (roomInfo != null) {
                DebugLog.debug("当前用户在房间[" + roomInfo.getRoomName() + "]内");
                Toast.makeText(ZMGameSDK.defaultSDK().getActivity(), "当前用户在房间[" + roomInfo.getRoomName() + "]内", Toast.LENGTH_LONG).show();
            } else {
                result = true;
            }
        }
        return result;
    }


    public void updateRoomAudioAutoPlay(boolean isAudio) {
        GameSession config = SDKCore.getInstance().getConfigStore();
        // Only shows a toast when no account is bound.
        if (!config.isBindZm()) {
            Toast.makeText(activity, "没有绑定战盟帐号", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 上报游戏成就值
     */
    public void setAchievement(String userId, int achievementId, ISetAchievementCallback callback) {
        AchievementManager.reportAchievement(userId, achievementId, callback);
    }


    public void getGiftsStatus(IGetGiftStatus listener) {
        // Answers from the cached session flag without a network call; a false flag is reported as
        // code 2.
        GameSession configStore = SDKCore.getInstance().getConfigStore();
        if (configStore.reservationGift) {
            listener.onSuccess();
        } else {
            listener.onFail(2);
        }
    }

    /**
     * A new GiftStatusController is created for each query.
     */
    public void getZMWebStatus(IGetGiftStatus listener) {
        (new GiftStatusController()).getZMGiftStatus(listener);
    }


    /**
     * Returns the same value as the bind check in isCanCreateGameRoom.
     */
    public boolean getZMGiftsStatus() {
        GameSession configStore = SDKCore.getInstance().getConfigStore();
        return configStore.isBindZm();
    }

    public boolean getBindPhoneGiftsStatus() {
        return SDKCore.getInstance().getConfigStore().isBindPhone();
    }


    public boolean isFriend(int userId) {
        // Answered from the local friend cache, so it reflects only what the cache holds.
        return SDKCore.getInstance().getDataHelper().getFriendCache().isFriend(userId);
    }

    public void registerRewardCallback(IRewardCallback callback){
        AdManager.register(callback);
    }

    public void setShowRaffle(boolean showRaffle){
        FloatMenuManager.getInstance().setShowRaffle(showRaffle);
    }

    public boolean checkShowShop(){
        return SDKConfig.showShop;
    }

    /**
     * 切换到大厅帐号绑定页面
     */
    public void checkBindForLobby() {
        // Goes through switchTo, so it does nothing until initRealSDK has created the ActivityMgr.
        switchTo(BindAccountActivity.newInstance(null));
    }

    public void initApplication(Application application) {
        // The Application-level channel init that initRealSDK also performs with
        // activity.getApplication().
        ChannelMgr.initSdk(application);
    }

    public void exit() {
        // Closes the game in AccountDispatcher directly, without asking the channel as onExit
        // does.
        AccountDispatcher.onGameClose(null);
    }

    public void onExit(final IGameExitCallback callback) {
        // The channel exit runs on the main thread; success closes the game and reports
        // EXIT_SUCCESS, UNSUPPORTED_OPERATION reports NO_UNSUPPORT without closing, and any other
        // code reports EXIT_CANCEL.
        MainThread2.runOnMain(new Runnable() {
            @Override
            public void run() {
                ChannelMgr.exit(activity, new IExitCallback() {
                    @Override
                    public void onSuccess(Object ob) {
                        // The result is cast to Void, so only null passes; any other object throws
                        // ClassCastException.
                        handleExitSuccess((Void) ob);
                    }

                    public void handleExitSuccess(Void v) {
                        DebugLog.debug("exit success");
                        AccountDispatcher.onGameClose(null);
                        callback.onShowGameFinish(IGameExitCallback.EXIT_SUCCESS);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        if (errorCode == ErrorCode.UNSUPPORTED_OPERATION) {
                            DebugLog.debug("exit no support");
                            callback.onShowGameFinish(IGameExitCallback.NO_UNSUPPORT);
                        } else {
                            DebugLog.debug("exit cancel");
                            callback.onShowGameFinish(IGameExitCallback.EXIT_CANCEL);
                        }
                    }
                });

            }
        });

    }

    public void uploadRoleInfo(RoleInfo role) {
        // Both outcomes of the role upload are only logged; no result reaches the game.
        ChannelMgr.updateUserInfo(activity, role, new IUploadRoleCallback() {
            @Override
            public void onSuccess(Object ob) {
                handleUploadSuccess((Void) ob);
            }

            public void handleUploadSuccess(Void v) {
                DebugLog.debug("upload role success");
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                DebugLog.debug("upload role fail");
            }
        });
    }

    public void updateFrame() {
        FrameUpdater.update();
    }



    /**
     * 此方法可外部提供接口判定是否试玩
     */
    public boolean isTasteMode(){
        // The same flag makes both login paths report success without a purchase check.
        return SDKConfig.tasteMode;
    }

    /**
     * Defers the request in the same way as autoLogin: before init only the latest callback is
     * kept, and initRealSDK clears the field and replays it.
     */
    public void downloadObb(final IGetObbPathCallback obbPathCallback) {
        DebugLog.debug("call downloadObb");
        if (!sdkInitialized) {
            this.obbPathCallback = obbPathCallback;
            DebugLog.debug("downloadObb wait init");
            return;
        }
        ObbPathHelper.getInstance().getObbPath(obbPathCallback);
    }

    /**
     * Pending OBB request, holding at most one callback; a later call before init replaces it.
     */
    private IGetObbPathCallback obbPathCallback;
}
