/*
 * Notice failure event, built only through withMessage. It passes a fixed code to SubSimpleEvent,
 * sets sub code 1 and stores the message for getUpdateInfo.
 */
package com.zallarix.zmgamesdk.notice;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

public class NoticeFailure extends SubSimpleEvent {

    @SuppressWarnings("WeakerAccess")
    private String updateInfo = null;

    private NoticeFailure(int subCode) {
        super(10011);
        setSubCode(subCode);
    }

    public static NoticeFailure withMessage(String message) {
        NoticeFailure evt = new NoticeFailure(1);
        evt.updateInfo = message;

        return evt;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }
}
