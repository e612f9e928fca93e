/*
 * Registers itself on the content view's tree observer; attach first detaches any earlier
 * registration, so one watcher never listens twice, and detach resets it for reuse.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the layout of an activity's content and reports each change of its width.
 */
public class GlobalLayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface WidthListener {
        void onWidthChanged(int width);
    }

    private View content;
    private WidthListener listener;
    /**
     * -1 means no width seen yet, so the first layout after attach always reports, even a width of
     * 0.
     */
    private int lastWidth = -1;

    public void attach(Activity activity, WidthListener listener) {
        detach();
        this.listener = listener;
        content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void detach() {
        if (content != null) {
            content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            content = null;
        }
        listener = null;
        lastWidth = -1;
    }

    @Override
    public void onGlobalLayout() {
        int width = content == null ? -1 : content.getWidth();
        // Repeated layouts at the same width report nothing, and a change of height alone is never
        // reported.
        if (width != lastWidth && listener != null) {
            lastWidth = width;
            listener.onWidthChanged(width);
        }
    }
}
