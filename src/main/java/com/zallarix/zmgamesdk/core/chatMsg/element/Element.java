/*
 * Base for the pieces a chat message is split into, each with a type code, a [start, end)
 * character range from setRange, and a span made by its subclass. applySpan attaches that span to
 * the message text.
 */
package com.zallarix.zmgamesdk.core.chatMsg.element;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * 聊天的元素
 */
public abstract class Element {

    /**
     * 元素类型
     */
    private int type = 0;

    /**
     * 元素起始位置
     */
    private int start = -1;
    private int end = -1;

    protected boolean showing = false;

    /**
     * span对象
     */
    private Object cachedSpan;

    public Element(int type) {
        this.type = type;
    }

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public Object getSpan() {

        // Built once and then reused; a null from createSpan is not kept, so it is tried again on
        // the next call.
        if (cachedSpan == null) {
            cachedSpan = createSpan();
        }
        return cachedSpan;
    }

    /**
     * 将缓存的span应用到聊天文本的[start, end)区间
     */
    public void applySpan(SpannableString text) {

        if (cachedSpan == null) {
            getSpan();
        }

        text.setSpan(cachedSpan, getStart(), getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 创建span对象
     *
     * @return span对象
     */
    protected abstract Object createSpan();
}
