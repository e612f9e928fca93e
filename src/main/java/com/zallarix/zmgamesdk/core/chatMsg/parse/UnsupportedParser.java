/*
 * Stands in for a message format the client cannot show: it appends a fixed prompt and covers
 * exactly those characters with a placeholder highlight.
 */
package com.zallarix.zmgamesdk.core.chatMsg.parse;

import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.Element;
import com.zallarix.zmgamesdk.core.chatMsg.element.PlaceholderElement;

/**
 * 不支持的聊天格式解析
 */
public class UnsupportedParser extends SpanParserBase {

    public static void parse(final SpanSegment segment, final ParsedMessage result,
                             final int offset, ChatMessage chatMsg) {
        String prompt = "此版本不支持查看该消息";
        appendText(prompt, result);

        Element placeholder = new PlaceholderElement();
        // For offset 10, the 11-character prompt gets the range [10, 21).
        placeholder.setRange(offset, offset + prompt.length());
        appendSpan(placeholder, result);
    }

}
