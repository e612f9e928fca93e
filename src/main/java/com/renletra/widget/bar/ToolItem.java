package com.renletra.widget.bar;

import com.renletra.widget.BarItem;

/**
 * A tool of the reply bar: its name, icon (-1 none), whether it shows a count, and what a tap
 * does.
 */
public class ToolItem extends BarItem {
    private final String name;
    private final int iconResId;
    private final ToolAdapter.ToolClickListener listener;
    private final boolean counter;

    public ToolItem(String name, int iconResId, ToolAdapter.ToolClickListener listener) {
        this(name, iconResId, listener, false);
    }

    public ToolItem(String name, int iconResId, ToolAdapter.ToolClickListener listener, boolean counter) {
        this.name = name;
        this.iconResId = iconResId;
        this.listener = listener;
        this.counter = counter;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean hasCounter() {
        return counter;
    }

    public void onClick() {
        if (listener != null) {
            listener.onToolClick(this);
        }
    }
}
