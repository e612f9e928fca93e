/*
 * Static helpers the span parsers use to append text and elements to a ParsedMessage. Each parser
 * computes its element's range from the offset it got before the text was appended.
 */
package com.zallarix.zmgamesdk.core.chatMsg.parse;

import com.zallarix.zmgamesdk.core.chatMsg.element.Element;

public class SpanParserBase {
    public static void appendText(String str, ParsedMessage parseResult) {

        parseResult.appendText(str);
    }

    public static void appendSpan(Element data, ParsedMessage parseResult) {
        parseResult.addSpan(data);
    }
}
