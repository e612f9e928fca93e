package com.zallarix.zmgamesdk.core.friend.response;

import com.zallarix.zmgamesdk.account.event.SimpleEvent;
import com.zallarix.zmgamesdk.core.model.FriendInfo;

import java.util.List;

public class FriendListEvent extends SimpleEvent {
    /** 类型 */
    private int type = 0;
    /** 好友列表 */
    private List<FriendInfo> friends = null;

    private FriendListEvent() {
        super(10015);
    }

    public static FriendListEvent create(int type, List<FriendInfo> friends) {
        FriendListEvent event = new FriendListEvent();
        event.type = type;
        event.friends = friends;
        return event;
    }

    public int getType() {
        return type;
    }

    public List<FriendInfo> getFriends() {
        return friends;
    }

}
