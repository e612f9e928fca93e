/*
 * Wraps any sub-code under event code 10008; the result code stays 0 and the message null, since
 * nothing else is set.
 */
package com.zallarix.zmgamesdk.account.event;

public class StatusEvent extends SubSimpleEvent {

    public static StatusEvent create(int subCode){
        return new StatusEvent(subCode);
    }

    private StatusEvent(int subCode) {
        super(10008);
        setSubCode(subCode);
    }
}
