/*
 * Receives the bar item that was clicked.
 */
package com.renletra.widget;

public interface ItemClickListener {
    void onItemClick(BarItem item);
}
