package com.zallarix.zmgamesdk.account.event;

/**
 * Passes 10002 to the superclass; sub-code 0 comes from createFlagged, 1 from createPlain, where
 * flagged stays false.
 */
public class FlagEvent extends SubSimpleEvent {
    private boolean flagged = false;

    private FlagEvent(int sub) {
        super(10002);
        setSubCode(sub);
    }

    public static FlagEvent createFlagged(int code, String message, boolean flagged) {
        FlagEvent event = new FlagEvent(0);
        event.setCode(code);
        event.setMessage(message);
        event.flagged = flagged;
        return event;
    }

    public static FlagEvent createPlain(int code, String message) {
        FlagEvent event = new FlagEvent(1);
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
