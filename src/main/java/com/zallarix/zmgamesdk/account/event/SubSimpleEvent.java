/*
 * Adds a sub-code under the event code so one code can cover several outcomes; toString prints the
 * two as code-subcode before the result code and message.
 */
package com.zallarix.zmgamesdk.account.event;

public class SubSimpleEvent extends SimpleEvent {
    private int subCode = 0;

    protected SubSimpleEvent(int code) {
        super(code);
    }

    protected SubSimpleEvent(int code, int subCode) {
        super(code);
        setSubCode(subCode);
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public int getSubCode() {
        return subCode;
    }

    @Override
    public String toString() {
        return "SubSimpleEvent[" + getCode() + "-" + getSubCode() + "]{" + getResultCode() + ": " + getMessage() + "}";
    }
}
