package com.zallarix.zmgamesdk.core.friend.bar.emotion;

/**
 * Reads the emotion at the start of a typed "#digits" run, as SpanPacker packs it: the whole
 * number if it is an emotion id, else the shortest leading id.
 */
public class EmojiParser {

    /**
     * @return "#" and the emotion id, or null when the digits start no emotion
     */
    public static String parse(String text) {
        String digits = text.startsWith("#") ? text.substring(1) : text;
        if (EmotionData.containsEmo(digits)) {
            return "#" + digits;
        }
        int length = Math.min(digits.length(), EmotionData.maxEmoLength);
        for (int i = 1; i <= length; i++) {
            if (EmotionData.containsEmo(digits.substring(0, i))) {
                return "#" + digits.substring(0, i);
            }
        }
        return null;
    }
}
