/*
 * Draws one frame of an emoticon, scaled to fit the view with its aspect kept. setFrames starts
 * again at the first map entry and redraws, but nextFrame only moves the position, so the caller
 * must invalidate to show the new frame.
 */
package com.renletra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.renletra.album.ImageItem;

import java.util.List;

/**
 * The preview of an emoticon: its frames, in the order of the index map, one per nextFrame().
 */
public class EmotionView extends View {
    private List<ImageItem> frames = null;
    private int[] indexMap = null;
    private int position = 0;

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrames(List<ImageItem> frames, int[] indexMap) {
        this.frames = frames;
        this.indexMap = indexMap;
        this.position = 0;
        invalidate();
    }

    public void nextFrame() {
        if (indexMap != null && indexMap.length > 0) {
            // Wraps to the start: with a map of length 3 the position runs 0, 1, 2, 0.
            position = (position + 1) % indexMap.length;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frames == null || indexMap == null || indexMap.length == 0) {
            return;
        }
        byte[] data = frames.get(indexMap[position]).data;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            // The smaller ratio wins: a 200x100 bitmap in a 100x100 view gets 0.5 and is drawn
            // 100x50 at the top left.
            float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
