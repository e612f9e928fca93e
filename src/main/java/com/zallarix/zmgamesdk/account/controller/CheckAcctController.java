/*
 * Asks the account center whether an account exists and passes the answer to a callback. check
 * registers on the EventBus when needed and starts the request; the first ErrorEvent with sub code
 * 7 delivers code, message and active flag, and the object then unregisters.
 */
package com.zallarix.zmgamesdk.account.controller;

import com.zallarix.zmgamesdk.account.event.ErrorEvent;
import com.zallarix.zmgamesdk.account.net.AcctCenterNetUtil;
import com.zallarix.zmgamesdk.core.misc.TimeUtils;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*检查账号是否存在*/
public class CheckAcctController {
    private long startTime = 0L;
    private CheckAcctCallback cb = null;

    public void check(String account, CheckAcctCallback callback) {
        Logger.info("CheckAcctController, check.");

        startTime = TimeUtils.now();
        // The isRegistered check lets check be called again before a reply arrives, without a
        // second registration.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // A new check before the reply replaces the callback, so only the latest one receives the
        // first reply.
        this.cb = callback;

        AcctCenterNetUtil.checkAcctExist(account);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void receiveMessage(ErrorEvent errEvent) {
        if (errEvent.getSubCode() == 7) {
            Logger.info("CheckAcctController, receiveMsg, " + errEvent.getResultCode() + ", isActive: " + errEvent.isActive() + ", timeCost: " + TimeUtils.elapsed(startTime) + "ms.");

            if (null != cb) {
                cb.onResult(errEvent.getResultCode(), errEvent.getMessage(), errEvent.isActive());
                cb = null;
            }

            // Unregisters after the first sub code 7 event, even when no callback is set.
            EventBus.getDefault().unregister(this);
        }
    }

    public interface CheckAcctCallback {
        void onResult(int code, String desc, boolean active);
    }
}
