/*
 * Event that carries a friend-list answer and the request sequence number it belongs to; it can
 * only be built through create.
 */
package com.zallarix.zmgamesdk.core.friend.response;

import com.zallarix.zmgamesdk.account.event.SimpleEvent;
import com.zallarix.zmgamesdk.core.model.FriendInfo;

import java.util.List;

public class FriendListEvent extends SimpleEvent {
    /** 请求序号 */
    private int seq = 0;
    /** 好友列表 */
    private List<FriendInfo> friends = null;

    private FriendListEvent() {
        // Each friend event class passes its own fixed code to SimpleEvent.
        super(10015);
    }

    public static FriendListEvent create(int seq, List<FriendInfo> friends) {
        FriendListEvent event = new FriendListEvent();
        event.seq = seq;
        // The list is stored as given, without a copy, and may be null.
        event.friends = friends;
        return event;
    }

    public int getSeq() {
        return seq;
    }

    public List<FriendInfo> getFriends() {
        return friends;
    }

}
