/*
 * Link piece of a message, type 3, whose settings are copied into a UrlSpan when the span is first
 * made. By default the link is underlined, not clickable and left-aligned, and since useColor is 0
 * it is drawn in the span's fallback blue.
 */
package com.zallarix.zmgamesdk.core.chatMsg.element;

import com.zallarix.zmgamesdk.core.chatMsg.span.UrlSpan;

/**
 * 聊天消息的超链接
 */
public class LinkElement extends Element {

    private String url;
    private int size;
    private int align = 0;
    private int underline = 1;
    private int useColor = 0;
    private int color = 0xFF0000FF;
    private boolean clickable = false; // 点击时是否打开链接

    public LinkElement() {
        super(3);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public void setUseColor(int userColor) {
        this.useColor = userColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    protected Object createSpan() {
        // Bold follows showing as it is at first creation, because the span is cached after that.
        return new UrlSpan(url).setUseColor(useColor).setBold(showing).setClickable(clickable).setSize(size).setAlign(align).setUnderline(underline).setColor(color);
    }
}
