/*
 * Decodes a received chat payload, the UTF-8 JSON array written by SpanPacker, into a
 * ParsedMessage. splitSegments maps each element to a SpanSegment with a local type code: bare
 * strings become text, and arrays are picked by their first element. buildMessage then hands each
 * segment in order to its parser, passing the current text length as the offset. After each
 * segment the message type is set from that segment, so the last segment decides it.
 */
package com.zallarix.zmgamesdk.core.chatMsg.parse;

import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatDataParser {

    public static ParsedMessage parse(byte[] data, ChatMessage chatMessage) {

        try {
            // UTF-8 is always available on Java platforms, so the catch below only formally
            // returns an empty message.
            String str = new String(data, "utf-8");

            ArrayList<SpanSegment> segments = splitSegments(str);

            return buildMessage(segments, chatMessage);
        } catch (UnsupportedEncodingException e) {
            Logger.error("ChatDataParser parse e.getMessage()=" + e.getMessage());
            return new ParsedMessage();
        }


    }

    /**
     * Maps wire codes to local codes: 2 to 10002, 5 to 10003, 12 to 10004, 23 to 10005, 20 to
     * 10006 and 31 to 10007. Codes without a case and elements that are neither strings nor arrays
     * are dropped.
     */
    private static ArrayList<SpanSegment> splitSegments(String str) {
        ArrayList<SpanSegment> segments  = new ArrayList<SpanSegment>();
        try {
            // Input that is not a JSON array throws here, leaves the list empty and ends as one
            // unsupported segment.
            JSONArray jsonMessage = new JSONArray(str);

            for (int i = 0; i < jsonMessage.length(); ++i) {
                Object item = jsonMessage.get(i);

                // Bare strings are plain text, as written by TextSpanPacker.
                if (item instanceof String) {
                    segments.add(newSegment(10001, item));
                } else if (item instanceof JSONArray) {
                    JSONArray spanJson = (JSONArray) item;
                    // Index 0 of a span array is its server type code; the payload follows at
                    // index 1.
                    int serverSpanType = spanJson.getInt(0);
                    switch (serverSpanType) {
                        case 2: //表情
                            int emoId = spanJson.getInt(1);
                            // Emoji ids unknown to EmotionData are dropped instead of shown.
                            if (EmoSpanParser.isEmoId(emoId)) {
                                segments.add(newSegment(10002, emoId));
                            }
                            break;
                        case 5: //录音
                            segments.add(newSegment(10003, spanJson.getJSONObject(1)));
                            break;
                        case 23: //入团邀请
                            segments.add(newSegment(10005, spanJson.getJSONObject(1)));
                            break;
                        case 12: //消息文本
                            segments.add(newSegment(10004, spanJson.getJSONObject(1)));
                            break;
                        case 20: //图文
                            // The whole array is stored because card objects fill every index
                            // after 0.
                            segments.add(newSegment(10006, spanJson));
                            break;
                        case 31: //富媒体解析
                            segments.add(newSegment(10007, spanJson.getJSONObject(1)));
                            break;
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            Logger.error("ChatDataParser parseSegment e.getMessage()=" + ex.getMessage());
        }

        // Guarantees at least one segment, so an empty or unreadable payload still gets an
        // unsupported placeholder with null data.
        if (segments.size() <= 0) {
            segments.add(newSegment(9999, null));
        }
        return  segments;
    }

    private static SpanSegment newSegment(int type, Object data) {
        SpanSegment segment = new SpanSegment();
        segment.setType(type);
        segment.setData(data);
        return segment;
    }

    private static ParsedMessage buildMessage(ArrayList<SpanSegment> segments, ChatMessage chatMessage) {
        ParsedMessage parseResult = new ParsedMessage();

        for (SpanSegment segment : segments) {
            dispatchSegment(segment, parseResult, chatMessage);
        }
        return parseResult;
    }

    private static void dispatchSegment( SpanSegment segment,  ParsedMessage parseResult,
                                           ChatMessage chatMessage) {
        // The text length before this segment is where its appended text, and so its span range,
        // begins.
        int offset = parseResult.getLength();
        int spanType = segment.getType();

        switch (spanType) {
            case 10001: //普通文本
                LinkParser.parse(segment, parseResult, offset, chatMessage);
                break;
            case 10002: //内置表情解析
                EmoSpanParser.parseEmo(segment, parseResult, offset, chatMessage);
                break;
            case 10003: //录音解析
                AudioSpanParser.parseAudio(segment, parseResult, offset, chatMessage);
                break;
            case 10006: //图文解析
                ArticleSpanParser.parseArticles(segment, parseResult, offset, chatMessage);
                break;
            case 10005: //入团邀请解析
                InviteSpanParser.parseInvite(segment, parseResult, offset, chatMessage);
                break;
            case 10004: //消息文本输出
                MessageSpanParser.parseMessageText(segment, parseResult, offset, chatMessage);
                break;
            case 10007: //富媒体
                MultiMediaSpanParser.parseMultiMedia(segment, parseResult, offset, chatMessage);
                break;
            case 9999: //处理不支持的解析对象
                UnsupportedParser.parse(segment, parseResult, offset, chatMessage);
                break;
        }

        // Runs for every segment, including types with no case. Example: a self message ["hi", [5,
        // {...}]] gets type 1 after "hi", then 3 after the audio, and ends as 3.
        updateMessageType(spanType, chatMessage);
    }

    /**
     * Audio, message text, invite and card segments get their own types, with different values for
     * self and received messages except cards, which are 7 either way. Every other segment gives 1
     * for self and 2 for received.
     */
    private static void updateMessageType(int spanType, ChatMessage chatMessage) {
        boolean isSelf = chatMessage.isSelf();
        if (isSelf) {
            switch (spanType) {
                case 10003: //自己录音文件
                    chatMessage.setMessageType(3);
                    break;
                case 10004: //消息文本
                    chatMessage.setMessageType(0);
                    break;
                case 10005: //自己邀请
                    chatMessage.setMessageType(5);
                    break;
                case 10006: //卡片消息
                    chatMessage.setMessageType(7);
                    break;
                default:
                    //其它消息都是普通消息
                    chatMessage.setMessageType(1);
                    break;
            }
        } else {
            switch (spanType) {
                case 10003: //对方录音文件
                    chatMessage.setMessageType(4);
                    break;
                case 10004: //消息文本
                    chatMessage.setMessageType(0);
                    break;
                case 10005: //收到的团邀请
                    chatMessage.setMessageType(6);
                    break;
                case 10006: //收到的卡片消息
                    chatMessage.setMessageType(7);
                    break;
                default:
                    //其它消息都是普通消息
                    chatMessage.setMessageType(2);
                    break;
            }
        }
    }
}
