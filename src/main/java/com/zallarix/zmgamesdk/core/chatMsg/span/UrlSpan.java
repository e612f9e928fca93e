/*
 * Link span styled from settings chained in through setters that each return the span. On draw it
 * sets color, underline and alignment on the paint; on click it opens the url in the web view
 * dialog only when clickable is set and the url is non-empty.
 */
package com.zallarix.zmgamesdk.core.chatMsg.span;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zallarix.zmgamesdk.core.misc.log.Logger;
import com.zallarix.zmgamesdk.widget.webview.dialog.WebViewDialogManager;

/**
 * 网页链接的高亮显示
 */
public class UrlSpan extends ClickableSpan {

    public String url = null;

    private boolean bold = false;
    private int size;
    private int align;
    private int underline = 1; // 0 表示去下划线 1 不去掉下划线
    private int useColor;
    private int color;
    private boolean clickable = false; // 点击时是否打开链接

    public UrlSpan(String url) {
        this.url = url;
    }

    public UrlSpan setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public UrlSpan setSize(int size) {
        this.size = size;
        return this;
    }

    public UrlSpan setAlign(int align) {
        this.align = align;
        return this;
    }

    public UrlSpan setUnderline(int underline) {
        this.underline = underline;
        return this;
    }

    public UrlSpan setUseColor(int useColor) {
        this.useColor = useColor;
        return this;
    }

    public UrlSpan setColor(int color) {
        this.color = color;
        return this;
    }

    public UrlSpan setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // useColor must be exactly 1 for color to be used; any other value draws Color.BLUE.
        if (useColor == 1) {// 自定义颜色
            ds.setColor(color);
        } else {
            ds.setColor(Color.BLUE);
        }
        // Only 0 removes the underline; any other value, including the default 1, keeps it.
        if (underline == 0) {
            ds.setUnderlineText(false);
        } else {
            ds.setUnderlineText(true);
        }
        // 1, 2 and 3 map to left, center and right; 0 and any other value fall back to left.
        switch (align) {
            case 1:
                ds.setTextAlign(Paint.Align.LEFT);
                break;
            case 2:
                ds.setTextAlign(Paint.Align.CENTER);
                break;
            case 3:
                ds.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                ds.setTextAlign(Paint.Align.LEFT);
                break;
        }
    }

    @Override
    public void onClick(View widget) {
        // Links not marked clickable still take the click but do nothing.
        if (!clickable) {
            return;
        }

        // A null or empty url is logged as a warning instead of opening a dialog.
        if (TextUtils.isEmpty(url)) {
            Logger.warn("UrlSpan url =" + url);
            return;
        }
        WebViewDialogManager.getInstance().show(url);
    }
}
