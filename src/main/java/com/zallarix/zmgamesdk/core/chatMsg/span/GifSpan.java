/*
 * Inline span that draws an animated gif inside text. A blank drawable sized to the gif gives the
 * layout its width and height, while draw paints the gif's frames.
 */
package com.zallarix.zmgamesdk.core.chatMsg.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.zallarix.zmgamesdk.core.chatMsg.misc.GifDrawable;

/**
 * gif表情
 */
public class GifSpan extends DynamicDrawableSpan {

    private Drawable drawable = null;
    private GifDrawable gif = null;

    private int height = 0;

    public GifSpan(GifDrawable gif) {
        super(DynamicDrawableSpan.ALIGN_BOTTOM);
        this.gif = gif;

        drawable = new BitmapDrawable();

        int width = gif.getGifWidth();
        int height = gif.getGifHeight();

        // Negative sizes are clamped to 0 for the bounds that set the space reserved in the line.
        drawable.setBounds(0, 0, (width > 0) ? width : 0, (height > 0) ? height : 0);

        this.height = height;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Puts the gif's bottom on the line bottom: a bottom of 100 and a height of 40 give a top
        // at 60.
        int transY = bottom - height;
        if (mVerticalAlignment == DynamicDrawableSpan.ALIGN_BASELINE) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            transY -= metrics.descent;
        }

        // The translation is undone after drawing so later text is not shifted.
        canvas.save();
        canvas.translate(x, transY);

        gif.advance();
        gif.drawFrame(canvas);

        canvas.restore();
    }
}
