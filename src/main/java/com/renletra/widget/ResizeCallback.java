/*
 * Receives whether the soft keyboard counts as shown and the layout's new height.
 */
package com.renletra.widget;

public interface ResizeCallback {
    void onResize(boolean keyboardShown, int height);
}
