/*
 * Turns a rich-media segment into a LinkElement over its text, reading optional text, hyperlink,
 * link type, alignment, underline and color, with defaults for absent keys.
 */
package com.zallarix.zmgamesdk.core.chatMsg.parse;

import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.LinkElement;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiMediaSpanParser extends SpanParserBase{
    /**
     * 富媒体解析，目前仅处理了文本和超链接类型
     */
    public static void parseMultiMedia(SpanSegment segment, ParsedMessage parseResult,
                                  int offset, ChatMessage chatMessage) {
        JSONObject data = (JSONObject) segment.getData();
        LinkElement spanData = null;
        //普通信息,包括一些纯文本、只带超链接的信息
        String text = "";
        String hyperLink = "";
        int linkType = 1;
        int align = 1;
        int underLine = 0;
        // Default color used when the data has no "color" key.
        int color = 0xff0000ff;

        try {
            if (data.has("text")) {
                text = data.getString("text");
            }

            if (data.has("hyperlink")) {
                hyperLink = data.getString("hyperlink");
            }
            if (data.has("linktype")) {
                linkType = data.getInt("linktype");
            }
            if (data.has("align")) {
                align = data.getInt("align");
            }
            if (data.has("underline")) {
                underLine = data.getInt("underline");
            }
            if (data.has("color")) {
                color = data.getInt("color");
            }
            spanData = new LinkElement();
            spanData.setUrl(hyperLink);
            // The element's showing flag follows whether the message was sent by this user.
            spanData.setShowing(chatMessage.isSelf());
            // The linktype value is passed to setSize as it is.
            spanData.setSize(linkType);
            spanData.setAlign(align);
            spanData.setUnderline(underLine);
            spanData.setUseColor(1);
            spanData.setColor(color);
            spanData.setClickable(true);

            // Empty text gives a zero-length range at offset.
            spanData.setRange(offset, offset + text.length());

            appendText(text, parseResult);
            appendSpan(spanData, parseResult);


        } catch (JSONException e) {
            // The text and span are appended only after every field is read, so a failed read adds
            // nothing to the message.
            Logger.error("MultiMediaParser ="+e.getMessage());

        }

    }
}
