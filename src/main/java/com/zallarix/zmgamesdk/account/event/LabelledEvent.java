/*
 * Builds a 10002 event with sub-code 2 that holds a state number, a label and whether going back
 * is allowed, next to a result code.
 */
package com.zallarix.zmgamesdk.account.event;

public class LabelledEvent extends SubSimpleEvent {

    private int     state   = 0;
    private String  label   = null;
    private boolean allowBack = false;

    private LabelledEvent(int subCode) {
        super(10002);
        setSubCode(subCode);
    }

    public static LabelledEvent create(int code, int state, boolean allowBack, String label) {
        LabelledEvent event = new LabelledEvent(2);
        // No message is set, so getMessage() returns null for these events.
        event.setCode(code);
        event.state = state;
        event.allowBack = allowBack;
        event.label = label;
        return event;
    }

    public int getState() {
        return state;
    }

    public boolean isBackAllowed() {
        return allowBack;
    }

    public String getLabel() {
        return label;
    }

}
