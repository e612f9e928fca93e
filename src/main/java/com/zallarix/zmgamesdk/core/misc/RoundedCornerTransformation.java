/*
 * A Glide bitmap transformation that redraws the source into a same-sized ARGB_8888 bitmap. A
 * clamped bitmap shader paints the source only inside a rounded rectangle.
 */
package com.zallarix.zmgamesdk.core.misc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransformation extends BitmapTransformation {

    /**
     * Per instance, so each transformation keeps its own radius.
     */
    private float cornerRadius = 0f;

    public RoundedCornerTransformation(Context context, int radius) {
        super(context);
        // The radius is taken as dp and scaled by the system display density, so 8 at density 2.0
        // gives 16 px; the context goes only to the superclass.
        cornerRadius = radius * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * outWidth and outHeight are ignored, and the result keeps the source size.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                       int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {

        if(source == null) return null;

        // A pooled bitmap of the same size is reused when there is one; otherwise a new one is
        // allocated.
        Bitmap output = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        if (output == null) {
            output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        BitmapShader bitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);

        // 四周向内缩进 2 像素,实现抠边效果
        RectF rectF = new RectF(2, 2, source.getWidth() - 2,
                source.getHeight() - 2);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return output;
    }
    
    @Override
    public String getId() {
        // Depends on this instance's radius, rounded, e.g. 16.4 gives 16.
        return getClass().getName() + Math.round(cornerRadius);
    }
}
