/*
 * Subclasses call startLogin with an account and token. The page sets state 0, starts the account
 * login and waits for a page event with code 10001 and sub code 0. A nonzero result ends the page
 * with that code. A zero result first runs the terms check for the account; agreeing ends with 0
 * and refusing ends with 1000004. onLoginDone is the single exit, and its done flag lets only the
 * first call report, including the one from onDestroy.
 */
package com.zallarix.zmgamesdk.account.activity;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.callback2.RecordStore;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.controller.ServiceItemController;
import com.zallarix.zmgamesdk.account.event.TypedEvent;
import com.zallarix.zmgamesdk.account.view.TermsOfServiceView;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.ToastUtil;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.page.BasePage;
import com.zallarix.zmgamesdk.core.task.CodeHolder;

/**
 * A page that starts a login (account type 0) and reports its end once: after the terms check the
 * listener, the SDK (AccountCallbackCenter type 3) and the game hear of the login. A page closed
 * before that reports 1000004, no account logged in.
 */
abstract class LoginResultPage extends BasePage {
    private ResultListener callback = null;
    private String account = null;
    /**
     * Set by startLogin and cleared by the first matching event, so events that arrive before the
     * login or repeat it are ignored.
     */
    private boolean waiting = false;
    /**
     * Set by the first onLoginDone call; every later call returns at once.
     */
    private boolean done = false;

    LoginResultPage(ResultListener callback) {
        this.callback = callback;
    }

    protected void startLogin(String account, String token) {
        Logger.info(getClass().getSimpleName() + ", login, account: " + account);
        this.account = account;
        waiting = true;
        setState(0);
        LoginLauncher.startAccountLogin(account, token);
    }

    @Override
    protected void onEvent(CodeHolder evt) {
        // The checks short-circuit, so the cast to TypedEvent is reached only for events whose
        // code is 10001.
        if (!waiting || evt.getCode() != 10001 || ((TypedEvent) evt).getSubCode() != 0) {
            return;
        }
        waiting = false;
        dismissLoading();
        int code = ((TypedEvent) evt).getResultCode();
        if (code != 0) {
            onLoginDone(code);
            return;
        }
        // The terms check sits between a successful server login and the report, so a refused
        // check turns that login into a failure.
        new ServiceItemController(true, true).checkService(account, new TermsOfServiceView.ServiceItemCallback() {
            @Override
            public void onReject() {
                onLoginDone(1000004);
            }

            @Override
            public void onAgree() {
                onLoginDone(0);
            }
        });
    }

    protected void onLoginDone(int code) {
        if (done) {
            return;
        }
        done = true;
        Logger.info(getClass().getSimpleName() + ", done, code: " + code + ", callbackExist: " + (callback != null));
        // The callback is taken and cleared before finish(), so it is heard once at most.
        ResultListener listener = callback;
        callback = null;
        finish();
        // On success the new-user flag is cleared first, then the listener, the SDK (type 3) and
        // the game hear of the login, in that order.
        if (code == 0) {
            RecordStore.NewUserRecord.setNotNew();
            if (listener != null) listener.onSuccess();
            AccountCallbackCenter.trigger(3);
            AccountDispatcher.onGameLogin(null);
        } else {
            // Code 1000002 means no host was reached, so a network toast is shown before the
            // listener hears the failure.
            if (code == 1000002) {
                ToastUtil.show(R.string.account_login_fail_please_check_net);
            }
            if (listener != null) listener.onFail(code);
        }
    }

    @Override
    protected void onDestroy() {
        // This reports 1000004 only when nothing was reported before, because onLoginDone returns
        // early once done is set.
        onLoginDone(1000004);
        super.onDestroy();
    }
}
