package com.zallarix.zmgamesdk.event.client;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

/**
 * Event 10006; sub-code 1 carries redDot, 0 carries faqUrls, appKey and number, 2 carries nothing.
 */
public class ArchiveRequest extends SubSimpleEvent {

    private byte redDot = 0;
    private String faqUrls;
    private String appKey;
    private int number;

    protected ArchiveRequest(int subCode) {
        super(10006);
        setSubCode(subCode);
    }

    public static ArchiveRequest withRedDot(byte redDot) {
        ArchiveRequest er = new ArchiveRequest(1);
        er.redDot = redDot;
        return er;
    }

    public static ArchiveRequest withInfo(String faqUrls, String appKey, int number) {
        ArchiveRequest er = new ArchiveRequest(0);
        er.faqUrls = faqUrls;
        er.appKey = appKey;
        er.number = number;
        return er;
    }

    public static ArchiveRequest createEmpty() {
        return new ArchiveRequest(2);
    }

    public boolean isRedDotShown() {
        // Any nonzero byte, negative ones included, counts as set; variants other than withRedDot
        // always report false.
        return redDot != 0;
    }

    public String getFaqUrls() {
        return faqUrls;
    }

    public String getAppKey() {
        return appKey;
    }
}
