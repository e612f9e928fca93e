/*
 * Runs a silent login for a saved account and reports the outcome to the given ResultListener.
 * onCreate picks the account to use: the stored current account or, for a user who is not new, the
 * last account. With neither, it fails with 1000004 and finishes. Otherwise it sets state 0 and
 * starts the login. onEvent acts only on event 10001 with sub-code 0 while in that state. It
 * routes the result code to success, to the account login page, or to failure.
 */
package com.zallarix.zmgamesdk.account.activity;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.event.TypedEvent;
import com.zallarix.zmgamesdk.core.page.BasePage;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.data.AccountStore;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.ArrayUtils;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.task.CodeHolder;

// 一个用于页面，触发自动登录，然后回调给请求方是否成功
public class AutoLoginActivity extends BasePage {

    /**
     * Cleared by the two result helpers right after they report, and again in onDestroy.
     */
    private ResultListener callback = null;
    /**
     * The account being logged in. It is also saved and its name handed to the account login page
     * when the server answers 1 or 197.
     */
    private AccountInfo localAccount = null;

    /**
     * The constructor is private, so this factory is the only way to build the page with its
     * listener.
     */
    public static AutoLoginActivity newInstance(ResultListener callback) {
        return new AutoLoginActivity(callback);
    }

    private AutoLoginActivity(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(@NonNull Activity host) {
        super.onCreate(host);
        Logger.info("AutoLoginAct, onCreate");
        // Prefer the stored current account; the fallback below runs only when this is null.
        this.localAccount = AccountStore.getAccountInfo();

        // 没有本地登录记录，同时还是新用户，才回失败
        if(localAccount == null) {
            // A new user with no stored account has nothing to log in with, so fail at once. A
            // returning user still gets a try with the last account used.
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


        // onEvent ignores login results unless state 0 is set, so it must be set before the login
        // starts.
        setState(0);
        LoginLauncher.startLogin(localAccount);
    }

    @Override
    protected void onEvent(CodeHolder evt) {
        switch (evt.getCode()) {
            case 10001: {
                // Drop login results that arrive when this page has not started a login.
                if (!isState(0))
                    return;
                TypedEvent typedEvent = (TypedEvent) evt;
                // Only sub-code 0 is handled; other sub-codes of the same event leave the page
                // open and waiting.
                if (typedEvent.getSubCode() == 0) {
                    dismissLoading();
                    int code = typedEvent.getResultCode();

                    if (code == 0) {
                        onLoginSuccess();
                    } else if (ArrayUtils.contains(code, new int[]{1, 197})) {
                        // For result 1 or 197, keep the account on record and switch to the
                        // account login page with its name; that page reports back through the
                        // listener below.
                        AccountStore.saveAccount(localAccount);

                        String userName = localAccount.getAccount();
                        ZMGameSDK.defaultSDK().switchTo(AccountLoginPage.create(userName, new ResultListener() {
                            @Override
                            public void onSuccess() {
                                onLoginSuccess();
                            }

                            @Override
                            public void onFail(int errCode) {
                                // A failed manual login is reported, the user is marked not new,
                                // the account is kept and the dispatcher is told the game flow
                                // closed.
                                onLoginFail(errCode);
                                RecordStore.NewUserRecord.setNotNew();
                                AccountStore.saveAccount(localAccount);
                                AccountDispatcher.onGameClose(null);
                            }
                        }));
                    } else if (code == 1000002) {
                        // Here 1000002 is treated like 0: the caller hears onSuccess and the game
                        // login is dispatched.
                        onLoginSuccess();
                    } else {
                        // Any other code goes to the listener unchanged.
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
            // Clearing it means a later call through either helper reports nothing more.
            callback = null;
        }
        finish();
        // The game login is dispatched after finish, whether or not a listener was set.
        AccountDispatcher.onGameLogin(null);
    }

    private void onLoginFail(int errCode) {
        Logger.info("AutoLoginAct, onFail, code=" + errCode + ", callbackExist=" + (callback != null));

        // Only this code shows the network-check toast; the listener still gets the raw code.
        if(errCode == 1000002) {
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
        // Drop the listener so nothing is reported after the page is gone.
        callback = null;
        super.onDestroy();
    }


}
