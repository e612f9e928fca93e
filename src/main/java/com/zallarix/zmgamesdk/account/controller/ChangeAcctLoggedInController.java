/*
 * Logs in with another account's name and password while a session is active, then switches the
 * SDK to that account. login registers on the EventBus and sends the login from a new thread. Each
 * outcome is posted back as an account-login ErrorEvent, which onReceiveMessage handles on the
 * main thread, unregistering on the first match. On code 0, the current session is logged out;
 * after that, the new account and its returned tokens are saved, and the game is told of the
 * logout.
 */
package com.zallarix.zmgamesdk.account.controller;

import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.data.AccountStore;
import com.zallarix.zmgamesdk.core.data.GameSession;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.ZmLoginProtocol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*通过账号登录，用于更换账号*/
public class ChangeAcctLoggedInController {
    private String account = null;
    private String password = null;
    private LoggedInCallback callback = null;
    private long startTime = 0L;
    /**
     * Taken from the login reply's password and sessionKey fields and written into the saved
     * AccountInfo after the logout.
     */
    private String userToken = null;
    private String refreshToken = null;

    public void login(final String account, final String password, final LoggedInCallback callback) {
        Logger.debug("ChangeAcctLoggedInController, optLogin.");

        startTime = TimeUtils.now();
        // Registered before the worker thread starts, so the result posted from postResult has a
        // subscriber.
        EventBus.getDefault().register(this);

        this.account = account;
        this.password = password;
        this.callback = callback;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Before any request, state 0 starts login again with the current account (when
                // there is one) and state 1 just stops; both report 1000002.
                int stat = SDKCore.getInstance().getStateMachine().getState();
                if(stat==0){
                    AccountInfo info = SDKCore.getInstance().getCurrentAccount();
                    if(null!=info){
                        LoginLauncher.startLogin(info);
                    }
                    postResult(1000002, null);
                    return;
                }
                if(stat==1){
                    postResult(1000002, null);
                    return;
                }

                GameSession userInfo = SDKCore.getInstance().getConfigStore();
                // The password is sent as an MD5 hex digest; a true return means no socket, which
                // is reported as 1000002.
                boolean noSock = ZmLoginProtocol.sendZmLogin(SDKCore.getInstance(), account, Md5Utils.md5Hex(password));
                if (noSock) {//no sock
                    postResult(1000002, null);
                } else {
                    if (userInfo.retCode != 0) {
                        // A nonzero retCode is passed on together with the reply's detail text.
                        postResult(userInfo.retCode, userInfo.detail);
                    } else {
                        // The ticket belongs to the mobile account the ZM login answered with.
                        ChangeAcctLoggedInController.this.account = userInfo.account;
                        // The reply's password and sessionKey fields are kept as the new account's
                        // tokens.
                        userToken = userInfo.password;
                        refreshToken = userInfo.sessionKey;
                        postResult(0, null);
                    }
                }
            }
        }).start();
    }

    private void postResult(final int code, final String desc) {
        Logger.info("ChangeAcctLoggedInController, postResult, code: " + code + ", desc: " + desc);
        // The result goes through the EventBus instead of straight to the callback, so
        // onReceiveMessage handles it on the main thread, whichever thread posted it.
        String msg = ErrorMessages.getMessage(code, desc);

        EventBus.getDefault().post(ErrorEvent.createAccountLoginResult(code, msg));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(ErrorEvent event) {
        // Only sub code 6 is handled; other ErrorEvents leave the subscription in place.
        if (event.getSubCode() == 6) {
            Logger.info("ChangeAcctLoggedInController, receiveMsg, code: " + event.getResultCode() + ", timeCost: " + TimeUtils.elapsed(startTime) + "ms.");
            EventBus.getDefault().unregister(this);

            int resultCode = event.getResultCode();
            if(null!=callback){
                callback.onFailure(resultCode, event.getMessage());
            }

            //logged in successfully.
            if(resultCode==0) {
                if(null!=callback){
                    callback.onSuccess();
                }

                // The logout uses the default cleanData true; in onDone, the new AccountInfo is
                // built with login and bind type 0, committed and saved, and then the game is told
                // of the logout.
                LogoutController lc = new LogoutController();
                lc.logout(new LogoutController.LogoutCallback() {
                    @Override
                    public void onDone() {
                        //save account
                        AccountInfo info = new AccountInfo();
                        info.setPassword(userToken);
                        info.setSessionKey(refreshToken);
                        info.setAccount(account);
                        info.setLoginType(0);
                        info.setBindType(0);
                        info.commit();
                        AccountStore.saveAccount(info);

                        account = null;
                        callback = null;
                        AccountDispatcher.onGameLogout(null);
                    }
                });
            }else{
                // The object has already unregistered, so a retry needs a new login call.
                callback = null;
                account = null;
            }
        }
    }

    public interface LoggedInCallback {
        void onSuccess();

        void onFailure(int code, String desc);
    }
}
