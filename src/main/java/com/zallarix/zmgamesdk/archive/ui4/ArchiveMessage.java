/*
 * Mutable code-and-payload pair delivered to onDetectResult; the setters return this, so a message
 * can be built in one chained expression.
 */
package com.zallarix.zmgamesdk.archive.ui4;

public class ArchiveMessage {
    private int code;
    private Object payload;

    public ArchiveMessage setCode(int code) {
        this.code = code;
        return this;
    }

    public int getCode() {
        return code;
    }

    public ArchiveMessage setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public Object getPayload() {
        return payload;
    }
}
