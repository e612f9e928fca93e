/*
 * Piece of type -1 whose span is a HighlightSpan over its range.
 */
package com.zallarix.zmgamesdk.core.chatMsg.element;

import com.zallarix.zmgamesdk.core.chatMsg.span.HighlightSpan;

/**
 * 占位符
 */
public class PlaceholderElement extends Element {

    public PlaceholderElement() {
        super(-1);
    }

    @Override
    protected Object createSpan() {
        return new HighlightSpan();
    }
}
