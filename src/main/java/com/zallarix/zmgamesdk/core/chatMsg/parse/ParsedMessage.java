/*
 * Collects the output of parsing: the visible text grows through appendText, and the elements
 * added with addSpan hold ranges into that text. The range each parser sets is based on
 * getLength() taken before its text is appended. toSpannable applies every element to one
 * SpannableString built from the final text. The lookups read the first element or filter the card
 * elements.
 */
package com.zallarix.zmgamesdk.core.chatMsg.parse;

import android.text.SpannableString;

import com.zallarix.zmgamesdk.core.chatMsg.element.CardElement;
import com.zallarix.zmgamesdk.core.chatMsg.element.Element;
import com.zallarix.zmgamesdk.core.chatMsg.element.PlainElement;
import com.zallarix.zmgamesdk.core.misc.log.Logger;

import java.util.ArrayList;

public class ParsedMessage {
    /**
     * Accumulates the visible text; element ranges are character offsets into it.
     */
    private StringBuilder text;
    /**
     * Elements in the order the parsers added them.
     */
    private ArrayList<Element> spans;
    public ParsedMessage() {
        this.text = new StringBuilder();
        this.spans = new ArrayList<>();
    }

    public int getLength() {
        return this.text.length();
    }

    public void appendText(String text) {
        this.text.append(text);
    }

    public void addSpan(Element data) {
        this.spans.add(data);
    }

    public SpannableString toSpannable() {
        // Built from the complete text, so every element's range must lie within it.
        SpannableString str = new SpannableString(this.text);
        for (Element spanData : this.spans) {
            spanData.applySpan(str);
        }
        return str;
    }

    public String getText() {
        return this.text.toString();
    }

    /**
     * Only the first span is checked. For an audio message it is the PlainElement whose fileName is
     * the encrypted file name. Otherwise the result is null.
     */
    public String getAudioFileName() {
        if (spans.size() <= 0) {
            Logger.error("ParseMsgData getAudioFileName mBaseSpanDatas.size() <= 0");
            return null;
        }
        Element spanData0 = spans.get(0);
        if (spanData0 instanceof PlainElement) {
            return ((PlainElement) spanData0).getFileName();
        }
        return null;
    }

    public Element getElement() {
        if (spans.size() <= 0) {
            Logger.error("ParseMsgData getBaseSpanDataFirst mBaseSpanDatas.size() <= 0");
            return null;
        }
        // Returns the first element only, or null when there is none.
        return spans.get(0);
    }
    //消息中的卡片部分
    public ArrayList<CardElement>  getArticleSpans() {
        if (spans==null){
            return null;
        }
        ArrayList<CardElement> outList = new ArrayList<>();
        for (int i = 0; i < spans.size(); i++) {
            Element data = spans.get(i);
            if (data instanceof CardElement) {
                outList.add((CardElement) data);
            }
        }
        if (outList.size() <= 0) {
            return null;
        }
        return outList;
    }

}
