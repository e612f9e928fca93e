/*
 * Appends a segment's "message" string as plain text without a span; if the key is missing nothing
 * is appended.
 */
package com.zallarix.zmgamesdk.core.chatMsg.parse;

import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSpanParser  extends SpanParserBase {
    /**
     * 消息文本，纯文本输出
     */
    public static void parseMessageText(SpanSegment segment, ParsedMessage parseResult,
                                       int offset, ChatMessage chatMessage) {
        JSONObject data = (JSONObject) segment.getData();
        try {
            appendText(data.getString("message"), parseResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
