/*
 * Bridges emoji ids and their string form through EmotionData, for both packing and parsing.
 * parseEmo turns an emoji segment into "#id" text with an ImageElement over it, and flags the
 * message as holding emoji.
 */
package com.zallarix.zmgamesdk.core.chatMsg.parse;

import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.ImageElement;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.EmotionData;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;

public class EmoSpanParser extends SpanParserBase {

    public static boolean isEmoId(int emoId) {
        // Ids are compared by their decimal string form.
        return EmotionData.containsEmo(String.valueOf(emoId));
    }

    public static boolean isEmoText(String emoStr) {
        return EmotionData.containsEmo(emoStr);
    }

    public static int emoStrToId(String str) {
        // Integer.parseInt throws NumberFormatException on a non-numeric value;
        // SpanPacker.packSpan catches it and packs the text as plain.
        return Integer.parseInt(EmotionData.getEmoIdStr(str));
    }

    public static String emoIdToStr(int emoId) {
        return String.valueOf(emoId);
    }

    public static void parseEmo(SpanSegment segment, ParsedMessage parseResult,
                                   int offset, ChatMessage chatMessage) {
        // ChatDataParser stores the id as an autoboxed int, so the cast holds for segments it
        // creates.
        int emoId= (Integer) segment.getData();
        DebugStackLogger.info("EmoParse emoId =" + emoId);
        String emoStr = emoIdToStr(emoId);
        // For id 12 the text is "#12" and the range is offset..offset+3, the same "#digits" form
        // that SpanPacker.toJsonArray recognises.
        String oriStr = "#"+emoStr;
        DebugStackLogger.info("EmoParse\u3000oriStr =" + oriStr);
        //特殊处理，需要标识本条消息是否有表情
        chatMessage.setHasEmoji(true);

        ImageElement image = new ImageElement();
        image.setRange(offset, offset + oriStr.length());
        image.setPath(emoStr);
        image.setAnimated(chatMessage.isAnimationEnabled());

        appendText(oriStr, parseResult);
        appendSpan(image, parseResult);
    }

}
