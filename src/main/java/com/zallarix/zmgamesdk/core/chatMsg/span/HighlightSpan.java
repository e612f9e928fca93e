/*
 * Colors its text with one fixed color without calling the base styling, and ignores clicks.
 */
package com.zallarix.zmgamesdk.core.chatMsg.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 高亮的span
 */
public class HighlightSpan extends ClickableSpan{

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xFFA94442);
    }

    @Override
    public void onClick(View widget) {
    }
}
