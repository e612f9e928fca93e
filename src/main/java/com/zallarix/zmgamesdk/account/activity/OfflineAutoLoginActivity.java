/*
 * Logs in the saved account but lets a local login stand in when the server cannot confirm it.
 * onCreate waits for GameUpdateManager to finish. loadLocalAccount then picks the account and
 * opens its local database on a worker thread, and the result comes back through dataLoader. On
 * success, loginOffline starts the server login; on a channel without login support it also
 * schedules a 3-second fallback that marks the account logged in locally. A login event with
 * sub-code 0 cancels that fallback and leads to a terms-of-service check, the account login page,
 * a local restore, or failure.
 */
package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.controller.ServiceItemController;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.event.TypedEvent;
import com.zallarix.zmgamesdk.account.view.TermsOfServiceView;
import com.zallarix.zmgamesdk.core.page.BasePage;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.channel.ChannelMgr;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.data.AccountStore;
import com.zallarix.zmgamesdk.core.data.GameSession;
import com.zallarix.zmgamesdk.core.login.LocalDataInitializer;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.FileUtils;
import com.zallarix.zmgamesdk.core.misc.MessageHandler;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.notice.GameUpdateManager;

// 一个用于页面，触发自动登录，然后回调给请求方是否成功
public class OfflineAutoLoginActivity extends BasePage {

    /**
     * Cleared after a report by either helper or the data-load failure path, and in onDestroy.
     */
    private ResultListener callback = null;
    /**
     * Chosen by loadLocalAccount; read later by the worker thread, the fallback, the event handler
     * and restoreLocalData.
     */
    private AccountInfo localAccount = null;
    /**
     * Carries the database load result from the worker thread to the callback set in onCreate;
     * released in onDestroy.
     */
    private MessageHandler dataLoader;
    /**
     * Main-looper handler for the delayed fallback; all its pending posts are removed when a login
     * result arrives or the page is destroyed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static OfflineAutoLoginActivity newInstance(ResultListener callback) {
        return new OfflineAutoLoginActivity(callback);
    }

    private OfflineAutoLoginActivity(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        Logger.info("oAutoLoginAct, onCreate");

        // The callback is set before loading starts, because the worker thread may post its result
        // soon after.
        dataLoader = new MessageHandler();
        dataLoader.setCallback(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(int what, int value1, Object value2) {
                switch (what) {
                    case 1:
                        Logger.debug("OfflineAutoLoginActivity init local data success");
                        // Local data is ready, so the login can go ahead.
                        loginOffline();
                        break;
                    case 2:
                        Logger.error("OfflineAutoLoginActivity init local data fail");
                        // A failed database load reports 1000009 and ends the page without trying
                        // to log in.
                        if (callback != null) {
                            callback.onFail(1000009);
                            callback = null;
                        }
                        finish();
                        break;
                }
            }
        });

        // Account loading is deferred to the update manager's onFinished.
        GameUpdateManager.getInstance().runOrAddCallback(new GameUpdateManager.UpdateCallback() {
            @Override
            public void onFinished() {
                loadLocalAccount();
            }
        });

    }

    private void loadLocalAccount() {
        this.localAccount = AccountStore.getAccountInfo();

        // 没有本地登录记录，同时还是新用户，才回失败
        if(localAccount == null) {
            // Only a new user without a stored account fails at once. Others fall back to the last
            // account and fail with 1000004 only if that is missing too.
            if (RecordStore.NewUserRecord.isNewUser()) {
                Logger.info("AutoLoginAct, onFail, noLocalAccount");
                if (callback != null) callback.onFail(1000004);
                finish();
                return;
            } else {
                localAccount = AccountStore.getLastAccount();
                if (localAccount == null) {
                    Logger.info("AutoLoginAct, onFail, noLocalAccount, not new user.");
                    if (callback != null) callback.onFail(1000004);
                    finish();
                    return;
                }
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The account's password is placed in the config store before its database is
                // opened.
                SDKCore.getInstance().getConfigStore().password = localAccount.getPassword();
                // Opening the database runs on this new thread, using the host activity as
                // context.
                boolean result = LocalDataInitializer.initDatabase(getHost().getActivity(), localAccount.getAccount());
                // Post 1 for a loaded database or 2 for a failure; handleMessage above switches on
                // these values.
                dataLoader.sendMessage(0,result ? 1 : 2,0,null);
            }
        }).start();
    }

    private void loginOffline() {
        // The fallback is scheduled only on a channel without login support, but the server login
        // below is started in both cases.
        if (!ChannelMgr.isChannleSupportLogin()) {
            // After 3000 ms with no login result, restore the account locally, report success,
            // trigger 3 and dispatch the game login. A result event before then removes this post.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    restoreLocalData();
                    if (callback != null) {
                        callback.onSuccess();
                        callback = null;
                    }
                    AccountCallbackCenter.trigger(3);
                    AccountDispatcher.onGameLogin(null);
                    finish();
                }
            }, 3000);
        }else{
            Logger.debug("channel login no support offline");
        }
        // State 0 lets onEvent accept the result, so it is set before the login starts.
        setState(0);
        LoginLauncher.startLogin(localAccount);
    }

    /**
     *    初始化用户信息，使其处于登录状态
     */
    private void restoreLocalData() {
        Logger.info("AutoLoginAct, initLocalData, hisExist: " + (localAccount == null ? "null" : localAccount.getAccount()));
        if (localAccount != null) {
            // Copies the account name, password and user id into the config store, makes it the
            // current account, marks the core logged in and saves the name to file. It does
            // nothing when no account was chosen.
            SDKCore core = SDKCore.getInstance();
            GameSession configStore = core.getConfigStore();
            configStore.account = localAccount.getAccount();
            configStore.password = localAccount.getPassword();
            configStore.uid = localAccount.getUserId();
            core.setCurrentAccount(localAccount);
            core.setLoggedIn(true);
            FileUtils.saveAccount(configStore.account);
        }
    }

