/*
 * Event with the fixed code 10007 whose sub-code picks one of three variants (1, 2 or 3); outside
 * this package and its subclasses, the static factories are the only way to build one.
 */
package com.zallarix.zmgamesdk.archive.response;

import com.zallarix.zmgamesdk.account.event.SubSimpleEvent;

public class ArchiveResponse extends SubSimpleEvent {

    protected ArchiveResponse(int subCode) {
        super(10007);
        setSubCode(subCode);
    }

    public static ArchiveResponse createVariantOne() {
        return new ArchiveResponse(1);
    }

    public static ArchiveResponse createVariantTwo() {
        return new ArchiveResponse(2);
    }

    public static ArchiveResponse createVariantThree() {
        return new ArchiveResponse(3);
    }
}
