/*
 * Shared fallback packing and the local-to-server emotion type mapping used by the span packers.
 */
package com.zallarix.zmgamesdk.core.chatMsg.pack;

import org.json.JSONArray;

public class SpanPackerBase {

    public static void packPlain(int spanType, String str, JSONArray jsonArray) {
        // Emotion strings reach here without their '#', so it is put back to keep the original
        // text.
        if (spanType == 1) {
            TextSpanPacker.packText("#" + str, jsonArray);
        } else {
            TextSpanPacker.packText(str, jsonArray);
        }
    }

    /**
     * Only local type 1 has a server code (2). Anything else throws, and SpanPacker.packSpan
     * catches it.
     */
    public static int transLocalToServerEmoId(int type) {
        switch (type) {
            case 1:
                return 2;
            default:
                throw new RuntimeException("transLocalToServerEmoId type =" + type);
        }
    }
}
