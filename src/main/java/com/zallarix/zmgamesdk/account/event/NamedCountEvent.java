/*
 * Builds a 10012 event that adds a name and a count to the result code and message. It has no
 * sub-code and extends SimpleEvent directly, so it prints in the SimpleEvent toString form.
 */
package com.zallarix.zmgamesdk.account.event;

public class NamedCountEvent extends SimpleEvent {
    private String name  = null;
    private int    count = 0;

    private NamedCountEvent() {
        super(10012);
    }

    public static NamedCountEvent createNamed(int code, String message, String name, int count) {
        NamedCountEvent event = new NamedCountEvent();
        event.setCode(code);
        event.setMessage(message);
        event.name = name;
        event.count = count;
        return event;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
