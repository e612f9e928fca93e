package com.zallarix.zmgamesdk.core.friend.response;

import com.zallarix.zmgamesdk.account.event.SimpleEvent;

public class FriendStatusEvent extends SimpleEvent {
    /** 状态 */
    private int status = 0;

    private FriendStatusEvent() {
        super(10016);
    }

    public static FriendStatusEvent create(int status, int code, String message) {
        FriendStatusEvent event = new FriendStatusEvent();
        event.status = status;
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    public int getStatus() {
        return status;
    }

}
