/*
 * Turns a card span array into CardElements, one per JSON object after the type code at index 0.
 * It appends each title to the message text and lays each card's range over its title. The offset
 * moves forward with each title so the ranges follow each other.
 */
package com.zallarix.zmgamesdk.core.chatMsg.parse;

import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.CardElement;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleSpanParser extends SpanParserBase {
    /**
     * 图文卡片解析，每项含 title、img_url、abstract、source、article_url、type
     */
    public static void parseArticles(SpanSegment segment, ParsedMessage parseResult,
                                  int offset, ChatMessage chatMessage) {
        // Entries after index 0 become cards whose title is the visible text. Missing or null
        // fields become "". A malformed entry stops the loop, and earlier cards stay.
        try {
            // ChatDataParser passes the whole span array for this type, because several card
            // objects can follow the code.
            JSONArray data = (JSONArray) segment.getData();

            for (int i = 1; i < data.length(); i++) {
                //过滤第一个值（值为20，卡片消息的类型码）
                JSONObject json = data.getJSONObject(i);
                // All six fields start as "" so a card is built even when some are absent.
                String title = "";
                String imgUrl = "";
                String abstractTip = "";
                String source = "";
                String articleUrl = "";
                String type = "";
                // isNull is true both for a missing key and for an explicit JSON null.
                if (!json.isNull("title")) {
                    title = json.getString("title");
                }
                if (!json.isNull("img_url")) {
                    imgUrl = json.getString("img_url");
                }
                if (!json.isNull("abstract")) {
                    abstractTip = json.getString("abstract");
                }
                if (!json.isNull("source")) {
                    source = json.getString("source");
                }
                if (!json.isNull("article_url")) {
                    articleUrl = json.getString("article_url");
                }
                if (!json.isNull("type")) {
                    type = json.getString("type");
                }


                CardElement article = new CardElement();
                article.setTitle(title);
                article.setImageUrl(imgUrl);
                article.setSummary(abstractTip);
                article.setSource(source);
                article.setArticleUrl(articleUrl);
                article.setArticleType(type);
                // Example: offset 5 and title "News" give range 5..9; the next card then starts at
                // 9. An empty title gives a zero-length range.
                article.setRange(offset, offset + title.length());

                appendText(title, parseResult);
                appendSpan(article, parseResult);
                // Keeps the local offset in step with the text appended, since it is not re-read
                // from parseResult.
                offset += title.length();

            }

        } catch (JSONException e) {
            // The exception is logged and not thrown, so the caller keeps whatever cards were
            // appended before the failure.
            Logger.debug("PublicAccountArticleParser parse catch jsonExp \uff1a" + e.getMessage());
        }
    }

}
