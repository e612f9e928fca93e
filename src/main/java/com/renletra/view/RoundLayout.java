/*
 * Clips the children's drawing to a rounded rectangle the size of the layout. With a radius of 0
 * or less, nothing is clipped.
 */
package com.renletra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout whose content is cut to rounded corners.
 */
public class RoundLayout extends RelativeLayout {
    private float radius = 0;
    private final Path path = new Path();

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Redraws so the new radius takes effect.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius > 0) {
            // The path is rebuilt on every draw, so the clip follows changes in size.
            path.reset();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }
}
