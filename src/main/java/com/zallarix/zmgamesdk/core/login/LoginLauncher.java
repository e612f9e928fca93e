/*
 * Offers static entry points that build a LoginInfo with fixed options and hand it to
 * LoginScheduler.submitLogin, plus a check that routes a UI callback by network and login state.
 * All three start methods turn hints off, reset the login step and disable nsReuse. Only the
 * session path checks the network before logging in.
 */
package com.zallarix.zmgamesdk.core.login;

import android.support.annotation.NonNull;

import com.zallarix.cc.uploadloglib.util.net.NetworkUtil;
import com.zallarix.zmgamesdk.account.callback.IAccountCallback;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.AccountInfo;

/**
 * 登录启动者(登录 入口类)
 */
public class LoginLauncher {

    public static void startLogin(AccountInfo sessionInfo) {
        startLogin(sessionInfo, false);
    }

    /**
     * The nsReLogin argument is stored in the request's reLogin field through setReLogin.
     */
    public static void startLogin(AccountInfo sessionInfo, boolean nsReLogin) {
        LoginInfo loginInfo = LoginInfo.Builder.fromSession(sessionInfo)
                .setNetCheckOn()
                .setHintNone()
                .setReLogin(nsReLogin)
                .setResetLoginStep(true)
                .setNsReuse(false)
                .build();
        LoginScheduler.submitLogin(loginInfo);
    }

    public static void startAccountLogin(String username, String token) {
        LoginInfo loginInfo = LoginInfo.Builder.forAccount(username, token)
                .setNetCheckOff()
                .setHintNone()
                .setReLogin(false)
                .setResetLoginStep(true)
                .setNsReuse(false)
                .build();
        LoginScheduler.submitLogin(loginInfo);
    }

    public static void startTypedLogin(String username, String token) {
        LoginInfo loginInfo = LoginInfo.Builder.forCredential(username, token)
                .setNetCheckOff()
                .setHintNone()
                .setReLogin(false)
                .setResetLoginStep(true)
                .setNsReuse(false)
                .build();
        LoginScheduler.submitLogin(loginInfo);
    }

    /**
     * With no network the callback gets onExit and nothing else happens. State 0 starts a session
     * login when a current account exists and calls onClose either way. State 1 calls onHide, and
     * any other state calls onShow.
     */
    public static void checkAndLogin(@NonNull IAccountCallback callback) {
        if (callback == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(SDKCore.getInstance().getContext())) {
            callback.onExit();
            return;
        }
        int status = SDKCore.getInstance().getStateMachine().getState();

        if (status == 0) {
            AccountInfo sessionInfo = SDKCore.getInstance().getCurrentAccount();
            if (sessionInfo != null) {
                startLogin(sessionInfo);
            }
            callback.onClose();

        } else if (status == 1) {
            callback.onHide();
        } else {
            callback.onShow();
        }
    }
}
