package com.zallarix.zmgamesdk.event.client;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

/**
 * Event 10006; sub-code 1 carries a flag, 0 carries name, value and number, 2 carries nothing.
 */
public class ArchiveRequest extends SubSimpleEvent {

    private byte flag = 0;
    private String name;
    private String value;
    private int number;

    protected ArchiveRequest(int subCode) {
        super(10006);
        setSubCode(subCode);
    }

    public static ArchiveRequest withFlag(byte flag) {
        ArchiveRequest er = new ArchiveRequest(1);
        er.flag = flag;
        return er;
    }

    public static ArchiveRequest withInfo(String name, String value, int number) {
        ArchiveRequest er = new ArchiveRequest(0);
        er.name = name;
        er.value = value;
        er.number = number;
        return er;
    }

    public static ArchiveRequest createEmpty() {
        return new ArchiveRequest(2);
    }

    public boolean isFlagSet() {
        // Any nonzero byte, negative ones included, counts as set; variants other than withFlag
        // always report false.
        return flag != 0;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
