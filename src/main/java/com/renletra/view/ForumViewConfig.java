package com.renletra.view;

/**
 * How a ForumView shows its bars. The back and close buttons are the icons of the
 * loading bar; the title background is the head bar's (-1: its own).
 */
public class ForumViewConfig {
    private boolean showBack = true;
    private boolean showClose = true;
    private int headBg = -1;

    public ForumViewConfig setShowBackButton(boolean show) {
        showBack = show;
        return this;
    }

    public ForumViewConfig setShowCloseButton(boolean show) {
        showClose = show;
        return this;
    }

    public ForumViewConfig setTitleBackground(int resId) {
        headBg = resId;
        return this;
    }

    public boolean isShowBack() {
        return showBack;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public int getHeadBg() {
        return headBg;
    }
}
