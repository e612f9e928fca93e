package com.zallarix.zmgamesdk.account.event;

/**
 * Always passes 10018 to the superclass; retryCount is stored as given, unchecked.
 */
public class RetryEvent extends SimpleEvent {
    private int retryCount = 0;

    private RetryEvent() {
        super(10018);
    }

    public static RetryEvent createRetry(int retryCount, int code, String message) {
        RetryEvent event = new RetryEvent();
        event.setCode(code);
        event.setMessage(message);
        event.retryCount = retryCount;
        return event;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
