/*
 * Turns outgoing chat content into the UTF-8 bytes of a JSON array of spans. Text runs through
 * toJsonArray, which cuts it at each "#digits" token into plain strings and emotion arrays.
 * Structured payloads run through packSpanObject, which picks the audio or invite packer by
 * span_type. Both paths end in the per-type packers, which append to one shared JSONArray in
 * order. Any packing exception falls back to plain text, so a span is never silently dropped from
 * text input.
 */
package com.zallarix.zmgamesdk.core.chatMsg.pack;

import android.support.annotation.NonNull;

import com.zallarix.zmgamesdk.core.chatMsg.parse.EmoSpanParser;
import com.zallarix.zmgamesdk.core.friend.bar.emotion.EmotionData;
import com.zallarix.zmgamesdk.core.misc.StackTraceLogger;
import com.zallarix.zmgamesdk.core.misc.log.DebugStackLogger;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpanPacker {
    /**
     * Compiled lazily on the first toJsonArray call and reused after that.
     */
    private static Pattern emoPattern = null;
    public static byte[] encodeText(String text) {
        JSONArray jsonArray =  SpanPacker.toJsonArray(text);

        try {
            // UTF-8 is a charset every Java platform must provide, so the empty-array branch is a
            // formal fallback.
            return jsonArray.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    /**
     * Same encoding as encodeText, but for a single structured span chosen by span_type.
     */
    public static byte[] encodeObject(JSONObject data) {
        JSONArray jsonArray =  SpanPacker.packSpanObject(data);

        try {
            return jsonArray.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    /**
     * Worked example: "hi #12 x" with "12" a known emotion. The match is at 3..6, so "hi " is
     * packed as text. The token splits into "" and "12", and packSegment appends [2, id].
     * lastSetPos becomes 6 and the tail " x" is packed, giving ["hi ", [2, id], " x"].
     */
    public static JSONArray toJsonArray(String text) {

        if (emoPattern == null) {
            emoPattern = Pattern.compile("#\\d+");
        }

        JSONArray jsonArray = new JSONArray();
        Matcher m=emoPattern.matcher(text);

        // End of the last consumed match; text between it and the next match start is plain.
        int lastSetPos = 0;

        while(m.find()){

            int start = m.start();
            int end = m.end();
            String tmp = m.group();

            DebugStackLogger.info("tmp =" + tmp);

            // Skips empty text spans when a token starts right at the previous end or at index 0.
            if (lastSetPos != start) {
                SpanPacker.packSpan(0, text.substring(lastSetPos, start), jsonArray);
            }


            // Splitting "#12" on '#' gives an empty first item and the digits second, so the
            // digits are passed on without the '#'.
            String [] items = tmp.split("#");

            if (items != null && items.length == 2) {
                packSegment(items[1], jsonArray);
            } else {
                SpanPacker.packSpan(0, text.substring(lastSetPos, start), jsonArray);
            }

            lastSetPos = end;
        }

        // Appends the text after the last token, or the whole text when no token matched.
        if (lastSetPos != text.length()) {
            SpanPacker.packSpan(0, text.substring(lastSetPos), jsonArray);
        }

        DebugStackLogger.info("jsonArr =" + jsonArray.toString());

        return jsonArray;
    }

    /**
     * The whole segment is checked first. Then prefixes are tried, capped at
     * EmotionData.maxEmoLength characters.
     */
    private static void packSegment(@NonNull String segment, JSONArray jsonArray) {
        if (EmoSpanParser.isEmoText(segment)) {
            packSpan(1, segment, jsonArray);
            return;
        }

        int max_length = EmotionData.maxEmoLength;
        int length = segment.length();
        if (length > max_length) {
            length = max_length;
        }

        // try the longest-prefix-first emotion id, the rest stays plain text
        for (int i = 0; i < length; i++) {
            // Prefixes are tried from one character upward, and the first that is an emotion wins.
            // For "123" where "1" is not an emotion and "12" is, it packs emotion "12" and then
            // plain "3".
            String str = segment.substring(0, i + 1);
            if (EmoSpanParser.isEmoText(str)) {
                String tmp = segment.substring(i + 1);
                packSpan(1, str, jsonArray);
                packSpan(0, tmp, jsonArray);
                return;
            }
        }
        // No prefix matched, so the '#' removed by the split is restored and the token stays
        // literal text.
        packSpan(0, "#" + segment, jsonArray);
    }

    /**
     * Type 0 is plain text and 1 is an emotion; any other type is packed as plain. Any exception
     * is logged and the span is retried as plain, where type 1 regains its '#'.
     */
    private static  void packSpan(int spanType, String str, JSONArray jsonArray) {
        try {
            switch (spanType) {
                case 0: // text
                    TextSpanPacker.packText(str, jsonArray);
                    break;
                case 1: // emotion
                    EmoSpanPacker.packEmoji(spanType, str, jsonArray);
                    break;
                default:
                    SpanPackerBase.packPlain(spanType, str, jsonArray);
                    break;
            }
        } catch (Exception ex) {
            Logger.error("packSpan = " + ex.getMessage()
                    + ",type =" + spanType + ",str =" + str);
            StackTraceLogger.logStackTrace("packSpan");
            SpanPackerBase.packPlain(spanType, str, jsonArray);
        }
    }

    /**
     * Always returns an array. An unknown or missing span_type yields [""].
     */
    private static JSONArray packSpanObject(JSONObject data) {
        JSONArray jsonArray = new JSONArray();
        try {
            // These local codes (4, 10000) differ from the wire codes the packers write (5, 23).
            int spanType = data.getInt("span_type");
            switch (spanType) {
                case 4: // audio
                    AudioSpanPacker.packAudio(data, jsonArray);
                    break;
                case 10000: // invite
                    InviteSpanPacker.packInvite(data, jsonArray);
                    break;
                default:
                    SpanPackerBase.packPlain(-1, "", jsonArray);
                    break;
            }
        } catch (JSONException ex) {
            StackTraceLogger.logStackTrace("packSpan");
            SpanPackerBase.packPlain(-1, "", jsonArray);
        }

        return jsonArray;
    }
}
