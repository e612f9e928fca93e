/*
 * Appends text as a bare JSON string element, which ChatDataParser reads back as a plain text
 * segment.
 */
package com.zallarix.zmgamesdk.core.chatMsg.pack;

import android.support.annotation.NonNull;

import org.json.JSONArray;

public class TextSpanPacker extends SpanPackerBase {
    public static void packText(@NonNull String text, @NonNull JSONArray jsonArray) {
        jsonArray.put(text);
    }
}
