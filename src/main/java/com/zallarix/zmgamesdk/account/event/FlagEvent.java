/*
 * Carries a yes/no flag next to a result code and message; isAgreed() only says something for
 * events made by createAgreed.
 */
package com.zallarix.zmgamesdk.account.event;

/**
 * Passes 10002 to the superclass; sub-code 0 comes from createAgreed, 1 from createPlain, where
 * agreed stays false.
 */
public class FlagEvent extends SubSimpleEvent {
    private boolean agreed = false;

    private FlagEvent(int sub) {
        super(10002);
        setSubCode(sub);
    }

    public static FlagEvent createAgreed(int code, String message, boolean agreed) {
        FlagEvent event = new FlagEvent(0);
        event.setCode(code);
        event.setMessage(message);
        // Copied as passed, so createAgreed can also yield false; sub-code 0, not this flag, marks
        // that a flag was supplied.
        event.agreed = agreed;
        return event;
    }

    public static FlagEvent createPlain(int code, String message) {
        FlagEvent event = new FlagEvent(1);
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    public boolean isAgreed() {
        return agreed;
    }
}
