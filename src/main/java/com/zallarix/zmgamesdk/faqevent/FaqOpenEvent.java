package com.zallarix.zmgamesdk.faqevent;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

public class FaqOpenEvent extends SubSimpleEvent {

    private String message2;

    public static FaqOpenEvent create(String message2) {
        // Always sub code 1, the only sub code FaqManager acts on. message2 is then used as the
        // page URL.
        FaqOpenEvent faqOpenEvent = new FaqOpenEvent(1);
        faqOpenEvent.message2 = message2;
        return faqOpenEvent;
    }

    protected FaqOpenEvent(int subCode) {
        // The event code is fixed at 10014 for every FaqOpenEvent.
        super(10014);
        setSubCode(subCode);
    }

    public String getMessage2() {
        return message2;
    }
}
