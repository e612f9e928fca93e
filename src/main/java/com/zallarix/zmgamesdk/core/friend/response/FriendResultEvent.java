package com.zallarix.zmgamesdk.core.friend.response;

import com.zallarix.zmgamesdk.account.event.SimpleEvent;

public class FriendResultEvent extends SimpleEvent {
    /** 索引 */
    private int index = 0;
    /** 数量 */
    private int count = 0;
    private int uid = 0;

    private FriendResultEvent() {
        super(10017);
    }

    public static FriendResultEvent create(int count, int uid, int index, int status, String message) {
        FriendResultEvent event = new FriendResultEvent();
        event.uid = uid;
        event.index = index;
        event.count = count;
        event.setCode(status);
        event.setMessage(message);
        return event;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public int getUid() {
        return uid;
    }

}
