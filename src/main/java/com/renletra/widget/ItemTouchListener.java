package com.renletra.widget;

/**
 * A cell pressed (pressed true) or let go (false), at x, y within the panel.
 */
public interface ItemTouchListener {
    void onItemTouch(BarItem item, int x, int y, boolean pressed);
}
