/*
 * Sends one friend-add request and reports its outcome once. Success comes from a matching reply
 * with result code 0; failure comes from a nonzero code, or from code 1000014 after 5 seconds. The
 * value from TimeUtil.now serves as the request id and is matched against the reply's seq. stop
 * both cancels the timer and unregisters from the event bus, so nothing arrives after an outcome.
 */
package com.zallarix.zmgamesdk.core.friend.request;

import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.core.friend.response.FriendStatusEvent;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.protocol.friend.FriendAddProtocol;

public class AddFriendTask extends TimeoutTask {

    public interface AddFriendCallback {
        void onSuccess();
        void onFailure(int resultCode, String message);
    }

    private AddFriendCallback callback;
    private int requestId = 0;

    public AddFriendTask() {
        callback = null;
    }

    public void start(int targetId, String message, AddFriendCallback callback) {
        this.callback = callback;
        requestId = TimeUtil.now();
        startWithTimeout(5000L);
        FriendAddProtocol.send(requestId, targetId, message);
    }

    @Override
    protected void onTimeout() {
        // On timeout the message is null, so callers get only the code.
        onFailure(1000014, null);
    }

    private void onFailure(int resultCode, String msg) {
        stop();
        if (callback != null) {
            callback.onFailure(resultCode, msg);
        }
    }

    private void succeed() {
        stop();
        if (callback != null) {
            callback.onSuccess();
            callback = null;
        }
    }

    @Override
    protected void onEvent(CodeHolder event) {
        if (event.getCode() != 10016 || callback == null) {
            return;
        }

        // The seq is the request id the reply answers.
        FriendStatusEvent resultEvent = (FriendStatusEvent) event;
        if (resultEvent.getSeq() != requestId) {
            return;
        }
        int resultCode = resultEvent.getResultCode();
        if (resultCode == 0) {
            succeed();
        } else {
            onFailure(resultCode, resultEvent.getMessage());
        }
    }
}
