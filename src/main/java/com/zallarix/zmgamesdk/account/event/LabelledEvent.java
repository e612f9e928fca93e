package com.zallarix.zmgamesdk.account.event;

/**
 * Passes 10002 to the superclass with sub-code 2.
 */
public class LabelledEvent extends SubSimpleEvent {

    private int     level   = 0;
    private String  label   = null;
    private boolean enabled = false;

    private LabelledEvent(int subCode) {
        super(10002);
        setSubCode(subCode);
    }

    /**
     * No message is set here, so getMessage returns null.
     */
    public static LabelledEvent create(int code, int level, boolean enabled, String label) {
        LabelledEvent event = new LabelledEvent(2);
        event.setCode(code);
        event.level = level;
        event.enabled = enabled;
        event.label = label;
        return event;
    }

    public int getLevel() {
        return level;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

}
