package com.zallarix.zmgamesdk.core.chatMsg.parse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zallarix.zmgamesdk.core.SDKCore;
import com.zallarix.zmgamesdk.core.model.Account;
import com.zallarix.zmgamesdk.core.model.FriendInfo;
import com.zallarix.zmgamesdk.core.chatMsg.ChatMessage;
import com.zallarix.zmgamesdk.core.chatMsg.element.Element;
import com.zallarix.zmgamesdk.core.chatMsg.element.LinkElement;

/**
 * 连接解析
 */
public class LinkParser extends SpanParserBase {

    // 匹配网页链接
    private static Pattern pattern = null;

    /**
     * Tabs are turned into spaces before the text is appended. Link ranges are then found in this
     * same text and shifted by offset, so they line up with the appended
     * characters.
     */
    public static void parse(final SpanSegment segment,
                             final ParsedMessage result, final int offset, ChatMessage chatMsg) {
        String text = (String) segment.getData();
        // Swapping one char for one char keeps the length, so match offsets stay valid.
        if (text.contains("\t")) {
            text = text.replace('\t', ' ');
        }

        appendText(text, result);

        ArrayList<Element> links = findLinks(text, offset, chatMsg);
        if (links != null) {
            for (Element e : links) {
                appendSpan(e, result);
            }
        }
    }

    private static ArrayList<Element> findLinks(String content, int offset, ChatMessage chatMsg) {
        // The pattern is compiled on first use and reused by every later call.
        if (pattern == null) {
            pattern = Pattern
                    .compile(
                            "(https?|ftp)://[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?|(www.)?[a-z0-9A-Z_]+\\.(com|cn|net|edu|org|top){1}",
                            Pattern.CASE_INSENSITIVE);
        }
        Matcher m = pattern.matcher(content);

        // Links are clickable only when the other user of the chat is a FriendInfo with links
        // enabled. Any other account type gives non-clickable links.
        Account account = SDKCore.getInstance().getDataHelper().getAccount(chatMsg.getChatKey());
        boolean canLoadWebView = false;
        if (account instanceof FriendInfo) {
            FriendInfo friend = (FriendInfo) account;
            canLoadWebView = friend.isLinkEnabled();
        }

        ArrayList<Element> elements = new ArrayList<>();
        while (m.find()) {
            String matchedUrl = m.group();
            LinkElement linkElement = new LinkElement();
            linkElement.setSize(chatMsg.getTextSize());
            linkElement.setUrl(matchedUrl);
            linkElement.setClickable(canLoadWebView);
            // Match offsets are local to this segment. For a match at 3..10 with an offset of 20,
            // the range is 23..30.
            linkElement.setRange(m.start() + offset, m.end() + offset);
            elements.add(linkElement);
        }
        return elements;
    }

}
