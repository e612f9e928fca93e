package com.zallarix.zmgamesdk.pay.view;

/**
 * A request to show a page, posted on the default EventBus and turned into the page by
 * ViewDispatcher. The type names the family (1 UnionPay plugin, 2 pay pages, 4 FAQ, 5 share) and
 * the subtype the page within it.
 */
public class ViewJumpEvent {
    private final int type;
    private final int subType;

    protected ViewJumpEvent(int type, int subType) {
        this.type = type;
        this.subType = subType;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + "-" + subType + "]";
    }
}
