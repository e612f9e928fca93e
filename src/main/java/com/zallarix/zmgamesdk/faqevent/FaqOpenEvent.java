package com.zallarix.zmgamesdk.faqevent;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

public class FaqOpenEvent extends SubSimpleEvent {

    private String url;

    public static FaqOpenEvent create(String url) {
        // Always sub code 1, the only sub code FaqManager acts on. url is then used as the
        // page URL.
        FaqOpenEvent faqOpenEvent = new FaqOpenEvent(1);
        faqOpenEvent.url = url;
        return faqOpenEvent;
    }

    protected FaqOpenEvent(int subCode) {
        // The event code is fixed at 10014 for every FaqOpenEvent.
        super(10014);
        setSubCode(subCode);
    }

    public String getUrl() {
        return url;
    }
}
