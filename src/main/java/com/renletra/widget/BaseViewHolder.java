package com.renletra.widget;

import android.view.View;

/**
 * Shows one BarItem in its cell view.
 */
public abstract class BaseViewHolder {
    protected final View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public abstract void bindItem(BarItem item);
}
