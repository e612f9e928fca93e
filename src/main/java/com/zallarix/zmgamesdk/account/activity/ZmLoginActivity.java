package com.zallarix.zmgamesdk.account.activity;

import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.account.AccountCallbackCenter;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.callback2.ResultListener;
import com.zallarix.zmgamesdk.account.view.LoginView;

/**
 * Login with a ZM account and password (LoginView, which checks the terms before it reports).
 * A login tells the listeners and the game, as the automatic logins do.
 */
public class ZmLoginActivity extends AccountLoginPage {

    public static ZmLoginActivity newInstance(ResultListener listener) {
        return new ZmLoginActivity(listener);
    }

    private ZmLoginActivity(ResultListener listener) {
        super(LoginView.create(), listener);
    }

    @Override
    protected void onLoggedIn(@NonNull ResultListener callback) {
        callback.onSuccess();
        AccountCallbackCenter.trigger(3);
        AccountDispatcher.onGameLogin(null);
    }
}
