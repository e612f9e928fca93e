/*
 * Looks up a menu row's container, icon, title and red-dot views once by the given ids. Each bind
 * then paints a MoreMenuItem into those views, so one row view can be reused for different items.
 */
package com.zallarix.zmgamesdk.widget.moremenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * view holder
 */

public class MoreMenuViewHolder {

    private View container = null;
    private ImageView icon = null;
    private TextView title = null;
    private View redDot = null;

    public MoreMenuViewHolder(View view, int containerResId, int iconResId, int titleResId, int redDotResId) {
        this.container = view.findViewById(containerResId);
        this.icon = (ImageView) view.findViewById(iconResId);
        this.title = (TextView) view.findViewById(titleResId);
        this.redDot = view.findViewById(redDotResId);
    }

    /**
     * Writes every display field of the item, so a reused row keeps nothing from its previous
     * item; a hidden red dot is GONE and frees its space.
     */
    public void bind(MoreMenuItem item) {
        this.icon.setImageResource(item.iconRes);
        this.title.setText(item.titleRes);
        this.container.setOnClickListener(item.clickListener);
        this.redDot.setVisibility(item.redDotVisible ? View.VISIBLE : View.GONE);
    }

    public void setItemVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    public void setItemEnabled(boolean enabled) {
        container.setEnabled(enabled);
    }
}
