/*
 * Base for the account events: the code passed up to CodeHolder is paired with a result code and
 * message that subclass factories fill in through the protected setters.
 */
package com.zallarix.zmgamesdk.account.event;

import com.zallarix.zmgamesdk.core.task.CodeHolder;

public class SimpleEvent extends CodeHolder {
    private int         code    = 0;
    private String      message = null;

    protected SimpleEvent(int code) {
        super(code);
    }

    protected void setCode(int code) {
        this.code = code;
    }

    protected void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the result code stored by setCode, which is separate from getCode() inherited from
     * CodeHolder.
     */
    public int getResultCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SimpleEvent[" + getCode() + "]{" + code + ": " + message + "}";
    }
}
