/*
 * Builds result events under event code 10005, with one static factory per outcome. The private
 * constructor fixes the sub-code, from 1 for createWithPayload up to 8 for createDefault, so
 * readers tell outcomes apart by getSubCode(). Every factory except createDefault copies in a
 * result code and message. Payload and active are each set by one factory only, and otherwise keep
 * null and false.
 */
package com.zallarix.zmgamesdk.account.event;

public class ErrorEvent extends SubSimpleEvent {
    private String  payload = null;
    private boolean active  = false;

    private ErrorEvent(int sub) {
        super(10005);
        setSubCode(sub);
    }

    public static ErrorEvent createWithPayload(int code, String message, String payload) {
        ErrorEvent event = new ErrorEvent(1);
        // Only createWithPayload sets the payload, so getPayload() returns null for every other
        // sub-code.
        event.payload = payload;
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    public static ErrorEvent createSimple(int code, String message) {
        ErrorEvent event = new ErrorEvent(2);
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    public static ErrorEvent createMailRegistered(int code, String message) {
        ErrorEvent event = new ErrorEvent(3);
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    public static ErrorEvent createMailResent(int code, String message) {
        ErrorEvent event = new ErrorEvent(4);
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    public static ErrorEvent createBindResult(int code, String message) {
        ErrorEvent event = new ErrorEvent(5);
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    public static ErrorEvent createAccountLoginResult(int code, String message) {
        ErrorEvent event = new ErrorEvent(6);
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    /**
     * Only factory that sets active; all others leave it false.
     */
    public static ErrorEvent createAccountCheck(int code, String message, boolean active) {
        ErrorEvent event = new ErrorEvent(7);
        event.setCode(code);
        event.setMessage(message);
        event.active = active;
        return event;
    }

    /**
     * Sets no result code or message, so they keep the SimpleEvent defaults of 0 and null.
     */
    public static ErrorEvent createDefault (){
        return new ErrorEvent(8);
    }

    public String getPayload() {
        return payload;
    }

    public boolean isActive() {
        return active;
    }
}
