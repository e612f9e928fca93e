/*
 * Holds one more-menu entry: its order, icon and title resources, red-dot flag and click listener.
 * MoreMenuViewHolder reads these fields directly through package access, and entries sort by
 * ascending order.
 */
package com.zallarix.zmgamesdk.widget.moremenu;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * more菜单各个Item的基本信息
 */

public class MoreMenuItem implements Comparable {
    // 各个item的相对位置，用于排序
    int order = 0;
    // 菜单图标资源id
    int iconRes = 0;
    // 菜单标题资源
    int titleRes = 0;
    // 红点是否显示
    boolean redDotVisible = false;
    // 点击事件
    View.OnClickListener clickListener = null;

    public MoreMenuItem(int order, int iconRes, int titleRes) {
        this.order = order;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns the difference of the orders, so order 2 compared with order 5 gives -3 and the
     * entry with the lower order sorts first.
     */
    public int compareOrder(@NonNull MoreMenuItem o) {
        return this.order - o.order;
    }

    public void setRedDotVisible(boolean redDotVisible) {
        this.redDotVisible = redDotVisible;
    }

    @Override
    public String toString() {
        return "MoreMenuItem{" + order + "}";
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareOrder((MoreMenuItem) o);
    }
}
