/*
 * Builds an error event. create puts the error code and identifier into the code and message
 * fields, always with sub code 0 and a fixed value passed to the SubSimpleEvent constructor.
 */
package com.zallarix.zmgamesdk.i.error;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

public class ErrorResponse extends SubSimpleEvent {
    public static ErrorResponse create(int errorCode, String errorId) {
        ErrorResponse result = new ErrorResponse(0);
        result.setCode(errorCode);
        result.setMessage(errorId);
        return result;
    }

    private ErrorResponse(int subEvent) {
        super(10019);
        this.setSubCode(subEvent);
    }
}
