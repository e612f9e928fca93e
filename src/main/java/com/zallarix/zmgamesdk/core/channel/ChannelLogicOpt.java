/*
 * ChannelMgr.initSdk passes this to the channel SDK as its logicOpt property; an account change
 * logs out through LogoutController and reports a game logout to AccountDispatcher, with no
 * listener, only once onDone fires.
 */
package com.zallarix.zmgamesdk.core.channel;

import com.zallarix.sdk.channel.core.ILogicOpt;
import com.zallarix.zmgamesdk.account.AccountDispatcher;
import com.zallarix.zmgamesdk.account.controller.LogoutController;

public class ChannelLogicOpt implements ILogicOpt {
    @Override
    public void changeAccount() {
        new LogoutController().logout(new LogoutController.LogoutCallback() {
            @Override
            public void onDone() {
                AccountDispatcher.onGameLogout((AccountDispatcher.DoneListener) null);
            }
        });
    }
}
