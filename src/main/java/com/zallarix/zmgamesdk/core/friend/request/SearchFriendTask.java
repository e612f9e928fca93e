package com.zallarix.zmgamesdk.core.friend.request;

import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.task.CodeHolder;
import com.zallarix.zmgamesdk.core.friend.response.FriendListEvent;
import com.zallarix.zmgamesdk.core.misc.CollectionUtils;
import com.zallarix.zmgamesdk.core.misc.JsonBuilder;
import com.zallarix.zmgamesdk.core.misc.TimeUtil;
import com.zallarix.zmgamesdk.core.protocol.friend.FindFriendProtocol;

import java.util.List;

/**
 * Looks up a user by exact id and delivers at most one result. The result is null on an empty
 * reply or on timeout.
 */
public class SearchFriendTask extends TimeoutTask {

    public interface SearchCallback {
        void onResult(FriendInfo stranger);
    }

    private SearchCallback callback;
    private String targetName = null;
    private int requestId = 0;

    public SearchFriendTask() {
        callback = null;
    }

    public void start(String name, SearchCallback callback) {
        this.callback = callback;
        requestId = TimeUtil.now();
        targetName = name;

        startWithTimeout(5000L);
        FindFriendProtocol.search(requestId, name);
    }

    @Override
    protected void onTimeout() {
        finish(null);
    }

    private void finish(FriendInfo stranger) {
        stop();
        if (callback != null) {
            callback.onResult(stranger);
            // Clearing the callback turns later events and the timeout into no-ops.
            callback = null;
        }
    }

    @Override
    protected void onEvent(CodeHolder event) {
        if (event.getCode() != 10015 || callback == null) {
            return;
        }

        FriendListEvent friendListEvent = (FriendListEvent) event;
        // The event seq is the search sequence number.
        if (friendListEvent.getSeq() != requestId) {
            return;
        }
        List<FriendInfo> strangers = friendListEvent.getFriends();
        // An empty or missing list ends the search at once with null.
        if (CollectionUtils.isEmpty(strangers)) {
            finish(null);
            return;
        }

        // The first matching id wins. If none matches, the task keeps waiting and the timeout
        // delivers null.
        for (FriendInfo info : strangers) {
            if (JsonBuilder.isEqual(info.getId(), targetName)) {
                finish(info);
                break;
            }
        }
    }
}
