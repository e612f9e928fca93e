/*
 * Builds 10001 events that differ only by sub-code, 0 from createPrimary and 1 from
 * createSecondary, each with a result code and message.
 */
package com.zallarix.zmgamesdk.account.event;

public class TypedEvent extends SubSimpleEvent {

    public static TypedEvent createPrimary(int code, String message){
        TypedEvent event = new TypedEvent(0);
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    public static TypedEvent createSecondary(int code, String message){
        TypedEvent event = new TypedEvent(1);
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    private TypedEvent(int subCode) {
        super(10001);
        setSubCode(subCode);
    }


}
