/*
 * Event that pairs a request sequence number with a status code and message. It is created only
 * through create, which stores the code and message on the SimpleEvent base.
 */
package com.zallarix.zmgamesdk.core.friend.response;

import com.zallarix.zmgamesdk.account.event.SimpleEvent;

public class FriendStatusEvent extends SimpleEvent {
    /** 请求序号 */
    private int seq = 0;

    private FriendStatusEvent() {
        super(10016);
    }

    public static FriendStatusEvent create(int seq, int code, String message) {
        FriendStatusEvent event = new FriendStatusEvent();
        event.seq = seq;
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    public int getSeq() {
        return seq;
    }

}
