/*
 * A Gallery that adds only the constructor a layout inflater calls with attributes.
 */
package com.renletra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A row of pictures scrolled sideways.
 */
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
