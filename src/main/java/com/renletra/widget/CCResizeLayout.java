package com.renletra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The forum page's root, resized by the soft keyboard: shrinking by more than a fifth of its
 * height means the keyboard came up, growing back that it went.
 */
public class CCResizeLayout extends RelativeLayout {
    private ResizeCallback callback = null;
    private boolean keyboardShown = false;
    private int fullHeight = 0;

    public CCResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCCResizeLayoutCallBack(ResizeCallback callback) {
        this.callback = callback;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fullHeight = Math.max(fullHeight, h);
        keyboardShown = h < fullHeight * 4 / 5;
        if (callback != null && oldh != 0) {
            callback.onResize(keyboardShown, h);
        }
    }
}
