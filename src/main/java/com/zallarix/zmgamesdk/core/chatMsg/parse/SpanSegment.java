/*
 * Pairs a local segment type code with its payload. The payload is a String for 10001, an Integer
 * for 10002, a JSONArray for 10006, a JSONObject for the other coded types and null for 9999.
 */
package com.zallarix.zmgamesdk.core.chatMsg.parse;

public class SpanSegment {
    private int type;
    private Object data;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return this.data;
    }


}
