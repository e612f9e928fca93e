/*
 * Event that reports the outcome of accepting or rejecting a friend request: the operation, the
 * other uid and the sequence number. Status and message are stored through SimpleEvent's setters.
 */
package com.zallarix.zmgamesdk.core.friend.response;

import com.zallarix.zmgamesdk.account.event.SimpleEvent;

public class FriendResultEvent extends SimpleEvent {
    /** 请求序号 */
    private int seq = 0;
    /** 操作（0 同意, 1 拒绝） */
    private int op = 0;
    private int uid = 0;

    private FriendResultEvent() {
        super(10017);
    }

    public static FriendResultEvent create(int op, int uid, int seq, int status, String message) {
        FriendResultEvent event = new FriendResultEvent();
        event.uid = uid;
        event.seq = seq;
        event.op = op;
        // status goes into the inherited code field; this class has no separate status getter.
        event.setCode(status);
        event.setMessage(message);
        return event;
    }

    public int getOp() {
        return op;
    }

    public int getSeq() {
        return seq;
    }

    public int getUid() {
        return uid;
    }

}
