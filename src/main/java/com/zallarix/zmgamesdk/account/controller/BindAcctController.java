/*
 * Binds an account and password to the current session and then logs in again to finish. bind
 * makes the network call on a new thread; on a good reply it registers for login notices, arms a
 * 15 s timeout on the main thread with run as the handler and starts the login. Either the login
 * notice or the timeout ends the wait, and postResult delivers the outcome to the callback on the
 * main thread.
 */
package com.zallarix.zmgamesdk.account.controller;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.account.callback2.LoginCallback;
import com.zallarix.zmgamesdk.account.event.TypedEvent;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.data.AccountInfo;
import com.zallarix.zmgamesdk.core.data.GameSession;
import com.zallarix.zmgamesdk.core.login.LoginLauncher;
import com.zallarix.zmgamesdk.core.misc.MainThread2;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.checksum.Md5Utils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.core.protocol.BindAccountProtocol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*绑定账号*/
public class BindAcctController implements Runnable {
    private long startTime = 0L;
    /**
     * Cleared on the first result, so the callback is called at most once per bind and any later
     * result is dropped.
     */
    private LoginCallback cb = null;

    private void registerBus(boolean reg) {
        if (reg) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    public void bind(final String account, final String password, final LoginCallback callback) {
        Logger.debug("BindAcctController, optBind.");
        cb = callback;
        startTime = TimeUtils.now();

        new Thread(new Runnable() {
            @Override
            public void run() {
                GameSession userInfo = SDKCore.getInstance().getConfigStore();
                userInfo.clearSession();

                // The password goes out as an MD5 hex digest; a true return means no socket was
                // available, which is reported as 1000002.
                boolean noSock = BindAccountProtocol.sendBindAccount(SDKCore.getInstance(), account, Md5Utils.md5Hex(password));
                if (noSock) {//no sock
                    postResult(1000002, null);
                } else {
                    if (userInfo.errorCode != 0) {
                        int code = userInfo.errorCode;
                        // A nonzero errorCode is turned into a display message, with the extra
                        // pair passing code 23 together with the account-does-not-exist string.
                        String msg = ErrorMessages.getMessage(code, userInfo.errorMsg, new int[]{23, R.string.zm_sdk_description_account_not_exist_please_check});
                        postResult(code, msg);
                    } else {
                        //login
                        AccountInfo current = SDKCore.getInstance().getCurrentAccount();
                        if (null == current) {
                            // Without a current account there is nothing to log in with, so
                            // 1000000 is reported.
                            postResult(1000000, null);
                        } else {
                            // Registration and the timeout are both set up before the login
                            // starts, so a fast login notice is still caught.
                            registerBus(true);
                            MainThread2.postDelayed(15000L, BindAcctController.this);
                            LoginLauncher.startLogin(current);
                        }
                    }
                }
            }
        }).start();
    }

    private void postResult(final int code, final String desc) {
        Logger.info("BindAcctController, postRet, code: " + code + ", cbExist: " + (null != cb) + ", timeCost: " + TimeUtils.elapsed(startTime) + "ms.");

        if (null != cb) {
            final LoginCallback callback = cb;
            cb = null;

            MainThread2.post(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        callback.onSuccess(desc);
                    } else {
                        callback.onError(code, desc);
                    }
                }
            });
        }
    }

    // login timeout
    @Override
    public void run() {
        // Runs when no login notice arrived within 15 s: it stops listening and reports 1000002.
        registerBus(false);
        postResult(1000002, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(TypedEvent typedMsg) {
        // Only login notices (sub code 0) end the wait; the pending timeout is removed, and the
        // login's result code and message become the bind result.
        if (typedMsg.getSubCode() == 0) {
            Logger.debug("BindAcctController, receive loginNotify, code: " + typedMsg.getResultCode());
            registerBus(false);
            MainThread2.remove(this);

            postResult(typedMsg.getResultCode(), typedMsg.getMessage());
        }
    }
}
