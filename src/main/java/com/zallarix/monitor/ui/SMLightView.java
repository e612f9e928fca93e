/*
 * Draws a filled circle, centred and as large as the view's smaller side allows, in the colour the
 * last state setter picked.
 */
package com.zallarix.monitor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round status light of the float window: green for good smoothness, yellow for normal, red for bad.
 */
public class SMLightView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SMLightView(Context context) {
        this(context, null);
    }

    public SMLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts green, so a light whose state was never set shows the good state.
        paint.setColor(Color.GREEN);
    }

    private void setLight(int color) {
        paint.setColor(color);
        // invalidate() schedules onDraw, so the new colour shows on the next frame.
        invalidate();
    }

    public void setStateGood() {
        setLight(Color.GREEN);
    }

    public void setStateNormal() {
        setLight(Color.YELLOW);
    }

    public void setStateBad() {
        setLight(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the smaller side keeps the circle inside the view, e.g. a 40×30 view gives radius
        // 15, touching top and bottom.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
