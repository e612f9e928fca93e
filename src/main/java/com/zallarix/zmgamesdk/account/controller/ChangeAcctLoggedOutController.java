/*
 * Switches to another account by first logging out the current session without the wait dialog and
 * then starting a typed login with the new name and an MD5 password. It waits on the EventBus for
 * the next login notice (sub code 0), then unregisters and reports to the callback. On code 0, it
 * runs a second, data-cleaning logout before telling the game of the logout.
 */
package com.zallarix.zmgamesdk.account.controller;

import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.event.TypedEvent;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangeAcctLoggedOutController {
    private LoggedOutCallback callback = null;
    private long startTime = 0L;

    public void login(final String account, final String password, LoggedOutCallback callback) {
        Logger.debug("ChangeAcctLoggedOutController2, optLogin.");

        startTime = TimeUtils.now();
        // Registered before the logout starts, so the notice produced by startTypedLogin is
        // caught.
        EventBus.getDefault().register(this);

        this.callback = callback;

        LogoutController lc = new LogoutController();
        // The first logout uses the default cleanData true and skips the progress dialog; the
        // typed login starts only once the reset has finished.
        lc.setShowDialog(false).logout(new LogoutController.LogoutCallback() {
            @Override
            public void onDone() {
                LoginLauncher.startTypedLogin(account, Md5Utils.md5Hex(password));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(TypedEvent typedMsg) {
        if (typedMsg.getSubCode() == 0) {
            Logger.info("ChangeAcctLoggedOutController, receiveMsg, code: " + typedMsg.getResultCode() + ", timeCost: " + TimeUtils.elapsed(startTime) + "ms.");
            EventBus.getDefault().unregister(this);

            int resultCode = typedMsg.getResultCode();
            if(null!=callback){
                callback.onFailure(resultCode, typedMsg.getMessage());
            }

            //logged in successfully.
            if(resultCode==0) {
                if(null!=callback){
                    callback.onSuccess();
                }

                // The second logout also cleans data, and the callback is cleared only after it
                // completes.
                LogoutController lc = new LogoutController();
                lc.logout(new LogoutController.LogoutCallback() {
                    @Override
                    public void onDone() {
                        callback = null;
                        AccountDispatcher.onGameLogout(null);
                    }
                });
            }else{
                callback = null;
            }
        }
    }

    public interface LoggedOutCallback {
        void onSuccess();

        void onFailure(int code, String desc);
    }
}
