package com.zallarix.zmgamesdk.account.event;

/**
 * Always passes 10018 to the superclass; seq is stored as given, unchecked.
 */
public class RetryEvent extends SimpleEvent {
    private int seq = 0;

    private RetryEvent() {
        super(10018);
    }

    public static RetryEvent create(int seq, int code, String message) {
        RetryEvent event = new RetryEvent();
        event.setCode(code);
        event.setMessage(message);
        event.seq = seq;
        return event;
    }

    public int getSeq() {
        return seq;
    }
}
