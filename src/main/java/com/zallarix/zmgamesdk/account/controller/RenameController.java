/*
 * Changes the user's nickname through the server with a 5 s timeout. rename takes a new sequence
 * number and starts the timer. In state 3 it sends a formal nickname update or a temporary name,
 * depending on the account; in any other state it fails at once with 1000002. onEvent matches
 * RetryEvent replies by sequence number, and each outcome stops the timer and calls the callback
 * at most once.
 */
package com.zallarix.zmgamesdk.account.controller;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.account.callback2.ErrorMessages;
import com.zallarix.zmgamesdk.account.event.RetryEvent;
import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.UserInfo;
import com.zallarix.zmgamesdk.core.friend.request.TimeoutTask;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.protocol.NickUpdateProtocol;
import com.zallarix.zmgamesdk.core.protocol.TempNameProtocol;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

/*修改名字*/
public class RenameController extends TimeoutTask {
    /**
     * Pairs replies with this request; events carrying another seq are ignored.
     */
    private int seq = 0;
    private String nickname = null;
    private RenameCallback callback = null;

    public void rename(String nickname, RenameCallback callback) {
        this.nickname = nickname;
        this.callback = callback;
        seq = TimeUtil.nextSeq();
        // The timer starts before the state check, so the immediate failure path also calls stop.
        startWithTimeout(5000L);

        Logger.info("renameCtrl, seq: " + seq + ", state: " + SDKCore.getInstance().getStateMachine().getState());

        if (SDKCore.getInstance().getStateMachine().getState() != 3) {
            onRenameFail(1000002, null);
        } else {
            // Formal accounts use NickUpdateProtocol and others use TempNameProtocol; both carry
            // seq so the reply can be matched.
            if (SDKCore.getInstance().getDataHelper().getUserInfo().isFormalAccount()) {
                NickUpdateProtocol.send(seq, this.nickname);
            } else {
                TempNameProtocol.sendTempName(seq, this.nickname);
            }
        }
    }

    @Override
    protected void onEvent(CodeHolder msg) {
        if (msg.getCode() == 10018) {
            RetryEvent retryEvent = (RetryEvent) msg;
            if (retryEvent.getSeq() == seq) {
                if (retryEvent.getResultCode() == 0) {
                    onRenameSuccess();
                } else {
                    onRenameFail(retryEvent.getResultCode(), retryEvent.getMessage());
                }
            }
        }
    }

    private void onRenameSuccess() {
        Logger.info("renameCtrl, responseAsSuccess");
        stop();

        //save to local
        UserInfo info = SDKCore.getInstance().getDataHelper().getUserInfo();
        info.setSessionInfo(false, false, "");
        // The nickname is stored and committed locally only after the server confirms it.
        info.setNickname(nickname);
        info.commit();

        //call back
        if (null != callback) {
            callback.onSuccess();
            callback = null;
        }
    }

    private void onRenameFail(int code, String desc) {
        Logger.info("renameCtrl, responseAsFail, code: " + code + ", desc: " + desc);
        stop();

        // Turns the code and server text into a display message before the callback receives it.
        desc = ErrorMessages.getMessage(code, desc);

        if (null != callback) {
            callback.onFailure(code, desc);
            callback = null;
        }
    }

    @Override
    protected void onTimeout() {
        // On timeout, the failure carries code 1000014 with the nickname-timeout string.
        String desc = SDKCore.getInstance().getContext().getResources().getString(R.string.modify_nickname_timeout);
        onRenameFail(1000014, desc);
    }

    public interface RenameCallback {
        void onSuccess();

        void onFailure(int code, String desc);
    }
}
