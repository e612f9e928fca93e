/*
 * Builds a 10013 event that carries two strings next to the result code and message; create is the
 * only way to make one, since the constructor is private.
 */
package com.zallarix.zmgamesdk.account.event;

public class PairEvent extends SimpleEvent {
    private String first  = null;
    private String second = null;

    private PairEvent() {
        super(10013);
    }

    public static PairEvent create(int code, String message, String first, String second) {
        PairEvent event = new PairEvent();
        event.setCode(code);
        event.setMessage(message);
        event.first = first;
        event.second = second;
        return event;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
