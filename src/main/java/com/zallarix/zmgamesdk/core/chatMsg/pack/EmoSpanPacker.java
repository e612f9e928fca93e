/*
 * Packs an emotion span as [serverType, emoId] when the string names a known emotion; otherwise it
 * packs it as plain text.
 */
package com.zallarix.zmgamesdk.core.chatMsg.pack;

import com.zallarix.zmgamesdk.core.chatMsg.parse.EmoSpanParser;

import org.json.JSONArray;

public class EmoSpanPacker extends SpanPackerBase {
    public static void packEmoji(int type, String str, JSONArray jsonArray) {
        if (EmoSpanParser.isEmoText(str)) {
            JSONArray encodeJsonArray = new JSONArray();
            // Local type 1 maps to server code 2, which ChatDataParser reads as an emoji. Any
            // other type throws, and SpanPacker.packSpan's catch falls back to plain text.
            encodeJsonArray.put(transLocalToServerEmoId(type));
            encodeJsonArray.put(EmoSpanParser.emoStrToId(str));
            jsonArray.put(encodeJsonArray);
        } else {
            packPlain(type, str, jsonArray);
        }
    }
}