    @Override
    protected void onEvent(CodeHolder evt) {
        switch (evt.getCode()) {
            case 10001: {
                // Results are ignored unless loginOffline has set state 0.
                if (!isState(0))
                    return;
                TypedEvent typedEvent = (TypedEvent) evt;
                if (typedEvent.getSubCode() == 0) {
                    dismissLoading();
                    // A real result arrived, so the pending offline fallback is cancelled.
                    handler.removeCallbacksAndMessages(null);
                    int code = typedEvent.getResultCode();

                    if (code == 0) {

                        // Even after a successful login the terms of service must be accepted.
                        // Rejecting them reports 1000004 and finishes; agreeing completes the
                        // login.
                        new ServiceItemController(true, true).checkService(localAccount.getAccount(), new TermsOfServiceView.ServiceItemCallback() {
                            @Override
                            public void onReject() {
                                if (callback != null) callback.onFail(1000004);
                                finish();
                            }

                            @Override
                            public void onAgree() {
                                onLoginSuccess();
                            }
                        });
                    } else if (ArrayUtils.contains(code, new int[]{1, 197})) {
                        // For result 1 or 197, store the account and mark the user not new before
                        // switching to the account login page.
                        AccountStore.saveAccount(localAccount);
                        RecordStore.NewUserRecord.setNotNew();
                        String userName = localAccount.getAccount();
                        ZMGameSDK.defaultSDK().switchTo(AccountLoginPage.create(userName, new ResultListener() {
                            @Override
                            public void onSuccess() {
                                // A manual login that succeeds also goes through the
                                // terms-of-service check before success is reported.
                                new ServiceItemController(true, true).checkService(localAccount.getAccount(), new TermsOfServiceView.ServiceItemCallback() {
                                    @Override
                                    public void onReject() {
                                        if (callback != null) callback.onFail(1000004);
                                        finish();
                                    }

                                    @Override
                                    public void onAgree() {
                                        onLoginSuccess();
                                    }
                                });
                            }
                            @Override
                            public void onFail(int errCode) {
                                // A failed manual login reports its code, keeps the account on
                                // record and tells the dispatcher the game flow closed.
                                onLoginFail(errCode);
                                RecordStore.NewUserRecord.setNotNew();
                                AccountStore.saveAccount(localAccount);
                                AccountDispatcher.onGameClose(null);
                            }
                        }));
                    } else if (code == 1000002) {
                        // 1000002 restores the account locally and then reports success, so the
                        // caller gets success with a local login state in place.
                        restoreLocalData();
                        onLoginSuccess();
                    } else {
                        onLoginFail(code);
                    }
                }
                break;
            }
        }
    }

    private void onLoginSuccess() {
        Logger.info("AutoLoginAct, onSuccess, callbackExist=" + (callback != null));

        if (callback != null) {
            callback.onSuccess();
            callback = null;
        }
        finish();
        // The same trigger 3 and game-login dispatch are also fired by the delayed fallback.
        AccountCallbackCenter.trigger(3);
        AccountDispatcher.onGameLogin(null);
    }

    private void onLoginFail(int errCode) {
        Logger.info("AutoLoginAct, onFail, code=" + errCode + ", callbackExist=" + (callback != null));

        // Here 1000002 also restores the local login state before the toast, so the account is
        // marked logged in even though failure is reported.
        if(errCode == 1000002) {
            restoreLocalData();
            ToastUtil.show(R.string.account_login_fail_please_check_net);
        }
        if (callback != null) {
            callback.onFail(errCode);
            callback = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener, the pending fallback and the message handler means nothing
        // reports after the page is gone.
        callback = null;
        handler.removeCallbacksAndMessages(null);
        dataLoader.release();
        super.onDestroy();
    }


}
